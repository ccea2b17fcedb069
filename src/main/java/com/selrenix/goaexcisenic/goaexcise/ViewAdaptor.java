/*
 * Binds a list of DetailsRecords to grid cells, one record per cell, using the detail_grid_item
 * layout. getView reuses recycled cells through a ViewHolder kept in the view tag and fills in the
 * amounts and day. It shows the edit control only for records whose applnStatus is not "SUB".
 * Pressing edit is forwarded to the enclosing GridView as an item click, so the grid's item-click
 * listener handles editing.
 */
package com.selrenix.goaexcisenic.goaexcise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

class ViewAdaptor extends BaseAdapter {

    /**
     * Static, so it is shared by every adapter instance and replaced by each constructor call.
     */
    private static LayoutInflater inflater = null;
    ViewHolder holder;
    Context context;
    ArrayList<DetailsRecords> dList;

    public ViewAdaptor(Context c, ArrayList<DetailsRecords> dList) {
        this.context = c;
        this.dList = dList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the record, so callers must look up dList themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        try {

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.detail_grid_item, null);

                holder.day = convertView.findViewById(R.id.date);
                holder.os = convertView.findViewById(R.id.os);
                holder.sale = convertView.findViewById(R.id.sale);
                holder.purchase = convertView.findViewById(R.id.purchase);
                holder.cs = convertView.findViewById(R.id.cs);
                holder.editButton = convertView.findViewById(R.id.edit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            DetailsRecords dr = dList.get(position);
            // Shows up to three decimals, truncated toward zero, with no grouping: 12.34567 shows
            // as "12.345", -2.5678 as "-2.567" and 5.0 as "5".
            DecimalFormat df = new DecimalFormat("#####.###");
            df.setRoundingMode(RoundingMode.DOWN);

            holder.os.setText(df.format(dr.getOs()));
            holder.sale.setText(df.format(dr.getSaleBl()));
            holder.purchase.setText(df.format(dr.getPurchaseBl()));
            holder.cs.setText(df.format(dr.getCs()));
            holder.day.setText(dr.getDay());
            // Submitted records cannot be edited
            if (dr.getApplnStatus().equalsIgnoreCase("SUB"))
                holder.editButton.setVisibility(View.GONE);
            else
                holder.editButton.setVisibility(View.VISIBLE);

            // Set on every bind so a recycled cell reports its current position; the parent must
            // be a GridView for the cast to succeed.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((GridView) parent).performItemClick(v, position, 0);
                }
            });
            return convertView;
        }
        catch (Exception ex){
            // The exception is printed and rethrown, so binding errors still reach the caller.
            ex.printStackTrace();
            throw ex;
        }
    }

    private class ViewHolder {
        TextView os, sale, cs, day, purchase, editButton;
    }
}
