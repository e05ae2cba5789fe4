/*
 * A RecyclerView adapter for a list of BalancesModel rows. Each row shows the balance's name, its
 * IP and a "plant | hallway | line" path. updateData replaces the whole list and redraws every
 * row. A tap on a row goes to BalancesSearchActivity.onOptionSelected only when the row's context
 * is that activity, and is ignored otherwise.
 */
package com.lanrazo.weightmanager.balances;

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

public class BalancesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until updateData is first called.
     */
    private List<BalancesModel> data = new ArrayList<>();
    private LayoutInflater inflater;

    public BalancesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rows_balances, parent, false);
        return new MyViewHolderBalances(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BalancesModel item = data.get(position);
        // The cast holds because onCreateViewHolder only ever creates MyViewHolderBalances.
        MyViewHolderBalances myViewHolder = (MyViewHolderBalances) holder;

        myViewHolder.setItem(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void updateData(List<BalancesModel> models) {
        // The caller's list is kept by reference, not copied, and every row is rebound.
        data = models;
        notifyDataSetChanged();
    }


    /**
     * Keeps the row's views and the last bound model, so a click reports the item the recycled row
     * is currently showing.
     */
    private static class MyViewHolderBalances extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView tvNameBalances, tv_ipb, tv_plant;
        BalancesModel model;
        Context context;

        MyViewHolderBalances(@NonNull View itemView) {
            super(itemView);

            context = itemView.getContext();

            tvNameBalances = itemView.findViewById(R.id.tv_nameBalances);
            tv_ipb = itemView.findViewById(R.id.tv_ipb);
            tv_plant = itemView.findViewById(R.id.tv_plant);


            itemView.setOnClickListener(this);
        }

        void setItem(BalancesModel balancesModel) {
            model = balancesModel;

            tvNameBalances.setText(balancesModel.getNameBalance());
            tv_ipb.setText("IP : " + model.getIp());

            // The path is shown only when plant, hallway and line are all present. Otherwise the
            // text is cleared so a recycled row doesn't keep the previous item's path.
            if (model.getPlantsModel() != null && model.getHallwaysModel() != null
                    && model.getLineModel() != null) {

                tv_plant.setText(model.getPlantsModel().getName() + " | " + model.getHallwaysModel().getName()+
                        " | "+model.getLineModel().getName());
            } else {
                tv_plant.setText("");
            }


        }

        @Override
        public void onClick(View view) {
            // Clicks have no effect when the row lives in any other host.
            if (context instanceof BalancesSearchActivity) {
                ((BalancesSearchActivity) context).onOptionSelected(model);
            }
        }
    }
}
