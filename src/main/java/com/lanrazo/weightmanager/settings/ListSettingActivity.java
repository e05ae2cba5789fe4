/*
 * Lets the user pick one setting from a searchable list and hands it back to the calling activity
 * as its result. onCreate reads the family id from the launching intent and, only if extras exist,
 * builds the views and loads the list through AssignOperatorModel.getSettings using the current
 * search text. Each change to the search text loads again, and a reply is shown only if its query
 * still matches the box. When a row is tapped, the adapter calls onOptionSelected, which packs the
 * setting into a result Intent and finishes the activity.
 */
package com.lanrazo.weightmanager.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.utils.ViewUtils;
import com.lanrazo.weightmanager.operator.AssignOperatorModel;

import java.util.List;

public class ListSettingActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    RequestQueue requestQueue;
    ProgressBar progressBar;
    ListSettingAdapter listSettingAdapter;
    private SearchView searchView;

    /**
     * Both ids stay 0 when the launching extras lack them; only idFamily is sent with the settings
     * request.
     */
    private int idFamily = 0;
    private int idHallway = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_setting);

        getSupportActionBar().setTitle("Configuraciones");
        // If getIntentExtras fails, it has already called finish, so setup is skipped and no
        // request is sent.
        if (getIntentExtras())
            mainViewsSetup();
    }

    /**
     * Configura los widgets de la interfaz grafica.
     */
    public void mainViewsSetup() {

        // The queue must exist before getSettings runs at the end of this method.
        requestQueue = Volley.newRequestQueue(this);

        //Puedo volver a la activity anterior?
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // searchView has to be assigned before getSettings, which reads its query text.
        searchView = findViewById(R.id.searchViewSetting);
        searchView.setOnQueryTextListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerSetting);
        // The adapter gets this activity as its context, so row views inflated with it can call
        // back into onOptionSelected.
        listSettingAdapter = new ListSettingAdapter(this);
        recyclerView.setAdapter(listSettingAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);

        progressBar = findViewById(R.id.progressSetting);
        // The first load runs with an empty query.
        getSettings();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Going up works like back and finishes without calling setResult, so the caller gets
            // no selected setting.
            onBackPressed();
            return true;
        }



        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        ViewUtils.hideKeyboard(this, getWindow());
        // Submit only hides the keyboard, because onQueryTextChange has already requested the
        // results for this text.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every text change sends a new request with the whole current query. Only the reply to
        // the query still in the search box replaces the list.
        getSettings();
        return true;
    }

    /**
     * Esta método es llamado desde el adaptador, por lo cual, guarda el nombre e identificador del setting seleccionado
     * y lo envía a la activity correspondiente para insertarlo en la lectura de pesajes.
     * @param setting Setting seleccionado.
     * @param margin Rango de peso del setting.
     */
    public void onOptionSelected(SettingsModel setting, String margin) {
        // margin is the formatted range string that the row holder built for display.
        setExtras(setting, margin);
    }


    private void setExtras(SettingsModel setting, String margin) {
        // The caller reads these keys from the result, so renaming any of them breaks that caller.
        Intent output = new Intent();
        output.putExtra("NAME_SETTING", setting.getDescription());
        output.putExtra("ID_SETTING", setting.getId());
        output.putExtra("TYPE_SETTING", setting.getTypePackageId());
        output.putExtra("MARGIN", margin);
        output.putExtra("GROSS_WEIGHT", setting.getGrossWeight());
        output.putExtra("MARGIN_POSITIVE", setting.getPositiveMargin());
        output.putExtra("MARGIN_NEGATIVE", setting.getNegativeMargin());
        output.putExtra("CONVERTER", setting.getUnitModel().getConverter());
        // setResult must come before finish so that RESULT_OK and the extras reach the caller.
        setResult(Activity.RESULT_OK, output);
        finish();
    }

    /**
     * Obtiene los extras recibidos en el intent de la activity.
     * @return true si se recibieron extras.
     */
    private boolean getIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        // The bundle is null when the intent carries no extras at all; any non-null bundle counts
        // as success even if neither id key is present.
        if (bundle != null) {
            idFamily = bundle.getInt("ID_PRODUCT", 0);
            idHallway = bundle.getInt("ID_HALLWAY", 0);

            return true;
        } else {
            Toast.makeText(this, "Error al leer la data de la actividad", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
    }



    /**
     * Utiliza el método del modelo operador para solicitar los settings de la familia.
     */
    private void getSettings() {
        ViewUtils.showProgressBar(getWindow(), progressBar);
        // The query is kept in a local so the callback can compare it with the box text when the
        // reply arrives.
        String query = searchView.getQuery().toString();

        AssignOperatorModel.getSettings(this, requestQueue, idFamily, 0, query, new SettingsCallback() {
            @Override
            public void onSuccess(List<SettingsModel> settings) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                // For example, typing "ca" and then "caj" sends two requests; if the "ca" reply
                // comes last, "ca" differs from "caj" and that reply is dropped. The progress bar
                // is hidden before this check.
                if (!query.equals(searchView.getQuery().toString())) return;
                listSettingAdapter.updateData(settings);
                // An empty result still replaces the adapter data, clearing the list, before the
                // toast appears.
                if (settings.isEmpty())
                    Toast.makeText(ListSettingActivity.this, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(SettingsModel setting) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(ListSettingActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception error) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(ListSettingActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(int statusCode, String message) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(ListSettingActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
