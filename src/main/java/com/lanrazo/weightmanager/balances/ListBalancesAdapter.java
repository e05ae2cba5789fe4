/*
 * Shows balance rows, each with a name, an IP, a plant | hallway | line label and a checkbox, and
 * reports checkbox taps back to ListBalancesActivity. The activity hands over its list through
 * updateData, and the rows read and write the checked flag on those shared models.
 */
package com.lanrazo.weightmanager.balances;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrazo.weightmanager.R;

import java.util.ArrayList;
import java.util.List;

public class ListBalancesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BalancesModel> data = new ArrayList<>();

    private LayoutInflater inflater;

    public ListBalancesAdapter( Context ctx ) {
        this.inflater = LayoutInflater.from( ctx );
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType ) {

        final View view = inflater.inflate( R.layout.item_rows_balances_assign, parent, false );
        return new MyViewHolderSettings( view );
    }

    @Override
    public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int position ) {

        BalancesModel currentObj = data.get( position );

        ( (MyViewHolderSettings) holder ).setItem( currentObj );
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Keeps the given list by reference and redraws every row; later changes to that list's items
     * show on the next bind.
     */
    public void updateData( List<BalancesModel> new_data ) {
        data = new_data;
        notifyDataSetChanged();
    }

    private class MyViewHolderSettings extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_ns, tv_ip, tv_phl;
        CheckBox checkBox;

        BalancesModel model;

        Context context;

        MyViewHolderSettings( View itemView ) {
            super( itemView );


            context = itemView.getContext();
            tv_ns = itemView.findViewById( R.id.tv_nameS );
            tv_ip = itemView.findViewById( R.id.tv_ip );
            checkBox = itemView.findViewById( R.id.checkBox );
            tv_phl = itemView.findViewById( R.id.tv_phl );

            // A click listener rather than a checked-change listener, so setChecked during binding
            // never reports a change to the activity.
            checkBox.setOnClickListener( this );
        }

        void setItem( BalancesModel item ) {
            this.model = item;
            tv_ns.setText( item.getNameBalance() );
            tv_ip.setText( "IP : " + item.getIp() );
            checkBox.setChecked( item.getChecked() );
            // The label needs all three related models; otherwise it is cleared so a recycled row
            // does not keep another balance's text.
            if ( model.getPlantsModel() != null && model.getHallwaysModel() != null && model.getLineModel() != null ) {
                tv_phl.setText( model.getPlantsModel().getName() + " | " + model.getHallwaysModel().getName() + " | " + model.getLineModel().getName() );
            } else {
                tv_phl.setText( "" );
            }
        }


        @Override
        public void onClick( View v ) {
            // The row's context comes from the inflater, which was built from the context given to
            // the constructor; the check guards the cast.
            if ( context instanceof ListBalancesActivity ) {

                switch ( v.getId() ) {
                    case R.id.checkBox:
                        // The model is updated before the activity reads it, because
                        // onOptionSelected decides between adding and removing from getChecked.
                        model.setChecked( checkBox.isChecked() );
                        ( (ListBalancesActivity) context ).onOptionSelected( model );
                        break;
                }
            }
        }
    }
}
