/*
 * Shows varieties as rows of a RecyclerView, with the variety name and, when present, its product
 * name. Clicking a row passes that row's VarietyModel to the hosting SearchVarietyActivity, which
 * it reaches through the row view's context.
 */
package com.lanrazo.weightmanager.variety;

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

public class SearchVarietyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list, so getItemCount is 0 until the first updateData call.
     */
    private List<VarietyModel> data = new ArrayList<>();
    private LayoutInflater inflater;

    public SearchVarietyAdapter(Context activity) {
        inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_variety, parent, false);
        return new MyViewHolderBalances(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MyViewHolderBalances.
        VarietyModel model = data.get(position);
        ((MyViewHolderBalances) holder).setItem(model);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void updateData(List<VarietyModel> newData) {
        // The caller's list reference is kept as is, and notifyDataSetChanged makes the
        // RecyclerView rebind every visible row.
        data = newData;
        notifyDataSetChanged();
    }

    private static class MyViewHolderBalances extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvName;
        Context context;
        /**
         * Holds the item last bound by setItem, so a recycled holder reports the item it currently
         * shows when clicked.
         */
        VarietyModel model;
        TextView textProduct;

        MyViewHolderBalances(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            tvName = itemView.findViewById(R.id.tv_itemName);
            textProduct = itemView.findViewById(R.id.tvProduct);
            itemView.setOnClickListener(this);
        }

        void setItem(VarietyModel item) {
            this.model = item;
            tvName.setText(item.getName());
            // The product is optional in the variety JSON
            textProduct.setText(model.getProductModel() != null ? model.getProductModel().getName() : "");
        }

        @Override
        public void onClick(View v) {
            // A click does nothing when the row's context is not a SearchVarietyActivity.
            if (this.context instanceof SearchVarietyActivity) {
                ((SearchVarietyActivity) context).onOptionSelected(model);
            }
        }
    }
}
