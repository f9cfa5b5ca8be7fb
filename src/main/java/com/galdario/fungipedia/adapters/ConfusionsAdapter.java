/*
 * Holds Confusion items and the owning Activity, which getActivity returns; getView inflates and
 * binds nothing and hands back whatever view the list passes in.
 */
package com.galdario.fungipedia.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galdario.fungipedia.entities.Confusion;

/**
 * Listado dinámico de confusiones
 *
 */

public class ConfusionsAdapter extends ArrayAdapter<Confusion> {

    private Activity context;

    public ConfusionsAdapter(Activity context) {
        super(context, 0);

        this.context = context;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return view;
    }


    public Activity getActivity() {
        return context;
    }
}
