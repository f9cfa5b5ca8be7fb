/*
 * Binds DialogListItem entries to rows with an icon, a text and an optional value, for the zone
 * and species lists of the selection dialogs. Rows are recycled. A ViewHolder stored in the view's
 * tag keeps the three child views, so they are looked up only when a row is first inflated.
 */
package com.galdario.fungipedia.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.entities.DialogListItem;

/**
 * Listado de zonas o especies de los dialogos de seleccion
 *
 */

public class ListDialogAdapter extends ArrayAdapter<DialogListItem> {

    private LayoutInflater inflater;

    public ListDialogAdapter(Activity context) {
        super(context, 0);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_list_dialog, null);

            holder = new ViewHolder();
            holder.icon = (ImageView)view.findViewById(R.id.icon);
            holder.text = (TextView)view.findViewById(R.id.text);
            holder.value = (TextView)view.findViewById(R.id.value);

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        DialogListItem item = getItem(position);

        // Zones carry a drawable and their setal count as value; species carry a thumbnail path
        // and their id, which is not shown.
        if (item.getImageResource() != 0) {
            holder.icon.setImageResource(item.getImageResource());
            // Visibility is set in both branches because a recycled row may last have shown the
            // other kind of item.
            holder.value.setVisibility(View.VISIBLE);
            holder.value.setText(item.getValue());
        } else {
            holder.value.setVisibility(View.GONE);
            // An empty image path shows the no_galleries drawable instead of decoding a file.
            if ("".equals(item.getImagePath())) holder.icon.setImageResource(R.drawable.no_galleries);
            else holder.icon.setImageBitmap(BitmapFactory.decodeFile(item.getImagePath()));
        }
        holder.text.setText(item.getText());

        return view;
    }


    /**
     * Child views of one row, found once at inflation and reused on every later bind.
     */
    private static class ViewHolder {

        public ImageView icon;
        public TextView text;
        public TextView value;
    }
}
