/*
 * Keeps the species database by replacing the whole file with a copy unzipped from a bundled raw
 * resource, not by running SQL to build tables. onCreate and onUpgrade only set a flag.
 * restoreDatabase opens the database so that SQLite runs those callbacks, then checks the flag.
 * When it is set, restoreDatabase snapshots the user's favorites and recent accesses through
 * EspeciesManager, overwrites the file, reopens it and writes the saved marks back. The date
 * helpers set the text format used for stored access dates.
 */
package com.galdario.fungipedia.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.entities.Especie;
import com.galdario.fungipedia.managers.EspeciesManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipInputStream;

public class FungipediaDBHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "fungipedia.db";

    /**
     * Raising this number makes the next open run onUpgrade, which leads restoreDatabase to
     * replace the whole file from the resource.
     */
    private static final Integer DATABASE_VERSION = 4;

    private Context context;

    /**
     * Set by onCreate or onUpgrade when a restore is needed; read only by restoreDatabase after it
     * opens the database.
     */
    private Boolean restore;

    /**
     * True while restoreDatabase is replacing the file, so callbacks fired by reopening the copied
     * file do not set the restore flag again.
     */
    private Boolean restoring;

    /**
     * Snapshot filled by beforeUpgrade and read by afterUpgrade; each entry carries only an id
     * plus its favorite flag or access date.
     */
    private ArrayList<Especie> favoritos;

    private ArrayList<Especie> recientes;

    // Method
    public FungipediaDBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        this.restore = false;
        this.restoring = false;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // No tables are created here; the schema and rows arrive with the unzipped file.
        if (!restoring)
        {
            Log.d("Fungipedia", "Create " + DATABASE_NAME + " v" + DATABASE_VERSION);
            restore = true;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (!restoring)
        {
            Log.d("Fungipedia", "Upgrade " + DATABASE_NAME + " v" + oldVersion + " -> v" + newVersion);
            restore = true;
        }
    }

    public Context getContext()
    {
        return this.context;
    }

    public void beforeUpgrade()
    {
        EspeciesManager manager = new EspeciesManager(getContext());
        favoritos = new ArrayList<>();
        recientes = new ArrayList<>();
        // On a fresh install the table is absent, so both lists stay empty and afterUpgrade writes
        // nothing.
        if (manager.tableExists())
        {
            // Guardar favoritos
            favoritos = manager.getFavorites();
            Log.d("Fungipedia", "Existing favorites: " + favoritos.size());

            // Guardar recientes
            recientes = manager.getRecents();
            Log.d("Fungipedia", "Existing recents: " + recientes.size());
        }
    }

    public void afterUpgrade()
    {
        EspeciesManager manager = new EspeciesManager(getContext());

        // Recuperar favoritos
        for (Especie favorito : favoritos)
        {
            // Re-reads the row from the new file so only the saved mark is applied on top of the
            // shipped data.
            Especie especie = manager.getEspecie(favorito.getId());
            especie.setFavorite(true);
            manager.saveEspecie(especie);
        }

        // Recuperar recientes
        for (Especie reciente : recientes)
        {
            Especie especie = manager.getEspecie(reciente.getId());
            especie.setAccessDate(reciente.getAccessDate());
            manager.saveEspecie(especie);
        }
    }

    public void restoreDatabase()
    {
        Log.d("Fungipedia", "Checking " + DATABASE_NAME + "...");
        // Opening is what runs onCreate or onUpgrade when needed, and those set the restore flag
        // checked below.
        SQLiteDatabase db = getReadableDatabase();
        db.close();
        if (restore)
        {
            restoring = true;
            // The snapshot has to be taken before restoreRaw deletes the file, or the user's marks
            // are lost.
            beforeUpgrade();
            Log.d("Fungipedia", "Restoring " + DATABASE_NAME + "...");
            Boolean restored = restoreRaw();
            Log.d(
                "Fungipedia",
                DATABASE_NAME + " restored: " +
                restored.toString()
            );
            if (restored)
            {
                // Reopens the new file before afterUpgrade writes the saved favorites and dates
                // into it.
                db = getWritableDatabase();
                db.close();
                afterUpgrade();
            }
            restoring = false;
        }
    }

    private Boolean restoreRaw()
    {
        try
        {
             File destination = context.getDatabasePath(DATABASE_NAME).getAbsoluteFile();
             if (destination.exists())
             {
                 destination.delete();
             }

             InputStream source = getContext().getResources().openRawResource(R.raw.fungipedia);
             ZipInputStream zip = new ZipInputStream(new BufferedInputStream(source));
             FileOutputStream output = new FileOutputStream(destination);

             // Descomprimir base de datos
             zip.getNextEntry();
             byte buffer[] = new byte[1024];
             int count;
             while ((count = zip.read(buffer)) != -1)
             {
                 output.write(buffer, 0, count);
             }

             output.close();
             zip.close();

             return true;
        }
        catch(IOException e)
        {
            Log.d("Fungipedia", e.getMessage());
            // A false result makes restoreDatabase skip afterUpgrade.
            return false;
        }
    }

    public String DateToString(Date value)
    {
        // Fixed-width, zero-padded fields from year down to second make text order match time
        // order, which the DESC sorts on access date rely on.
        String returnValue = "NULL";
        if (value != null)
        {
            returnValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(value);
        }
        return returnValue;
    }

    public Date StringToDate(String value)
    {
        Date returnValue;
        try
        {
            returnValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value);
        }
        catch(Exception e)
        {
            // Any parse failure, including a null value, falls back to the current time.
            returnValue = new Date();
        }
        return returnValue;
    }
}
