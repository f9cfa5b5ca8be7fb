/*
 * Builds absolute file-system paths under the app's external files directory and holds shared
 * constants. Every path method starts from Context.getExternalFilesDir(null), so callers need
 * external storage to be available. The restore paths chain through getBackupPath and
 * getRestoreDir, so changing BACKUP_DIR or RESTORE_DIR moves every restore location together.
 */
package com.galdario.fungipedia.utils;

import android.content.Context;

import java.io.File;

public class Utils {

    public static final String TAG = "Fungipedia";

    public static final String DRIVE_BACKUP_FOLDER = "fungipedia";
    public static final String DRIVE_DATE_KEY = "backupOriginalDate";

    public static final String ARG_RESTORE_FILE = "restore_file";
    public static final String ARG_ORIGINAL_DATE = "original_date";

    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 1;

    public static final String BACKUP_DIR = "backup";
    public static final String RESTORE_DIR = "restore";
    public static final String DATABASE_NAME = "setales.db";

    /**
     * Unlike the other getters, this result keeps a trailing separator, so callers can append a
     * bare file name. With an external directory of /ext it returns "/ext/".
     */
    public static String getFungiPath(Context context) {
        // If getExternalFilesDir returns null, as it can when shared storage is unavailable, the
        // next line throws NullPointerException.
        File dir = context.getExternalFilesDir(null);
        StringBuilder builder = new StringBuilder();
        builder.append(dir.getAbsolutePath());
        builder.append(File.separator);
        return builder.toString();
    }

    public static String getBackupPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        StringBuilder builder = new StringBuilder();
        builder.append(dir.getAbsolutePath());
        builder.append(File.separator);
        builder.append(BACKUP_DIR);
        return builder.toString();
    }

    /**
     * Nests under the backup path: with external directory /ext this gives
     * /ext/backup/restore/files. It has no trailing separator, so the two methods below add one
     * themselves.
     */
    public static String getRestoreDir(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(getBackupPath(context));
        builder.append(File.separator);
        builder.append(RESTORE_DIR);
        builder.append(File.separator);
        builder.append("files");
        return builder.toString();
    }

    public static String getRestoreDatabasePath(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(getRestoreDir(context));
        builder.append(File.separator);
        builder.append(DATABASE_NAME);
        return builder.toString();
    }

    public static String getRestoreSetalesPath(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append(getRestoreDir(context));
        builder.append(File.separator);
        builder.append("setales");
        return builder.toString();
    }

    public static String getSetalesPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        StringBuilder builder = new StringBuilder();
        builder.append(dir.getAbsolutePath());
        builder.append(File.separator);
        builder.append("setales");
        return builder.toString();
    }

    /**
     * Sibling of getSetalesPath under the same parent, for example /ext/setales_back.
     */
    public static String getSetalesBackPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        StringBuilder builder = new StringBuilder();
        builder.append(dir.getAbsolutePath());
        builder.append(File.separator);
        builder.append("setales_back");
        return builder.toString();
    }
}
