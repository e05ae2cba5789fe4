/*
 * Creates or edits one weighing setting. A setting holds a description, a product, a packaging
 * type, a unit, an optional plant and dimension, and gross, net, tare, margin and dehydration
 * weights. On start the screen loads products, plants and dimensions through the shared Volley
 * queue. The unit list is fetched only after products arrive, and in edit mode the stored setting
 * loads only after units arrive, because its weights are converted through that list. Gross, net
 * and margin fields show values in the picked unit and are multiplied by converter before sending,
 * while tare and dehydration stay unconverted. User edits to net weight, dehydration percent and
 * tare recompute dehydration and gross weight, and saving validates everything, builds one JSON
 * body and posts it as new or puts it as an update.
 */
package com.lanrazo.weightmanager.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.lanrazo.weightmanager.Dimensions.DimensionCallback;
import com.lanrazo.weightmanager.Dimensions.DimensionModel;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.utils.AppUtils;
import com.lanrazo.weightmanager.app.utils.ViewUtils;
import com.lanrazo.weightmanager.app.utils.WeightUtils;
import com.lanrazo.weightmanager.family.FamilyCallback;
import com.lanrazo.weightmanager.family.ProductModel;
import com.lanrazo.weightmanager.operator.AssignOperatorModel;
import com.lanrazo.weightmanager.plants.PlantModel;
import com.lanrazo.weightmanager.plants.PlantsCallback;
import com.lanrazo.weightmanager.unit.UnitCallback;
import com.lanrazo.weightmanager.unit.UnitModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class AddSettingsActivity extends AppCompatActivity {

    /**
     * Pickers backed by the fetched lists; only a click on a list entry sets the matching id
     * field, so typed text alone neither sets nor clears an id.
     */
    private AutoCompleteTextView auProduct, auUnit, auType, auPlant, auDimensions;
    private AppCompatCheckBox counterCheckbox;
    private TextView rangeText;
    /**
     * Each list is replaced by its fetch callback and read by the click listeners to turn a
     * clicked name back into a model; it is empty until that reply arrives.
     */
    List<UnitModel> unitModels = new ArrayList<>();
    List<PlantModel> plantsModels = new ArrayList<>();
    List<DimensionModel> dimensionsModels = new ArrayList<>();

    List<ProductModel> productModels = new ArrayList<>();
    private EditText descriptionInput,
            grossWeightInput,
            netWeightInput,
            tareWeightInput,
            positiveMarginInput,
            negativeMarginInput,
            dehydrationInput,
            dehydrationPorInput;
    TextInputLayout grossWeightLayout;
    /**
     * Ids of the picked entries, where 0 means nothing picked. validate rejects 0 for product,
     * unit and type, but plant may go out as 0, and a dimension of 0 goes out as JSON null.
     */
    private int productId = 0, plantId = 0, dimensionId = 0;
    private int unitId = 0;
    private int typePackageId = 0;
    /**
     * Id of the setting being edited, read from the launching intent; it stays 0 for a new setting
     * and decides whether getUnit loads a stored setting.
     */
    private int idSetting = 0;
    /**
     * Factor of the picked unit: a value typed in that unit times converter gives the amount sent
     * to the server. It stays 0 until a unit is picked, which UpdatePesoBruto treats as no unit.
     */
    double converter;

    ProgressBar progressBar;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_settings);
        // These three views are looked up before the rest because the mode branch below writes to
        // dehydrationInput and later code reads the checkbox and percent field.
        counterCheckbox = findViewById(R.id.chk_counter);
        dehydrationPorInput = findViewById(R.id.etnDesPor);
        dehydrationInput = findViewById(R.id.etn_deshidratacion);
        // Edit mode hinges on the intent carrying any extras bundle, not on the id value;
        // onClickSaveSetting repeats the same test to choose update or store.
        if (getIntentExtras()) {
            getSupportActionBar().setTitle("Editar Configuración");
        } else {
            // A new setting starts with zero dehydration, so this required field is filled and the
            // gross weight formula starts with nothing added for dehydration.
            dehydrationInput.setText("0");
            getSupportActionBar().setTitle("Nueva Configuración");
        }
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // The queue must exist before initMainSetup, whose fetches all go through it.
        requestQueue = Volley.newRequestQueue(this);
        initMainSetup();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like the back key; super is still called afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds the remaining views and fills the type picker. It then starts the product, plant and
     * dimension fetches, which run at once and each show and hide the same progress bar, with
     * units following from the product reply. Finally it attaches the edit listeners, which fire
     * only on user edits, so values written by code never chain back into them.
     */
    public void initMainSetup() {
        progressBar = findViewById(R.id.progressBarAddSetting);
        auProduct = findViewById(R.id.av_Familia);
        auPlant = findViewById(R.id.av_plant);
        auDimensions = findViewById(R.id.av_Dimensions);
        auUnit = findViewById(R.id.av_unidad);
        auType = findViewById(R.id.av_tipo);
        descriptionInput = findViewById(R.id.et_description);
        grossWeightInput = findViewById(R.id.etn_pesoBruto);
        netWeightInput = findViewById(R.id.et_pesoPresentacion);
        tareWeightInput = findViewById(R.id.etn_pesoPote);
        positiveMarginInput = findViewById(R.id.etn_margenPositivo);
        negativeMarginInput = findViewById(R.id.etn_margenNegativo);
        rangeText = findViewById(R.id.textViewRange);

        grossWeightLayout = findViewById(R.id.textfieldPB);

        typeInput();
        getProduct();
        getPlant();
        getDimensions();

        descriptionInput.addTextChangedListener(new OnEdit(descriptionInput) {
            @Override
            void onEdit() {
                descriptionInput.setError(null);
            }
        });

        dehydrationInput.addTextChangedListener(new OnEdit(dehydrationInput) {
            @Override
            void onEdit() {
                dehydrationInput.setError(null);
            }
        });

        // The gross field is also written by UpdatePesoBruto, but only typing in it lands here; a
        // typed gross weight stays until a net, percent, tare or unit change overwrites it.
        grossWeightInput.addTextChangedListener(new OnEdit(grossWeightInput) {
            @Override
            void onEdit() {
                grossWeightInput.setError(null);
                updateRange();
            }
        });

        // Tare is an unconverted amount added directly into the gross weight formula.
        tareWeightInput.addTextChangedListener(new OnEdit(tareWeightInput) {
            @Override
            void onEdit() {
                tareWeightInput.setError(null);
                UpdatePesoBruto();
            }
        });

        positiveMarginInput.addTextChangedListener(new OnEdit(positiveMarginInput) {
            @Override
            void onEdit() {
                updateRange();
            }
        });

        negativeMarginInput.addTextChangedListener(new OnEdit(negativeMarginInput) {
            @Override
            void onEdit() {
                updateRange();
            }
        });

        // Dehydration is derived from net weight, so it is recomputed first and gross weight then
        // reads the new value; swapping the two calls would build gross from the old dehydration.
        netWeightInput.addTextChangedListener(new OnEdit(netWeightInput) {
            @Override
            void onEdit() {
                UpdateDeshidratacion();
                UpdatePesoBruto();
            }
        });

        // Same order as for net weight: the percent gives dehydration, and dehydration feeds
        // gross.
        dehydrationPorInput.addTextChangedListener(new OnEdit(dehydrationPorInput) {
            @Override
            void onEdit() {
                UpdateDeshidratacion();
                UpdatePesoBruto();
            }
        });
    }

    /**
     * Runs after each change that the user makes to the field's text, from the screen's keyboard
     * or a hardware one. Text that the code sets in a field without the focus (a loaded setting,
     * a derived weight) runs nothing.
     */
    private abstract static class OnEdit implements TextWatcher {
        /**
         * The field whose focus gates the callback, so each listener fires only for the field the
         * user is in.
         */
        private final EditText field;

        OnEdit(EditText field) {
            this.field = field;
        }

        abstract void onEdit();

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (field.hasFocus()) {
                onEdit();
            }
        }
    }

    /**
     * Shows the allowed range from the typed gross weight and margins, still in the displayed
     * unit, along with the picked unitId, which is 0 before any pick. Every edit that can move
     * gross weight or a margin calls it, and so does onSelectUnit.
     */
    public void updateRange() {
        double grossWeight = AppUtils.getDoubleFromString(grossWeightInput.getText().toString());
        double positiveMargin = AppUtils.getDoubleFromString(positiveMarginInput.getText().toString());
        double negativeMargin = AppUtils.getDoubleFromString(negativeMarginInput.getText().toString());

        rangeText.setText(WeightUtils.getWeightRange(unitId, grossWeight, positiveMargin, negativeMargin));
    }

    /**
     * Derives gross weight in the displayed unit: net is converted up, tare and dehydration are
     * added as unconverted amounts, and the sum is divided back down. With converter 1000, net 2,
     * tare 50 and dehydration 20 it gives (2000 + 50 + 20) / 1000 = 2.070. Writing the gross field
     * here does not fire its listener, since that field lacks focus, so the range is refreshed
     * explicitly.
     */
    private void UpdatePesoBruto() {
        // Without a unit there is no converter to divide by; picking one recomputes the weight.
        if (converter == 0) return;
        // Three decimals with thousands grouping, using the default locale's separators.
        DecimalFormat formatea3 = new DecimalFormat("#,##0.000");
        double ppn = AppUtils.getDoubleFromString(netWeightInput.getText().toString());
        double peso_pote = AppUtils.getDoubleFromString(tareWeightInput.getText().toString());
        double deshidrato = AppUtils.getDoubleFromString(dehydrationInput.getText().toString());
        grossWeightInput.setText(formatea3.format(((ppn * converter) + peso_pote + deshidrato) / converter));
        updateRange();
    }

    /**
     * Computes dehydration as an unconverted amount: a percentage of the net weight after
     * conversion. With percent 1, net 2 and converter 1000 it writes 1 × 2000 / 100 = 20.000. This
     * method has no converter check, so before a unit is picked the result is 0.000.
     */
    private void UpdateDeshidratacion() {
        DecimalFormat formatea3 = new DecimalFormat("#,##0.000");
        double ppn = AppUtils.getDoubleFromString(netWeightInput.getText().toString());
        double porcentajeD = AppUtils.getDoubleFromString(dehydrationPorInput.getText().toString());
        dehydrationInput.setText(formatea3.format((porcentajeD * (ppn * converter)) / 100));
    }

    /**
     * Returns true whenever the intent has an extras bundle. Each call also sets idSetting from
     * ID_SETTING, or to 0 when that key is absent.
     */
    private boolean getIntentExtras() {
        boolean values = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            idSetting = bundle.getInt("ID_SETTING", 0);
            values = true;
        }
        return values;
    }

    /**
     * Fills the packaging picker from a fixed list of three names, so no fetch is needed.
     */
    private void typeInput() {
        List<String> tipoDescarte = new ArrayList<>();
        tipoDescarte.add("Carton");
        tipoDescarte.add("Madera");
        tipoDescarte.add("Plastico");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tipoDescarte);
        auType.setAdapter(arrayAdapter);
        auType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Entries 0..2 of the list built above map to ids 1..3. getShowSetting maps them
                // back by the same order, so the two lists must stay in step.
                typePackageId = tipoDescarte.indexOf(arg0.getItemAtPosition(arg2)) + 1;
                auType.setError(null);
            }
        });
    }

    /**
     * Fetches products; a single-model reply is treated as an unexpected answer. Only the list
     * reply continues to getUnit, so if products fail, neither units nor the stored setting in
     * edit mode get loaded.
     */
    public void getProduct() {
        ViewUtils.showProgressBar(getWindow(), progressBar);
        AssignOperatorModel.getProduct(this, requestQueue, new FamilyCallback() {
            @Override
            public void onSuccess(ProductModel model) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<ProductModel> list) {
                // Kept for the click listener, which resolves names against this same list.
                productModels = list;
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(AddSettingsActivity.this, android.R.layout.simple_list_item_1, ProductModel.getNamesArray(list));
                auProduct.setAdapter(arrayAdapter);
                // indexOf returns the first match, so with two products of the same name, a click
                // on either resolves to the first one's id.
                auProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // The clicked name is looked up in productModels, so the adapter's names
                        // must come from the same list in the same order.
                        onSelectProduct(productModels.get(Arrays.asList(ProductModel.getNamesArray(productModels)).indexOf(arg0.getItemAtPosition(arg2))).getId());
                    }
                });

                /**isEmpty() method of a List that returns a boolean value indicating whether the list is empty or not **/
                if (list.isEmpty()) {
                    Toast.makeText(AddSettingsActivity.this, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }
                // Units are requested only now, after the product list is in place.
                getUnit();
            }

            @Override
            public void onError(Exception error) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared by the picker click and by the setting load, so both paths leave productId set and
     * the error cleared.
     */
    private void onSelectProduct(int idProduct) {
        productId = idProduct;
        auProduct.setError(null);
    }

    /**
     * Fetches units. In edit mode the list reply also starts loading the stored setting, because
     * getShowSetting finds the setting's unit by id in unitModels and would leave all weights
     * blank if the list were still empty.
     */
    public void getUnit() {
        ViewUtils.showProgressBar(getWindow(), progressBar);
        AssignOperatorModel.getUnit(this, requestQueue, new UnitCallback() {
            @Override
            public void onSuccess(UnitModel model) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<UnitModel> list) {
                unitModels = list;
                ViewUtils.hideProgressBar(getWindow(), progressBar);

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(AddSettingsActivity.this, android.R.layout.simple_list_item_1, UnitModel.getNameUnit(list));

                auUnit.setAdapter(arrayAdapter);
                auUnit.setOnItemClickListener((arg0, view, arg2, arg3) -> {
                    // The unit is set first so that UpdatePesoBruto runs with the new converter;
                    // the typed net weight, tare and dehydration are kept, and gross weight is
                    // rebuilt in the new unit.
                    onSelectUnit(unitModels.get(Arrays.asList(UnitModel.getNameUnit(unitModels)).indexOf(arg0.getItemAtPosition(arg2))));
                    UpdatePesoBruto();
                });
                /**isEmpty() method of a List that returns a boolean value indicating whether the list is empty or not  **/
                if (list.isEmpty()) {
                    Toast.makeText(AddSettingsActivity.this, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }
                if (idSetting != 0) {
                    getShowSetting();
                }

            }

            @Override
            public void onError(Exception error) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Records the unit's id and converter and relabels the gross, margin and net fields with its
     * abbreviation. The tare and dehydration labels are left alone, since those values are never
     * multiplied by converter.
     */
    private void onSelectUnit(UnitModel model) {
        unitId = model.getId();
        auUnit.setError(null);
        converter = model.getConverter();
        grossWeightLayout.setHint("Peso Bruto (" + model.getAbbreviation() + ") *");
        TextInputLayout positiveMarginLayout = findViewById(R.id.til_mp);
        positiveMarginLayout.setHint("Margen + (" + model.getAbbreviation() + ") *");
        TextInputLayout negativeMarginLayout = findViewById(R.id.til_mn);
        negativeMarginLayout.setHint("Margen - (" + model.getAbbreviation() + ") *");
        TextInputLayout netWeightLayout = findViewById(R.id.til_ppn);
        netWeightLayout.setHint("Peso Neto(" + model.getAbbreviation() + ") *");
        // The range label is built with unitId, so it is redrawn for the new unit.
        updateRange();
    }

    /**
     * Validation runs before either request; on failure nothing is sent and the fields show their
     * errors.
     */
    public void onClickSaveSetting(View view) {
        if (getIntentExtras()) {
            if (validate()) {
                update();
            }
        } else {
            if (validate()) {
                store();
            }
        }
    }

    /**
     * Posts a new setting; the body has no id because getBody adds one only for ids above 0. A
     * single-model reply counts as success and closes the screen, while a list reply counts as an
     * unexpected answer.
     */
    public void store() {
        ViewUtils.showProgressBar(getWindow(), progressBar);
        SettingsModel.postAddSetting(this, requestQueue, getBody(0), new SettingsCallback() {
            @Override
            public void onSuccess(SettingsModel settings) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, "Configuración Registrado", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(List<SettingsModel> list) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception error) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks every field without stopping at the first failure, so all missing entries are marked
     * at once, then checks that the gross weight can hold its contents.
     */
    private boolean validate() {
        boolean isOk = true;

        if (descriptionInput.getText().toString().isEmpty()) {
            isOk = false;
            descriptionInput.setError("Falta una descripción");
        } else {
            descriptionInput.setError(null);
        }

        // A name typed without a pick from the list leaves its id 0, which is no choice.
        if (auProduct.getText().toString().isEmpty() || productId == 0) {
            isOk = false;
            auProduct.setError("Escriba una descripción");
        } else {
            auProduct.setError(null);
        }

        if (auType.getText().toString().isEmpty() || typePackageId == 0) {
            isOk = false;
            auType.setError("Escriba el insumo");
        } else {
            auType.setError(null);
        }

        if (auUnit.getText().toString().isEmpty() || unitId == 0) {
            isOk = false;
            auUnit.setError("Seleccionar unidad de medida");
        } else {
            auUnit.setError(null);
        }

        if (grossWeightInput.getText().toString().isEmpty()) {
            isOk = false;
            grossWeightInput.setError("Escriba el peso bruto");
        } else {
            grossWeightInput.setError(null);
        }

        if (positiveMarginInput.getText().toString().isEmpty()) {
            isOk = false;
            positiveMarginInput.setError("Escriba el margen positivo");
        } else {
            positiveMarginInput.setError(null);
        }

        if (negativeMarginInput.getText().toString().isEmpty()) {
            isOk = false;
            negativeMarginInput.setError("Escriba el margen negativo");
        } else {
            negativeMarginInput.setError(null);
        }

        if (netWeightInput.getText().toString().isEmpty()) {
            isOk = false;
            netWeightInput.setError("Escriba el Peso Neto");
        } else {
            netWeightInput.setError(null);
        }

        if (tareWeightInput.getText().toString().isEmpty()) {
            isOk = false;
            tareWeightInput.setError("Escriba el peso de destare");
        } else {
            tareWeightInput.setError(null);
        }

        if (dehydrationInput.getText().toString().isEmpty()) {
            isOk = false;
            dehydrationInput.setError("Escriba el peso de deshidratación");
        } else {
            dehydrationInput.setError(null);
        }

        // Compared in unconverted amounts, gross weight minus the negative margin must be at least
        // net plus tare plus dehydration. With converter 1000, gross 2.070, net 2, tare 50 and
        // dehydration 20, a negative margin of 0.1 gives 1970 < 2070 and fails, while a margin of
        // 0 gives 2070 and passes. This toast appears in addition to the generic one below.
        if (((AppUtils.getDoubleFromString(grossWeightInput.getText().toString()) * converter) - (AppUtils.getDoubleFromString(negativeMarginInput.getText().toString()) * converter))
                < ((AppUtils.getDoubleFromString(netWeightInput.getText().toString()) * converter) + AppUtils.getDoubleFromString(tareWeightInput.getText().toString()) + AppUtils.getDoubleFromString(dehydrationInput.getText().toString()))) {
            Toast.makeText(this, "El peso bruto invalido", Toast.LENGTH_SHORT).show();
            isOk = false;
        }

        if (!isOk) {
            Toast.makeText(this, "Complete los datos requeridos", Toast.LENGTH_SHORT).show();
        }
        return isOk;
    }

    /**
     * Builds the request body: gross, net and both margins are multiplied by converter, while tare
     * and dehydration go out as typed. An id of 0 leaves the id key out, which store relies on.
     */
    private JSONObject getBody(int id) {
        JSONObject body = new JSONObject();
        try {
            if (id > 0) {
                body.put("id", id);
            }
            body.put("descripcion", descriptionInput.getText());
            body.put("pesoBrutoIdeal", AppUtils.getDoubleFromString(grossWeightInput.getText().toString()) * converter);
            body.put("pesoNetoIdeal", AppUtils.getDoubleFromString(netWeightInput.getText().toString()) * converter);
            body.put("destare", AppUtils.getDoubleFromString(tareWeightInput.getText().toString()));
            body.put("margenPositivo", AppUtils.getDoubleFromString(positiveMarginInput.getText().toString()) * converter);
            body.put("margenNegativo", AppUtils.getDoubleFromString(negativeMarginInput.getText().toString()) * converter);
            body.put("deshidratacion", AppUtils.getDoubleFromString(dehydrationInput.getText().toString()));
            body.put("conteoUnidades", counterCheckbox.isChecked());
            body.put("productoId", productId);
            body.put("unidadId", unitId);
            body.put("tipoInsumoId", typePackageId);
            body.put("plantaId", plantId);
            // A missing dimension is sent as an explicit JSON null rather than 0, unlike plantId.
            if(dimensionId != 0)
                body.put("DimensionesId", dimensionId);
            else
                body.put("DimensionesId", JSONObject.NULL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Fills the form from the stored setting and runs only after the unit list is loaded. Setting
     * text here does not trigger the edit listeners, since the fields are not focused, so stored
     * values are shown as they are and not recomputed.
     */
    private void getShowSetting() {
        ViewUtils.showProgressBar(getWindow(), progressBar);
        SettingsModel.getShowSetting(this, requestQueue, idSetting, new SettingsCallback() {
            @Override
            public void onSuccess(SettingsModel settings) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                descriptionInput.setText(settings.getDescription());

                auProduct.setText(settings.getProductName());
                onSelectProduct(settings.getProductId());
                if (settings.getPlanta() != null) {
                    auPlant.setText(settings.getPlanta().getName());
                    plantId = settings.getPlanta().getId();
                }

                if (settings.getDimension() != null) {
                    auDimensions.setText(settings.getDimension().getName());
                    dimensionId = settings.getDimension().getId();
                }
                // The type id must arrive as a decimal integer string, or parseInt throws. Ids 1
                // and 2 show their names and any other id shows the third, while typePackageId
                // keeps the raw id.
                typePackageId = Integer.parseInt(settings.getTypePackageId());
                if (Integer.parseInt(settings.getTypePackageId()) == 1) {
                    auType.setText("Carton");
                } else if (Integer.parseInt(settings.getTypePackageId()) == 2) {
                    auType.setText("Madera");
                } else {
                    auType.setText("Plastico");
                }
                DecimalFormat formatea = new DecimalFormat("#,##0.000");
                // Stored weights are unconverted amounts, so each is divided by the matching
                // unit's converter for display. If no loaded unit has the setting's unitId, these
                // fields stay empty and converter stays 0.
                for (UnitModel unit : unitModels) {
                    if (unit.getId() == settings.getUnitId()) {
                        auUnit.setText(unit.getAbbreviation());

                        grossWeightInput.setText(formatea.format(settings.getGrossWeight() / unit.getConverter()));

                        positiveMarginInput.setText(formatea.format(settings.getPositiveMargin() / unit.getConverter()));

                        negativeMarginInput.setText(formatea.format(settings.getNegativeMargin() / unit.getConverter()));

                        netWeightInput.setText(formatea.format(settings.getNetWeight() / unit.getConverter()));

                        if (settings.getNetWeight() != 0) {
                            // The percent is dehydration over net weight, both unconverted:
                            // dehydration 20 and net 2000 give 1.000. A zero net weight shows 0
                            // instead of dividing by zero.
                            dehydrationPorInput.setText(formatea.format((settings.getDehydration() / settings.getNetWeight()) * 100));
                        } else {
                            dehydrationPorInput.setText("0");
                        }
                        // Selecting the unit after the weights are filled sets converter and
                        // unitId and redraws the range from those weights.
                        onSelectUnit(unit);
                    }
                }
                // Tare and dehydration are stored unconverted, so they go in as plain numbers
                // without the three-decimal format.
                tareWeightInput.setText(String.valueOf(settings.getTareWeight()));

                dehydrationInput.setText(String.valueOf(settings.getDehydration()));

                counterCheckbox.setChecked(settings.isUnitCounter());
            }

            @Override
            public void onSuccess(List<SettingsModel> list) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception error) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Puts the edited setting with idSetting both in the request and as the body's id; a
     * single-model reply closes the screen.
     */
    private void update() {
        ViewUtils.showProgressBar(getWindow(), progressBar);
        SettingsModel.putUpdateSetting(this, requestQueue, idSetting, getBody(idSetting), new SettingsCallback() {
            @Override
            public void onSuccess(SettingsModel settings) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, "Configuración Actualizada", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(List<SettingsModel> list) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception error) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches plants for the optional plant picker; an exception reply is only logged, with no
     * toast.
     */
    private void getPlant() {
        ViewUtils.showProgressBar(getWindow(), progressBar);
        AssignOperatorModel.getPlants(this, requestQueue, new PlantsCallback() {
            @Override
            public void onSuccess(PlantModel model) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<PlantModel> list) {
                plantsModels = list;
                ViewUtils.hideProgressBar(getWindow(), progressBar);

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(AddSettingsActivity.this, android.R.layout.simple_list_item_1, PlantModel.getPlantName(list));

                auPlant.setAdapter(arrayAdapter);
                auPlant.setOnItemClickListener((arg0, view, arg2, arg3) -> {
                    // Uses the same name-to-model lookup as the product picker, so the first plant
                    // with the clicked name wins.
                    plantId = plantsModels.get(Arrays.asList(PlantModel.getPlantName(plantsModels)).indexOf(arg0.getItemAtPosition(arg2))).getId();
                });

            }

            @Override
            public void onError(Exception error) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                error.printStackTrace();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches dimensions for the optional dimension picker, with the same error handling as
     * getPlant.
     */
    private void getDimensions() {
        ViewUtils.showProgressBar(getWindow(), progressBar);
        DimensionModel.getDimensions(this, requestQueue, new DimensionCallback() {
            @Override
            public void onSuccess(DimensionModel model) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<DimensionModel> list) {
                dimensionsModels = list;
                ViewUtils.hideProgressBar(getWindow(), progressBar);

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(AddSettingsActivity.this, android.R.layout.simple_list_item_1, DimensionModel.getDimensionName(list));

                auDimensions.setAdapter(arrayAdapter);
                auDimensions.setOnItemClickListener((arg0, view, arg2, arg3) -> {
                    // Uses the same name lookup as the plant picker; this click is the only place
                    // dimensionId changes outside a setting load.
                    dimensionId = dimensionsModels.get(Arrays.asList(DimensionModel.getDimensionName(dimensionsModels)).indexOf(arg0.getItemAtPosition(arg2))).getId();
                });

            }

            @Override
            public void onError(Exception error) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                error.printStackTrace();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddSettingsActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Closes the screen without saving, so nothing typed is kept.
     */
    public void cancel(View view) {
        finish();
    }
}
