/*
 * Lets an operator pick a plant, hallway, line, product, variety, estate, keyboard number,
 * configuration or SKU, and a set of balances, then sends the chosen setting to each balance's IP
 * through SockedSend. Spinner data loads over Volley through AssignOperatorModel and EstateModel
 * callbacks, and a selection in one spinner reloads the next: plant reloads hallways, hallway
 * reloads lines, and product reloads varieties. Picker activities report back through
 * onActivityResult by request code. They fill shared fields such as sku, configId, the weight
 * figures and the balances list, which validate, validWeight and notifyToBalances then read. A
 * SignalR hub connection is opened in onCreate, gets its handler in onResume, marks a confirmed
 * balance's chip, and is stopped in onDestroy.
 */
package com.lanrazo.weightmanager.settings;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.lanrazo.weightmanager.app.utils.AppUtils;
import com.lanrazo.weightmanager.app.utils.ViewUtils;
import com.lanrazo.weightmanager.balances.BalancesModel;
import com.lanrazo.weightmanager.balances.ListBalancesActivity;
import com.lanrazo.weightmanager.balances.ScannerBalancesActivity;
import com.lanrazo.weightmanager.estate.EstateCallback;
import com.lanrazo.weightmanager.estate.EstateModel;
import com.lanrazo.weightmanager.family.FamilyCallback;
import com.lanrazo.weightmanager.family.ProductModel;
import com.lanrazo.weightmanager.hallaways.HallwayModel;
import com.lanrazo.weightmanager.hallaways.HallwaysCallback;
import com.lanrazo.weightmanager.lines.LineCallback;
import com.lanrazo.weightmanager.lines.LineModel;
import com.lanrazo.weightmanager.material.MaterialSearchActivity;
import com.lanrazo.weightmanager.operator.AssignOperatorModel;
import com.lanrazo.weightmanager.plants.PlantModel;
import com.lanrazo.weightmanager.plants.PlantsCallback;
import com.lanrazo.weightmanager.socket.SockedSend;
import com.lanrazo.weightmanager.socket.SocketModel;
import com.lanrazo.weightmanager.variety.VarietyCallback;
import com.lanrazo.weightmanager.variety.VarietyModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Selection state sits in plain fields shared by the network callbacks, the result handler and the
 * send path. The Volley queue follows the view's lifetime and the hub connection follows the
 * fragment's.
 */
public class AssignSettingsFragment extends Fragment {

    private Spinner spinnerPlant;
    private Spinner spinnerHallway;
    private Spinner spinnerLine;
    private Spinner spinnerVariety;
    private Spinner spinnerEstate;
    private Spinner spFamily;
    private AppCompatButton btnBalances;
    private ImageButton iBBalance;
    private AppCompatButton btnConfiguration;
    private AppCompatButton btnSKU;
    private ChipGroup chipGroup;
    /**
     * Request codes that onActivityResult compares to tell which picker returned, so each must
     * stay distinct from the others.
     */
    private static final int SEARCH_MATERIALS_REQUEST_CODE = 0;
    private static final int SEARCH_SETTINGS_REQUEST_CODE = 1;
    private static final int SCANNER_BALANCES_REQUEST_CODE = 2;
    private static final int LIST_BALANCES_REQUEST_CODE = 3;
    /**
     * configId and configType are set together from a chosen configuration and cleared together
     * when the keyboard spinner goes to position 0 or 1. product holds the product name that goes
     * into the setting frame.
     */
    private String configId,product;
    private String configType;
    private String sku;
    /**
     * Text of the selected keyboard entry, read only when a setting frame is built, so it is one
     * of "1" to "6".
     */
    private String keyNumber;
    /**
     * Variety and origin values are kept as strings because they go straight into SocketModel
     * frames; autoSelectVariety parses varietyId back to an int.
     */
    private String varietyId;
    private String varietyName;
    private String originId;
    private String originName;
    /**
     * Set by a material result that carries a variety and consumed by the next successful
     * getVariety, which selects that variety once the new list is in the spinner.
     */
    private boolean isVarietyAuto = false;

    ProgressBar progressBar;
    RequestQueue requestQueue;
    private Spinner spNumberKeyBoard;

