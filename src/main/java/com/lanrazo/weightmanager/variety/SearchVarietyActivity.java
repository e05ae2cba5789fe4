/*
 * Lets the user pick a variety of one product and hands the choice back to the calling screen. The
 * product id comes from the intent extras, and the views are wired only if those extras exist. The
 * variety list is then fetched through AssignOperatorModel.getVariety and shown by
 * SearchVarietyAdapter. Tapping a row calls back into onOptionSelected, which returns the
 * variety's name and id with RESULT_OK and closes the activity. mainViewsSetup must create the
 * request queue, adapter and progress bar before getVariety runs, because the request and its
 * callbacks use all three.
 */
package com.lanrazo.weightmanager.variety;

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
import java.util.Objects;

public class SearchVarietyActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    ProgressBar progressBar;
    SearchVarietyAdapter searchVarietyAdapter ;
    RequestQueue requestQueue;
    private SearchView searchView ;
    private int idProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_variety);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Varidades");
        // When the extras are missing, getIntentExtras has already shown a toast and called
        // finish, so no views or request are set up.
        if(getIntentExtras()){
            mainViewsSetup();
        }
    }

    private boolean getIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing ID_PRODUCT key yields 0, and that 0 is still sent to getVariety as the
            // product id.
            idProduct = extras.getInt("ID_PRODUCT", 0);
            return true;
        } else {
            Toast.makeText(this, "Error al leer la data de la actividad", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
    }

    public void mainViewsSetup() {
        requestQueue = Volley.newRequestQueue(this);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        searchView = findViewById(R.id.svVariety);
        searchView.setOnQueryTextListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerVariety);
        // The adapter is stored in the field here because the list callback in getVariety calls
        // updateData on it.
        recyclerView.setAdapter(searchVarietyAdapter = new SearchVarietyAdapter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        progressBar = findViewById(R.id.progressVariety);
        getVariety();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home item is the up arrow enabled in mainViewsSetup; it acts like back, so no result
        // is set and the caller gets RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void onOptionSelected(VarietyModel model) {
        setExtras(model);
    }

    /**
     * setResult must come before finish so the caller receives the NAME and ID extras with
     * RESULT_OK.
     */
    private void setExtras(VarietyModel model) {
        Intent intent = new Intent();
        intent.putExtra("NAME", model.getName());
        intent.putExtra("ID", model.getId());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Each callback below hides the progress bar shown here before doing anything else, so the
     * spinner clears on success and on either error path.
     */
    public void getVariety() {
        ViewUtils.showProgressBar(getWindow(), progressBar);
        AssignOperatorModel.getVariety(this, requestQueue, idProduct, new VarietyCallback() {

            @Override
            public void onSuccess(VarietyModel varietyModel) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(SearchVarietyActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<VarietyModel> models) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                // An empty list still replaces the adapter data, which clears any rows shown
                // before, and then the toast reports that nothing was found.
                searchVarietyAdapter.updateData(models);
                if (models.isEmpty()) {
                    Toast.makeText(SearchVarietyActivity.this, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception error) {
                // On either error path the toast shows the message as received, and the adapter
                // keeps whatever rows it already had.
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(SearchVarietyActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(SearchVarietyActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
