/*
 * Shows alert records in a RecyclerView list, one row per AlertsModel, and turns taps on a row's
 * delete and edit buttons into calls on the owning AlertFragment. The list is replaced wholesale
 * through updateData. Each view holder keeps the model it last bound, so a later click reports the
 * alert currently shown in that recycled row.
 */
package com.lanrazo.weightmanager.alert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class AlertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<AlertsModel> data = new ArrayList<>();

    /**
     * Clicks are forwarded only when this is an AlertFragment; with any other fragment or null,
     * the buttons do nothing.
     */
    public Fragment fragment = null;

    public AlertAdapter(Context context, Fragment fragment){
        inflater = LayoutInflater.from(context);
        this.fragment = fragment;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_rows_alerts_crud, parent, false);

        // Every row uses the same layout and holder whatever the viewType is, which is what keeps
        // the cast in onBindViewHolder valid.
        return new AlertAdapter.MyViewHolderAlerts(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        AlertsModel model = this.data.get(position);

        ((AlertAdapter.MyViewHolderAlerts)holder).setItem(model);

    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    public void updateData (List<AlertsModel> data_t){
        // Keeps the caller's list object itself, not a copy. notifyDataSetChanged then rebinds
        // every visible row, because no finer change information is available.
        this.data = data_t;
        notifyDataSetChanged();
    }

    private class MyViewHolderAlerts extends RecyclerView.ViewHolder implements View.OnClickListener{

        Context context;
        RelativeLayout ll;
        TextView tvLimit;
        TextView tvTurn;
        TextView tv_input;
        ImageButton ibDelete;
        ImageButton ibEdit;
        TextView tvCondition;
        AlertsModel model;

        MyViewHolderAlerts(View itemView){

            super(itemView);
            this.context = itemView.getContext();

            tvLimit = itemView.findViewById(R.id.tv_limites);
            tvTurn = itemView.findViewById(R.id.tv_turno);
            ibDelete = itemView.findViewById(R.id.ib_delete);
            ibEdit = itemView.findViewById(R.id.ib_edit);
            tvCondition = itemView.findViewById(R.id.tv_estado);


            itemView.setOnClickListener(this);
            ibDelete.setOnClickListener(this);
            ibEdit.setOnClickListener(this);
        }


        /**
         * Stores the item before filling the views so that onClick sends this row's alert. The
         * unit, shift and condition sub-models must be non-null or a NullPointerException is
         * thrown. For example, limit 50, notification 45 and unit kg give "Limite: 50 -
         * Notificación: 45 kg".
         */
        void setItem(AlertsModel item){

            this.model = item;

            tvLimit.setText("Limite: " + model.getLimit() + " - Notificación: " + model.getLimitNotification() + " " + model.getUnitModel().getAbbreviation());
            String dateFormat = DateUtils.DateParseDataBaseWithTime(model.getDateInit());

            tvTurn.setText(model.getShiftsModel().getNameTypeTurn() + " - " + dateFormat);
            tvCondition.setText("Estado: " + model.getConditionModel().getName());

        }

        @Override
        public void onClick(View view) {


            // The row and both buttons all route here; only the two button ids lead to an action,
            // chosen by the clicked view's id.
            if(fragment instanceof AlertFragment){

                if(view.getId() == R.id.ib_delete)
                    ((AlertFragment)fragment).onOptionSelected(this.model);

                if(view.getId() == R.id.ib_edit)
                    ((AlertFragment)fragment).onOptionSelectedEdit(this.model);
            }

        }
    }


}
