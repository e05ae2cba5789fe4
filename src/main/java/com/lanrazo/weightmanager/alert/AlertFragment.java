/*
 * Lists alerts and lets the user pick a plant, hallway and line before creating new ones. Building
 * the view creates one Volley queue and starts the plant, hallway and line loads. Picking a plant
 * resets hallway and line and reloads hallways; picking a hallway resets the line, reloads lines
 * and asks for that hallway's open shift. The open shift's label and id, kept in Turn and idTurn,
 * go to the add-alert form together with idHallway. The alert list reloads on resume, on each
 * search text change and after a delete, and pending requests are dropped when the view is
 * destroyed.
 */
package com.lanrazo.weightmanager.alert;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.utils.DateUtils;
import com.lanrazo.weightmanager.app.utils.ViewUtils;
import com.lanrazo.weightmanager.hallaways.HallwayModel;
import com.lanrazo.weightmanager.hallaways.HallwaysCallback;
import com.lanrazo.weightmanager.lines.LineCallback;
import com.lanrazo.weightmanager.lines.LineModel;
import com.lanrazo.weightmanager.operator.AssignOperatorModel;
import com.lanrazo.weightmanager.plants.PlantModel;
import com.lanrazo.weightmanager.plants.PlantsCallback;
import com.lanrazo.weightmanager.shifts.ShiftsCallback;
import com.lanrazo.weightmanager.shifts.ShiftsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the SearchView query listener, so search events arrive at onQueryTextSubmit and
 * onQueryTextChange below.
 */
public class AlertFragment extends Fragment implements SearchView.OnQueryTextListener {

    SearchView searchView;
    /**
     * Rebuilt for each view in mainViewsSetup and stopped in onDestroyView; every request of this
     * screen goes through it, so one cancelAll drops them all.
     */
    RequestQueue requestQueue;
    /**
     * One bar shared by every request: each call shows it and each of its callbacks hides it.
     */
    ProgressBar progressBar;
    /**
     * getShiftsOpen enables it when the shift is in condition "A". It is disabled when the shift
     * is in another condition, when the shift request fails, or when the hallway is cleared.
     */
    FloatingActionButton btnAdd;

    //Plant spinner
    List<PlantModel> plantModels = new ArrayList<>();
    /**
     * Last hallway and line lists received; the update* methods search them to map an id back to a
     * spinner position.
     */
    List<HallwayModel> hallwayModels = new ArrayList<>();
    List<LineModel> lineModels = new ArrayList<>();
    private Spinner spinnerPlant;
    private Spinner spinnerHallway;
    private Spinner spinnerLine;
    /**
     * Ids of the current spinner choices, 0 meaning none. getHallways sends idPlant, and getLines
     * and getShiftsOpen send idHallway, so these must be set before those calls.
     */
    int idPlant = 0;
    int idHallway = 0;
    int idLine = 0;

    /**
     * Label of the open shift, set only by getShiftsOpen and cleared when no hallway is chosen. It
     * stays null until a shift in condition "A" arrives, which keeps onclickAddAlert from opening
     * the form.
     */
    private String Turn=null;
    AlertAdapter alertAdapter;

    /**
     * Ids the update* methods try to reselect after a list loads; on a match the id is copied into
     * idPlant, idHallway or idLine.
     */
    int idPlantBalSelected = 0;
    int idHallwayBalSelected = 0;
    int idLineBalSelected = 0;
    /**
     * Id of the open shift, set by getShiftsOpen and sent as ID_TURN by onclickAddAlert.
     */
    int idTurn = 0;

