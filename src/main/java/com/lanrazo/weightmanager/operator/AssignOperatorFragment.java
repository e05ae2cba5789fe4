/*
 * Lets the user pair an operator with a balance picked within a plant, hallway and line. Three
 * spinners are filled from the server in cascade: picking a plant reloads hallways, picking a
 * hallway reloads lines, and each choice is kept as an id where 0 means none. Operator and balance
 * come back from search or scanner screens through onActivityResult, and a chosen balance also
 * carries its plant, hallway and line, which are pushed back into the spinners. Assign validates
 * both picks and posts them to the server. Only after that succeeds is the operator sent to the
 * balance's IP over a socket. A SignalR hub connection is opened in onCreate and subscribed on
 * each resume; it marks the balance button when a confirmation for that balance arrives.
 */
package com.lanrazo.weightmanager.operator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.repository.Api;
import com.lanrazo.weightmanager.app.utils.ViewUtils;
import com.lanrazo.weightmanager.balances.BalancesSearchActivity;
import com.lanrazo.weightmanager.balances.ScannerBalancesActivity;
import com.lanrazo.weightmanager.balopeturno.BalanceOperatorCallback;
import com.lanrazo.weightmanager.hallaways.HallwayModel;
import com.lanrazo.weightmanager.hallaways.HallwaysCallback;
import com.lanrazo.weightmanager.lines.LineCallback;
import com.lanrazo.weightmanager.lines.LineModel;
import com.lanrazo.weightmanager.operators.OperatorsSearchActivity;
import com.lanrazo.weightmanager.operators.ScannerOperatorsActivity;
import com.lanrazo.weightmanager.plants.PlantModel;
import com.lanrazo.weightmanager.plants.PlantsCallback;
import com.lanrazo.weightmanager.socket.SockedSend;
import com.lanrazo.weightmanager.socket.SocketModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignOperatorFragment extends Fragment {
    /**
     * Request codes for the four child screens; onActivityResult uses them to tell which screen
     * answered, so they must stay distinct.
     */
    private static final int LIST_BALANCES_REQUEST_CODE = 3;
    private static final int SCANNER_BALANCES_REQUEST_CODE = 2;
    private static final int SEARCH_OPERATORS_REQUEST_CODE = 1;
    private static final int SCANNER_OPERATORS_REQUEST_CODE = 0;
    private AppCompatButton btnOperators;

    /**
     * Operator id, name and DNI are set together from a search or scanner result and stay null
     * until then, which is what validate checks.
     */
    private String operatorId;

    /**
     * Balance id as text, built from an int extra, so after any balance result it holds a number
     * string ("0" when the extra is missing); it is sent in the body and parsed when a
     * confirmation arrives.
     */
    String balanceId;

    private String operatorName;
    private String operatorDni;
    /**
     * IP the operator is sent to after a successful assignment; null means no balance has been
     * chosen yet, which validate tests.
     */
    private String ipBalance;

    AppCompatButton btnBalances;

    private ImageButton iBBalance;
    private ImageButton iBOPerators;
    ProgressBar progressBar;

    RequestQueue requestQueue;

    private Spinner spinnerPlant;
    private Spinner spinnerHallway;
    private Spinner spinnerLine;
    /**
     * Lists behind the spinners, replaced on each load; spinner position p maps to index p - 1,
     * since position 0 stands for no selection.
     */
    private List<PlantModel> plantModels = new ArrayList<>();
    private List<HallwayModel> hallwayModels = new ArrayList<>();
    private List<LineModel> lineModels = new ArrayList<>();

    /**
     * Ids of the current spinner choices, 0 meaning none; they are passed to the balance screens
     * and to the hallway and line loads.
     */
    int idPlant = 0;
    int idHallway = 0;
    int idLine = 0;

    /**
     * Plant, hallway and line of the balance last chosen, kept apart from the ids above so each
     * list can be reselected when it finishes loading, even if it arrives after the balance was
     * picked.
     */
    int idPlantBalSelected = 0;
    int idHallwayBalSelected = 0;
    int idLineBalSelected = 0;

    private String url = null;



    /**
     * Balance id from the latest hub confirmation, reset to 0 once it matched the chosen balance.
     */
    int balanceConfirm = 0;


    /**
     * Created in onCreate; stays null when no server URL is stored or building it failed, and both
     * users check for that.
     */
    private HubConnection connection;

    /**
     * Name without the confirmation marker; starts empty so appending the marker before any
     * balance is chosen does not print null.
     */
    String balanceName  ="";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Opened here rather than in onCreateView, so the connection lives as long as the fragment
        // and survives the view being rebuilt; onDestroy stops it.
        StartConnection();
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assign_operator, container, false);

        progressBar = view.findViewById(R.id.pb_assign);

        // A new queue per view, because onDestroyView cancels and stops the previous one.
        requestQueue = Volley.newRequestQueue(getContext());

        spinnerPlant = view.findViewById(R.id.sp_plant);
        spinnerHallway = view.findViewById(R.id.sp_hallway);
        spinnerLine = view.findViewById(R.id.sp_line);

        //Campos - Button Value
        btnBalances = view.findViewById(R.id.btn_Balances);
        btnBalances.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSearchBalances(v);
            }
        });
        btnOperators = view.findViewById(R.id.btn_operators);
        btnOperators.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSearchOperators(v);
            }
        });


        //ScanQr Button
        iBBalance = view.findViewById(R.id.ib_balance);
        iBBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickIbBalances(v);
            }
        });
        iBOPerators = view.findViewById(R.id.ib_operator);
        iBOPerators.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickIbOperator(v);
            }
        });

        //Button
        view.findViewById(R.id.btn_assign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickAssign();
            }
        });

        // The three loads run side by side while every id is still 0, so the first hallway and
        // line requests go out with id 0 before any choice is made; later selections reload them.
        getPlant();
        getHallways(idPlant);
        getLines(idHallway);

        return view;
    }

    private void getPlant() {
        // Each load shows the shared progress bar, and every callback path below hides it again.
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);


        AssignOperatorModel.getPlants(getContext(), requestQueue, new PlantsCallback() {
            @Override
            public void onSuccess(PlantModel modelList) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<PlantModel> plantModels) {
                // Stored in the field so updateSelectedPlant indexes the same list the adapter was
                // built from.
                AssignOperatorFragment.this.plantModels = plantModels;
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, PlantModel.getPlants(plantModels));

                spinnerPlant.setAdapter(arrayAdapter);
                spinnerPlant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Example: with plants [A, B] the spinner offers three rows; row 2 gives
                        // plantModels.get(1), B's id, and row 0 gives 0.
                        if (position != 0)
                            idPlant = plantModels.get(position - 1).getId();
                        else idPlant = 0;
                         //Cuando cambia la planta se resetea todo
                        idHallway = 0;
                        idLine = 0;
                        //Buscar zona en función a la fabrica
                        getHallways(idPlant);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // Reapplies a balance chosen before this list arrived; with no balance chosen the
                // wanted id is 0 and no row is selected.
                updateSelectedPlant();

                // An empty list still gets an adapter, so stale rows from an earlier load are gone
                // before the toast appears.
                if (plantModels.isEmpty()) {
                    Toast.makeText(getContext(), "No se encontraron Resultados ", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Exception exception) {
                // Exceptions from the plant load are only printed, not shown to the user.
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                exception.printStackTrace();
            }

            @Override
            public void onError(int errorCode, String message) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Loads hallways for the given plant (0 before any choice) and rebuilds the hallway spinner
     * with a listener that cascades into lines.
     */
    private void getHallways(int idPlant) {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);

        AssignOperatorModel.getHallways(getContext(), requestQueue, idPlant, new HallwaysCallback() {
            @Override
            public void onSuccess(HallwayModel hallwayModel) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }



            @Override
            public void onSuccess(List<HallwayModel> hallways) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                // Replaced before the adapter is built so the position - 1 lookups below and
                // updateSelectedHallway see the same list.
                AssignOperatorFragment.this.hallwayModels = hallways;

                ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, HallwayModel.getHallways(hallways));

                spinnerHallway.setAdapter(arrayAdapter);
                spinnerHallway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position != 0)
                            idHallway = hallways.get(position - 1).getId();
                        else idHallway = 0;
                        // Clearing idLine before getLines keeps a line from the previous hallway
                        // from being passed to the balance screens while the new lines load.
                        idLine = 0;
                        getLines(idHallway);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });



                // Reselects the chosen balance's hallway once this list exists; a changed
                // selection reaches the listener above and reloads lines.
                updateSelectedHallway();

                if (hallways.isEmpty()) {
                    Toast.makeText(getContext(), "No se encontraron Resultados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                // Unlike the plant load, an exception here is shown to the user.
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String message) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Loads lines for the given hallway; the line spinner ends the cascade, so its listener only
     * records the id.
     */
    private void getLines(int idHallway) {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);

        AssignOperatorModel.getLines(getContext(), requestQueue, idHallway, new LineCallback() {
            @Override
            public void onSuccess(LineModel lineModel) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<LineModel> lines) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                // Kept for updateSelectedLine and the position - 1 lookup below.
                AssignOperatorFragment.this.lineModels = lines;
                ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, LineModel.getLine(lines));

                spinnerLine.setAdapter(arrayAdapter);
                spinnerLine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position != 0)
                            idLine = lines.get(position - 1).getId();
                        else idLine = 0;


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Reselects the chosen balance's line; since every line load ends here, a load
                // triggered later by the hallway change applies it again.
                updateSelectedLine();

                if (lines.isEmpty()) {
                    Toast.makeText(getContext(), "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String message) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * The list and scanner balance screens both receive the current plant, hallway and line ids
     * and differ only in request code.
     */
    public void onClickSearchBalances(View view) {
        Intent intent = new Intent(getContext(), BalancesSearchActivity.class);
        setExtrasBalances(intent);
        startActivityForResult(intent, LIST_BALANCES_REQUEST_CODE);
    }

    public void onClickIbBalances(View view) {
        Intent intent = new Intent(getContext(), ScannerBalancesActivity.class);
        setExtrasBalances(intent);
        startActivityForResult(intent, SCANNER_BALANCES_REQUEST_CODE);
    }

    /**
     * These keys are what this fragment sends; the names read back in onActivityResult differ
     * between the list and scanner screens.
     */
    private void setExtrasBalances(Intent intent) {
        intent.putExtra("ID_LINE", idLine);
        intent.putExtra("ID_HALLWAY", idHallway);
        intent.putExtra("ID_PLANT", idPlant);
    }


    /**
     * Operator screens get no extras; scanner and search both answer with OP_NAME, OP_DNI and
     * OP_ID.
     */
    public void onClickIbOperator(View view) {
        startActivityForResult(new Intent(getContext(), ScannerOperatorsActivity.class), SCANNER_OPERATORS_REQUEST_CODE);
    }

    public void onClickSearchOperators(View view) {
        startActivityForResult(new Intent(getContext(), OperatorsSearchActivity.class), SEARCH_OPERATORS_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or missing data leaves the previous operator in place, because each
        // branch needs RESULT_OK and non-null data.
        if (requestCode == SCANNER_OPERATORS_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            operatorName = data.getStringExtra("OP_NAME");
            operatorDni = data.getStringExtra("OP_DNI");
            operatorId = data.getStringExtra("OP_ID");
            btnOperators.setText(operatorName);
            // Clears the error validate may have set on the button.
            btnOperators.setError(null);
        }
        // Same handling as the scanner branch; only the request code differs.
        if (requestCode == SEARCH_OPERATORS_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            operatorName = data.getStringExtra("OP_NAME");
            operatorDni = data.getStringExtra("OP_DNI");
            operatorId = data.getStringExtra("OP_ID");
            btnOperators.setText(operatorName);
            btnOperators.setError(null);
        }
        //Balances
        if (requestCode == SCANNER_BALANCES_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            //Name BTN
            balanceName =  data.getStringExtra("BALANCES_NAME");
            //Ip
            ipBalance = data.getStringExtra("BALANCES_IP");
            //Id
            balanceId = String.valueOf(data.getIntExtra("BALANCES_ID", 0));

            // The button shows the plain name; the confirmation handler adds its marker to
            // balanceName later.
            btnBalances.setText(balanceName);

            // Takes the balance's plant, hallway and line so the spinners follow the chosen
            // balance, under the names the scanner sets. Missing extras read as 0.
            getExtrasBalances(data, "PLANTS_ID", "HALL_ID");
            btnBalances.setError(null);
        }


        // List screen result, read under key names different from the scanner's.
        if (requestCode == LIST_BALANCES_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            //Name BTN
            balanceName = data.getStringExtra("NAME_BALANCE");
            //Ip
            ipBalance = data.getStringExtra("IP_BALANCE");
            //Id
            balanceId = String.valueOf(data.getIntExtra("ID_BALANCE", 0));

            btnBalances.setText(balanceName);

            // Same spinner sync as the scanner branch, under the list screen's names.
            getExtrasBalances(data, "ID_PLANT", "ID_HALLWAY");
            btnBalances.setError(null);
        }


    }

    /**
     * Reads the balance's location using caller-given plant and hallway keys, while the line key
     * is shared by both screens. The three update calls only act on lists already loaded; a list
     * loading later applies the same ids in its own success callback. Example: plants loaded,
     * hallways still pending, so the plant spinner moves now and hallways pick their id on
     * arrival.
     */
    private void getExtrasBalances(Intent data, String plantKey, String hallwayKey) {
        idPlantBalSelected = data.getIntExtra(plantKey, 0);
        idHallwayBalSelected = data.getIntExtra(hallwayKey, 0);
        idLineBalSelected = data.getIntExtra("ID_LINE", 0);

        updateSelectedPlant();
        updateSelectedHallway();
        updateSelectedLine();
    }

    /**
     * Nothing is posted unless validate passes, and validate flags each missing field itself.
     */
    public void onClickAssign() {
        if (validate()) {
            storeBalanceOperator();
        }
    }

    /**
     * Sends the selected operator to one balance: a one-element array holding a socket model for
     * ipBalance, run by a SockedSend task that is handed the progress bar.
     */
    private void notifyToBalances() {
        SocketModel[] sockets = new SocketModel[1];
        sockets[0] = new SocketModel(ipBalance);
        sockets[0].setOperator("0", operatorDni, operatorName);

        new SockedSend(getContext(), progressBar).execute(sockets);
    }


    /**
     * Both checks always run, so both buttons can show an error at once. The balance counts as
     * chosen when its IP is set; the operator counts only when name, DNI and id are all set.
     * Example: operator picked but no balance, so only btnBalances gets an error, the toast shows
     * and false is returned.
     */
    public boolean validate() {
        boolean validate = false;
        boolean validBalances = false;
        boolean validOperators = false;

        if (ipBalance == null) {
            btnBalances.setError("Seleccione una balanza");
        } else {
            validBalances = true;
            btnBalances.setError(null);
        }
        if (operatorName == null || operatorDni == null || operatorId == null) {
            btnOperators.setError("Seleccione un Operador");
        } else {
            validOperators = true;
            btnOperators.setError(null);
        }

        if (validBalances && validOperators) {
            validate = true;
        }

        if (!validate) {
            Toast.makeText(getContext(), "Completar los datos requeridos", Toast.LENGTH_LONG).show();
        }
        return validate;
    }


    /**
     * Posts operatorId and balanceId; the balance device is told of the operator only after the
     * server accepts, so a failed post sends nothing to it.
     */
    private void storeBalanceOperator() {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);

        AssignOperatorModel.postAddBalanceOperator(getContext(), requestQueue, getBody(), new BalanceOperatorCallback() {
            @Override
            public void onSuccess() {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                notifyToBalances();
            }

            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String message) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both ids go in as strings; if a put throws, the trace is printed and the body built so far
     * is still returned.
     */
    private JSONObject getBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("operadorId", operatorId);
            body.put("balanzaId", balanceId);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }


    /**
     * Looks for the balance's plant; a match at index i is shown at row i + 1 because row 0 is the
     * empty choice. Example: ids [3, 7, 9] and plant 7 give idPlant 7 and row 2. With no break,
     * equal ids leave the last match selected, and an id not in the list leaves the spinner
     * unchanged.
     */
    private void updateSelectedPlant() {
        for (int i = 0; i < plantModels.size(); i++) {
            if (plantModels.get(i).getId() == idPlantBalSelected) {
                idPlant = idPlantBalSelected;
                spinnerPlant.setSelection(i + 1);
            }
        }
    }

    /**
     * Same search as updateSelectedPlant, over the hallway list.
     */
    private void updateSelectedHallway() {
        for (int i = 0; i < hallwayModels.size(); i++) {
            if (hallwayModels.get(i).getId() == idHallwayBalSelected) {
                idHallway = idHallwayBalSelected;
                spinnerHallway.setSelection(i + 1);
            }
        }
    }

    /**
     * Same search over the line list.
     */
    private void updateSelectedLine() {
        for (int i = 0; i < lineModels.size(); i++) {
            if (lineModels.get(i).getId() == idLineBalSelected) {
                idLine = idLineBalSelected;
                spinnerLine.setSelection(i + 1);
            }
        }
    }




    @Override
    public void onDestroyView() {
        requestQueue.cancelAll(request -> true);   // drop replies that would reach a gone view
        // Stopped after cancelling; onCreateView makes a fresh queue if the view is created again.
        requestQueue.stop();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stopped in any state, so no confirmation reaches a fragment that is gone.
        if (connection != null) connection.stop();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Registers the hub handler on every resume; OnResponse removes the earlier one first.
        OnResponse();
        super.onResume();
    }



    /**
     * Joins the stored server URL and the hub path directly, so the stored URL needs its own
     * trailing separator. A null URL leaves connection null, and any exception is shown as a toast
     * and also leaves it null.
     */
    private void StartConnection() {
        try {
            url = Api.getServerUrl(getContext());
            if(url == null) return;

            connection = HubConnectionBuilder.create( url + "hub/Confirmar").build();
            // Starts connecting without waiting; a handler registered meanwhile receives messages
            // once the hub is connected.
            connection.start();
        } catch (Exception e) {
            Toast.makeText(getContext(),"Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            connection = null;
        }
    }


    private void OnResponse() {
        // The "EnvioOperario" handler is registered whether the hub is connected or still
        // connecting; the previous resume's handler is removed first so they do not stack.
        if (connection != null) {
            connection.remove("EnvioOperario");
            // The handler takes one String argument, given by the String.class parameter, and
            // parses it into OperatorSessionCustom.
            connection.on("EnvioOperario", (json) -> {
                 try {
                     Log.e("RESPONSE_SIGNALR: ",json);
                     JSONObject dataJson = new JSONObject(json);
                     OperatorSessionCustom operatorSessionCustom = new OperatorSessionCustom(dataJson);

                     // Button changes go through runOnUiThread because the hub client can call
                     // this handler off the main thread.
                     getActivity().runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             // Example: balanceId "12" and a confirmation for balance 12 add the
                             // marker and reset balanceConfirm; any other balance leaves the
                             // button alone and balanceConfirm keeps that id.
                             balanceConfirm = operatorSessionCustom.getBalanzaId();
                             // Mark the selected balance as confirmed
                             if (balanceId != null && balanceConfirm == Integer.parseInt(balanceId)) {
                                 // Built from balanceName rather than the current button text, so
                                 // repeated confirmations replace the marker instead of stacking
                                 // it.
                                 btnBalances.setText(balanceName + " \uD83D\uDC4D");
                                 balanceConfirm = 0;
                             }
                         }
                     });

                 }catch (JSONException e){
                     // Malformed JSON is only logged, and the button stays as it was.
                     e.printStackTrace();
                 }


            } ,String.class);
        } else {
            // Reached when StartConnection found no URL or failed, so no confirmations arrive
            // while this fragment lives.
            Log.e("CONNECTION_STATUS","Sin Conexion al socket !!!");
        }
    }




}
