/*
 * Shows operators in a RecyclerView, one row per OperatorModel with "lastname firstname" and the
 * DNI. The list starts empty and is replaced whole by updateData. A tapped row reports its model
 * back only when the hosting context is an OperatorsSearchActivity, through onOptionSelected.
 */
package com.lanrazo.weightmanager.operators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrazo.weightmanager.R;

import java.util.ArrayList;
import java.util.List;

public class OperatorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<OperatorModel> data;
    private LayoutInflater inflater;

    public OperatorsAdapter(Context context) {
        data = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rows_operators,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OperatorModel item = data.get(position);
        ((MyViewHolder)holder).setItem(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Keeps the caller's list reference rather than copying it and rebinds every row, so later
     * changes to that list appear on the next redraw.
     */
    public void updateData(List<OperatorModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Context context;

        OperatorModel model;

        TextView tvName;
        TextView tvDni;

        MyViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();

            tvName = itemView.findViewById(R.id.tv_name);
            tvDni = itemView.findViewById(R.id.tv_dni);
            // The holder is its own click listener, so the model reported on a tap is the one last
            // bound by setItem.
            itemView.setOnClickListener(this);
        }

        void setItem(OperatorModel item) {
            model = item;

            tvName.setText(item.getLastname()+" "+item.getFirstname());
            tvDni.setText(item.getDni());
        }

        @Override
        public void onClick(View v) {
            // The row view's context is taken as the host; in any other host the tap does nothing.
            if (context instanceof OperatorsSearchActivity) {
                ((OperatorsSearchActivity)context).onOptionSelected(model);
            }
        }
    }
}
