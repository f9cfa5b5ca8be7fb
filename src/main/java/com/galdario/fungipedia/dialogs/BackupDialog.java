/*
 * Frameless dialog with three buttons: new backup, local backups and drive backups, each closing
 * the dialog after acting. New backup opens NewBackupDialog only when SetalesManager reports at
 * least one setal, and otherwise shows a WarningDialog with the no-backup message. The other two
 * buttons start LocalBackupsActivity or DriveBackupsActivity.
 */
package com.galdario.fungipedia.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.activities.DriveBackupsActivity;
import com.galdario.fungipedia.activities.LocalBackupsActivity;
import com.galdario.fungipedia.managers.SetalesManager;

/**
 * Dialogo con las opciones de manejo de copias de seguridad
 *
 */

public class BackupDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style is set in onCreate, before the dialog is built, so the dialog has no frame and
        // uses the list dialog theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.ListDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent; the frame and look come from the style set in onCreate.
        View view = inflater.inflate(R.layout.dialog_backup_options, null);

        Button newBackup = (Button)view.findViewById(R.id.newBackup);
        Button localBackups = (Button)view.findViewById(R.id.localBackups);
        Button driveBackups = (Button)view.findViewById(R.id.driveBackups);

        newBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetalesManager manager = new SetalesManager(getActivity());
                // With zero setales there is nothing to save, so the warning is shown instead; any
                // count of one or more opens the new-backup dialog.
                if (manager.numSetales() > 0) {
                    NewBackupDialog newBackupDialog = new NewBackupDialog();
                    newBackupDialog.show(getFragmentManager(), "new_backup");
                } else {
                    WarningDialog warningDialog = WarningDialog.newInstance(getString(R.string.no_new_backup));
                    warningDialog.show(getFragmentManager(), "no_setales");
                }

                // Cierra el dialogo
                dismiss();
            }
        });

        localBackups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Carga la actividad de copias de seguridad locales
                Intent intent = new Intent(view.getContext(), LocalBackupsActivity.class);
                // The intent is built from the clicked view's context, and the activity starts
                // before this dialog is dismissed.
                startActivity(intent);

                // Cierra el dialogo
                dismiss();
            }
        });

        driveBackups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Carga la actividad de copias de seguridad de la unidad
                Intent intent = new Intent(view.getContext(), DriveBackupsActivity.class);
                startActivity(intent);

                // Cierra el dialogo
                dismiss();
            }
        });

        return view;
    }
}
