/*
 * Binds Setal items to rows showing an icon, name, especie name, zone, optional comments and a
 * favorite star. The icon falls back in order: the setal's own image, then the especie thumbnail
 * from ImagesManager, then a fixed icon chosen by whether the especie id is 0. Clicking the star
 * flips the favorite flag of the item at the position in the star's tag, stores it through
 * SetalesManager.setFavorite and swaps the image. The listener is attached once per inflated row,
 * and the tag is refreshed on each bind.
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
import com.galdario.fungipedia.entities.Setal;
import com.galdario.fungipedia.managers.ImagesManager;
import com.galdario.fungipedia.managers.SetalesManager;

/**
 * Listado dinamico de setales
 *
 */

public class SetalesAdapter extends ArrayAdapter<Setal> {

    private Activity context;
    private LayoutInflater inflater;

    public SetalesAdapter(Activity context) {
        super(context, 0);

        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.item_setal, null);

            holder = new ViewHolder();
            holder.icon = (ImageView)view.findViewById(R.id.icon);
            holder.name = (TextView)view.findViewById(R.id.name);
            holder.especieName = (TextView)view.findViewById(R.id.especie_name);
            holder.zone = (TextView)view.findViewById(R.id.zone);
            holder.comments = (TextView)view.findViewById(R.id.comments);
            holder.favorite = (ImageView)view.findViewById(R.id.favorite);
            // One listener per inflated row; because rows are recycled, it reads the position from
            // the star's tag instead of capturing it.
            holder.favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Obtiene el setal asignado a la posicion y actualiza el estado
                    int position = (Integer)v.getTag();
                    Setal setal = getItem(position);
                    setal.setFavorite(!setal.isFavorite());

                    // Actualiza las setal en la base de datos
                    SetalesManager manager = new SetalesManager(getContext());
                    // Only the favorite change is stored, through setFavorite, after the flag is
                    // flipped in memory.
                    manager.setFavorite(setal);

                    // Actualiza el icono de favorito en la vista
                    ImageView favorite = (ImageView)v;
                    if (setal.isFavorite()) favorite.setImageResource(R.drawable.action_favorite_on);
                    else favorite.setImageResource(R.drawable.action_favorite_off);
                }
            });

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        Setal item = getItem(position);

        if (item != null) {
            // Cargar imagen
            holder.image = item.getImage();
            // Example: a setal with no image and especie id 7 asks ImagesManager for that
            // especie's thumbnail; if that also comes back empty, the row shows no_galleries,
            // while id 0 would give icon_uncataloged.
            if (holder.image.equals("")) {
                // El setal no tiene imagen asignada
                holder.image = ImagesManager.getEspecieThumbnail(item.getEspecieId());

                if (holder.image.equals("")) {
                    // El setal no pertenece a ninguna especie, se muestra el icono especial
                    if (item.getEspecieId() == 0) holder.icon.setImageResource(R.drawable.icon_uncataloged);
                    else holder.icon.setImageResource(R.drawable.no_galleries);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(holder.image);
                    holder.icon.setImageBitmap(bitmap);
                }
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(holder.image);
                holder.icon.setImageBitmap(bitmap);
            }

            // Carga el resto de campos
            holder.name.setText(item.getName());
            holder.especieName.setText(item.getEspecieName());
            // Shown as the localized zone label, a space, then the zone value.
            holder.zone.setText(context.getString(R.string.zone_label) + " " + item.getZone());
            // Null and empty comments both hide the view with GONE; hiding is needed on every bind
            // because a recycled row may have left it VISIBLE.
            if (item.getComments() != null) {
                if (item.getComments().length() > 0) {
                    holder.comments.setVisibility(View.VISIBLE);
                    holder.comments.setText(item.getComments());
                } else {
                    holder.comments.setVisibility(View.GONE);
                }
            } else {
                holder.comments.setVisibility(View.GONE);
            }
            // Refreshed on each bind so the star's listener resolves the setal this row shows now.
            holder.favorite.setTag(position);

            // The star image is set on every bind so a recycled row does not keep the previous
            // item's state.
            if (item.isFavorite()) holder.favorite.setImageResource(R.drawable.action_favorite_on);
            else holder.favorite.setImageResource(R.drawable.action_favorite_off);
        }

        return view;
    }


    private static class ViewHolder {

        public ImageView icon;
        public TextView name;
        public TextView especieName;
        public TextView zone;
        public TextView comments;
        public ImageView favorite;
        public String image;
    }


    public Activity getActivity() {
        return context;
    }
}
