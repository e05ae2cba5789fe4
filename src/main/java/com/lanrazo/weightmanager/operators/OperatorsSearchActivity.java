/*
 * Lets the user pick an operator from a searchable list and returns the choice to the calling
 * screen. onCreate builds the Volley queue and the views, then loads operators with an empty name.
 * Each text change runs a fresh lookup through AssignOperatorModel.getOperators, whose callback
 * fills OperatorsAdapter. Tapping a row calls onOptionSelected, which sets RESULT_OK with the
 * operator's name, DNI and id and closes the screen. The queue and views must be set up before the
 * first getOperators call, since it uses the queue, the adapter and the progress bar.
 */
package com.lanrazo.weightmanager.operators;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OperatorsSearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    ProgressBar progressBar;

    OperatorsAdapter operatorsAdapter;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operador_search);

        // requireNonNull fails fast if the theme provides no action bar, which also covers the
        // unchecked call on the next line.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Operadores");

        requestQueue = Volley.newRequestQueue(this);

        mainViewsSetup();

        getOperators("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard, because onQueryTextChange has already searched for
        // the same text.
        ViewUtils.hideKeyboard(this,getWindow());
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke starts its own request, and responses aren't matched to the text that
        // caused them, so the last response to arrive sets the list.
        getOperators(newText);
        return true;
    }

    public void onOptionSelected(OperatorModel operator) {
        Intent intent = new Intent();
        intent.putExtra("OP_NAME",operator.getLastname()+" "+operator.getFirstname());
        intent.putExtra("OP_DNI", operator.getDni());
        // The id travels as a String extra, so the receiving screen has to read it with
        // getStringExtra.
        intent.putExtra("OP_ID", String.valueOf(operator.getId()));
        setResult(RESULT_OK,intent);
        finish();
    }

    public void getOperators(String name){
        ViewUtils.showProgressBar(getWindow(),progressBar);
        AssignOperatorModel.getOperators(this, requestQueue, name, new OperatorCallback() {
            @Override
            public void onSuccess(List<OperatorModel> registros) {
                ViewUtils.hideProgressBar(getWindow(),progressBar);
                operatorsAdapter.updateData(registros);
                if (registros.isEmpty()){
                    Toast.makeText(OperatorsSearchActivity.this, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                ViewUtils.hideProgressBar(getWindow(),progressBar);
                // On failure the list is emptied so earlier results aren't shown alongside the
                // error.
                operatorsAdapter.updateData(new ArrayList<OperatorModel>());
                Toast.makeText(OperatorsSearchActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ViewUtils.hideProgressBar(getWindow(),progressBar);
                operatorsAdapter.updateData(new ArrayList<OperatorModel>());
                Toast.makeText(OperatorsSearchActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void mainViewsSetup() {
        SearchView searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);

        RecyclerView recycler = findViewById(R.id.recycler);
        operatorsAdapter = new OperatorsAdapter(this);
        recycler.setAdapter(operatorsAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setNestedScrollingEnabled(false);

        progressBar = findViewById(R.id.progress);
    }
}
