package com.lanrazo.weightmanager.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.utils.WeightUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the settings management list. The delete and edit buttons call back into the owning
 * SettingsFragment.
 */
public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Inflador de vistas que utilizará el adaptador.
     */
    private LayoutInflater inflater;

    /**
     * Lista que contienen todos los items.
     */
    private List<SettingsModel> data = new ArrayList<>();

    /**
     * Held so that button taps can reach the fragment. The adapter keeps this reference for as
     * long as it lives.
     */
    public Fragment fragment;
    /**
     * Constructor de la clase Adaptador.
     *
     * @param context Contexto que utilizará el adaptador.
     */
    public SettingsAdapter(Context context, Fragment fragment) {
        inflater = LayoutInflater.from(context);
        this.fragment = fragment;
    }


    /**
     * Crea un nuevo ViewHolder para un elemento de la lista.
     *
     * @param parent   El ViewGroup padre que contendrá la vista del elemento.
     * @param viewType El tipo de vista para el elemento.
     * @return Un nuevo ViewHolder para el elemento.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rows_settings_crud, parent, false);
        return new MyViewHolderSettings(view);
    }

    /**
     * Enlazar los datos de un elemento de la lista a su ViewHolder.
     *
     * @param holder   El ViewHolder para el elemento.
     * @param position La posición del elemento en la lista.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ((MyViewHolderSettings) holder).setItem(data.get(position));
    }

    /**
     * Obtener la cantidad de elementos en la lista.
     *
     * @return La cantidad de elementos en la lista.
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Actualiza la data que tiene el adaptador.
     *
     * @param dataTemp Nueva lista de datos.
     */
    public void updateData(List<SettingsModel> dataTemp) {
        // Keeps the caller's list object itself, and every row is rebound.
        this.data = dataTemp;
        notifyDataSetChanged();
    }

    /**
     * ViewHolder para mostrar información de un Setting.
     */
    private class MyViewHolderSettings extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;
        private TextView tv_nb, textViewRank, tv_species, tv_input;
        private ImageButton imageButton, imageButtonEdit;
        private RelativeLayout ll;
        private SettingsModel model;

        /**
         * Constructor de la clase MyViewHolderSettings.
         *
         * @param itemView Vista del elemento en la lista.
         */
        MyViewHolderSettings(View itemView) {
            super(itemView);
            context = itemView.getContext();
            tv_nb = itemView.findViewById(R.id.tv_nameS);
            textViewRank = itemView.findViewById(R.id.tv_rango);
            imageButton = itemView.findViewById(R.id.ib_delete);
            imageButtonEdit = itemView.findViewById(R.id.ib_edit);
            tv_species = itemView.findViewById(R.id.tv_especie);
            tv_input = itemView.findViewById(R.id.tv_insumo);
            ll = itemView.findViewById(R.id.gl_circle);

            // The whole row is registered as well, but onClick acts only on ib_delete and ib_edit.
            // Taps elsewhere in the row do nothing.
            itemView.setOnClickListener(this);
            imageButton.setOnClickListener(this);
            imageButtonEdit.setOnClickListener(this);
        }

        /**
         * Establecer el ítem en la vista.
         *
         * @param item El ítem que se mostrará en la vista.
         */
        void setItem(SettingsModel item) {
            model = item;
            tv_nb.setText(item.getDescription());
            tv_species.setText(model.getProductName());
            // Range text built from unit id, gross weight and both margins. It is recomputed on
            // each bind and not stored in the holder.
            textViewRank.setText(WeightUtils.getWeightRangeFromGrams(model.getUnitId(), model.getGrossWeight(), model.getPositiveMargin(), model.getNegativeMargin()));
            // "1" and "2" get their own colour and letter, and every other value gets the third
            // style. A null id throws NullPointerException.
            switch (model.getTypePackageId()) {
                case "1":
                    ll.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPaperboard));
                    tv_input.setText("C");
                    break;
                case "2":
                    ll.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorWood));
                    tv_input.setText("M");
                    break;

                default:
                    ll.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPlastic));
                    tv_input.setText("P");
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // If the fragment is not a SettingsFragment, every tap is ignored.
            if (fragment instanceof SettingsFragment) {
                if (view.getId() == R.id.ib_delete) {
                    SettingsFragment settingsFragment = (SettingsFragment) fragment;
                    // The delete button goes to onOptionSelected, and the edit button goes to
                    // onOptionSelectedEdit.
                    settingsFragment.onOptionSelected(model);
                }
                if (view.getId() == R.id.ib_edit) {
                    SettingsFragment settingsFragment = (SettingsFragment) fragment;
                    settingsFragment.onOptionSelectedEdit(model);
                }
            }
        }
    }
}
