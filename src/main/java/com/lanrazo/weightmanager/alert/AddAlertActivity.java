/*
 * Builds a screen for creating or editing an alert: a limit and a notification threshold tied to a
 * turn, line, product variety, packing setting, unit and condition. onCreate binds the views and
 * reads the launch extras, and a nonzero ID_ALERT triggers a fetch that fills the form. It then
 * loads the product, line, unit and condition lists through a shared Volley queue, each into its
 * own autocomplete field. Choices made in those fields, in two child screens and in the date and
 * time pickers are held in int id fields and text views. On save, validate checks them and getBody
 * packs them into JSON for either the create or the update request.
 */
package com.lanrazo.weightmanager.alert;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.utils.AppUtils;
import com.lanrazo.weightmanager.app.utils.DateUtils;
import com.lanrazo.weightmanager.app.utils.ViewUtils;
import com.lanrazo.weightmanager.condition.ConditionCallback;
import com.lanrazo.weightmanager.condition.ConditionModel;
import com.lanrazo.weightmanager.family.FamilyCallback;
import com.lanrazo.weightmanager.family.ProductModel;
import com.lanrazo.weightmanager.lines.LineCallback;
import com.lanrazo.weightmanager.lines.LineModel;
import com.lanrazo.weightmanager.operator.AssignOperatorModel;
import com.lanrazo.weightmanager.settings.ListSettingActivity;
import com.lanrazo.weightmanager.unit.UnitCallback;
import com.lanrazo.weightmanager.unit.UnitModel;
import com.lanrazo.weightmanager.variety.SearchVarietyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class AddAlertActivity extends AppCompatActivity {

    /*Main View*/
    ProgressBar progressBar;
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a
     * returning variety search from a returning setting list.
     */
    private static final int SEARCH_VARIETY_REQUEST_CODE = 0;
    private static final int SEARCH_SETTINGS_REQUEST_CODE = 1;
    private AutoCompleteTextView auLine, auProduct, auUnit, auCondition;
    private EditText etDateInit, etLimit, etNotification, etTurn;
    Button btnVariety, btnSetting;
    TextInputLayout txtLimit, txtNotify;

    RequestQueue requestQueue;

    /*Lists*/
    List<UnitModel> unitModels = new ArrayList<>();
    List<ConditionModel> conditionModels = new ArrayList<>();
    List<ProductModel> productModels = new ArrayList<>();
    List<LineModel> lineModels = new ArrayList<>();

    /*Main variables*/
    Calendar calendar = Calendar.getInstance();
    String date;
    int year1 = calendar.get(Calendar.YEAR);
    int month1 = calendar.get(Calendar.MONTH);
    int day1 = calendar.get(Calendar.DAY_OF_MONTH);
    /**
     * Hallway id from the ID_HALLWAY extra. It filters the line list and is forwarded to the
     * setting list screen.
     */
    private int idHallway;
    /**
     * Zero means a new alert. Any other value switches the title, loads the stored alert and makes
     * the save button send an update instead of a create.
     */
    private int idAlert = 0;
    private String Turn = null;
    /**
     * Selected ids start at 0, which validate and the click handlers read as "nothing chosen yet".
     */
    private int idLine = 0;
    private int idProduct = 0;
    private int idVariety = 0;
    private int idUnit = 0;
    private int idCondition = 0;
    /**
     * Only set from the ID_TURN extra; validate rejects the form while it is 0.
     */
    private int idTurn = 0;
    private int idSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alert);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // One queue is created per screen and shared by every list, load, create and update
        // request below.
        requestQueue = Volley.newRequestQueue(this);
        // Views must be bound before getIntentExtras runs, because getShowAlertId writes into them
        // when it is called from there.
        initMainSetup();
        getIntentExtras();
        // The lists load once the extras are read, so the lines are those of ID_HALLWAY.
        getProduct();
        getLines();
        getUnit();
        getCondition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow is routed to the normal back behaviour, which closes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initMainSetup() {
        progressBar = findViewById(R.id.pbAddAlert);
        auLine = findViewById(R.id.avLinea);
        auProduct = findViewById(R.id.avFamilia);
        auUnit = findViewById(R.id.avUnidad);
        auCondition = findViewById(R.id.avCondition);
        etDateInit = findViewById(R.id.etDateInt);
        // A new alert starts with the current date and time as its start date; editing replaces it
        // once the stored alert loads.
        etDateInit.setText(DateUtils.LocalFormatWithTime(Calendar.getInstance().getTime()));
        etLimit = findViewById(R.id.etnLimit);
        etNotification = findViewById(R.id.etnNotification);
        btnVariety = findViewById(R.id.btnVariety);
        btnSetting = findViewById(R.id.btnSetting);
        txtLimit = findViewById(R.id.txtLimit);
        txtNotify = findViewById(R.id.txtNotify);

        etDateInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTimePicker();
            }
        });

        // Typing a limit copies it into the notification field, so the notification defaults to
        // the limit until it is edited.
        etLimit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etNotification.setText(etLimit.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the pair after every limit change, even though the copy above has just
                // made both values equal.
                ValidNotification();
            }
        });
        // Re-checks whenever the notification itself changes. That includes the rewrite done
        // inside ValidNotification, which re-enters this watcher once more.
        etNotification.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                ValidNotification();
            }
        });
    }

    /**
     * Shows a date picker and then a time picker, both starting at the current moment, and writes
     * the combined result into the start date field.
     */
    public void showDateTimePicker() {
        final Calendar currentDate = Calendar.getInstance();
        // A separate Calendar collects the picked values; its seconds stay those of the moment the
        // picker opened.
        final Calendar date = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picked day is stored first, so the time picker only has to change the hour
                // and minute on the same Calendar.
                date.set(year, monthOfYear, dayOfMonth);
                // The false flag asks for a 12-hour clock layout. The field is only updated after
                // both dialogs are confirmed, so cancelling either one leaves the old text.
                new TimePickerDialog(AddAlertActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        date.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        date.set(Calendar.MINUTE, minute);
                        etDateInit.setText(DateUtils.LocalFormatWithTime(date.getTime()));
                    }
                }, currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), false).show();
            }
        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE)).show();
    }

    /*Request Api*/
    private boolean getIntentExtras() {
        // Extras come from the launching screen. Without any, the ids keep their defaults of 0 and
        // the turn field is never bound.
        Bundle extras = getIntent().getExtras();
        boolean obtainedExtras = false;

        if (extras != null) {
            // Missing keys fall back to 0 or an empty string. A 0 alert id means create mode, and
            // a 0 turn id later fails validation.
            idAlert = extras.getInt("ID_ALERT", 0);
            Turn = extras.getString("TURN", "");
            idHallway = extras.getInt("ID_HALLWAY", 0);
            idTurn = extras.getInt("ID_TURN", 0);
            // In edit mode the stored alert is requested here, in parallel with the list loads
            // that onCreate starts next.
            if (idAlert != 0) {
                Objects.requireNonNull(getSupportActionBar()).setTitle("Editar Alerta");
                getShowAlertId();
            } else {
                Objects.requireNonNull(getSupportActionBar()).setTitle("Nueva Alerta");
            }
            obtainedExtras = true;
            // The turn field is bound only in this branch and shows the TURN text passed in.
            // getShowAlertId later overwrites it with the shift name and production date.
            etTurn = findViewById(R.id.etTurn);
            etTurn.setText(Turn);
        }
        return obtainedExtras;
    }

    /**
     * Fetches the lines of the current hallway and turns them into suggestions for the line field;
     * picking one sets idLine.
     */
    private void getLines() {
        ViewUtils.showProgressBar(getWindow(), progressBar);
        AssignOperatorModel.getLines(this, requestQueue, idHallway, new LineCallback() {
            @Override
            public void onSuccess(LineModel modelSuccess) {
                // A single LineModel is not the expected reply for a list request, so it is shown
                // as a failed response.
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<LineModel> lisSuccess) {
                // The fetched list replaces the field so the click handler resolves names against
                // the same data the adapter shows.
                lineModels = lisSuccess;
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                // Adapter entries are built from the same list stored in lineModels. The click
                // handler looks up the clicked name, since the position is one of the filtered rows.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(AddAlertActivity.this, android.R.layout.simple_list_item_1, LineModel.getNameLine(lisSuccess));
                auLine.setAdapter(adapter);
                auLine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        idLine = lineModels.get(Arrays.asList(LineModel.getNameLine(lineModels)).indexOf(adapter.getItem(position))).getId();
                    }
                });
                // An empty list still installs an empty adapter; the toast only tells the user
                // there was nothing to choose.
                if (lisSuccess.isEmpty()) {
                    Toast.makeText(AddAlertActivity.this, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches every product for the product field; the chosen product id gates the variety and
     * setting searches.
     */
    public void getProduct() {
        ViewUtils.showProgressBar(getWindow(), progressBar);
        AssignOperatorModel.getProduct(this, requestQueue, new FamilyCallback() {
            @Override
            public void onSuccess(ProductModel modelSuccess) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<ProductModel> lisSuccess) {
                productModels = lisSuccess;
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(AddAlertActivity.this, android.R.layout.simple_list_item_1, ProductModel.getNamesArray(lisSuccess));
                auProduct.setAdapter(adapter);
                auProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The name is mapped back to its index in the full list. For example,
                        // names [A, B, C] filtered to [B] give position 0, indexOf finds "B" at 1,
                        // and idProduct takes the id of the second model. With duplicate names the
                        // first match wins.
                        idProduct = productModels.get(Arrays.asList(ProductModel.getNamesArray(productModels)).indexOf(adapter.getItem(position))).getId();
                    }
                });
                if (lisSuccess.isEmpty()) {
                    Toast.makeText(AddAlertActivity.this, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the units; picking one goes through onSelectUnit so the limit and notification hints
     * show the unit as well as storing its id.
     */
    public void getUnit() {
        ViewUtils.showProgressBar(getWindow(), progressBar);
        AssignOperatorModel.getUnit(this, requestQueue, new UnitCallback() {
            @Override
            public void onSuccess(UnitModel modelSuccess) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<UnitModel> lisSuccess) {
                unitModels = lisSuccess;
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(AddAlertActivity.this, android.R.layout.simple_list_item_1, UnitModel.getNameUnit(lisSuccess));
                auUnit.setAdapter(adapter);
                auUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The same name-to-index lookup as the other fields, but the whole
                        // UnitModel is passed on because its abbreviation is needed too.
                        onSelectUnit(unitModels.get(Arrays.asList(UnitModel.getNameUnit(unitModels)).indexOf(adapter.getItem(position))));
                    }
                });
                if (lisSuccess.isEmpty()) {
                    Toast.makeText(AddAlertActivity.this, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the conditions for the condition field. validate does not require one, so
     * idCondition may still be 0 when saved.
     */
    public void getCondition() {
        ViewUtils.showProgressBar(getWindow(), progressBar);
            ConditionModel.getCondition(this, requestQueue, new ConditionCallback() {
                @Override
                public void onSuccess(ConditionModel modelSuccess) {
                    ViewUtils.hideProgressBar(getWindow(), progressBar);
                    Toast.makeText(AddAlertActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(List<ConditionModel> lisSuccess) {
                    conditionModels = lisSuccess;
                    ViewUtils.hideProgressBar(getWindow(), progressBar);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(AddAlertActivity.this, android.R.layout.simple_list_item_1, ConditionModel.getNameCondition(lisSuccess));
                    auCondition.setAdapter(adapter);
                    auCondition.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Resolves the clicked name to its condition id the same way as the
                            // product field, first match on duplicates.
                            idCondition = conditionModels.get(Arrays.asList(ConditionModel.getNameCondition(conditionModels)).indexOf(adapter.getItem(position))).getId();
                        }
                    });
                    if (lisSuccess.isEmpty()) {
                        Toast.makeText(AddAlertActivity.this, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Exception exception) {
                    ViewUtils.hideProgressBar(getWindow(), progressBar);
                    Toast.makeText(AddAlertActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int code, String message) {
                    ViewUtils.hideProgressBar(getWindow(), progressBar);
                    Toast.makeText(AddAlertActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });

    }

    /**
     * Stores the unit id and puts the unit in the field hints, for example abbreviation "kg" gives
     * "Limit(kg) *" and "Notificación(kg) *".
     */
    private void onSelectUnit(UnitModel unit) {
        idUnit = unit.getId();
        txtLimit.setHint("Limit(" +unit.getAbbreviation()+") *");
        txtNotify.setHint("Notificación("+unit.getAbbreviation()+") *");
    }

    /**
     * Varieties are searched per product, so without a chosen product only a dialog is shown and
     * no screen opens.
     */
    public void onClickSearchVariety(View view) {
        if (idProduct == 0) {
            Alert("Alerta", "Seleccione el producto");
        } else {
            Intent intent = new Intent(this, SearchVarietyActivity.class);
            intent.putExtra("ID_PRODUCT", idProduct);
            startActivityForResult(intent, SEARCH_VARIETY_REQUEST_CODE);
        }
    }

    /**
     * The setting list needs both the hallway and the product, so it is blocked until a product is
     * chosen.
     */
    public void onClickSearchSetting(View view) {
        if (idProduct == 0) {
            Alert("Alerta", "Seleccione el producto");
        } else {
            Intent intent = new Intent(this, ListSettingActivity.class);
            intent.putExtra("ID_HALLWAY", idHallway);
            intent.putExtra("ID_PRODUCT", idProduct);
            startActivityForResult(intent, SEARCH_SETTINGS_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result is used; a cancelled search leaves the previous variety id and
        // button text in place.
        if (requestCode == SEARCH_VARIETY_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            if (data != null) {
                // A missing ID extra yields 0, which validate treats as no variety chosen.
                idVariety = data.getIntExtra("ID", 0);
                String name = data.getStringExtra("NAME");
                btnVariety.setText("VARIDAD: " + name);
            }

        }

        if (requestCode == SEARCH_SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // As with the variety, a missing ID_SETTING extra gives 0 and fails validation
                // later.
                idSetting = data.getIntExtra("ID_SETTING", 0);
                String setting = data.getStringExtra("NAME_SETTING");
                btnSetting.setText("Configuracion: " + setting);
            }
        }
    }

    /**
     * Called after every change to either number field, and only acts when the notification is
     * above the limit.
     */
    private void ValidNotification()
    {
        // Both texts are parsed through AppUtils on each call, so the comparison always uses what
        // the fields show at that moment.
        double Limit = AppUtils.getDoubleFromString(etLimit.getText().toString());
        double Notification = AppUtils.getDoubleFromString(etNotification.getText().toString());
        // Equal values pass; only a notification strictly greater than the limit opens the dialog.
        if (Notification > Limit){
            Alert("Alerta", "La notificación no puede ser mayor a el valor del limite");
            // The too-large value is divided by 10 and floored, for example limit 100 and
            // notification 150 gives 15.0. Setting that text fires the notification watcher again,
            // and since 15.0 is not above 100 the loop stops there.
            double notificationFinal = Math.floor(AppUtils.getDoubleFromString(etNotification.getText().toString())/ 10);
            etNotification.setText(Double.toString(notificationFinal));
        }
    }
    /**
     * A single-button dialog that only closes itself; it is used for both the validation message
     * and the missing-product message.
     */
    private void Alert(String title, String message) {
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle(title);
        d.setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Loads one alert by idAlert and copies its fields and ids into the form, so saving without
     * changes sends the stored values back.
     */
    private void getShowAlertId() {
        ViewUtils.showProgressBar(getWindow(), progressBar);
        AlertsModel.getShowAlertId(this, requestQueue, idAlert, new AlertsCallback() {
            @Override
            public void onSuccess(AlertsModel modelSuccess) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                // The turn text is rebuilt from the stored shift as its type name, a dash and its
                // production date without time.
                String Turn = modelSuccess.getShiftsModel().getNameTypeTurn() + " - " + DateUtils.DateParseDataBaseNoTime(modelSuccess.getShiftsModel().getDateProduction());
                etTurn.setText(Turn);
                // Each related id is copied only when nonzero, so an empty relation keeps the
                // default id and blank field instead of reading its nested model.
                if (modelSuccess.getLineId() != 0) {
                    idLine = modelSuccess.getLineId();
                    auLine.setText(modelSuccess.getLineModel().getName());
                }
                if (modelSuccess.getVarietyId() != 0) {
                    idVariety = modelSuccess.getVarietyId();
                    btnVariety.setText("Variedad: " + modelSuccess.getVarietyModel().getName());
                    // The product is taken from the variety's own product. That sets idProduct, so
                    // the variety and setting searches are unlocked in edit mode.
                    idProduct = modelSuccess.getVarietyModel().getProductModel().getId();
                    auProduct.setText(modelSuccess.getVarietyModel().getProductModel().getName());
                }
                if (modelSuccess.getSettingId() != 0) {
                    idSetting = modelSuccess.getSettingId();
                    btnSetting.setText("Empaque: " + modelSuccess.getSettingsModel().getDescription());
                }
                if (modelSuccess.getUnitId() != 0) {
                    idUnit = modelSuccess.getUnitId();
                    auUnit.setText(modelSuccess.getUnitModel().getAbbreviation());
                }
                // The limit must be set before the notification: its watcher copies the limit into
                // the notification field, and the next line then puts the stored notification
                // back.
                etLimit.setText(String.valueOf(modelSuccess.getLimit()));
                etNotification.setText(String.valueOf(modelSuccess.getLimitNotification()));
                // Unlike the relations above, condition id and name are copied without a zero
                // check.
                idCondition = modelSuccess.getConditionId();
                etDateInit.setText(DateUtils.DateParseDataBaseWithTime(modelSuccess.getDateInit()));
                auCondition.setText(modelSuccess.getConditionModel().getName());
            }

            @Override
            public void onSuccess(List<AlertsModel> lisSuccess) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*Operation*/
    public void onClickSaveOrUpdateAlert(View v) {
        // Both branches run the same validation; the stored alert id alone decides between the
        // update and the create request.
        if (idAlert != 0){
            if (validate()){
                update();
            }
        } else if (validate()){
            store();
        }

    }

    /**
     * Sends the form as a new alert; on success the screen closes, and on failure it stays open
     * with the input kept.
     */
    public void store() {
        ViewUtils.showProgressBar(getWindow(), progressBar);
        // Passing 0 makes getBody leave out the "id" key, since a new record has none yet.
        AlertsModel.postAddAlert(this, requestQueue, getBody(0), new AlertsCallback() {
            @Override
            public void onSuccess(AlertsModel modelSuccess) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, "Alerta Registrado", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(List<AlertsModel> lisSuccess) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the form as an update of idAlert, with the same id also placed in the body, and closes
     * the screen on success.
     */
    private void update() {
        ViewUtils.showProgressBar(getWindow(), progressBar);
        AlertsModel.putUpdateAlert(this, requestQueue, idAlert, getBody(idAlert), new AlertsCallback() {
            @Override
            public void onSuccess(AlertsModel modelSuccess) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, "Alerta Actualizada", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(List<AlertsModel> lisSuccess) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception exception) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int code, String message) {
                ViewUtils.hideProgressBar(getWindow(), progressBar);
                Toast.makeText(AddAlertActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Every check runs even after one fails, so each invalid field gets its error mark in a single
     * pass, and v ends false if any check failed.
     */
    private boolean validate() {
        boolean v = true;

        if (idTurn == 0) {
            etTurn.setError("El Turno no Id");
            v = false;
        } else {
            etTurn.setError(null);
        }

        // The line and unit checks look at the typed text, not at idLine or idUnit. Text typed but
        // never picked from the list passes here while the id is still 0.
        if (auLine.getText().toString().isEmpty()) {
            auLine.setError("Escriba una descripción");
            v = false;
        } else {
            auLine.setError(null);
        }

        // Variety and setting have no text field, so their ids are checked and the error is shown
        // on their buttons.
        if (idVariety == 0) {
            btnVariety.setError("Seleccione una varidad");
            v = false;
        } else {
            btnVariety.setError(null);
        }

        if (idSetting == 0) {
            btnSetting.setError("Seleccione un empaque");
            v = false;
        } else {
            btnSetting.setError(null);
        }

        if (auUnit.getText().toString().isEmpty()) {
            auUnit.setError("Seleccione una unidad");
            v = false;
        } else {
            auUnit.setError(null);
        }

        if (etLimit.getText().toString().isEmpty()) {
            etLimit.setError("escriba un Limite");
            v = false;
        } else {
            etLimit.setError(null);
        }

        if (etNotification.getText().toString().isEmpty()) {
            etNotification.setError("escriba un Limite");
            v = false;
        } else {
            etNotification.setError(null);
        }

        return v;
    }

    /**
     * Builds the request body from the current ids and field values. An id above 0 adds the "id"
     * key for updates.
     */
    private JSONObject getBody(int id) {
        // Converts the start date from the format shown on screen to the one sent in the body, and
        // keeps it in the date field.
        date = DateUtils.DateFormatLocalWithTime(this.etDateInit.getText().toString());

        JSONObject params = new JSONObject();
        try {
            if (id > 0){
                params.put("id", id);
            }
            params.put("TurnoId", idTurn);
            params.put("LineaId", idLine);
            params.put("ConfiguracionId", idSetting);
            params.put("VariedadId", idVariety);
            params.put("UnidadId", idUnit);
            params.put("UnidadId", idUnit);
            // The limits are sent as numbers parsed from the text, not as the typed strings.
            params.put("Limite", AppUtils.getDoubleFromString(etLimit.getText().toString()));
            params.put("LimiteNotificacion", AppUtils.getDoubleFromString(etNotification.getText().toString()));
            params.put("FechaInicio", date);
            params.put("EstadoId", idCondition);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If a put throws, the exception is printed and the object is returned with only the keys
        // added before that point.
        return params;
    }

    /**
     * Closes the screen without sending anything; the typed values are not kept.
     */
    public void cancel(View view) {
        finish();
    }
}
