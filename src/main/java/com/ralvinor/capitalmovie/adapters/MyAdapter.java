/*
 * Feeds a list of string maps into a ListView, one row_notificaciones row per map. getView reuses
 * recycled rows and caches their three TextViews in a ViewHolder kept as the row's tag.
 */
package com.ralvinor.capitalmovie.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvinor.capitalmovie.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAdapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;

    public MyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        // The list is stored by reference, so later changes to it show up after
        // notifyDataSetChanged is called.
        data = d;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Both this method and getItemId return the position itself. Code that needs a row's data
     * reads it from the list that was passed in.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The holder finds the three TextViews once per inflated row, which saves a findViewById call
     * on every bind.
     */
    private static class ViewHolder{
        private TextView strTitulo, dateFecha, id;

        private ViewHolder(View view) {
            strTitulo = (TextView) view.findViewById(R.id.textView);
            dateFecha = (TextView) view.findViewById(R.id.fecha);
            id = (TextView) view.findViewById(R.id.id);
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if(convertView == null) {
            // Passing a null parent means the row's root layout parameters from the XML are not
            // applied.
            convertView = View.inflate(activity, R.layout.row_notificaciones, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Each map is read by the keys "strTitulo", "dateFecha" and "id", and each value fills the
        // TextView of the same role.
        HashMap<String, String> registro = data.get(position);

        holder.strTitulo.setText(registro.get("strTitulo"));
        holder.dateFecha.setText(registro.get("dateFecha"));
        holder.id.setText(registro.get("id"));

        return convertView;
    }
}
