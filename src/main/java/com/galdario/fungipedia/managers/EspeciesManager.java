/*
 * Reads and updates the species table of the fungipedia database. Every method opens a database
 * through its own FungipediaDBHelper and closes it before returning. Single lookups fill an
 * Especie by id. The fill methods run filtered searches from a background task and post each
 * result to an adapter on the UI thread. saveEspecie writes back only the user's marks.
 * getFavorites and getRecents return the light snapshots that FungipediaDBHelper keeps across a
 * file replacement.
 */
package com.galdario.fungipedia.managers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.galdario.fungipedia.adapters.EspeciesAdapter;
import com.galdario.fungipedia.entities.Especie;
import com.galdario.fungipedia.helpers.FungipediaDBHelper;

import java.util.ArrayList;

public class EspeciesManager
{
    public static final String ID = "id"; // integer

    public static final String TABLE = "especies";

    /**
     * Confusion-table column and table used only by haveConfusions.
     */
    public static final String ID_ESPECIE = "id_especie"; // integer

    public static final String TABLE_CONFUSIONS = "confusiones";

    public static final String NAME = "nombre_cientifico"; // text

    public static final String AUTHOR = "autor"; // text

    public static final String COMMONNAMES = "nombres_comunes"; // text

    public static final String SYNONYMOUS = "sinonimo"; // text

    public static final String EDITIBILITY = "comestibilidad"; // text

    /**
     * Stored as an integer; every read treats only 1 as true.
     */
    public static final String FAVORITE = "favorita"; // integer

    /**
     * Stored as text in FungipediaDBHelper's fixed-width format, so sorting DESC puts the newest
     * access first.
     */
    public static final String ACCESSDATE = "fecha_acceso"; // string

    public static final String SYNONYMOUSAUTHOR = "autor_sinonimo"; // text

    public static final String DESCRIPTION = "descripcion"; // text

    public static final String SUBDIVISION = "subdivision"; // text

    public static final String PRIMARYCLASS = "clase"; // text

    public static final String SUBCLASS = "subclase"; // text

    public static final String ORDER = "orden"; // text

    public static final String FAMILY = "familia"; // text

    private FungipediaDBHelper helper;

    // Methods
    public EspeciesManager(Context context)
    {
        this.helper = new FungipediaDBHelper(context);
    }

    /**
     * Looks the name up in sqlite_master; a row means the table exists.
     */
    public Boolean tableExists()
    {
        Boolean exists = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(
            "SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
            new String[] {TABLE}
        );
        if (cursor.moveToFirst())
        {
            exists = true;
        }
        cursor.close();
        db.close();
        return exists;
    }

