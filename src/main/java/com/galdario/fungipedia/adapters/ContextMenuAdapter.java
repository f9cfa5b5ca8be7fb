/*
 * Adapter for context menu options, drawing each DialogListItem as a single text row and reusing
 * recycled rows.
 */
package com.galdario.fungipedia.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.entities.DialogListItem;

/**
 * Opciones del menu contextual
 *
 */

public class ContextMenuAdapter extends ArrayAdapter<DialogListItem> {

    private LayoutInflater inflater;

    public ContextMenuAdapter(Activity context) {
        // Resource 0 is passed because getView inflates its own row layout.
        super(context, 0);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The cast below requires the root view of item_context_menu to be a TextView.
        if (view == null) view = inflater.inflate(R.layout.item_context_menu, null);

        ((TextView)view).setText(getItem(position).getText());

        return view;
    }
}