    public AlertFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_alert, container, false);

        mainViewsSetup(view);
        return view;
    }

    private void mainViewsSetup(View view) {

        searchView = view.findViewById(R.id.sv_alert);
        searchView.setOnQueryTextListener(this);
        // A fresh queue for each view; onDestroyView stops it, so it is never carried over to a
        // later view.
        requestQueue = Volley.newRequestQueue(getContext());
        progressBar = view.findViewById(R.id.pb_alert);

        //RecyclerView
        RecyclerView rvAlert = view.findViewById(R.id.rv_alert);
        rvAlert.setAdapter(alertAdapter = new AlertAdapter(getContext(), this));
        rvAlert.setLayoutManager(new LinearLayoutManager(getContext()));
        rvAlert.setNestedScrollingEnabled(true);

        spinnerPlant = view.findViewById(R.id.sp_plantA);
        spinnerHallway = view.findViewById(R.id.sp_hallwayA);
        spinnerLine = view.findViewById(R.id.sp_lineA);

        btnAdd = view.findViewById(R.id.btn_addAlert);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclickAddAlert(v);
            }
        });

        // All three loads start together while idPlant and idHallway are still at their current
        // values; later spinner selections repeat getHallways and getLines with the chosen ids.
        getPlant();
        getHallways();
        getLines();
    }

    /**
     * Fetches the plants, fills the plant spinner and installs the handler that zeroes hallway and
     * line and reloads hallways.
     */
    private void getPlant() {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);

        AssignOperatorModel.getPlants(getContext(), requestQueue, new PlantsCallback() {
            @Override
            public void onSuccess(PlantModel plantModel) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<PlantModel> plants) {
                plantModels = plants;
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                ArrayAdapter<String> adapterPlanta = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, PlantModel.getPlants(plantModels));
                spinnerPlant.setAdapter(adapterPlanta);
                spinnerPlant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Spinner position p maps to plants.get(p - 1). For example, position 3
                        // gives the third plant's id, and position 0 gives 0 for no plant.
                        if (position != 0) {
                            idPlant = plants.get(position - 1).getId();
                        } else {
                            idPlant = 0;
                        }
                        // A new plant makes the old hallway and line meaningless, so both are
                        // zeroed before getHallways asks for the hallways of idPlant.
                        idHallway = 0;
                        idLine=0;
                        getHallways();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                // If idPlantBalSelected matches a loaded plant, this sets idPlant and moves the
                // spinner to it; with no match the spinner keeps its position.
                updateSelectedPlant();

                if (plants.isEmpty()) {
                    Toast.makeText(getContext(), "No se encontraron Resultados ", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                e.printStackTrace();
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads hallways for the current idPlant; runs at start-up and on every plant selection.
     */
    private void getHallways() {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        AssignOperatorModel.getHallways(getContext(), requestQueue, idPlant, new HallwaysCallback() {
            @Override
            public void onSuccess(HallwayModel hallwayModel) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<HallwayModel> hallways) {
                hallwayModels = hallways;
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);

                ArrayAdapter<String> adapterHallway = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, HallwayModel.getHallways(hallwayModels));
                spinnerHallway.setAdapter(adapterHallway);

                spinnerHallway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        if (position != 0) {
                            idHallway = hallways.get(position - 1).getId();
                        } else {
                            idHallway = 0;
                        }
                        // A new hallway makes the old line meaningless, and getLines then loads
                        // the lines of the new idHallway.
                        idLine = 0;
                        getLines();
                        // The open shift is looked up only for a real hallway, and its reply
                        // decides whether btnAdd can be used.
                        if (idHallway!=0){
                            getShiftsOpen();
                        } else {
                            // No hallway, no shift: the last hallway's shift must not open the form.
                            Turn = null;
                            btnAdd.setEnabled(false);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                updateSelectedHallway();
                if (hallways.isEmpty()) {
                    Toast.makeText(getContext(), "No se encontraron Resultados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads lines for the current idHallway; runs at start-up and on every hallway selection,
     * including a reset to 0.
     */
    private void getLines() {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        AssignOperatorModel.getLines(getContext(), requestQueue, idHallway, new LineCallback() {
            @Override
            public void onSuccess(LineModel lineModel) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<LineModel> lines) {
                lineModels = lines;
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                ArrayAdapter<String> adapterLines = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, LineModel.getLine(lineModels));
                spinnerLine.setAdapter(adapterLines);
                spinnerLine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        if (position != 0) {
                            idLine = lines.get(position - 1).getId();
                        } else {
                            idLine = 0;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                updateSelectedLine();


                if (lines.isEmpty()) {
                    Toast.makeText(getContext(), "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Scans the loaded plants for idPlantBalSelected and selects position i + 1, the same
     * one-place offset the selection handler undoes. With duplicate ids the last match wins; with
     * no match nothing changes.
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
     * Same lookup as updateSelectedPlant, over hallwayModels and driven by idHallwayBalSelected.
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
     * Same lookup over lineModels, driven by idLineBalSelected.
     */
    private void updateSelectedLine() {

        for (int i = 0; i < lineModels.size(); i++) {
            if (lineModels.get(i).getId() == idLineBalSelected) {
                idLine = idLineBalSelected;
                spinnerLine.setSelection(i + 1);

            }
        }
    }


    /**
     * Requests the alerts with the current search text and hands the result to the adapter. An
     * empty result shows a no-results toast; any other result shows a refresh confirmation.
     */
    private void getAlerts() {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        AlertsModel.GetAllAlert(getContext(), requestQueue, searchView.getQuery().toString(), new AlertsCallback() {
            @Override
            public void onSuccess(AlertsModel alertsModel) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<AlertsModel> list) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                alertAdapter.updateData(list);
                if (list.isEmpty()) {
                    Toast.makeText(getContext(), "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "Actualizado", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Asks for confirmation before deleting. Only the positive button calls setDeleteAlert with
     * the model's id, and the list reloads once that delete succeeds.
     */
    public void onOptionSelected(AlertsModel model) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Eliminar");
        alertDialog.setMessage("¿Quiere eliminar la Alerta ?");
        alertDialog.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setDeleteAlert(model.getId());
            }
        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }

    /**
     * Opens the same form used for adding, but for an existing alert: it sends ID_ALERT and the
     * alert's own turn id, and no TURN label or ID_HALLWAY.
     */
    public void onOptionSelectedEdit(AlertsModel model) {
        Intent intent = new Intent(getContext(), AddAlertActivity.class);
        intent.putExtra("ID_ALERT", model.getId());
        intent.putExtra("ID_TURN", model.getTurnId());
        startActivity(intent);
    }

    /**
     * Returning true marks the submit as handled; onQueryTextChange has already reloaded the list
     * while the text was typed.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        ViewUtils.hideKeyboard(getContext(), getActivity().getWindow());
        return true;
    }

    /**
     * Each keystroke starts a new getAlerts request, so several can be in flight, and each reply
     * updates the adapter as it arrives.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        getAlerts();
        return true;
    }

    /**
     * Click handler of btnAdd; sends the shift label, the selected hallway and the shift id to
     * AddAlertActivity.
     */
    public void onclickAddAlert(View view) {
        // Only open the form once an open shift has been loaded
        if (Turn != null) {
            Intent intent = new Intent(getContext(), AddAlertActivity.class);
            intent.putExtra("TURN", Turn);
            intent.putExtra("ID_HALLWAY", idHallway);
            intent.putExtra("ID_TURN", idTurn);
            startActivity(intent);
        }
    }

    /**
     * Asks for the open shift of idHallway, with an empty string as the fourth argument. A shift
     * in condition "A" enables btnAdd and sets Turn to the type-turn name, " - ", and the
     * production date formatted by DateUtils; any other condition disables the button.
     */
    private void getShiftsOpen() {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        ShiftsModel.getShiftsOpen(getContext(), requestQueue,idHallway,"",new ShiftsCallback() {
            @Override
            public void onSuccess(ShiftsModel shiftsModel) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                if (shiftsModel.getCondition().equals("A")){
                    btnAdd.setEnabled(true);

                    String dateProduction= DateUtils.DateParseDataBaseNoTime(shiftsModel.getDateProduction());
                    Turn = shiftsModel.getNameTypeTurn()+" - "+dateProduction;
                    idTurn = shiftsModel.getId();
                }else {
                    btnAdd.setEnabled(false);
                }


            }

            @Override
            public void onError(Exception e) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                btnAdd.setEnabled(false);
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                btnAdd.setEnabled(false);
            }
        });
    }

    /**
     * Deletes one alert by id. A single-alert reply counts as success and triggers getAlerts,
     * while a list reply only hides the progress bar.
     */
    public void setDeleteAlert(int idAlert) {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        AlertsModel.putDeleteAlert(getContext(), requestQueue, idAlert, new AlertsCallback() {
            @Override
            public void onSuccess(AlertsModel alertsModel) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                getAlerts();
            }

            @Override
            public void onSuccess(List<AlertsModel> list) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
            }

            @Override
            public void onError(Exception e) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every return to the screen, so it reflects anything changed while
        // another activity was in front.
        getAlerts();
    }

    @Override
    public void onDestroyView() {
        requestQueue.cancelAll(request -> true);   // drop replies that would reach a gone view
        // Stopping the queue halts its dispatch threads; the next onCreateView builds a new queue
        // in mainViewsSetup.
        requestQueue.stop();
        super.onDestroyView();
    }
}