    /**
     * Loads only ids and names, sorted by scientific name.
     */
    public ArrayList<Especie> getEspecies()
    {
        ArrayList<Especie> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(
            TABLE,
            new String[] {
                ID,
                NAME
            },
            null,
            null,
            null,
            null,
            NAME
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Especie especie = new Especie();
            especie.setId(cursor.getInt(0));
            especie.setName(cursor.getString(1));
            list.add(especie);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * If no row matches, the returned Especie is blank, with no id set.
     */
    public Especie getEspecie(Integer id)
    {
        Especie especie = new Especie();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(
            TABLE,
            new String[] {
                NAME,
                AUTHOR,
                COMMONNAMES,
                SYNONYMOUS,
                EDITIBILITY,
                FAVORITE,
                SYNONYMOUSAUTHOR,
                DESCRIPTION,
                SUBDIVISION,
                PRIMARYCLASS,
                SUBCLASS,
                ORDER,
                FAMILY
            },
            ID + " = ?",
            new String[] {
                id.toString()
            },
            null,
            null,
            null
        );
        if (cursor.moveToFirst())
        {
            especie.setId(id);
            especie.setName(cursor.getString(0));
            especie.setAuthor(cursor.getString(1));
            especie.setCommonNames(cursor.getString(2));
            especie.setSynonymous(cursor.getString(3));
            especie.setEdibility(cursor.getString(4));
            especie.setFavorite(cursor.getInt(5) == 1);
            especie.setSynonymousAuthor(cursor.getString(6));
            especie.setDescription(cursor.getString(7));
            especie.setSubDivision(cursor.getString(8));
            especie.setPrimaryClass(cursor.getString(9));
            especie.setSubClass(cursor.getString(10));
            especie.setOrder(cursor.getString(11));
            especie.setFamily(cursor.getString(12));
            // Runs a second query to set the confusion flag shown for the species.
            especie.setHaveConfusions(haveConfusions(id));
        }
        cursor.close();
        db.close();
        return especie;
    }

    /**
     * Writes only the favorite flag and access date, so an Especie holding just an id and those
     * marks, like the snapshots, is enough.
     */
    public void saveEspecie(Especie especie)
    {
        ContentValues values = new ContentValues();
        // The Boolean is stored as 1 or 0, matching the == 1 checks on read.
        values.put(FAVORITE, especie.isFavorite());
        // A null access date leaves the stored value untouched, so this method cannot clear it.
        if (especie.getAccessDate() != null)
        {
            values.put(ACCESSDATE, helper.DateToString(especie.getAccessDate()));
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only updates an existing row matched by id; if no row matches, nothing is written and
        // nothing is inserted.
        db.update(
            TABLE,
            values,
            ID + " = ?",
            new String[] {especie.getId().toString()}
        );
        db.close();
    }

    public void fillEspecies(final EspeciesAdapter adapter, final AsyncTask<Object, Void, Void> task, String query)
    {
        // Wraps the text for a substring match. For example, bol becomes %bol% and matches any
        // name containing bol. Any % or _ the user types also act as wildcards.
        query = '%' + query + '%';
        fillEspeciesAdapter(
            adapter,
            task,
            NAME + " LIKE ? OR " + COMMONNAMES + " LIKE ? OR " + SYNONYMOUS + " LIKE ?",
            new String[] {query, query, query},
            NAME,
            null
        );
    }

    public void fillFavorites(final EspeciesAdapter adapter, final AsyncTask<Object, Void, Void> task, String query)
    {
        query = '%' + query + '%';
        // The parentheses make the favorite test apply to all three LIKE alternatives, not just
        // the first.
        fillEspeciesAdapter(
            adapter,
            task,
            FAVORITE + " = ? AND (" + NAME + " LIKE ? OR " + COMMONNAMES + " LIKE ? OR " + SYNONYMOUS + " LIKE ?)",
            new String[] {"1", query, query, query},
            NAME,
            null
        );
    }

    public void fillRecents(final EspeciesAdapter adapter, final AsyncTask<Object, Void, Void> task, String query)
    {
        query = '%' + query + '%';
        // Limited to the 10 most recently accessed species that match.
        fillEspeciesAdapter(
            adapter,
            task,
            ACCESSDATE + " IS NOT NULL AND (" + NAME + " LIKE ? OR " + COMMONNAMES + " LIKE ? OR " + SYNONYMOUS + " LIKE ?)",
            new String[]{query, query, query},
            ACCESSDATE + " DESC",
            "10"
        );
    }

    /**
     * Meant to run off the UI thread. The clear and each add are posted with runOnUiThread in
     * order, so the adapter empties before new rows arrive.
     */
    private void fillEspeciesAdapter(
        final EspeciesAdapter adapter,
        final AsyncTask<Object, Void, Void> task,
        String selection,
        String[] selectionArgs,
        String orderBy,
        String limit
    )
    {
        Activity activity = adapter.getActivity();
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                adapter.clear();
            }
        });
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(
            TABLE,
            new String[] {
                ID,
                NAME,
                AUTHOR,
                COMMONNAMES,
                SYNONYMOUS,
                EDITIBILITY,
                FAVORITE
            },
            selection,
            selectionArgs,
            null,
            null,
            orderBy,
            limit
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            // Final and created per row so each posted Runnable adds its own object.
            final Especie especie = new Especie();
            especie.setId(cursor.getInt(0));
            especie.setName(cursor.getString(1));
            especie.setAuthor(cursor.getString(2));
            especie.setCommonNames(cursor.getString(3));
            especie.setSynonymous(cursor.getString(4));
            especie.setEdibility(cursor.getString(5));
            especie.setFavorite(cursor.getInt(6) == 1);
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    adapter.add(especie);
                }
            });
            cursor.moveToNext();
            // Checked after each row, so a cancelled search stops early; adds already posted still
            // run.
            if (task.isCancelled())
            {
                break;
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * Returns only ids and the favorite flag, which is all saveEspecie needs when
     * FungipediaDBHelper restores marks.
     */
    public ArrayList<Especie> getFavorites()
    {
        ArrayList<Especie> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(
            TABLE,
            new String[] {
                ID,
                FAVORITE
            },
            FAVORITE + " = ?",
            new String[] {"1"},
            null,
            null,
            null
        );

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Especie especie = new Especie();
            especie.setId(cursor.getInt(0));
            especie.setFavorite(cursor.getInt(1) == 1);
            list.add(especie);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return list;
    }

    public ArrayList<Especie> getRecents()
    {
        ArrayList<Especie> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Capped at 10 rows, so only the 10 newest access dates survive a database replacement.
        Cursor cursor = db.query(
        TABLE,
            new String[]{
                ID,
                ACCESSDATE
            },
            ACCESSDATE + " IS NOT NULL",
            null,
            null,
            null,
            ACCESSDATE + " DESC",
            "10"
        );

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Especie especie = new Especie();
            especie.setId(cursor.getInt(0));
            // An unparseable stored date becomes the current time through StringToDate.
            especie.setAccessDate(helper.StringToDate(cursor.getString(1)));
            list.add(especie);
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return list;
    }

    public String getName(Integer id)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(
            TABLE,
            new String[] {NAME},
            ID + " = ?",
            new String[] {id.toString()},
            null,
            null,
            null,
            null
        );
        // An unknown id yields an empty string rather than null.
        String name = "";
        if (cursor.moveToFirst())
        {
            name = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return name;
    }

    /**
     * Only checks whether any confusion row exists for the species; the rows themselves are not
     * read.
     */
    private Boolean haveConfusions(Integer id)
    {
        Boolean confusions = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(
            TABLE_CONFUSIONS,
            new String[] {ID_ESPECIE},
            ID_ESPECIE + " = ?",
            new String[] {id.toString()},
            null,
            null,
            null
        );
        if (cursor.moveToFirst())
        {
            confusions = true;
        }
        cursor.close();
        db.close();
        return confusions;
    }
}
