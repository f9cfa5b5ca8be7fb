/*
 * Binds Especie items to rows with an icon, scientific name, common names, synonyms, edibility
 * icon and favorite star. Clicking the action view flips the favorite flag of the item at the
 * position stored in that view's tag, saves the item through EspeciesManager and swaps the star
 * image. The click listener is attached once per inflated row, and the position tag is refreshed
 * on every bind, so a recycled row acts on the item it currently shows.
 */
package com.galdario.fungipedia.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.entities.Especie;
import com.galdario.fungipedia.managers.EspeciesManager;

/**
 * Listado dinámico de especies en el index fungipedia
 *
 */

public class EspeciesAdapter extends ArrayAdapter<Especie> {

    private Activity context;
    private LayoutInflater inflater;

    public EspeciesAdapter(Activity context) {
        super(context, 0);

        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_especie, null);

            holder = new ViewHolder();
            holder.icon = (ImageView)view.findViewById(R.id.icon);
            holder.name = (TextView)view.findViewById(R.id.name);
            holder.commonNames = (TextView)view.findViewById(R.id.common_names);
            holder.synonymous = (TextView)view.findViewById(R.id.synonymous);
            holder.edibility = (ImageView)view.findViewById(R.id.edibility);
            holder.favorite = (ImageView)view.findViewById(R.id.favorite);
            holder.action = view.findViewById(R.id.action);
            // Created once per inflated row, so it cannot capture a position; it reads the
            // position from the view's tag at click time.
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Obtiene la especie asignada a la posicion y actualiza el estado
                    int position = (Integer)v.getTag();
                    // The tag holds the position last written during binding, so the item fetched
                    // here is the one now displayed.
                    Especie especie = getItem(position);
                    especie.setFavorite(!especie.isFavorite());

                    // Actualiza la informacion de la especie en la base de datos
                    EspeciesManager manager = new EspeciesManager(getContext());
                    // The toggled item is saved right away, so the stored state follows the new
                    // flag.
                    manager.saveEspecie(especie);

                    // Actualiza el icono de favorito en la vista
                    ImageView favorite = (ImageView)v.findViewById(R.id.favorite);
                    if (especie.isFavorite()) favorite.setImageResource(R.drawable.action_favorite_on);
                    else favorite.setImageResource(R.drawable.action_favorite_off);
                }
            });

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        Especie item = getItem(position);

        // For a null item nothing is bound, and a recycled row keeps the content it showed before.
        if (item != null) {
            holder.name.setText(item.getName());
            holder.commonNames.setText(item.getCommonNames());
            holder.synonymous.setText(item.getSynonymous());
            holder.edibility.setImageResource(item.getEdibilityIconSmall());
            // Written on each bind so the shared click listener resolves the right item after the
            // row is recycled.
            holder.action.setTag(position);

            if (item.isFavorite()) holder.favorite.setImageResource(R.drawable.action_favorite_on);
            else holder.favorite.setImageResource(R.drawable.action_favorite_off);

            holder.image = item.getImage();
            // An empty path shows the placeholder; the constant-first equals does not throw when
            // the path is null.
            if ("".equals(holder.image)) holder.icon.setImageResource(R.drawable.no_galleries);
            else {
                Bitmap bitmap = BitmapFactory.decodeFile(holder.image);
                holder.icon.setImageBitmap(bitmap);
            }
        }
        return view;
    }


    private static class ViewHolder {

        public ImageView icon;
        public TextView name;
        public TextView commonNames;
        public TextView synonymous;
        public ImageView edibility;
        public ImageView favorite;
        public View action;
        /**
         * Path of the image last bound into this row.
         */
        public String image;
    }


    public Activity getActivity() {
        return context;
    }
}
