/*
 * Shows the balances for the plant, hallway and line given in the launching intent, lets the user
 * filter them by name or IP and tick them, and returns the ticked ones. onCreate reads the extras
 * and only then builds the views and runs the first unfiltered query. Each search keystroke
 * repeats the query through AssignOperatorModel.getBalances. The selection lives in nine parallel
 * lists, kept at matching indexes, which the checkbox callback, the select-all and unselect-all
 * buttons and each query result all edit together. Accept packs those lists into the result intent
 * and finishes.
 */
package com.lanrazo.weightmanager.balances;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.utils.ViewUtils;
import com.lanrazo.weightmanager.operator.AssignOperatorModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListBalancesActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    RequestQueue requestQueue;
    ListBalancesAdapter adapter;
    ProgressBar progressBar;

    /**
     * Last list received from the server; the adapter displays this same list object, so checked
     * flags set on its items show after updateData.
     */
    List<BalancesModel> balances = new ArrayList<>();

    /**
     * Filter values from the extras, each 0 when absent; idBalance is not assigned in this screen,
     * so every query sends 0 for it.
     */
    int idLine, idHallway, idPlant, idBalance;
    /**
     * Ids to tick when results arrive: it starts as the ID_BALANCES extra and, after the first
     * result, becomes the same object as listIds.
     */
    List<Integer> listSelectedIds = new ArrayList<>();

    /**
     * Parallel selection lists. An entry added or removed in one must be added or removed at the
     * same index in all nine, because setExtras sends them as matching arrays.
     */
    List<Integer> listIds = new ArrayList<>();
    List<String> listNames = new ArrayList<>();
    List<String> listIps = new ArrayList<>();
    List<Integer> listLines = new ArrayList<>();
    List<Integer> listHalls = new ArrayList<>();
    List<Integer> listPlants = new ArrayList<>();
    List<String>listDni = new ArrayList<>();
    List<String>listCapacities = new ArrayList<>();
    List<String>listResolutions = new ArrayList<>();

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_list_balances );
        Objects.requireNonNull( getSupportActionBar() ).setTitle( "Balanzas" );

        // Views and the first request are set up only when extras exist; otherwise getIntentExtras
        // has already called finish.
        if ( getIntentExtras() ) {
            initViewSetup();
        }
    }

    public void initViewSetup() {
        Objects.requireNonNull( getSupportActionBar() ).setDisplayHomeAsUpEnabled( true );

        requestQueue = Volley.newRequestQueue( this );
        progressBar = findViewById( R.id.pb_settingL );

        SearchView searchView = findViewById( R.id.sv_buscarS );
        searchView.setOnQueryTextListener( this );

        RecyclerView rec = findViewById( R.id.rv_set );
        adapter = new ListBalancesAdapter( this );
        rec.setAdapter( adapter );
        rec.setLayoutManager( new LinearLayoutManager( this ) );
        rec.setNestedScrollingEnabled( true );

        // An empty filter asks for every balance matching the line, hallway and plant ids.
        getBalances( "" );
    }

    @Override
    protected void onDestroy() {
        // Ends the queue's dispatcher threads; it is null when the screen finished for lack of extras.
        if ( requestQueue != null ) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // handle arrow click here
        if ( item.getItemId() == android.R.id.home ) {
            onBackPressed(); // close this activity and return to the previous activity (if there is any)
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public boolean onQueryTextSubmit( String query ) {
        // Filtering already happened on each text change, so submitting only hides the keyboard.
        ViewUtils.hideKeyboard( this, getWindow() );
        return true;
    }

    @Override
    public boolean onQueryTextChange( String newText ) {
        // Sends a new request on every keystroke; each result replaces the shown list.
        getBalances( newText );
        return true;
    }

    /**
     * Called by the adapter after a checkbox tap, with the model's checked flag already updated.
     * Ticking adds its fields to every list unless its id is already there. Unticking finds the
     * id's index and removes that index from all lists. Example: with ids [4, 9, 12], unticking 9
     * removes index 1 everywhere and leaves [4, 12].
     */
    public void onOptionSelected( BalancesModel balancesModel ) {
        if ( balancesModel.getChecked() ) {
            if ( !listIds.contains( balancesModel.getId() ) ) {
                listIds.add( balancesModel.getId() );
                listNames.add( balancesModel.getNameBalance() );
                listIps.add( balancesModel.getIp() );
                listLines.add( balancesModel.getIdLine() );
                listHalls.add( balancesModel.getIdHallway() );
                listPlants.add( balancesModel.getIdPlant() );
                listDni.add( balancesModel.getDniOpe() );
                listCapacities.add( balancesModel.getCapacity() );
                listResolutions.add( balancesModel.getResolution() );
            }
        } else {
            int index = listIds.indexOf( balancesModel.getId() );
            if ( index >= 0 ) {
                // With an int argument, List.remove deletes by position rather than by value, so
                // all nine lists drop the same slot.
                listIds.remove( index );
                listNames.remove( index );
                listIps.remove( index );
                listLines.remove( index );
                listHalls.remove( index );
                listPlants.remove( index );
                listDni.remove( index );
                listCapacities.remove( index );
                listResolutions.remove( index );
            }
        }
    }


    /**
     * Reads the filter ids and the preselected balance ids. When the intent carries no extras, it
     * shows a toast, finishes and returns false.
     */
    private boolean getIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if ( bundle != null ) {
            idLine = bundle.getInt( "ID_LINE", 0 );
            idHallway = bundle.getInt( "ID_HALLWAY", 0 );
            idPlant = bundle.getInt( "ID_PLANT", 0 );
            listSelectedIds = bundle.getIntegerArrayList( "ID_BALANCES" );
            return true;
        } else {
            Toast.makeText( this, "Error al leer la data de la actividad", Toast.LENGTH_SHORT ).show();
            finish();
        }
        return false;
    }

    /**
     * Shows the progress bar and queries balances by name or IP within the current filter; every
     * callback hides the bar again.
     */
    private void getBalances( String nameOrIp ) {
        ViewUtils.showProgressBar( getWindow(), progressBar );
        AssignOperatorModel.getBalances( this, requestQueue, nameOrIp, idLine, idPlant, idHallway, idBalance, new BalancesCallback() {
            // Results with no list or a single model are not what this screen expects, so both are
            // reported as a failed response.
            @Override
            public void onSuccess() {
                ViewUtils.hideProgressBar( getWindow(), progressBar );
                Toast.makeText( ListBalancesActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT ).show();
            }

            @Override
            public void onSuccess( BalancesModel balancesModel ) {
                ViewUtils.hideProgressBar( getWindow(), progressBar );
                Toast.makeText( ListBalancesActivity.this, "Ocurrió un error al obtener la respuesta", Toast.LENGTH_SHORT ).show();
            }

            @Override
            public void onSuccess( List<BalancesModel> balancesModels ) {
                // Keeps the new list so select-all and unselect-all act on exactly what is shown.
                balances = balancesModels;
                for ( BalancesModel item : balances ) {
                    // Items whose ids are preselected are ticked, and each is added to the
                    // selection lists only once.
                    if ( listSelectedIds.contains( item.getId() ) ) {
                        // avoid duplicates when the list is reloaded by a new search
                        if ( !listIds.contains( item.getId() ) ) {
                            listIds.add( item.getId() );
                            listNames.add( item.getNameBalance() );
                            listIps.add( item.getIp() );
                            listLines.add( item.getIdLine() );
                            listHalls.add( item.getIdHallway() );
                            listPlants.add( item.getIdPlant() );
                            listDni.add( item.getDniOpe() );
                            listCapacities.add( item.getCapacity() );
                            listResolutions.add( item.getResolution() );
                        }
                        item.setChecked( true );
                    }
                }
                // The preselection is applied once; later searches check what the user has chosen.
                listSelectedIds = listIds;
                ViewUtils.hideProgressBar( getWindow(), progressBar );
                // Passes the same list object, so the flags just set are what the rows display.
                adapter.updateData( balancesModels );
                if ( balancesModels.isEmpty() ) {
                    Toast.makeText( ListBalancesActivity.this, "No se encontraron resultados", Toast.LENGTH_SHORT ).show();
                }
            }

            @Override
            public void onError( Exception ex ) {
                ViewUtils.hideProgressBar( getWindow(), progressBar );
                Toast.makeText( ListBalancesActivity.this, ex.getMessage(), Toast.LENGTH_SHORT ).show();
            }

            @Override
            public void onError( int errorCode, String errorMessage ) {
                ViewUtils.hideProgressBar( getWindow(), progressBar );
                Toast.makeText( ListBalancesActivity.this, errorMessage, Toast.LENGTH_SHORT ).show();
            }
        } );
    }

    /**
     * Replaces the whole selection with every balance in the current result. All lists are cleared
     * first, so selections made under an earlier search that are not in this result are dropped.
     */
    public void onClickSelectedAll( View v ) {
        listIds.clear();
        listNames.clear();
        listIps.clear();
        listLines.clear();
        listHalls.clear();
        listPlants.clear();
        listDni.clear();
        listCapacities.clear();
        listResolutions.clear();
        for ( BalancesModel item : balances ) {
            listIds.add( item.getId() );
            listNames.add( item.getNameBalance() );
            listIps.add( item.getIp() );
            listLines.add( item.getIdLine() );
            listHalls.add( item.getIdHallway() );
            listPlants.add( item.getIdPlant() );
            listDni.add( item.getDniOpe() );
            listCapacities.add( item.getCapacity() );
            listResolutions.add( item.getResolution() );
            item.setChecked( true );
        }
        adapter.updateData( balances );
    }

    /**
     * Clears the selection lists and unticks every shown item; the adapter then redraws from the
     * same models.
     */
    public void onClickUnselectedAll( View v ) {
        listIds.clear();
        listNames.clear();
        listIps.clear();
        listLines.clear();
        listHalls.clear();
        listPlants.clear();
        listDni.clear();
        listCapacities.clear();
        listResolutions.clear();
        for ( BalancesModel item : balances ) {
            item.setChecked( false );
        }
        adapter.updateData( balances );
    }

    public void onClickAccept( View v ) {
        setExtras();
    }

    /**
     * Returns the selection as nine array extras whose indexes line up. The casts hold because
     * each of these list fields is created as an ArrayList and is only cleared or appended to,
     * never reassigned. RESULT_OK is set even with nothing selected, which gives empty arrays.
     */
    private void setExtras() {
        Intent intent = new Intent();
        intent.putIntegerArrayListExtra( "BALANCES_IDS", (ArrayList<Integer>) listIds );
        intent.putStringArrayListExtra( "BALANCES_NAME", (ArrayList<String>) listNames );
        intent.putStringArrayListExtra( "BALANCES_IPS", (ArrayList<String>) listIps );
        intent.putIntegerArrayListExtra( "ID_LINES", (ArrayList<Integer>) listLines );
        intent.putIntegerArrayListExtra( "HALL_IDS", (ArrayList<Integer>) listHalls );
        intent.putIntegerArrayListExtra( "PLANTS_ID", (ArrayList<Integer>) listPlants );
        intent.putStringArrayListExtra( "DNI_OPERATOR", (ArrayList<String>)listDni );
        intent.putStringArrayListExtra( "BALANCES_CAPACITY", (ArrayList<String>)listCapacities );
        intent.putExtra( "BALANCES_RESOLUTION", (ArrayList<String>) listResolutions );
        setResult( Activity.RESULT_OK, intent );
        finish();
    }
}
