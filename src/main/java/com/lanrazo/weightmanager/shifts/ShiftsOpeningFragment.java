/*
 * Drives the screen where an operator opens or closes a production shift for a hallway on a chosen
 * day and pushes it to a set of balances. Plant, hallway, line and shift-type spinners are filled
 * from server replies and cascade: a plant pick reloads hallways, and a hallway pick reloads lines
 * and asks for that hallway's shift on the date in the date field. Balances come back from a list
 * activity or a scanner activity and are kept in one shared list shown as removable chips; their
 * plant, hallway and line ids preselect the spinners once those lists are loaded. The main button
 * opens a shift when none is open and closes the open one otherwise. The send button forwards the
 * shift id and condition to each balance's IP, and a SignalR hub handler marks the balance whose
 * confirmation arrives.
 */
package com.lanrazo.weightmanager.shifts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.utils.DateUtils;
import com.lanrazo.weightmanager.app.utils.ViewUtils;
import com.lanrazo.weightmanager.balances.BalancesModel;
import com.lanrazo.weightmanager.balances.ListBalancesActivity;
import com.lanrazo.weightmanager.balances.ScannerBalancesActivity;
import com.lanrazo.weightmanager.hallaways.HallwayModel;
import com.lanrazo.weightmanager.hallaways.HallwaysCallback;
import com.lanrazo.weightmanager.lines.LineCallback;
import com.lanrazo.weightmanager.lines.LineModel;
import com.lanrazo.weightmanager.operator.AssignOperatorModel;
import com.lanrazo.weightmanager.plants.PlantModel;
import com.lanrazo.weightmanager.plants.PlantsCallback;
import com.lanrazo.weightmanager.socket.SockedSend;
import com.lanrazo.weightmanager.socket.SocketModel;
import com.lanrazo.weightmanager.typeTurn.TypeTurnCallback;
import com.lanrazo.weightmanager.typeTurn.TypeTurnModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftsOpeningFragment extends Fragment {

    private RequestQueue requestQueue;
    private ProgressBar progressBar;
    private Spinner spinnerHallway,spinnerPlant,spinnerLine, spinnerTypeTurn;
    private AppCompatButton btnBalances;
    private Button btn_Enviar;
    private ImageButton iBBalance;
    private ChipGroup chipGroup;
    private AppCompatButton btn_turn;
    /**
     * Current spinner choices, where 0 means the placeholder row or nothing chosen. The
     * *BalSelected ids hold the location reported by a balance picker until the matching list is
     * loaded and updateSelected* can apply them. idTurn is the shift last fetched, opened or
     * closed; 0 means no shift.
     */
    private int     idPlant = 0,
                    idHallway = 0,
                    idLine = 0,
                    idTurn = 0,
                    idPlantBalSelected = 0,
                    idHallwayBalSelected = 0,
                    idLineBalSelected = 0,
                    idTypeTurn = 0;
    /**
     * Condition of the shift in idTurn: "A" is treated as open, any other server value as closed,
     * and "" as no shift. onclickShifts and notifyToBalances read it.
     */
    String condition = "";
    /**
     * Balances chosen so far. The list is the source of the chips, of the ids handed to the picker
     * activities and of the IPs the shift is sent to.
     */
    List<BalancesModel> balances = new ArrayList<>();
    /**
     * These model lists mirror the spinner contents without the placeholder row, so spinner
     * position p maps to index p-1.
     */
    List<PlantModel> plantModels = new ArrayList<>();
    List<HallwayModel> hallwayModels = new ArrayList<>();
    List<LineModel> lineModels = new ArrayList<>();
    List<TypeTurnModel> typeTurnModels = new ArrayList<>();
    private EditText et_Date;
    String date;
    /**
     * Date-picker state, captured once when the fragment is created and then overwritten by every
     * date the user picks.
     */
    Calendar calendar = Calendar.getInstance();
    int year1 = calendar.get(Calendar.YEAR);
    int month1 = calendar.get(Calendar.MONTH);
    int day1 = calendar.get(Calendar.DAY_OF_MONTH);
    private TextView tv_conditionTurn;
    private LinearLayout linearLayout;

    /**
     * Request codes that let onActivityResult tell which picker activity returned.
     */
    private static final int LIST_BALANCES_REQUEST_CODE = 0;
    private static final int SCANNER_BALANCES_REQUEST_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shift_opening, container, false);
        // Each created view gets its own queue, and onDestroyView stops it, so every request in
        // this view goes through the current one.
        requestQueue = Volley.newRequestQueue(getContext());

        progressBar = view.findViewById(R.id.pb_turno);
        spinnerPlant = view.findViewById(R.id.sp_plantT);
        spinnerHallway = view.findViewById(R.id.sp_hallwayT);
        spinnerLine = view.findViewById(R.id.sp_lineT);
        spinnerTypeTurn = view.findViewById(R.id.sp_tipoturno);
        btnBalances = view.findViewById(R.id.btn_BalancesT);
        iBBalance = view.findViewById(R.id.ib_balanceT);
        chipGroup = view.findViewById(R.id.chip_groupT);
        btn_turn = view.findViewById(R.id.btn_turno);
        btn_Enviar = view.findViewById(R.id.btn_Enviar);
        et_Date = view.findViewById(R.id.et_fecha);
        // The field starts at today. getShiftsOpen and getBody later parse this text with
        // DateUtils.DateFormatLocalNoTime, so any text written here or by dateToString has to be
        // in a form that method reads.
        et_Date.setText(DateUtils.LocalFormatNoTime(Calendar.getInstance().getTime()));

        tv_conditionTurn = view.findViewById(R.id.textViewestado);
        linearLayout = view.findViewById(R.id.ll_estado);
        et_Date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        btnBalances.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSearchBalances(view);
            }
        });

        iBBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickIbBalances(view);
            }
        });

        btn_turn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onclickShifts();
            }
        });

        btn_Enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSendShift();
            }
        });

        // The four loads go out together and finish in any order. Hallways and lines are first
        // requested with ids still 0, and they are requested again whenever the spinner above them
        // changes.
        getPlant();
        getHallways();
        getLines();
        getTypeTurn();

        // The hub is built and started here, but its message handler is attached in onResume,
        // which runs after onCreateView.
        StarConnection();

        return view;
    }

    /**
     * Loads the plant list and installs the plant spinner. Picking a plant clears the hallway and
     * line ids and reloads hallways for that plant.
     */
    private void getPlant() {
        // Shown before the request; each callback path below hides it again.
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        AssignOperatorModel.getPlants(getContext(), requestQueue, new PlantsCallback() {
            @Override
            public void onSuccess(List<PlantModel> models) {
                // Kept so updateSelectedPlant can map a plant id to its spinner row.
                plantModels = models;
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, PlantModel.getPlants(models));
                spinnerPlant.setAdapter(adapter);
                spinnerPlant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // Row 0 is the placeholder, so row p is models[p-1]. For example, row 2
                        // gives the id of models[1].
                        if (position != 0) {
                            idPlant = models.get(position-1).getId();
                        }else{ idPlant = 0; }
                        // A new plant invalidates the lower choices, so both are cleared before
                        // hallways are requested again.
                        idHallway = 0;idLine = 0;
                        getHallways();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) { }
                });

                // Applies a plant id already reported by a balance picker, in case the picker
                // returned before this list arrived.
                updateSelectedPlant();

                if (models.isEmpty()){
                    Toast.makeText(getContext(), "No se encontraron Resultados ", Toast.LENGTH_SHORT).show();
                }
            }
            // A single-object reply is not what this screen expects, so it is reported as an
            // error.
            @Override
            public void onSuccess(PlantModel model) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                exception.printStackTrace();
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(int statusCode, String displayMessage) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), displayMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads hallways for idPlant and installs the hallway spinner. Picking a real hallway also
     * fetches its shift for the shown date, and any pick reloads the lines.
     */
    private void getHallways() {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        AssignOperatorModel.getHallways(getContext(), requestQueue, idPlant, new HallwaysCallback() {
            @Override
            public void onSuccess(List<HallwayModel> models) {
                hallwayModels = models;
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, HallwayModel.getHallways(models));
                spinnerHallway.setAdapter(adapter);
                spinnerHallway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // Only a real hallway triggers the shift lookup. Choosing the placeholder
                        // row clears idHallway but leaves idTurn and condition as they were.
                        if (position != 0) {
                            idHallway = models.get(position-1).getId();
                            getShiftsOpen();
                        }else{ idHallway = 0; }
                        idLine = 0;
                        getLines();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Reapplies the hallway reported by a balance picker. This matters because the
                // plant listener clears idHallway before this reload.
                updateSelectedHallway();

                if (models.isEmpty()){
                    Toast.makeText(getContext(), "No se encontraron Resultados", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onSuccess(HallwayModel model) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String displayMessage) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), displayMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads lines for idHallway. A line pick only records idLine; nothing else is reloaded.
     */
    private void getLines() {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        AssignOperatorModel.getLines(getContext(), requestQueue, idHallway, new LineCallback() {
            @Override
            public void onSuccess(List<LineModel> models) {
                lineModels = models;
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, LineModel.getLine(models));
                spinnerLine.setAdapter(adapter);
                spinnerLine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        if (position != 0) {
                            idLine = models.get(position-1).getId();
                        }else{ idLine = 0; }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                updateSelectedLine();

                if (models.isEmpty()){
                    Toast.makeText(getContext(), "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onSuccess(LineModel model) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String displayMessage) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), displayMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the shift types. These feed the type spinner and the local name lookup in
     * nameTypeTurnSelected.
     */
    private void getTypeTurn() {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        TypeTurnModel.getAllTypeTurn(getContext(), requestQueue, new TypeTurnCallback() {
            @Override
            public void onSuccess(List<TypeTurnModel> models) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                typeTurnModels = models;
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, TypeTurnModel.getNameTurn(models));
                spinnerTypeTurn.setAdapter(adapter);
                spinnerTypeTurn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        if (position != 0) {
                            // Shift types use getIdTypeTurn rather than getId, and that value goes
                            // into the request body as tipoTurnoId.
                            idTypeTurn = models.get(position-1).getIdTypeTurn();
                        }else{ idTypeTurn = 0; }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                if (models.isEmpty()){
                    Toast.makeText(getContext(), "No se Optuvieron datos", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onSuccess(TypeTurnModel model) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String displayMessage) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), displayMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the list picker, which receives the current plant, hallway, line and balance ids.
     */
    public void onClickSearchBalances(View view) {
        Intent intent = new Intent(getContext(), ListBalancesActivity.class);
        setExtrasBalances(intent);
        startActivityForResult(intent, LIST_BALANCES_REQUEST_CODE);
    }

    /**
     * Opens the scanner picker with the same extras as the list picker.
     */
    public void onClickIbBalances(View view) {
        Intent intent = new Intent(getContext(), ScannerBalancesActivity.class);
        setExtrasBalances(intent);
        startActivityForResult(intent, SCANNER_BALANCES_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A list-picker result replaces the whole balance set. The parallel lists are read by
        // index, so all of them are expected to be as long as BALANCES_IDS.
        if ( requestCode == LIST_BALANCES_REQUEST_CODE
                && resultCode == Activity.RESULT_OK
                && null != data ) { // Data de la actividad anterior
            ArrayList<String> balanceName = data.getStringArrayListExtra("BALANCES_NAME");
            ArrayList<Integer> balancesId = data.getIntegerArrayListExtra("BALANCES_IDS");
            ArrayList<String> balanceIP = data.getStringArrayListExtra("BALANCES_IPS");
            ArrayList<Integer> hallwayId = data.getIntegerArrayListExtra("HALL_IDS");
            ArrayList<Integer> plantId = data.getIntegerArrayListExtra("PLANTS_ID");
            ArrayList<Integer> lineId = data.getIntegerArrayListExtra("ID_LINES");
            ArrayList<String> dni = data.getStringArrayListExtra("DNI_OPERATOR");

            // Balances are accepted only when every one comes from the same hallway. An empty
            // result passes, and it simply empties the set.
            if(validateBalances(hallwayId)) {
                if(hallwayId.size() > 0) {
                    // Because all hallway ids are equal, the first entry stands for the group. The
                    // line is kept only if all balances share it; otherwise 0 is stored, which
                    // matches no loaded line.
                    idPlantBalSelected = plantId.get(0);
                    idHallwayBalSelected = hallwayId.get(0);
                    idLineBalSelected = getLineBalSelected(lineId);
                    updateSelectedPlant();
                    updateSelectedHallway();
                    updateSelectedLine();

                }

                // Unlike a scanner result, which appends, a list result replaces the previous
                // balances.
                balances.clear();
                BalancesModel balancesModel;
                for (int i = 0; i < balancesId.size(); i++) {
                    balancesModel = new BalancesModel(balancesId.get(i), balanceName.get(i), balanceIP.get(i), null, null, dni.get(i));
                    balances.add(balancesModel);
                }

                RefreshChips();
                // Clears the "Seleccionar balanzas" error that validate may have set.
                btnBalances.setError(null);
            }else{
                Toast.makeText(getContext(), "Seleccionar las balanzas de una misma sala", Toast.LENGTH_SHORT).show();
            }
        }

        // A scanner result adds a single balance. Any missing int extra defaults to 0.
        if (requestCode == SCANNER_BALANCES_REQUEST_CODE
            && resultCode == Activity.RESULT_OK
            && null != data) {

            String balanceName = data.getStringExtra("BALANCES_NAME");
            int balanceId = data.getIntExtra("BALANCES_ID", 0);
            String balanceIP = data.getStringExtra("BALANCES_IP");
            idHallwayBalSelected = data.getIntExtra("HALL_ID", 0);
            idPlantBalSelected  = data.getIntExtra("PLANTS_ID", 0);
            idLineBalSelected = data.getIntExtra("ID_LINE", 0);
            String dni = data.getStringExtra("DNI_OPERATOR");

            // The scanned balance's location moves the spinners even if the balance itself turns
            // out to be a duplicate.
            updateSelectedPlant();
            updateSelectedHallway();
            updateSelectedLine();

            // Balances are unique by id; a balance that was already scanned is not added again and
            // the chips are not rebuilt.
            boolean isbalanceAdded = true;
            BalancesModel balancesModel = new BalancesModel(balanceId, balanceName, balanceIP, null, null, dni);
            for (BalancesModel balance : balances ) {
                if ( balance.getId() == balancesModel.getId() ) {
                    isbalanceAdded = false;
                    break;
                }
            }

            if ( isbalanceAdded ) {
                balances.add(balancesModel);
                RefreshChips();
            }

            btnBalances.setError(null);
        }
    }

    /**
     * Returns the line shared by every entry, or 0 if any two neighbours differ. For example,
     * [3,3,3] gives 3, [3,4,3] gives 0 at the first comparison, and [5] gives 5. The list needs at
     * least one element, because the else branch reads index 0.
     */
    private int getLineBalSelected(List<Integer> lineId) {
        int line = 0;
        if(lineId.size() > 1){
            for (int i = 0; i < lineId.size() - 1; i++) {
                if(lineId.get(i).equals(lineId.get(i+1))){
                    line = lineId.get(i);
                }else{
                    return 0;
                }
            }
            return line;
        }else{
            return lineId.get(0);
        }
    }

    /**
     * Comparing neighbours is enough to prove that all entries are equal. For example, [2,2,5]
     * fails at i=1. Empty and one-element lists skip the loop and pass.
     */
    private boolean validateBalances(List<Integer> hallId) {
        for (int i = 0; i < hallId.size() - 1; i++) {
            if(!hallId.get(i).equals(hallId.get(i+1))){
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds every chip from balances, so the chips always match the list after a change.
     */
    private void RefreshChips() {
        chipGroup.removeAllViews();

        for (BalancesModel balance : balances) {
            Chip chip = new Chip(getContext());

            chip.setText(balance.getNameBalance());
            chip.setCloseIconVisible(true);
            chip.setCloseIcon(getResources().getDrawable(R.drawable.ic_baseline_delete_24));
            chip.setCloseIconSize(65f);
            // The id is stored as a string tag and parsed back in the close handler to find the
            // balance.
            chip.setTag(String.valueOf(balance.getId()));
            // Marks the balance whose hub confirmation just arrived. Since balanceConfirm is reset
            // at the end, the check icon disappears at the next rebuild.
            if(balanceConfirm == balance.getId() && balanceConfirm != 0) {
                chip.setChipIconVisible(true);
                chip.setChipIcon((getResources().getDrawable(R.drawable.ic_outline_check_circle_outline_24)));
            }
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The loop does not break, so if ids repeat, the last matching index is
                    // removed.
                    int idx = -1;
                    for (int i = 0; i < balances.size(); i++) {
                        if(balances.get(i).getId() == Integer.parseInt(view.getTag().toString())){
                            idx = i;
                        }
                    }
                    if ( idx >= 0 ) {
                        balances.remove(idx);
                        RefreshChips();
                    }
                }
            });

            chipGroup.addView(chip);
        }

        // Consumes the confirmation, so a later rebuild from a removal or a new scan shows no
        // check icon.
        balanceConfirm = 0;
    }

    /**
     * Passes the current selection and the ids of the balances already chosen to a picker
     * activity.
     */
    private void setExtrasBalances(Intent intent) {
        List<Integer> balanceIDs = new ArrayList<>();
        // add balances id
        for (BalancesModel balance : balances) {
            balanceIDs.add(balance.getId());
        }
        // send plant id, hallway id selected and line
        intent.putExtra("ID_LINE", idLine);
        intent.putExtra("ID_HALLWAY", idHallway);
        intent.putExtra("ID_PLANT", idPlant);
        // balanceIDs was created as an ArrayList above, so the cast holds.
        intent.putIntegerArrayListExtra("ID_BALANCES",(ArrayList<Integer>) balanceIDs);
    }

    /**
     * Reads plant, hallway and line ids from an intent into the *BalSelected fields, then selects
     * any of them present in the loaded lists.
     */
    private void getExtrasBalances( Intent intent ) {
        idPlantBalSelected = intent.getIntExtra("ID_PLANT", 0);
        idHallwayBalSelected = intent.getIntExtra("ID_HALLWAY", 0);
        idLineBalSelected = intent.getIntExtra("ID_LINE", 0);
        updateSelectedPlant();
        updateSelectedHallway();
        updateSelectedLine();
    }

    /**
     * Asks the server for the shift of idHallway on the date in the field. It then sets idTurn and
     * condition, and the label, colour and send button follow from them.
     */
    private void getShiftsOpen() {
        // The parsed date is also kept in the date field.
        date = DateUtils.DateFormatLocalNoTime(et_Date.getText().toString());
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        ShiftsModel.getShiftsOpen(getContext(), requestQueue, idHallway, date, new ShiftsCallback() {
            @Override
            public void onSuccess(ShiftsModel model) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                // These two values decide whether the main button closes or opens a shift, and
                // what notifyToBalances sends.
                idTurn = model.getId();
                condition = model.getCondition();
                // "A" is shown as open (green); any other condition is shown as closed (red). In
                // both cases the send button is enabled.
                if(model.getCondition().equals("A")) {
                    btn_turn.setText("Cerrar turno actual");
                    linearLayout.setBackgroundResource(R.drawable.style_green);
                    tv_conditionTurn.setText(model.getNameTypeTurn() + " - ID: " + model.getId()+ " APERTURADO ");
                    btn_Enviar.setText("Enviar turno actual");
                }else{
                    btn_turn.setText("Aperturar nuevo turno");
                    linearLayout.setBackgroundResource(R.drawable.style_red);
                    tv_conditionTurn.setText(model.getNameTypeTurn() + " - ID: " + model.getId()+ " CERRADO ");
                    btn_Enviar.setText("Enviar turno cerrado");
                }
                btn_Enviar.setEnabled(true);
            }

            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                // On either error path the screen falls back to "no shift": ids are cleared, the
                // colour is yellow and sending is disabled until a shift exists.
                idTurn = 0; condition = "";
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                btn_turn.setText("Aperturar turno");
                linearLayout.setBackgroundResource(R.drawable.style_yello);
                tv_conditionTurn.setText("NO EXISTE TURNO");
                btn_Enviar.setText("Enviar ...");
                btn_Enviar.setEnabled(false);
            }

            @Override
            public void onError(int statusCode, String displayMessage) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                idTurn = 0; condition = "";
                Toast.makeText(getContext(), displayMessage, Toast.LENGTH_SHORT).show();
                btn_turn.setText("Aperturar turno");
                linearLayout.setBackgroundResource(R.drawable.style_yello);
                tv_conditionTurn.setText("NO EXISTE TURNO");
                btn_Enviar.setText("Enviar ...");
                btn_Enviar.setEnabled(false);
            }
        });
    }

    /**
     * Nothing is sent unless validate passes. An open shift with a known id is closed; in every
     * other case, including a closed shift or no shift, a new one is opened.
     */
    private void onclickShifts() {
        if(validate()) {
            if (condition.equals("A") && idTurn != 0) {
                updateShifts();
            } else {
                storeShifts();
            }
        }
    }

    /**
     * Posts a new shift with condition "A" built from the current selections. On success it takes
     * the returned id and condition as the current shift.
     */
    private void storeShifts() {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        ShiftsModel.postAddShifts(getContext(), requestQueue, getBody("A"), new ShiftsCallback() {
            @Override
            public void onSuccess(ShiftsModel model) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                //  cargar Datos a turno
                idTurn = model.getId();
                condition = model.getCondition();
                btn_turn.setText("Cerrar turno actual");
                linearLayout.setBackgroundResource(R.drawable.style_green);
                // The type name is looked up in the locally loaded types by the model's type id.
                tv_conditionTurn.setText(nameTypeTurnSelected(model) + " - ID: " + model.getId() + " APERTURADO ");
                btn_Enviar.setText("Enviar turno actual");
                btn_Enviar.setEnabled(true);
                Toast.makeText(getContext(), "Turno Aperturado", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String displayMessage) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), displayMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Closes shift idTurn by sending a body with condition "C" and that id. The reply's id and
     * condition then become the current state.
     */
    private void updateShifts() {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        ShiftsModel.putUpdateShifts(getContext(), requestQueue, idTurn, getBody("C"), new ShiftsCallback() {
            @Override
            public void onSuccess(ShiftsModel model) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                //  cargar Datos a turno
                btn_turn.setText("Aperturar nuevo turno");
                tv_conditionTurn.setText(nameTypeTurnSelected(model) + " - ID: " + model.getId() + " CERRADO ");
                linearLayout.setBackgroundResource(R.drawable.style_red);
                idTurn = model.getId();
                condition = model.getCondition();
                Toast.makeText(getContext(), "Turno Cerrado", Toast.LENGTH_SHORT).show();
                btn_turn.setText("Aperturar turno actual");
                btn_Enviar.setEnabled(true);
                btn_Enviar.setText("Enviar Turno Cerrado");
            }
            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String displayMessage) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), displayMessage, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Returns the name of the loaded type whose id equals the model's type id, parsed as an int.
     * It returns "" when no type matches, and a non-numeric id makes Integer.parseInt throw
     * NumberFormatException.
     */
    private String nameTypeTurnSelected(ShiftsModel model) {
        String nameTypeTurn = "";
        for (int i = 0; i < typeTurnModels.size(); i++) {
            if(typeTurnModels.get(i).getIdTypeTurn() == Integer.parseInt(model.getIdTypeTurn()) ) {
                nameTypeTurn = typeTurnModels.get(i).getNameTypeTurn();
            }
        }
        return nameTypeTurn;
    }

    /**
     * Builds the request body. The id is included only for a close ("C"), so an open request
     * carries only state, production date, hallway and type.
     */
    private JSONObject getBody(String condition) {
        date = DateUtils.DateFormatLocalNoTime(et_Date.getText().toString());
        JSONObject jsonObject = new JSONObject();
        try {
            if(condition.equals("C")) {
                jsonObject.put("id", idTurn);
            }
            jsonObject.put("estado", condition);
            jsonObject.put("fechaProduccion", date);
            jsonObject.put("salaId", idHallway);
            jsonObject.put("tipoTurnoId", idTypeTurn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Runs every check instead of stopping at the first failure, so hallway, balances and type all
     * show their errors at once. The spinner rows use simple_list_item_1, whose item view is a
     * TextView, which is what the casts rely on.
     */
    private boolean validate() {
        boolean valid = true;

        // Both the id and the row are checked, because a row can be shown while the id has not
        // been set yet.
        if (idHallway == 0 || spinnerHallway.getSelectedItemPosition() == 0) {
            ((TextView)spinnerHallway.getSelectedView()).setError("Seleccione la sala");
            valid = false;
        } else {
            ((TextView)spinnerHallway.getSelectedView()).setError(null);
        }

        if ( balances.size() == 0 ) {
            btnBalances.setError("Seleccionar balanzas");
            valid = false;
        } else {
            btnBalances.setError(null);
        }

        if (idTypeTurn == 0 || spinnerTypeTurn.getSelectedItemPosition() == 0) {
            ((TextView)spinnerTypeTurn.getSelectedView()).setError("Seleccione un turno");
            valid = false;
        } else {
            ((TextView)spinnerTypeTurn.getSelectedView()).setError(null);
        }


        return valid;
    }

    /**
     * Sending is possible only after a shift exists (idTurn > 0). Otherwise the click does
     * nothing, not even validation.
     */
    private void onClickSendShift() {
        if ( idTurn > 0 ) {
            if ( !validate() ) { return; }
            // Any exception from building or starting the send is printed and not shown to the
            // user.
            try {
                notifyToBalances();
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds one SocketModel per balance from its IP. Each carries the shift id, the fixed "0" and
     * the current condition, and all of them go to a single SockedSend run.
     */
    private void notifyToBalances() {
        SocketModel[] socketModels = new SocketModel[balances.size()];
        for ( int i = 0; i < balances.size(); i++ ) {
            socketModels[i] = new SocketModel(balances.get(i).getIp());
            socketModels[i].setShiftsOpen(String.valueOf(idTurn), "0", condition);
        }

        SockedSend send = new SockedSend(getContext(), progressBar);
        send.execute(socketModels);
    }

    /**
     * Opens a date picker starting at the last chosen date.
     */
    private void showDateDialog() {
        // date picker dialog
        DatePickerDialog picker = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        year1 = year;
                        month1 = monthOfYear;
                        day1 = dayOfMonth;
                        updateDate();
                    }
                }, year1, month1, day1);
        Calendar calendar1 = Calendar.getInstance();
        // Only yesterday through now can be picked. For example, if today is day N, days N-1 and N
        // are selectable.
        picker.getDatePicker().setMaxDate(calendar1.getTimeInMillis());
        calendar1.add(Calendar.DAY_OF_MONTH, -1);
        picker.getDatePicker().setMinDate(calendar1.getTimeInMillis());
        picker.show();
    }

    /**
     * Shows the new date, then reloads the shift status for the current hallway on that day.
     */
    private void updateDate() {
        et_Date.setText(dateToString(year1, month1, day1));
        getShiftsOpen();
    }

    /**
     * Formats as day/month/year with two-digit day and month. The picker's month is zero-based, so
     * for example day 5 and month 2 give "05/03/" followed by the year.
     */
    private String dateToString(int year, int month, int day) {
        return String.format(Locale.ENGLISH,"%02d", day) + "/"
                + String.format(Locale.ENGLISH,"%02d", (month+1)) + "/" + year;
    }

    /**
     * Selects the plant matching idPlantBalSelected, offset by one for the placeholder row. A
     * changed selection fires the plant listener, which clears idHallway and idLine and reloads
     * hallways; updateSelectedHallway then runs again when that reply arrives.
     */
    private void updateSelectedPlant() {
        for (int i = 0; i < plantModels.size(); i++) {
            if(plantModels.get(i).getId() == idPlantBalSelected){
                idPlant = idPlantBalSelected;
                spinnerPlant.setSelection(i+1);
            }
        }
    }

    /**
     * Same lookup for hallways. A changed selection fires the hallway listener, which fetches the
     * shift and reloads lines, and those in turn reselect the picked line.
     */
    private void updateSelectedHallway() {
        for (int i = 0; i < hallwayModels.size(); i++) {
            if(hallwayModels.get(i).getId() == idHallwayBalSelected){
                idHallway = idHallwayBalSelected;
                spinnerHallway.setSelection(i+1);
            }
        }
    }

    /**
     * Same lookup for lines. Nothing happens if the list has not loaded yet or no line has that
     * id; for example, a picker result with mixed lines gives 0.
     */
    private void updateSelectedLine() {
        for (int i = 0; i < lineModels.size(); i++) {
            if(lineModels.get(i).getId() == idLineBalSelected){
                idLine =  idLineBalSelected;
                spinnerLine.setSelection(i+1);
            }
        }
    }

    private String url = null;
    /**
     * Id of the balance named in the last hub message, or 0. RefreshChips reads it and then resets
     * it.
     */
    private int balanceConfirm = 0;

    private HubConnection connection;
    /**
     * The handler is attached on every resume, and OnResponse removes the earlier one, so only one
     * handler is registered per hub.
     */
    @Override
    public void onResume() {
        OnResponse();
        super.onResume();
    }

    /**
     * start connects in the background, so onCreateView on the UI thread does not wait for the
     * hub. The server URL must end with '/' for the hub path to join correctly. A connection left
     * from an earlier view is stopped before it is replaced. If building fails, connection is left
     * null.
     */
    private void StarConnection()
    {
        try {
            // Without a server URL the method returns early: no hub is built and the connection
            // field is not changed.
            url = Api.getServerUrl(getContext());
            if (url == null) return;
            if (connection != null) connection.stop();
            // The hub path is appended straight to the server URL.
            connection = HubConnectionBuilder.create(url + "hub/Confirmar").build();
            connection.start();

        }catch (Exception e) {
            // Building or starting can fail. In that case the error is shown, and the null
            // connection makes OnResponse only log.
            Toast.makeText(getContext(), "Error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
            connection = null;
        }

    }

    /**
     * Subscribes whenever a hub exists, connected or still connecting; the handler of an earlier
     * resume is removed first. The handler runs off the UI thread, so the chip update is posted
     * back to it.
     */
    private void OnResponse()
    {
        if (connection != null)
        {
            connection.remove("AperturarTurno");
            connection.on("AperturarTurno", (model) ->
            {
                // The payload arrives as a JSON string. A JSONException is printed and that
                // message is dropped.
                try {
                    Log.e("RESPONSE_SIGNALR: ", model);
                    JSONObject jsonObject = new JSONObject(model);
                    ShiftsModelCustom jsonModelCustom = new ShiftsModelCustom(jsonObject);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // balanceConfirm is set on the UI thread just before RefreshChips
                            // reads it, so the chip with that id gets the check icon.
                            balanceConfirm = jsonModelCustom.getBalanzaId();
                            RefreshChips();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, String.class);
        }else{
            Log.e("CONNECTION_STATUS", "Sin Conexion al socket !!!");
        }
    }

    /**
     * Stops the hub whatever its state, so a connecting one sends nothing to a gone fragment. A
     * null connection is skipped.
     */
    @Override
    public void onDestroy() {
        if (connection != null){
            connection.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        requestQueue.cancelAll(request -> true);   // drop replies that would reach a gone view
        // The stopped queue is not reused; a recreated view builds a new one in onCreateView.
        requestQueue.stop();
        super.onDestroyView();
    }
}
