/*
 * Lets the user search for a balance and pick one, returning its name, IP and ids to the calling
 * screen. Line, hallway and plant ids come from the launching intent.
 * AssignOperatorModel.getBalances is asked for matches on start and on every change of the search
 * text, and a list result fills BalancesAdapter. A row tap returns through onOptionSelected, which
 * packs the model into a RESULT_OK intent and finishes. Without intent extras the screen closes
 * without loading.
 */
package com.lanrazo.weightmanager.balances;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import java.util.Objects;

public class BalancesSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * These ids are the filters sent to getBalances, and 0 means the extra was absent. idBalance
     * is never assigned here and stays 0.
     */
    int idLine = 0, idPlant = 0, idBalance = 0, idHallway = 0;

    BalancesAdapter balancesAdapter;
    RequestQueue requestQueue;

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balances_search);

        // requireNonNull throws if the theme provides no action bar. The up arrow it enables is
        // handled in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        requestQueue = Volley.newRequestQueue(BalancesSearchActivity.this);
        getSupportActionBar().setTitle("Balanzas");

        // The views must be set up before getBalances, because showProgressBar and the callbacks
        // use progressBar and balancesAdapter.
        if (getIntentExtras()) {
            mainViewsSetup();
            getBalances("");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like back: the activity finishes without setResult, so the
                // caller gets RESULT_CANCELED.
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting only hides the keyboard, because onQueryTextChange has already searched for
        // every keystroke.
        ViewUtils.hideKeyboard(BalancesSearchActivity.this, getWindow());
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Earlier requests are not cancelled here, so each response replaces the list as it
        // arrives.
        getBalances(s);
        return true;
    }

    public void onOptionSelected(BalancesModel model) {
        setExtras(model);
    }

    private void setExtras(BalancesModel model) {

        // Ids may be 0 when the balance's JSON lacked its nested line, hallway or plant.
        Intent i = new Intent();
        i.putExtra("NAME_BALANCE", model.getNameBalance());
        i.putExtra("IP_BALANCE", model.getIp());
        i.putExtra("ID_BALANCE", model.getId());
        i.putExtra("ID_LINE", model.getIdLine());
        i.putExtra("ID_PLANT", model.getIdPlant());
        i.putExtra("ID_HALLWAY", model.getIdHallway());
        setResult(RESULT_OK, i);
        finish();
    }

    private void getBalances(String data) {

        // Touches stay blocked until a callback runs, and every branch below hides the bar again.
        ViewUtils.showProgressBar(getWindow(), progressBar);

        AssignOperatorModel.getBalances(this, requestQueue, data, idLine, idPlant, idHallway, idBalance,
                new BalancesCallback() {
            @Override
            public void onSuccess() {
                // This screen expects a list, so the no-data and single-model successes are
                // reported as errors.
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(BalancesSearchActivity.this, "Ocurrió un error al obtener la respuesta",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(BalancesModel response) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(BalancesSearchActivity.this, "Ocurrió un error al obtener la respuesta",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<BalancesModel> response) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                balancesAdapter.updateData(response);
                // An empty response still clears the old rows before the toast.
                if (response.isEmpty())
                    Toast.makeText(BalancesSearchActivity.this, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(BalancesSearchActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(BalancesSearchActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns false after finishing when there are no extras. finish() does not stop onCreate, so
     * the caller uses this value to skip setup and loading.
     */
    private boolean getIntentExtras() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            idLine = extras.getInt("ID_LINE", 0);
            idHallway = extras.getInt("ID_HALLWAY", 0);
            idPlant = extras.getInt("ID_PLANT", 0);
            return true;
        } else {
            Toast.makeText(BalancesSearchActivity.this, "Error al leer la data de la actividad",
                    Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
    }

    private void mainViewsSetup() {

        ((SearchView) findViewById(R.id.searchViewBalances)).setOnQueryTextListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerBalances);
        // The adapter field is assigned here, before any getBalances callback can call updateData
        // on it.
        recyclerView.setAdapter(balancesAdapter = new BalancesAdapter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);

        progressBar = findViewById(R.id.progressBalances);
    }
}
