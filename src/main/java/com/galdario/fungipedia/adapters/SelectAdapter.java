/*
 * Fills selection dialog rows with an icon resource and a text from each DialogListItem, reusing
 * recycled rows.
 */
package com.galdario.fungipedia.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.entities.DialogListItem;

/**
 * Opciones con icono del dialogo de seleccion
 *
 */

public class SelectAdapter extends ArrayAdapter<DialogListItem> {

    private LayoutInflater inflater;

    public SelectAdapter(Activity context) {
        super(context, 0);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = inflater.inflate(R.layout.item_select, null);

        // Child views are looked up again on every bind, since no holder is kept in the row.
        DialogListItem item = getItem(position);
        ((ImageView)view.findViewById(R.id.icon)).setImageResource(item.getImageResource());
        ((TextView)view.findViewById(R.id.text)).setText(item.getText());

        return view;
    }
}
