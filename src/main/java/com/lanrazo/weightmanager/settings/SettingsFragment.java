/*
 * Shows a searchable list of settings records filtered by a product family picked in a spinner,
 * loading data through AssignOperatorModel over a Volley queue owned by the current view. Creating
 * the view wires the widgets and then loads the family list into the spinner. Each spinner
 * selection, search text change, resume and confirmed delete runs getSettings, which sends
 * idFamily and the current query and pushes the returned list into the adapter. The adapter gets
 * this fragment and calls back into onOptionSelected to delete a record or onOptionSelectedEdit to
 * edit one.
 */
package com.lanrazo.weightmanager.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.utils.ViewUtils;
import com.lanrazo.weightmanager.family.FamilyCallback;
import com.lanrazo.weightmanager.family.ProductModel;
import com.lanrazo.weightmanager.operator.AssignOperatorModel;

import java.util.List;

public class SettingsFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Its query text is read on every getSettings call, so it must be bound before any load
     * starts.
     */
    SearchView sv_setting;
    TextView tv_result;
    ProgressBar progressBar;
    SettingsAdapter settingsAdapter;
    RequestQueue requestQueue;
    private Spinner spinnerFamily;
    /**
     * 0 stands for spinner position 0, the entry ahead of the product list; any other position
     * stores the chosen product's id.
     */
    int idFamily = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // A new queue is built each time the view is created, and stopped when the view goes.
        // Every request from this fragment goes through it.
        requestQueue = Volley.newRequestQueue(getContext());
        // Must run before getFamily, because the family callback fills spinnerFamily and
        // getSettings reads sv_setting, progressBar and settingsAdapter.
        mainViewsSetup(view);
        getFamily();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed here with no action, so it is not passed on.
        if (item.getItemId() == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard; the search already ran on each text change.
        ViewUtils.hideKeyboard(getContext(), getActivity().getWindow());
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every text change, including clearing the box, sends a new request with the full current
        // query.
        getSettings();
        return true;
    }

    /**
     * Called by the adapter for a row; asks for confirmation before deleting the record.
     */
    public void onOptionSelected(final SettingsModel model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Eliminar");
        builder.setMessage("¿Quiere eliminar la configuracion : " + model.getDescription() + " ?")
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        setDeleteSettings(model.getId());
                        // This reload is sent without waiting for the delete reply; the delete's
                        // success callback reloads again once the server has answered.
                        getSettings();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void onOptionSelectedEdit(SettingsModel model) {
        Intent intent = new Intent(getContext(), AddSettingsActivity.class);
        // onclickAddSettings starts the same activity without this extra.
        intent.putExtra("ID_SETTING", model.getId());
        startActivity(intent);
    }

    /**
     * Shows the progress bar, then sends idFamily, a fixed 0 and the search text; every callback
     * branch hides the bar again.
     */
    private void getSettings() {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);

        AssignOperatorModel.getSettings(getContext(), requestQueue, idFamily, 0, sv_setting.getQuery().toString(),
                new SettingsCallback() {
                    @Override
                    public void onSuccess(SettingsModel model) {
                        ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                        // A single record where a list is expected is reported to the user as a
                        // failed response.
                        Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(List<SettingsModel> models) {
                        ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);

                        // The list is replaced before the empty check, so an empty reply clears
                        // the rows; with 3 records the label reads "Resultados : 3".
                        settingsAdapter.updateData(models);
                        if (models.isEmpty()) {
                            Toast.makeText(getContext(), "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                        }
                        tv_result.setText("Resultados : " + models.size());
                    }


                    @Override
                    public void onError(Exception exception) {
                        ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                        Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    private void mainViewsSetup(View view) {
        sv_setting = view.findViewById(R.id.sv_settings);
        sv_setting.setOnQueryTextListener(this);
        spinnerFamily = view.findViewById(R.id.spinnerFamily);
        tv_result = view.findViewById(R.id.tv_result);

        // RecyclerView settings
        RecyclerView rv_settings = view.findViewById(R.id.rv_settings);
        // Passing this fragment lets rows call onOptionSelected and onOptionSelectedEdit.
        settingsAdapter = new SettingsAdapter(getContext(), this);
        rv_settings.setAdapter(settingsAdapter);
        rv_settings.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_settings.setNestedScrollingEnabled(true);

        view.findViewById(R.id.btn_addSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclickAddSettings(v);
            }
        });

        progressBar = view.findViewById(R.id.pb_settings);
    }

    /**
     * Loads the products into the spinner; the names list holds one leading entry ahead of the
     * products, which is why positions are shifted by one below.
     */
    private void getFamily() {
        AssignOperatorModel.getProduct(getContext(), requestQueue, new FamilyCallback() {
            @Override
            public void onSuccess(ProductModel model) {
                // A single product where a list is expected is reported as a failed response.
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final List<ProductModel> models) {
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                        getContext(),
                        android.R.layout.simple_list_item_1,
                        ProductModel.getNamesArrayEveryoneSpinner(models));
                spinnerFamily.setAdapter(spinnerArrayAdapter);
                spinnerFamily.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position n maps to models.get(n - 1); for example position 2 takes the
                        // second product's id, while position 0 clears the filter.
                        if (position != 0)
                            idFamily = models.get(position - 1).getId();
                        else
                            idFamily = 0;
                        // Each selection reloads the list with the new filter.
                        getSettings();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {

                    }

                });
            }

            @Override
            public void onError(Exception exception) {
                Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the progress bar and sends the delete for this id; a single-record success reloads the
     * list, while a list reply only hides the bar.
     */
    public void setDeleteSettings(int idSetting) {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);

        AssignOperatorModel.putDeleteSetting(getContext(), requestQueue, idSetting,
                new SettingsCallback() {
                    @Override
                    public void onSuccess(SettingsModel model) {
                        ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                        getSettings();
                    }

                    @Override
                    public void onSuccess(List<SettingsModel> models) {
                        ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                    }

                    @Override
                    public void onError(Exception exception) {
                        ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                        Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void onclickAddSettings(View view) {
        startActivity(new Intent(getContext(), AddSettingsActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so changes made in AddSettingsActivity show on return.
        getSettings();
    }

    @Override
    public void onDestroyView() {
        requestQueue.cancelAll(request -> true);   // drop replies that would reach a gone view
        // onCreateView builds a fresh queue if the view is created again.
        requestQueue.stop();
        super.onDestroyView();
    }
}