    /**
     * Balances the setting will be sent to; the chips mirror this list, and RefreshChips must run
     * after each change for them to match.
     */
    List<BalancesModel> balances = new ArrayList<>();
    List<PlantModel> plantModels = new ArrayList<>();
    List<HallwayModel> hallwayModels = new ArrayList<>();
    List<LineModel> lineModels = new ArrayList<>();
    List<VarietyModel> varietyModels = new ArrayList<>();
    List<ProductModel> productModels = new ArrayList<>();
    List<SettingsModel> SettingModels = new ArrayList<>();
    /**
     * Id of the balance the hub last confirmed; 0 means none, and RefreshChips resets it after one
     * rebuild.
     */
    int balanceConfirm = 0;
    /**
     * Ids chosen in the cascading spinners, where 0 means nothing is selected; each one is passed
     * to the next load as the parent id.
     */
    int idPlant = 0;
    int idHallway = 0;
    int idLine = 0;
    int idProduct = 0;
    /**
     * Ids reported by the balance pickers; the updateSelected methods reapply them each time the
     * plant, hallway or line list reloads, so the spinners follow the picked balances.
     */
    int idPlantBalSelected = 0;
    int idHallwayBalSelected = 0;
    int idLineBalSelected = 0;
    /**
     * Weight figures from the chosen configuration or material, 0 until a picker returns them;
     * validWeight combines them with each balance's capacity and resolution.
     */
    private double conversor = 0;
    private double PesoBruto = 0;
    private double MP = 0;
    private double MN = 0;
    private HubConnection connection;
    private String url = null;
    private Boolean isConnect = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Opened here, before the view exists, so the connection is up or connecting by the time
        // onResume registers its handler.
        StarConnection();
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_assign_settings, container, false);
        progressBar = view.findViewById(R.id.pb_assign);
        // The queue belongs to this view and is stopped in onDestroyView, so each onCreateView
        // builds a fresh one.
        requestQueue = Volley.newRequestQueue(getContext());
        spinnerPlant = view.findViewById(R.id.sp_plant);
        spinnerHallway = view.findViewById(R.id.sp_hallway);
        spinnerLine = view.findViewById(R.id.sp_line);
        spinnerVariety = view.findViewById(R.id.sp_variedad);
        spinnerEstate = view.findViewById(R.id.sp_predio);
        spNumberKeyBoard = view.findViewById(R.id.sp_NumeroTecla);
        spFamily = view.findViewById(R.id.sp_product);

        btnBalances = view.findViewById(R.id.btn_Balances);
        iBBalance = view.findViewById(R.id.ib_balance);
        btnConfiguration = view.findViewById(R.id.btn_configuracion);
        btnSKU = view.findViewById(R.id.btn_sku);
        chipGroup = view.findViewById(R.id.chip_group);

        btnBalances.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSearchBalances(v);
            }
        });

        iBBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickIbBalances(v);
            }
        });
        btnConfiguration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position 0 is the placeholder; spinnerKeyboard already disables this button for
                // positions 0 and 1, so this alert is a second guard.
                if (spNumberKeyBoard.getSelectedItemPosition() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Alerta");
                    builder.setMessage("Seleccion el Numero de Teclado")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    onClickSearchSetting(v);
                }
            }
        });
        btnSKU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same placeholder guard as the configuration button, since an SKU also only
                // applies to a numbered key.
                if (spNumberKeyBoard.getSelectedItemPosition() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Alerta");
                    builder.setMessage("Seleccion el Numero de Teclado")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    onClickSearchSku();
                }

            }
        });

        // Sending runs validate first and builds frames for the selected balances only if every
        // required field is set.
        view.findViewById(R.id.btn_assignSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSendSetting();
            }

        });

        // Starts every load at once while the ids are still 0; later selections in the cascade
        // reload hallways, lines and varieties with real ids.
        getPlant();
        getHallways();
        getLines();
        spinnerKeyboard();
        getVariety();
        getEstates();
        getProduct();

        return view;
    }



    private void spinnerKeyboard() {
        List<String> numberKeys = new ArrayList<>();
        numberKeys.add("--seleccione--");
        numberKeys.add("Todos");
        numberKeys.add("1");
        numberKeys.add("2");
        numberKeys.add("3");
        numberKeys.add("4");
        numberKeys.add("5");
        numberKeys.add("6");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, numberKeys);
        spNumberKeyBoard.setAdapter(arrayAdapter);
        spNumberKeyBoard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                if (itemPosition == 1 ||itemPosition==0) {
                  btnConfiguration.setBackgroundResource(R.drawable.style_gray);
                  btnConfiguration.setEnabled(false);
                  btnSKU.setBackgroundResource(R.drawable.style_gray);
                  btnSKU.setEnabled(false);
                  btnConfiguration.setText("buscar configuración");
                  btnSKU.setText("buscar SKU");
                  sku = null;
                  configId = null;
                  configType = null;
                } else {
                    btnConfiguration.setBackgroundResource(R.drawable.style_outline);
                    setErrorOnSpinner(spNumberKeyBoard, null);
                    btnConfiguration.setEnabled(true);
                    btnSKU.setBackgroundResource(R.drawable.style_outline);
                    btnSKU.setEnabled(true);
                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Preselects key "1", so the screen opens with both pickers enabled.
        spNumberKeyBoard.setSelection(2);
    }

    /**
     * Loads plants and wires the plant spinner. The list form is the expected reply; the
     * single-object form only hides the progress bar and shows a generic error toast.
     */
    private void getPlant() {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        AssignOperatorModel.getPlants(getContext(), requestQueue, new PlantsCallback() {
            @Override
            public void onSuccess(PlantModel plants) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<PlantModel> plants) {
                plantModels = plants;
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, PlantModel.getPlants(plants));
                spinnerPlant.setAdapter(arrayAdapter);
                spinnerPlant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                        // Position 0 stands for no plant, and position n maps to plants index n -
                        // 1, so position 3 picks the third plant in the list.
                        if (itemPosition != 0) {
                            idPlant = plants.get(itemPosition - 1).getId();
                        } else {
                            idPlant = 0;
                        }
                        // Hallway and line belong to the previous plant, so both are reset before
                        // hallways reload; that reload's listener in turn reloads lines.
                        idHallway = 0;
                        idLine = 0;
                        getHallways();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Reapplies a plant chosen through a balance picker now that the list is known.
                updateSelectedPlant();
                if (plants.isEmpty()) {
                    Toast.makeText(getContext(), "No se encontraron Resultados ", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception error) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                error.printStackTrace();
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String strError) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), strError, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads hallways for the current idPlant, so idPlant must be set before the call; choosing a
     * hallway resets idLine and reloads lines.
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
            public void onSuccess(List<HallwayModel> hallwayModels) {
                // Qualified with the fragment because the parameter has the same name;
                // updateSelectedHallway reads this field.
                AssignSettingsFragment.this.hallwayModels = hallwayModels;
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, HallwayModel.getHallways(hallwayModels));
                spinnerHallway.setAdapter(arrayAdapter);
                spinnerHallway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                        if (itemPosition != 0) {
                            idHallway = hallwayModels.get(itemPosition - 1).getId();
                        } else {
                            idHallway = 0;
                        }
                        idLine = 0;
                        getLines();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Runs after the field is replaced, so a hallway from a balance picker is searched
                // in the new list.
                updateSelectedHallway();
                if (hallwayModels.isEmpty()) {
                    Toast.makeText(getContext(), "No se encontraron Resultados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception error) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String StrError) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), StrError, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads lines for the current idHallway; this is the last link of the cascade, so a selection
     * only sets idLine.
     */
    private void getLines() {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        AssignOperatorModel.getLines(getContext(), requestQueue, idHallway, new LineCallback() {
            @Override
            public void onSuccess(LineModel line) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<LineModel> lines) {
                lineModels = lines;
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, LineModel.getLine(lines));
                spinnerLine.setAdapter(arrayAdapter);
                spinnerLine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                        if (itemPosition != 0) {
                            idLine = lines.get(itemPosition - 1).getId();
                        } else {
                            idLine = 0;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Same reselection as for plants, using idLineBalSelected.
                updateSelectedLine();
                if (lines.isEmpty()) {
                    Toast.makeText(getContext(), "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception error) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String StrError) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), StrError, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Loads products without showing the progress bar; picking one records its name and id and
     * reloads varieties for it.
     */
    public void getProduct(){
        AssignOperatorModel.getProduct(getContext(), requestQueue, new FamilyCallback() {
            @Override
            public void onSuccess(ProductModel product) {
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<ProductModel> families) {
                productModels = families;
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, ProductModel.getNamesArrayPickerSpinner(families));
                spFamily.setAdapter(arrayAdapter);
                spFamily.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                        if (itemPosition != 0) {
                            product =families.get( itemPosition -1).getName();
                            idProduct = families.get(itemPosition - 1).getId();
                            setErrorOnSpinner(spFamily, null);
                        } else {
                            // The placeholder sets idProduct to 0, which validate rejects;
                            // varieties still reload with id 0.
                            idProduct = 0;
                        }
                        getVariety();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                if (families.isEmpty()) {
                    Toast.makeText(getContext(), "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception error) {
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String StrError) {
                Toast.makeText(getContext(), StrError, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads varieties for the current idProduct; it runs at start and each time the product
     * spinner reports a selection.
     */
    public void getVariety() {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        AssignOperatorModel.getVariety(getContext(), requestQueue, idProduct, new VarietyCallback() {
            @Override
            public void onSuccess(VarietyModel variety) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<VarietyModel> varieties) {
                varietyModels = varieties;
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, VarietyModel.getNameArraySpinner(varieties));
                spinnerVariety.setAdapter(arrayAdapter);
                spinnerVariety.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                        // Position 0 leaves varietyId and varietyName as they were, so a variety
                        // set earlier, for instance from a material result, stays in effect.
                        if (itemPosition != 0) {
                            varietyId = String.valueOf(varieties.get(itemPosition - 1).getId());
                            varietyName = varieties.get(itemPosition - 1).getName();
                            setErrorOnSpinner(spinnerVariety,null);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // Selection waits until this list is in place because autoSelectVariety searches
                // varietyModels; the flag is then cleared so later reloads leave the spinner
                // alone.
                if (isVarietyAuto) {
                    autoSelectVariety();
                    isVarietyAuto = false;
                }
                if (varieties.isEmpty()) {
                    Toast.makeText(getContext(), "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception error) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String StrError) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), StrError, Toast.LENGTH_SHORT).show();
            }


        });

    }


    /**
     * Loads estates. Unlike the other loaders, the list is kept only inside the listener, and the
     * placeholder position clears both originId and originName.
     */
    public void getEstates() {
        ViewUtils.showProgressBar(getActivity().getWindow(), progressBar);
        EstateModel.getEstates(getContext(), requestQueue, new EstateCallback() {
            @Override
            public void onSuccess(EstateModel estateModel) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<EstateModel> estateModels) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, EstateModel.getEstate(estateModels));
                spinnerEstate.setAdapter(arrayAdapter);
                spinnerEstate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                        if (itemPosition != 0) {
                            originId = String.valueOf(estateModels.get(itemPosition - 1).getId());
                            originName = estateModels.get(itemPosition - 1).getName();
                            setErrorOnSpinner(spinnerEstate,null);
                        } else {
                            originId = null;
                            originName = null;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // With exactly one estate it is selected at position 1 and originId is set at
                // once, so validate passes even before the listener fills originName.
                if (estateModels.size() == 1) {
                    spinnerEstate.setSelection(1);
                    originId = String.valueOf(estateModels.get(0).getId());
                } else if (estateModels.isEmpty()) {
                    Toast.makeText(getContext(), "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception error) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int statusCode, String StrError) {
                ViewUtils.hideProgressBar(getActivity().getWindow(), progressBar);
                Toast.makeText(getContext(), StrError, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Hands the current plant, hallway, line and chosen balance ids to the list picker, which
     * answers under LIST_BALANCES_REQUEST_CODE.
     */
    public void onClickSearchBalances(View view) {
        Intent intent = new Intent(getContext(), ListBalancesActivity.class);
        setExtrasBalances(intent);
        startActivityForResult(intent, LIST_BALANCES_REQUEST_CODE);
    }

    /**
     * Passes the current variety and configuration ids to the material search; either may still be
     * null.
     */
    public void onClickSearchSku() {
        Intent intent = new Intent(getContext(), MaterialSearchActivity.class);
        setExtrasMaterial(intent);
        startActivityForResult(intent, SEARCH_MATERIALS_REQUEST_CODE);
    }

    /**
     * Same extras as the list picker; the scanner returns one balance, which is added to the list
     * rather than replacing it.
     */
    public void onClickIbBalances(View view) {
        Intent intent = new Intent(getContext(), ScannerBalancesActivity.class);
        setExtrasBalances(intent);
        startActivityForResult(intent, SCANNER_BALANCES_REQUEST_CODE);
    }

    /**
     * Configurations are searched for the current product; idProduct is passed even when it is 0.
     */
    public void onClickSearchSetting(View view) {
        Intent intent = new Intent(getContext(), ListSettingActivity.class);
        intent.putExtra("ID_PRODUCT", idProduct);
        startActivityForResult(intent, SEARCH_SETTINGS_REQUEST_CODE);
    }

    /**
     * Each branch runs only for its own request code, RESULT_OK and non-null data, so a cancelled
     * picker leaves every field unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A material may carry a product, a configuration and a variety; each part is applied only
        // when its id is not 0.
        if (requestCode == SEARCH_MATERIALS_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            sku = data.getStringExtra("CODE_MATERIAL");
            String nameSku = data.getStringExtra("NAME_MATERIAL");
            int idVariety = data.getIntExtra("VARIETY_ID", 0);
            int idSetting =data.getIntExtra("SETTING_ID",0);
            int idProductMaterial = data.getIntExtra("PRODUCT_ID",0);
            // autoSelectProduct moves the product spinner, and that spinner's listener reloads
            // varieties for the new product.
            if (idProductMaterial !=0){
                product = data.getStringExtra("PRODUCT_NAME");
                idProduct = idProductMaterial;
                autoSelectProduct();
            }
            // Weight figures are taken whenever a setting id came back, but the button text,
            // configId and configType change only when both name and range are present.
            if (idSetting!=0){
                String SettingName = data.getStringExtra("SETTING_NAME");
                String SettingRange = data.getStringExtra("SETTING_RANGE");
                PesoBruto=data.getDoubleExtra("GROSS_WEIGHT",0);
                MP =data.getDoubleExtra("MARGIN_POSITIVE",0);
                MN =data.getDoubleExtra("MARGIN_NEGATIVE",0);
                conversor =data.getDoubleExtra("CONVERTER",0);
                if (SettingName != null && SettingRange != null) {
                    btnConfiguration.setText(SettingName +
                            "\n" +
                            "RANGO: " + SettingRange);
                    configId = String.valueOf(idSetting);
                    configType = data.getStringExtra("TYPE_SETTING");
                    btnConfiguration.setError(null);
                }
            }
            // The variety spinner may still list another product's varieties, so the id is stored
            // and isVarietyAuto lets the next getVariety select it.
            if (idVariety != 0) {
                varietyName = data.getStringExtra("VARIETY_NAME");
                varietyId = String.valueOf(idVariety);
                isVarietyAuto = true;
            }
            // The SKU button label becomes the material name; the code itself was stored in sku
            // above.
            btnSKU.setText(nameSku);
        }
        // Weight figures are overwritten on every OK result; configId comes from ID_SETTING and
        // becomes "0" if that extra is absent.
        if (requestCode == SEARCH_SETTINGS_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String nameConfig = data.getStringExtra("NAME_SETTING");
            String rangeConfi = data.getStringExtra("MARGIN");
            PesoBruto=data.getDoubleExtra("GROSS_WEIGHT",0);
            MP =data.getDoubleExtra("MARGIN_POSITIVE",0);
            MN =data.getDoubleExtra("MARGIN_NEGATIVE",0);
            conversor =data.getDoubleExtra("CONVERTER",0);

            if (nameConfig != null && rangeConfi != null) {
                btnConfiguration.setText(nameConfig +
                        "\n" +
                        "RANGO: " + rangeConfi);
                configId = String.valueOf( data.getIntExtra("ID_SETTING",0));
                configType = data.getStringExtra("TYPE_SETTING");
                btnConfiguration.setError(null);
            }
        }
        // The ids of the scanned balance's plant, hallway and line drive the spinners. The balance
        // is added only if no entry has its id, with capacity and resolution left null.
        if (requestCode == SCANNER_BALANCES_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String balanceName = data.getStringExtra("BALANCES_NAME");
            int balanceId = data.getIntExtra("BALANCES_ID", 0);
            String balanceIp = data.getStringExtra("BALANCES_IP");
            idHallwayBalSelected = data.getIntExtra("HALL_ID", 0);
            idPlantBalSelected = data.getIntExtra("PLANTS_ID", 0);
            idLineBalSelected = data.getIntExtra("ID_LINE", 0);
            // These reselect spinners from the lists already loaded; selecting a different plant
            // starts the cascade, whose reloads call the updateSelected methods again.
            updateSelectedPlant();
            updateSelectedHallway();
            updateSelectedLine();
            BalancesModel balancesModel = new BalancesModel(balanceId, balanceName, balanceIp, null, null, null);
            // Duplicate check by id, so scanning the same balance twice keeps a single chip.
            boolean isRefreshChip = true;
            for (BalancesModel element : balances) {
                if (element.getId() == balancesModel.getId()) {
                    isRefreshChip = false;
                    break;
                }
            }
            if (isRefreshChip) {
                balances.add(balancesModel);
                RefreshChips();
            }
            btnBalances.setError(null);
        }
        // The list picker returns parallel lists in which index i of each list belongs to the same
        // balance.
        if (requestCode == LIST_BALANCES_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            List<Integer> balanceIds = data.getIntegerArrayListExtra("BALANCES_IDS");
            List<String> balanceNames = data.getStringArrayListExtra("BALANCES_NAME");
            List<String> balanceIps = data.getStringArrayListExtra("BALANCES_IPS");
            List<Integer> lineBalIds = data.getIntegerArrayListExtra("ID_LINES");
            List<Integer> hallIds = data.getIntegerArrayListExtra("HALL_IDS");
            List<Integer> plantsId = data.getIntegerArrayListExtra("PLANTS_ID");
            List<String> capacity = data.getStringArrayListExtra("BALANCES_CAPACITY");
            List<String> resolution = data.getStringArrayListExtra("BALANCES_RESOLUTION");
            // All picked balances must share one hallway; otherwise nothing changes and a toast
            // asks for balances from one hall.
            if (validateBalances(hallIds)) {
                // An empty selection skips the spinner update but still clears the balance list
                // below.
                if (hallIds.size() > 0) {
                    idPlantBalSelected = plantsId.get(0);
                    idHallwayBalSelected = hallIds.get(0);
                    // The line is taken only when every picked balance shares it; otherwise 0 is
                    // used.
                    idLineBalSelected = getLineBalSelected(lineBalIds);
                    updateSelectedPlant();
                    updateSelectedHallway();
                    updateSelectedLine();
                }
                // Replaces the whole list, unlike the scanner branch, so balances deselected in
                // the picker disappear here too.
                balances.clear();
                for (int i = 0; i < balanceIds.size(); i++) {
                    balances.add(new BalancesModel(balanceIds.get(i), balanceNames.get(i), balanceIps.get(i), capacity.get(i), resolution.get(i), null));
                }
                RefreshChips();
                btnBalances.setError(null);
            } else {
                Toast.makeText(getContext(), "Seleccionar las balanzas de una misma sala", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Returns the line id shared by every entry by comparing neighbours: [4, 4, 4] gives 4, [4, 4,
     * 5] stops at the second pair and gives 0, and a single entry [7] gives 7. Objects.equals
     * compares the Integer values, not references.
     */
    private int getLineBalSelected(List<Integer> lineBalIds) {
        if (lineBalIds.size() > 1) {
            int id = 0;
            for (int i = 0; i < lineBalIds.size() - 1; i++) {
                if (Objects.equals(lineBalIds.get(i), lineBalIds.get(i + 1))) {
                    id = lineBalIds.get(i);
                } else {
                    return 0;
                }
            }
            return id;
        } else {
            return lineBalIds.get(0);
        }
    }

    /**
     * True when every neighbouring pair matches, which means all ids are equal; lists of zero or
     * one entry pass because the loop never runs. For example, [2, 2, 3] fails at the second pair.
     */
    private boolean validateBalances(List<Integer> hallIds) {
        for (int i = 0; i < hallIds.size() - 1; i++) {
            if (!hallIds.get(i).equals(hallIds.get(i + 1))) {
                return false;
            }
        }
        return true;
    }
    /**
     * Rebuilds every chip from balances. Each chip's tag holds the balance id as text, so the
     * close handler can find the entry even after the list has changed.
     */
    final void RefreshChips() {
        chipGroup.removeAllViews();
        for (BalancesModel element : balances) {
            Chip chip = new Chip(getContext());
            chip.setText(element.getNameBalance());
            chip.setCloseIconVisible(true);
            chip.setCloseIcon(getResources().getDrawable(R.drawable.ic_baseline_delete_24));
            chip.setCloseIconSize(65);
            chip.setTag(String.valueOf(element.getId()));
            // Only the balance the hub confirmed gets the check icon; 0 never matches because it
            // means no confirmation.
            if (balanceConfirm == element.getId()&&balanceConfirm!=0) {
                chip.setChipIconVisible(true);
                chip.setChipIcon(getResources().getDrawable(R.drawable.ic_outline_check_circle_outline_24));
            }
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the entry up by id rather than chip position, so removal stays correct
                    // after earlier removals shifted the list; the last matching index is used.
                    int removeChip = -1;
                    for (int i = 0; i < balances.size(); i++) {
                        if (balances.get(i).getId() == Integer.parseInt(v.getTag().toString())) {
                            removeChip = i;
                        }
                    }
                    if (removeChip >= 0) {
                        balances.remove(removeChip);
                        RefreshChips();
                    }
                }
            });
            chipGroup.addView(chip);

        }
        // Reset after one rebuild, so the check mark shows only until the chips change again.
        balanceConfirm = 0;
    }

    /**
     * Passes the current cascade ids and the ids of the balances already chosen; the id list is
     * built as an ArrayList, so the cast holds.
     */
    private void setExtrasBalances(Intent intent) {
        List<Integer> idsBalances = new ArrayList<>();
        for (BalancesModel element : balances) {
            idsBalances.add(element.getId());
        }
        intent.putExtra("ID_LINE", idLine);
        intent.putExtra("ID_HALLWAY", idHallway);
        intent.putExtra("ID_PLANT", idPlant);
        intent.putIntegerArrayListExtra("ID_BALANCES", (ArrayList<Integer>) idsBalances);
    }

    private void setExtrasMaterial(Intent intent) {
        intent.putExtra("ID_VARIETY", varietyId);
        intent.putExtra("ID_SETTING", configId);
    }

    /**
     * Sends only after validate succeeds; an exception while building or starting the send is
     * printed and the screen stays as it was.
     */
    public void onClickSendSetting() {
        if (validate()) {
            try {
                notifyToBalances();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void notifyToBalances() {
        // One SocketModel per balance, indexed like balances, each addressed by that balance's IP.
        SocketModel[] socketModels = new SocketModel[balances.size()];
        if (spNumberKeyBoard.getSelectedItemPosition()==1){
            for (int i = 0; i < balances.size(); i++) {
                socketModels[i] = new SocketModel(balances.get(i).getIp());
                socketModels[i].setVarietyAndOriginDataFrame(varietyName,varietyId,originId,originName);
            }
            new SockedSend(getContext(), progressBar).execute(socketModels);
        }else if (spNumberKeyBoard.getSelectedItemPosition() > 1) {
            // The key number is the spinner's text, so position 2 gives "1".
            keyNumber = spNumberKeyBoard.getSelectedItem().toString();
            // When any balance fails the weight check, the user must confirm before the same
            // setting frames are sent.
            if (!validWeight()) {
                sendTrama();
            } else {
                for (int i = 0; i < balances.size(); i++) {
                    socketModels[i] = new SocketModel(balances.get(i).getIp());
                    socketModels[i].setSettingDataFrame("0", configId, sku, keyNumber, varietyName,varietyId,originId,configType,product,originName);
                }
                new SockedSend(getContext(), progressBar).execute(socketModels);
            }
        }
    }

    /**
     * Asks for confirmation and, on "Sí", builds and sends the same setting frames as
     * notifyToBalances. The frames are built when the button is pressed, so they use the fields as
     * they are at that moment.
     */
    private void sendTrama(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Alerta");
        builder.setMessage("La capacidad o resolución de algunas balanzas no es compatible con el empaque. ¿Desea continuar?")
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SocketModel[] socketModels = new SocketModel[balances.size()];
                        for (int i = 0; i < balances.size(); i++) {
                            socketModels[i] = new SocketModel(balances.get(i).getIp());
                            socketModels[i].setSettingDataFrame("0", configId, sku, keyNumber, varietyName,varietyId,originId,configType,product,originName);
                        }
                        new SockedSend(getContext(), progressBar).execute(socketModels);

                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }
    /**
     * Every balance must pass: (PesoBruto + MP) * conversor must not exceed capacity, and both it
     * and (PesoBruto - MN) * conversor must divide evenly by the resolution. With PesoBruto 10, MP
     * 0.5, MN 0.5, conversor 1000, capacity 15000 and resolution 5, the values 10500 and 9500
     * pass; resolution 200 leaves a remainder of 100 and fails. A resolution of 0 makes % yield
     * NaN, which also fails. An empty list returns true.
     */
    private boolean validWeight() {
        boolean isValidWeight = true;
        for (int i = 0; i < balances.size(); i++) {
            double capacity = AppUtils.getDoubleFromString(balances.get(i).getCapacity());
            double resolucion = AppUtils.getDoubleFromString(balances.get(i).getResolution());
            double valor = (PesoBruto + MP) * conversor;
            double sobrepeso = (MP + PesoBruto) * conversor % resolucion;
            double bajopeso = (PesoBruto - MN) * conversor % resolucion;
            if (valor > capacity || sobrepeso != 0 || bajopeso != 0) {
                isValidWeight = false;
            }
        }
        return isValidWeight;
    }
    /**
     * Checks every required field and marks each failing one, so all errors show at once instead
     * of only the first.
     */
    private boolean validate() {
        boolean valid = true;
        if (balances.size() == 0) {
            btnBalances.setError("Seleccionar balanzas");
            valid = false;
        } else {
            btnBalances.setError(null);
        }

        if (spNumberKeyBoard.getSelectedItemPosition() == 0) {
            setErrorOnSpinner(spNumberKeyBoard, "Seleccione N° de Teclado");
            valid = false;
        } else {
            setErrorOnSpinner(spNumberKeyBoard,null);
        }
        if (idProduct == 0) {
            setErrorOnSpinner(spFamily, "Seleccionar producto");
            valid = false;
        } else {
            setErrorOnSpinner(spFamily, null);
        }
        // Fails only when both are null, so a variety set from a material result counts even if
        // the spinner shows its placeholder.
        if (varietyId == null && varietyName==null) {
            setErrorOnSpinner(spinnerVariety, "Seleccionar variedad");
            valid = false;
        } else {
            setErrorOnSpinner(spinnerVariety,null);
        }
        // Same both-null rule, so the single-estate case, which sets only originId, passes.
        if (originName == null &&  originId==null) {
            setErrorOnSpinner(spinnerEstate, "Seleccionar Predio");
            valid = false;
        } else {
            setErrorOnSpinner(spinnerEstate, null);
        }
        if (spNumberKeyBoard.getSelectedItemPosition() > 1) {
            if (configId == null && configType == null) {
                btnConfiguration.setError("Seleccionar configuracion");
                valid = false;
            } else {
                btnConfiguration.setError(null);
            }
        } else {
            btnConfiguration.setError(null);
        }
        if (!valid) {
            Toast.makeText(getContext(), "Completar Datos requeridos", Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    /**
     * Selects the spinner entry whose id matches idPlantBalSelected, using i + 1 to skip the
     * placeholder, and also sets idPlant directly instead of waiting for the listener.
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
     * Same matching for hallways, using idHallwayBalSelected and setting idHallway.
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
     * Same matching for lines, using idLineBalSelected and setting idLine.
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
     * Expects varietyId to hold a numeric id, as set from a material result; i + 1 skips the
     * placeholder entry.
     */
    private void autoSelectVariety() {
        int idVariety = Integer.parseInt(varietyId);
        for (int i = 0; i < varietyModels.size(); i++) {
            if (varietyModels.get(i).getId() == idVariety) {
                spinnerVariety.setSelection(i + 1);
            }
        }
    }
    /**
     * Selects the product that matches idProduct; the spinner's listener then sets product and
     * idProduct again and reloads varieties.
     */
    private void autoSelectProduct() {
        for (int i = 0; i < productModels.size(); i++) {
            if (productModels.get(i).getId()== idProduct) {
                spFamily.setSelection(i + 1);
            }
        }
    }
    /**
     * Marks the spinner's visible entry. The cast holds for the simple_list_item_1 rows used here,
     * and nothing happens when no entry is shown yet.
     */
    private void setErrorOnSpinner(Spinner spinner, String errorMsg) {
        if (spinner != null) {
            View selectedView = spinner.getSelectedView();
            if (selectedView != null) {
                ((TextView) selectedView).setError(errorMsg);
            }
        }
    }

    @Override
    public void onDestroyView() {
        requestQueue.cancelAll(request -> true);   // drop replies that would reach a gone view
        // Once stopped, this queue dispatches nothing more; the next onCreateView creates a new
        // one.
        requestQueue.stop();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops the hub in any state, so a connecting or reconnecting hub ends too and no
        // confirmation reaches a detached fragment.
        if (connection != null) {
            connection.stop();
        }
        super.onDestroy();
    }
    /**
     * Builds the hub client from the server URL. With no URL, or after an exception, connection is
     * null and OnResponse only logs.
     */
    private void StarConnection() {
        try {
            url = Api.getServerUrl(getContext());
            if (url == null) return;
            connection = HubConnectionBuilder.create(url + "hub/Confirmar").build();
            // Does not wait for the hub: onResume registers the handler while it connects.
            connection.start();
        } catch (Exception e) {
            Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            connection = null;
        }

    }

    @Override
    public void onResume() {
        // The handler is registered before super.onResume on every resume, so it is in place
        // whenever the screen is visible.
        OnResponse();
        super.onResume();
    }
    private void OnResponse() {
        // The confirmation handler is registered whether the hub is connected or still connecting;
        // the one of an earlier resume is removed first, so resumes don't stack handlers.
        if (connection != null) {
            connection.remove("EnvioConfiguracionTeclado");
            connection.on("EnvioConfiguracionTeclado",
                    (balanzaId) -> {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                balanceConfirm = balanzaId;
                                RefreshChips();
                            }
                        });
                    }, Integer.class);
        } else {
            Log.e("CONNECTION_STATUS", "Sin Conexion al socket !!!");
        }

    }

}
