/*
 * Binds a list of string maps, one per row, to row_eventos views, reusing rows through a
 * ViewHolder stored in each view's tag. getView reads the keys nombre, intTipo, categoria,
 * clasificacion, duracion, horarios, id and imagen from the row's map. It sets the row's text, the
 * text colors and a rating background, and has Picasso load the image URL into the row's
 * ImageView.
 */
package com.ralvinor.capitalmovie.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinor.capitalmovie.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAdapterEventos extends BaseAdapter
{
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;
    /**
     * Keeps the caller's list reference, so getCount follows its current size.
     */
    public MyAdapterEventos(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row's map; callers must index the list themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the child views of one row, so that a recycled row skips findViewById.
     */
    private static class ViewHolder{
        private View view;
        private ImageView imageView;
        private TextView strTitulo,categoria,clasificacion,duracion,horarios,id;
        private TextView strFecha;

        private ViewHolder(View view) {
            this.view = view;
            imageView = (ImageView) view.findViewById(R.id.imageView);
            strTitulo = (TextView) view.findViewById(R.id.strTitulo);
            categoria = (TextView) view.findViewById(R.id.categoria);
            clasificacion = (TextView) view.findViewById(R.id.clasificacion);
            duracion = (TextView) view.findViewById(R.id.duracion);
            horarios = (TextView) view.findViewById(R.id.horarios);
            id = (TextView) view.findViewById(R.id.id);

        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated and tagged with its holder; a recycled row reuses the holder from
        // its tag.
        if(convertView == null) {
            convertView = View.inflate(activity, R.layout.row_eventos, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> registro = data.get(position);

        // Long titles are truncated to 80 characters
        if(registro.get("nombre").length()>80){
            // A 100-character name becomes its first 80 characters plus "...", 83 in all.
            holder.strTitulo.setText(registro.get("nombre").substring(0,80)+"...");
        }else{
            holder.strTitulo.setText(registro.get("nombre"));
        }


        // Both branches set the colors, because a recycled row would otherwise keep the red of the
        // row it last showed.
        if(registro.get("intTipo").equals("2")){
            holder.strTitulo.setTextColor(Color.parseColor("#FF0000"));
            holder.horarios.setTextColor(Color.parseColor("#FF0000"));
        }else{
            holder.strTitulo.setTextColor(Color.parseColor("#505050"));
            holder.horarios.setTextColor(Color.parseColor("#505050"));
        }
        holder.categoria.setText(registro.get("categoria"));

        // "A" and "AA" share one background and "B" and "BB" another; any other value, including
        // an empty one, gets the third.
        if(registro.get("clasificacion").equals("A") || registro.get("clasificacion").equals("AA")){
            holder.clasificacion.setBackgroundResource(R.drawable.btn_clasificacion);
        }else if(registro.get("clasificacion").equals("B") || registro.get("clasificacion").equals("BB")){
            holder.clasificacion.setBackgroundResource(R.drawable.btn_clasificacion_b);
        }else{
            holder.clasificacion.setBackgroundResource(R.drawable.btn_clasificacion_b_15);
        }

        holder.clasificacion.setText(registro.get("clasificacion"));
        // The minutes are shown with a suffix, so "120" displays as "120 min".
        holder.duracion.setText(registro.get("duracion")+" min");
        holder.horarios.setText(registro.get("horarios"));
        holder.id.setText(registro.get("id"));
        // Loading into the holder's ImageView replaces whatever image the recycled row was showing
        // before.
        Picasso.with(activity).load(registro.get("imagen")).into(holder.imageView);

        return convertView;


    }
}
