/*
 * Shows SettingsModel rows in the setting picker. updateData replaces the whole list and redraws
 * it. When a row is bound, its holder formats the weight range through WeightUtils, tints a badge
 * and sets a letter by package type, and keeps the model and range. Tapping a row sends that model
 * and range to the hosting ListSettingActivity.
 */
package com.lanrazo.weightmanager.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.utils.WeightUtils;

import java.util.ArrayList;
import java.util.List;

public class ListSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Inflador de vistas que utilizará el adaptador.
     */
    private LayoutInflater inflater;

    /**
     * Lista que contienen todos los items.
     */
    private List<SettingsModel> data = new ArrayList<>();

    /**
     * Constructor de la clase ListSettingAdapter.
     * @param context Contexto que utilizará el adaptador.
     */
    public ListSettingAdapter(Context context) {
        // Views inflated through this inflater take its context, and the row holders later test
        // that context for ListSettingActivity.
        inflater = LayoutInflater.from(context);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_setting, parent, false);
        return new MyViewHolderBalances(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ((MyViewHolderBalances) holder).setItem(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Actualiza la data que tiene el adaptador.
     *
     * @param dataTemp Data temporal.
     */
    public void updateData(List<SettingsModel> dataTemp) {
        // The caller's list is kept by reference, not copied, and notifyDataSetChanged redraws
        // every row.
        this.data = dataTemp;
        notifyDataSetChanged();
    }

    /**
     * Holds the model and range string from the latest bind, so a click sends exactly what the row
     * shows.
     */
    private static class MyViewHolderBalances extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        TextView tvNameSetting;
        TextView textViewRank;
        RelativeLayout ll;
        TextView tv_species;
        TextView tv_input;
        SettingsModel model;
        String range;

        MyViewHolderBalances(View itemView) {
            super(itemView);
            context = itemView.getContext();
            tvNameSetting = itemView.findViewById(R.id.tv_itemSettingName);
            textViewRank = itemView.findViewById(R.id.textViewRango);
            tv_species = itemView.findViewById(R.id.tv_especieL);
            tv_input = itemView.findViewById(R.id.tv_insumoL);
            ll = itemView.findViewById(R.id.gl_circleL);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }

        void setItem(SettingsModel setting) {
            this.model = setting;
            tvNameSetting.setText(setting.getDescription());
            tv_species.setText(model.getProductName());

            // The range is computed once per bind and stored in the holder for onClick to reuse.
            range = WeightUtils.getWeightRangeFromGrams(model.getUnitId(), model.getGrossWeight(), model.getPositiveMargin(), model.getNegativeMargin());
            textViewRank.setText(range);
            // "1" gives the paperboard tint and "C", and "2" gives the wood tint and "M"; every
            // other id gets the plastic tint and "P".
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
            // If the row's context is not the ListSettingActivity, the tap does nothing.
            if (context instanceof ListSettingActivity)
                ((ListSettingActivity) context).onOptionSelected(model, range);
        }
    }
}
