/*
 * Shows materials in a RecyclerView, one name per row, and hands a tapped row's material to the
 * hosting MaterialSearchActivity. updateData replaces the whole list and redraws every row. Each
 * view holder keeps the model it last bound, so its click handler reports the item currently shown
 * in that row.
 */
package com.lanrazo.weightmanager.material;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrazo.weightmanager.R;

import java.util.ArrayList;
import java.util.List;

public class MaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty so that getItemCount returns 0 before the first updateData call.
     */
    private List<MaterialModel> data = new ArrayList<>();
    private LayoutInflater inflater;

    public MaterialAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_material, parent, false);
        return new MyViewHolderBalances(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MaterialModel material = data.get(position);

        ((MyViewHolderBalances) holder).setItem(material);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void updateData(List<MaterialModel> data) {
        // Stores the caller's list reference itself, so later changes made to that list show up on
        // the next rebind.
        this.data = data;
        notifyDataSetChanged();
    }

    private static class MyViewHolderBalances extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvNameMaterial;
        MaterialModel model;
        Context context;

        MyViewHolderBalances(View itemView) {
            super(itemView);
            this.context = itemView.getContext();

            tvNameMaterial = itemView.findViewById(R.id.tv_itemMaterialName);

            itemView.setOnClickListener(this);
        }

        void setItem(MaterialModel item) {
            // Kept so that onClick reports the item this recycled holder currently shows, not one
            // it showed earlier.
            model = item;
            tvNameMaterial.setText(item.getName());
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing unless the row's context is a MaterialSearchActivity, so hosting
            // the adapter elsewhere does not throw a ClassCastException.
            if (context instanceof MaterialSearchActivity)
                ((MaterialSearchActivity) context).onOptionSelected(model);
        }
    }
}
