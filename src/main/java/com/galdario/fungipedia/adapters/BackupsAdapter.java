/*
 * Shows one row per backup file with its day, its hour and icon buttons, and sends each click to
 * the hosting activity. A file whose drive id is null is treated as local: its row offers install,
 * delete and upload, and these calls go to LocalBackupsActivity. A file with a drive id is treated
 * as remote: install is hidden, and download and delete (with the row position) go to
 * DriveBackupsActivity. The context given to the constructor is cast to one of these activities on
 * each click, so it must match the kind of files added. The upload icon appears only after
 * onDriveConnect sets the connection flag and redraws the list.
 */
package com.galdario.fungipedia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.activities.DriveBackupsActivity;
import com.galdario.fungipedia.activities.LocalBackupsActivity;
import com.galdario.fungipedia.entities.BackupFile;
import com.galdario.fungipedia.interfaces.DriveConnectListener;
import com.joanzapata.iconify.widget.IconTextView;

import java.text.SimpleDateFormat;

/**
 * Listado dinamico de copias de seguridad de setales
 *
 */

public class BackupsAdapter extends ArrayAdapter<BackupFile> implements DriveConnectListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Pattern for the date part of the file date: day, month and four-digit year, separated by
     * slashes.
     */
    private SimpleDateFormat dayFormat;
    /**
     * Pattern for the time part of the same date, in 24-hour form with seconds.
     */
    private SimpleDateFormat hourFormat;
    /**
     * Starts false, and onDriveConnect is the only place that sets it true; while false, local
     * rows hide the upload button.
     */
    private boolean isDriveConnect;

    public BackupsAdapter(Context context) {
        super(context, 0);

        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dayFormat = new SimpleDateFormat("dd/MM/yyyy");
        hourFormat = new SimpleDateFormat("HH:mm:ss");
        isDriveConnect = false;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated only when the list has no recycled view to give; the holder keeps
        // the child lookups so recycled rows skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.item_backup, null);

            holder = new ViewHolder();
            holder.day = (TextView)view.findViewById(R.id.day);
            holder.hour = (TextView)view.findViewById(R.id.hour);
            holder.drive = (IconTextView)view.findViewById(R.id.drive);
            holder.delete = (IconTextView)view.findViewById(R.id.delete);
            holder.install = (IconTextView) view.findViewById(R.id.install);

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        final BackupFile file = getItem(position);

        // Every listener and visibility is set again on each bind, because a recycled row may
        // still hold the listeners and state of a file of the other kind.
        if (file.getDriveId() == null) {
            // El fichero existe en el directorio local, puede subirse a Google Drive
            if (isDriveConnect) {
                // The glyph is set on each bind because a recycled row may still show the download
                // glyph from a remote file.
                holder.drive.setText("{fa-cloud-upload}");
                holder.drive.setVisibility(View.VISIBLE);
            } else holder.drive.setVisibility(View.INVISIBLE);

            // Each listener captures the final file of this bind, so a click acts on the file
            // shown now and not on the one the row showed before.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fichero eliminado, notifica a la actividad
                    LocalBackupsActivity activity = (LocalBackupsActivity)context;
                    activity.deleteBackup(file);
                }
            });
            holder.drive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fichero subido, notifica a la actividad
                    LocalBackupsActivity activity = (LocalBackupsActivity)context;
                    activity.uploadBackup(file);
                }
            });

            // Shown again explicitly because a recycled remote row may have left it GONE.
            holder.install.setVisibility(View.VISIBLE);
            holder.install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LocalBackupsActivity activity = (LocalBackupsActivity)context;
                    activity.installBackup(file.getPath());
                }
            });
        } else {
            // GONE, unlike the INVISIBLE used for the upload icon, frees the space the install
            // button took.
            holder.install.setVisibility(View.GONE);

            // El fichero existe en un directorio Google Drive, puede descargarse
            holder.drive.setText("{fa-cloud-download}");
            holder.drive.setVisibility(View.VISIBLE);
            holder.drive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fichero bajado, notifica a la actividad
                    DriveBackupsActivity activity = (DriveBackupsActivity)context;
                    activity.downloadBackup(file);
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fichero eliminado, notifica a la actividad
                    DriveBackupsActivity activity = (DriveBackupsActivity)context;
                    // Passes the position captured from getView along with the file.
                    activity.deleteBackup(file, position);
                }
            });
        }

        // Day and hour come from the same file date, each after its localized label and a space.
        holder.day.setText(context.getString(R.string.backup_day) + " " + dayFormat.format(file.getDate()));
        holder.hour.setText(context.getString(R.string.backup_hour) + " " + hourFormat.format(file.getDate()));

        return view;
    }


    /**
     * Holds the child views of one inflated row; it is stored as the row's tag.
     */
    private static class ViewHolder {

        private TextView day;
        private TextView hour;
        private IconTextView drive;
        private IconTextView delete;
        private IconTextView install;
    }


    @Override
    public void onDriveConnect() {
        // Se ha completado la conexión con Google Drive
        isDriveConnect = true;
        // Redraws the visible rows so that local rows run getView again and now show the upload
        // icon.
        notifyDataSetChanged();
    }
}
