/*
 * A picker screen that lists materials from the server and re-queries on every change to the
 * search text. When a row is tapped, it returns the chosen material's code, name, variety, product
 * and weight setting to the caller as a result Intent, then closes. Setup runs only when the
 * launching Intent carries extras; otherwise the screen shows a toast and finishes. The Volley
 * queue created during setup serves every search and is stopped in onDestroy.
 */
package com.lanrazo.weightmanager.material;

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
import com.lanrazo.weightmanager.app.utils.WeightUtils;

import java.util.List;
import java.util.Objects;

public class MaterialSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    RequestQueue requestQueue;
    MaterialAdapter materialAdapter;
    ProgressBar progressBar;
    /**
     * Set from the ID_VARIETY and ID_SETTING extras in getIntentExtras; each is 0 when its extra
     * is absent.
     */
    private int varietyId = 0;
    private int settingId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_search);

        // When there are no extras, getIntentExtras has already called finish and setup is
        // skipped, so requestQueue, materialAdapter and progressBar stay null.
        if (getIntentExtras()) {
            // requireNonNull throws NullPointerException at once if the theme gives this activity
            // no action bar.
            Objects.requireNonNull(getSupportActionBar()).setTitle("SKUs");
            mainViewsSetup();
        }
    }

    public void mainViewsSetup() {
        requestQueue = Volley.newRequestQueue(this);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        SearchView searchView = findViewById(R.id.searchViewMaterial);
        searchView.setOnQueryTextListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerMaterial);
        // The adapter must exist before getMaterial("") below, because the success callback writes
        // into it.
        recyclerView.setAdapter(materialAdapter = new MaterialAdapter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);

        progressBar = findViewById(R.id.progressMaterial);

        // An empty query loads the initial list as soon as the screen opens.
        getMaterial("");
    }

    @Override
    protected void onDestroy() {
        // Ends the queue's dispatcher threads; it is null when the screen finished for lack of extras.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like back, so no result is set and the caller receives
            // RESULT_CANCELED.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Submitting only hides the keyboard, since onQueryTextChange has already searched on each
        // change. Returning true marks the event as handled.
        ViewUtils.hideKeyboard(this, getWindow());
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change, including clearing the field, starts a new request; all of these requests
        // share the GET_MATERIAL tag in MaterialApi.
        getMaterial(newText);
        return true;
    }

    public void onOptionSelected(MaterialModel material) {
        setExtras(material);
    }

    /**
     * Missing parts of the material fall back to defaults: null names and 0 ids for variety and
     * product, and empty strings and zeros for the setting values. Every key is therefore present
     * in the result Intent.
     */
    private void setExtras(MaterialModel material) {
        Intent intent = new Intent();
        intent.putExtra("CODE_MATERIAL", material.getCode());
        intent.putExtra("NAME_MATERIAL", material.getName());


        String nameVariety = null;
        String nameProduct = null;
        int idVariety = 0;
        int idProduct = 0;
        // Product is read only inside the variety check, because it is reached through the
        // variety. A caliber without a variety leaves all four variety and product values at their
        // defaults.
        if (material.getCaliber() != null && material.getCaliber().getVariety() != null) {
            nameVariety = material.getCaliber().getVariety().getName();
            idVariety = material.getCaliber().getVariety().getId();

            if (material.getCaliber().getVariety().getProductModel() != null) {
                nameProduct = material.getCaliber().getVariety().getProductModel().getName();
                idProduct = material.getCaliber().getVariety().getProductModel().getId();
            }
        }

        String nameSetting = "";
        int idSetting = 0;
        String sRange = "";
        double grossWeight = 0;
        double marginPositive = 0;
        double marginNegative = 0;
        double converter = 0;
        String typeSetting = "";

        if (material.getSetting() != null) {
            nameSetting = material.getSetting().getDescription();
            idSetting = material.getSetting().getId();

            // Builds the range text with WeightUtils from the setting's unit id, gross weight and
            // both margins.
            sRange = WeightUtils.getWeightRangeFromGrams(material.getSetting().getUnitId(),
                    material.getSetting().getGrossWeight(),
                    material.getSetting().getPositiveMargin(),
                    material.getSetting().getNegativeMargin());

            grossWeight = material.getSetting().getGrossWeight();
            marginPositive = material.getSetting().getPositiveMargin();
            marginNegative = material.getSetting().getNegativeMargin();
            converter = material.getSetting().getUnitModel().getConverter();
            typeSetting = material.getSetting().getTypePackageId();
        }

        intent.putExtra("VARIETY_NAME", nameVariety);
        intent.putExtra("VARIETY_ID", idVariety);
        intent.putExtra("SETTING_NAME", nameSetting);
        intent.putExtra("SETTING_ID", idSetting);
        intent.putExtra("SETTING_RANGE", sRange);
        intent.putExtra("GROSS_WEIGHT", grossWeight);
        intent.putExtra("MARGIN_POSITIVE", marginPositive);
        intent.putExtra("MARGIN_NEGATIVE", marginNegative);
        intent.putExtra("CONVERTER", converter);
        intent.putExtra("TYPE_SETTING", typeSetting);
        intent.putExtra("PRODUCT_ID", idProduct);
        intent.putExtra("PRODUCT_NAME", nameProduct);

        // RESULT_OK with this Intent hands the selection to the activity that started this one for
        // a result; finish then closes the picker.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void getMaterial(String text) {
        // The progress bar is shown before each request, and each of the four callback paths hides
        // it again.
        ViewUtils.showProgressBar(getWindow(), progressBar);

        MaterialModel.getMaterial(this, requestQueue, text, new MaterialCallback() {
            @Override
            public void onSuccess(List<MaterialModel> data) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);

                // An empty result still replaces the list, which clears the rows, and also shows a
                // toast.
                materialAdapter.updateData(data);

                if (data.isEmpty()) {
                    Toast.makeText(MaterialSearchActivity.this, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(MaterialModel data) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(MaterialSearchActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception error) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(MaterialSearchActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String message) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(MaterialSearchActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Returns true whenever an extras bundle exists, even one without the two IDs. It returns
     * false only after showing a toast and calling finish.
     */
    private boolean getIntentExtras() {
        Bundle e = getIntent().getExtras();
        if (e != null) {
            varietyId = e.getInt("ID_VARIETY", 0);
            settingId = e.getInt("ID_SETTING", 0);
            return true;
        } else {
            Toast.makeText(this, "Error al leer la data de la actividad", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
    }

}
