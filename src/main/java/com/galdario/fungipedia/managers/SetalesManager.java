/*
 * Stores mushroom sites ("setales") in one SQLite table and reads, searches, updates and deletes
 * them for the rest of the app. Each instance method gets a database from a SetalesDBHelper, runs
 * one query or write, and closes the database before it returns, so no connection stays open
 * between calls. The static methods build a temporary helper from the Context they are given. The
 * adapter fill methods build a WHERE clause and pass it to one shared loader, which posts the
 * clear and each loaded row to the adapter's activity on the UI thread and stops early if the
 * given AsyncTask is cancelled. A species id of 0 marks an uncatalogued species known only by its
 * name, while the catalogued species come from EspeciesManager.
 */
package com.galdario.fungipedia.managers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.galdario.fungipedia.R;
import com.galdario.fungipedia.adapters.ListDialogAdapter;
import com.galdario.fungipedia.adapters.SetalesAdapter;
import com.galdario.fungipedia.dialogs.ListDialog;
import com.galdario.fungipedia.entities.DialogListItem;
import com.galdario.fungipedia.entities.Especie;
import com.galdario.fungipedia.entities.Setal;
import com.galdario.fungipedia.helpers.SetalesDBHelper;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/*
 *
 * Mushroom stuff manager (table Setales)
 *
 * @ Create Table & testData
 * @ Load Setal/s (all, by zone, by id or by species)
 * @ Insert / Update
 * @ Load all available species (catalogued and uncatalogued)
 * @ Various methods specifically for Adapters to update and display data
 *
 */

public class SetalesManager {
    // Constants
    public static final String TABLE = "setales";
    /**
     * createTable and every query use these column names, so changing a constant changes the
     * schema and every selection that refers to that column.
     */
    public static final String ID = "id_setal";
    public static final String ESPECIE_NAME = "nombre_especie";
    public static final String ESPECIE_ID = "id_especie";
    public static final String ZONE = "zona";
    public static final String NAME = "nombre_setal";
    public static final String LATITUDE = "latitud";
    public static final String LONGITUDE = "longitud";
    public static final String COMMENTS = "comentarios";
    public static final String FAVORITE = "favorito";

    // Members
    private SetalesDBHelper helper;
    /**
     * Kept so that numSetales, numSetalesByZone and getCatalogedEspecies can build their own
     * helper or EspeciesManager later.
     */
    private Context context;

    // Constructor
    public SetalesManager(Context context) {
        // Most instance methods reuse this helper, but each call still opens and closes its own
        // database handle.
        this.helper = new SetalesDBHelper(context);
        this.context = context;
    }

    // Create the database
    public static void createTable(SQLiteDatabase db) {
        // ESPECIE_ID 0 means an uncatalogued species, and FAVORITE is an integer that readers
        // treat as true only when it is 1; AUTOINCREMENT stops the ids of deleted rows from being
        // handed out again.
        String createTableQuery = "CREATE TABLE " + TABLE + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ESPECIE_ID + " INTEGER, "
            + ESPECIE_NAME + " TEXT, "
            + ZONE + " TEXT, "
            + NAME + " TEXT, "
            + LATITUDE + " REAL, "
            + LONGITUDE + " REAL, "
            + COMMENTS + " TEXT, "
            + FAVORITE + " INTEGER)";
        db.execSQL(createTableQuery);
    }

    // Create data for testing
    public static void createTestData(SQLiteDatabase db) {
        ContentValues registry;
        Random random = new Random();
        // Builds twenty rows whose zones cycle through four values; for example i = 5 gives zone
        // "Zona 2" ((5 % 4) + 1) and name "Setal 06".
        for (int i = 0; i < 20; i++) {
            registry = new ContentValues();
            registry.put(ESPECIE_ID, 6);
            registry.put(ESPECIE_NAME, "Amanita muscaria");
            registry.put(ZONE, String.format("Zona %d", (i % 4) + 1));
            registry.put(NAME, String.format("Setal %02d", (i + 1)));
            // Each coordinate gets a random offset in [-0.05, 0.05), because nextDouble() - 0.5
            // lies in [-0.5, 0.5) and is divided by 10.
            registry.put(LATITUDE, 43.25721957 + (random.nextDouble() - 0.5) / 10);
            registry.put(LONGITUDE, -2.92390606 + (random.nextDouble() - 0.5) / 10);
            registry.put(COMMENTS, "Comentario del setal creado para las pruebas al no tener datos reales. " +
                                   "Comentario del setal creado para las pruebas al no tener datos reales.");
            // i % 2 alternates 0 and 1, so ten of the twenty test rows are favorites.
            registry.put(FAVORITE, i % 2);
            db.insert(TABLE, null, registry);
        }
    }

    // Check if there is info in the database
    public boolean noSetales() {
        Boolean result = false;
        SQLiteDatabase db = this.helper.getReadableDatabase();
        // COUNT always returns exactly one row, so the moveToFirst and getInt(0) that follow need
        // no empty check; the id is the primary key, so every row is counted.
        Cursor cursor = db.rawQuery("SELECT COUNT(" + ID + ") FROM " + TABLE, null);
        cursor.moveToFirst();
        result = (cursor.getInt(0) == 0);
        cursor.close();
        db.close();
        return result;
    }

    // Load setal with the corresponding id
      public Setal getSetal(Integer id) {
        Setal setal = new Setal();
        SQLiteDatabase db = this.helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE,
                                 new String[] {NAME, ESPECIE_NAME, ESPECIE_ID, ZONE, LATITUDE, LONGITUDE, COMMENTS, FAVORITE},
                                 ID + " = ?",
                                 new String[] { id.toString() },
                                 null, null, null);
        // When no row has this id, the method returns a new, unfilled Setal rather than null, so
        // callers cannot detect a missing row by checking for null.
        if (cursor.moveToFirst()) {
            setal.setId(id);
            setal.setName(cursor.getString(0));
            setal.setEspecieName(cursor.getString(1));
            setal.setEspecieId(cursor.getInt(2));
            setal.setZone(cursor.getString(3));
            setal.setLatitude(cursor.getDouble(4));
            setal.setLongitude(cursor.getDouble(5));
            setal.setComments(cursor.getString(6));
            setal.setFavorite((cursor.getInt(7) == 1));
        }
        cursor.close();
        db.close();
        return setal;
    }

    // Load list of setales
    public ArrayList<Setal> getSetales() {
        return getSetales(null);
    }
    public ArrayList<Setal> getSetales(String zona) {
        ArrayList<Setal> setales = new ArrayList<Setal>();
        SQLiteDatabase db = this.helper.getReadableDatabase();
        // A null zone gives a null selection and null arguments, so the query has no WHERE clause
        // and returns every row. The arguments must also be null, because there are no
        // placeholders to bind.
        String selection = (zona == null) ? null : ZONE + " = ?";
        String selection_args[] = (zona == null) ? null : new String[] { zona };
        // The column order fixes the cursor indexes used below. ESPECIE_ID and FAVORITE are not
        // read here, so the returned Setal objects never get those fields set.
        Cursor cursor = db.query(TABLE,
                                 new String[] {ID, NAME, ZONE, LATITUDE, LONGITUDE, ESPECIE_NAME, COMMENTS},
                                 selection,
                                 selection_args,
                                 null, null, null);
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Setal setal = new Setal();
            setal.setId(cursor.getInt(0));
            setal.setName(cursor.getString(1));
            setal.setZone(cursor.getString(2));
            setal.setLatitude(cursor.getDouble(3));
            setal.setLongitude(cursor.getDouble(4));
            setal.setEspecieName(cursor.getString(5));
            setal.setComments(cursor.getString(6));
            setales.add(setal);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return setales;
    }

    // Load list with the setal ids
    public ArrayList<Integer> getSetalesId() {
        // Returns every id in the order SQLite yields them, because the query has no ORDER BY.
        ArrayList<Integer> setalesId = new ArrayList<Integer>();
        SQLiteDatabase db = this.helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE,
                                 new String[] {ID},
                                 null,
                                 null,
                                 null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            setalesId.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return setalesId;
    }

    // Load setales of a species, optionally restricted to a zone
    public static ArrayList<Setal> getSetales(Context context, Integer id_especie, String zona) {
        // Because it is static, this can be called without a manager instance; it builds its own
        // helper from the given context.
        ArrayList<Setal> setales = new ArrayList<Setal>();
        SetalesDBHelper helper_temp = new SetalesDBHelper(context);
        SQLiteDatabase db = helper_temp.getReadableDatabase();
        // Example: id_especie 6 with zona "Zona 2" gives "id_especie = ? AND zona = ?" with
        // arguments {"6", "Zona 2"}; a null zona leaves only the species clause and its single
        // argument.
        String selection = ESPECIE_ID + " = ?"
                         + ((zona == null) ? "" : " AND " + ZONE + " = ?");
        String selection_args[] = (zona == null) ? new String[] { id_especie.toString() }
                                                 : new String[] { id_especie.toString(), zona };
        Cursor cursor = db.query(TABLE,
                                 new String[] {ID, NAME, ZONE, LATITUDE, LONGITUDE, ESPECIE_NAME, COMMENTS},
                                 selection,
                                 selection_args,
                                 null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Setal setal = new Setal();
            setal.setId(cursor.getInt(0));
            setal.setName(cursor.getString(1));
            setal.setZone(cursor.getString(2));
            setal.setLatitude(cursor.getDouble(3));
            setal.setLongitude(cursor.getDouble(4));
            setal.setEspecieName(cursor.getString(5));
            setal.setComments(cursor.getString(6));
            setales.add(setal);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return setales;
    }

    // Insert a new setal in the database
    public long insertSetal(Setal setal) {
        // ID is left out, so SQLite assigns the next autoincrement value. SQLiteDatabase.insert
        // returns that row id, or -1 if the insert fails. The boolean favorite flag is stored as 1
        // or 0.
        ContentValues values = new ContentValues();
        values.put(ESPECIE_NAME, setal.getEspecieName());
        values.put(ESPECIE_ID, setal.getEspecieId());
        values.put(ZONE, setal.getZone());
        values.put(NAME, setal.getName());
        values.put(LATITUDE, setal.getLatitude());
        values.put(LONGITUDE, setal.getLongitude());
        values.put(COMMENTS, setal.getComments());
        values.put(FAVORITE, setal.isFavorite());
        SQLiteDatabase db = this.helper.getWritableDatabase();
        long id = db.insert(TABLE, null, values);
        db.close();
        return id;
    }

    // Update setal data
    public void updateSetal(Setal setal) {
        ContentValues values = new ContentValues();
        values.put(ESPECIE_NAME, setal.getEspecieName());
        values.put(ESPECIE_ID, setal.getEspecieId());
        values.put(ZONE, setal.getZone());
        values.put(NAME, setal.getName());
        values.put(LATITUDE, setal.getLatitude());
        values.put(LONGITUDE, setal.getLongitude());
        values.put(COMMENTS, setal.getComments());
        values.put(FAVORITE, setal.isFavorite());
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // Every column except the id is overwritten from the given Setal. If no row has that id,
        // nothing changes and no error is raised.
        db.update(TABLE, values, ID + " = ?", new String[] {String.valueOf(setal.getId())});
        db.close();
    }

    // Updates the property "is favorite" of a setal (without needing info from the other properties)
    public void setFavorite(Setal setal) {
        ContentValues values = new ContentValues();
        // Only the favorite column is written, so the other columns keep their stored values. The
        // Setal must have a non-null id, because getId().toString() is called on it.
        values.put(FAVORITE, setal.isFavorite());
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.update(TABLE, values, ID + " = ?", new String[] {setal.getId().toString()});
        db.close();
    }

    // Fill adapter to check for mushrooms by their search filter
    public void fillSetales(SetalesAdapter setalesAdapter, AsyncTask<Object, Void, Void> thread, String filter) {
        // The filter is wrapped in wildcards for a substring match; for example "mus" becomes
        // "%mus%" and matches "Amanita muscaria". An empty filter becomes "%%", which matches any
        // non-null value.
        String temp_filter = "%" + filter + "%";
        // Unlike the zone, species and favorite variants, this search also looks in the comments.
        String selection = NAME + " LIKE ? OR " +
                           ESPECIE_NAME + " LIKE ? OR " +
                           ZONE + " LIKE ? OR " +
                           COMMENTS + " LIKE ?";
        String selection_args[] = { temp_filter, temp_filter, temp_filter, temp_filter };
        this.fillSetalesAdapter(setalesAdapter, thread, selection, selection_args, NAME, null);
    }

    // Fill adapter to check for mushrooms with zone filter
    public void fillByZone(SetalesAdapter setalesAdapter, AsyncTask<Object, Void, Void> thread, String zona, String filter) {
        String temp_filter = "%" + filter + "%";
        // The parentheses are needed because AND binds tighter than OR; without them, any row
        // whose species name or zone matched the filter would pass regardless of zone. Example:
        // zona "Zona 1" with filter "a" keeps only Zona 1 rows whose name, species name or zone
        // contains "a".
        String selection = ZONE + " = ? AND " +
                           "(" + NAME + " LIKE ? OR " +
                                 ESPECIE_NAME + " LIKE ? OR " +
                                 ZONE + " LIKE ?)";
        String selection_args[] = { zona, temp_filter, temp_filter, temp_filter };
        this.fillSetalesAdapter(setalesAdapter, thread, selection, selection_args, NAME, null);
    }

    // Fill adapter to check for mushrooms with species filter
    public void fillByEspecie(SetalesAdapter setalesAdapter, AsyncTask<Object, Void, Void> thread, String especie, String filter) {
        String temp_filter = "%" + filter + "%";
        // The species is matched by its exact name, not by ESPECIE_ID, so catalogued and
        // uncatalogued setales that share a name are both returned.
        String selection = ESPECIE_NAME + " = ? AND " +
                           "(" + NAME + " LIKE ? OR " +
                                 ESPECIE_NAME + " LIKE ? OR " +
                                 ZONE + " LIKE ?)";
        String selection_args[] = { especie, temp_filter, temp_filter, temp_filter };
        this.fillSetalesAdapter(setalesAdapter, thread, selection, selection_args, NAME, null);
    }

    // Fill adapter to check only for favorite mushrooms
    public void fillFavorites(SetalesAdapter setalesAdapter, AsyncTask<Object, Void, Void> thread, String filter) {
        String temp_filter = "%" + filter + "%";
        String selection = FAVORITE + " = ? AND " +
                           "(" + NAME + " LIKE ? OR " +
                                 ESPECIE_NAME + " LIKE ? OR " +
                                 ZONE + " LIKE ?)";
        // The "1" is bound as text, but the FAVORITE column has INTEGER affinity, so SQLite
        // compares it as the number 1 and matches rows that were saved with a true flag. Every
        // fill variant sorts by NAME and sets no limit.
        String selection_args[] = { "1", temp_filter, temp_filter, temp_filter };
        this.fillSetalesAdapter(setalesAdapter, thread, selection, selection_args, NAME, null);
    }

    // Fill adapter (generic for the previous given paramaters)
    private void fillSetalesAdapter(final SetalesAdapter setalesAdapter, AsyncTask<Object, Void, Void> thread,
                                    String selection, String selection_args[],
                                    String orderBy, String limit) {
        // Clear the adapter on the UI thread before loading new results
        final Activity activity = setalesAdapter.getActivity();
        // The clear is posted before any add, and runOnUiThread queues runnables in order when
        // called from another thread. The old rows are therefore removed before the new ones
        // appear, while the query runs on the calling thread.
        activity.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    setalesAdapter.clear();
                }
            });
        // Database access
        SQLiteDatabase db = this.helper.getReadableDatabase();
        // The column order fixes the cursor indexes 0 to 6 read in the loop below. Latitude and
        // longitude are not loaded, so the listed Setal objects do not have them set.
        Cursor cursor = db.query(TABLE, new String[] {ID, NAME, ESPECIE_NAME, ESPECIE_ID, ZONE, COMMENTS, FAVORITE},
                                 selection, selection_args, null, null, orderBy, limit);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // A new final object is needed for each row, because the runnable captures it and may
            // run after the loop has moved on.
            final Setal setal = new Setal();
            setal.setId(cursor.getInt(0));
            setal.setName(cursor.getString(1));
            setal.setEspecieName(cursor.getString(2));
            setal.setEspecieId(cursor.getInt(3));
            setal.setZone(cursor.getString(4));
            setal.setComments(cursor.getString(5));
            setal.setFavorite((cursor.getInt(6) == 1));
            activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        setalesAdapter.add(setal);
                    }
                });
            cursor.moveToNext();
            // Cancellation is checked only after a row has been posted, so the current row still
            // reaches the adapter. The remaining rows are skipped, and the cursor and database are
            // still closed.
            if (thread.isCancelled()) {
                break;
            }
        }
        cursor.close();
        db.close();
    }

    // Fill adapter to select areas or species
    public void fillListDialogAdapter(ListDialogAdapter adapter, String columnas[],
                                                                 String zona_actual) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        // A non-null zona_actual drops every row in that zone, so it never appears as a choice. A
        // null value lists rows from every zone.
        String selection = (zona_actual == null) ? null : ZONE + " != ?";
        String selection_args[] = (zona_actual == null) ? null : new String[] { zona_actual };
        // DISTINCT collapses repeated combinations of the requested columns. Column 0 is always
        // read as the item text, and when more than one column is requested, column 1 is read as
        // an integer species id.
        Cursor cursor = db.query(true, TABLE, columnas, selection, selection_args, null, null, null, null);
        cursor.moveToFirst();
        adapter.clear();
        while (!cursor.isAfterLast()) {
            DialogListItem item = new DialogListItem();
            item.setText(cursor.getString(0));
            // A single column is treated as a zone. Its value is the number of setales in that
            // zone, which numSetalesByZone counts with a second database handle while this cursor
            // is still open. Example: zone "Zona 3" with five rows gives text "Zona 3" and value
            // "5".
            if (columnas.length == 1){
                item.setImageResource(R.drawable.mapa);
                item.setValue(Integer.toString(numSetalesByZone(cursor.getString(0))));
            } else {
                // With two or more columns, column 1 supplies both the thumbnail looked up through
                // ImagesManager and the item value.
                item.setImagePath(ImagesManager.getEspecieThumbnail(cursor.getInt(1)));
                item.setValue(Integer.toString(cursor.getInt(1)));
            }
            adapter.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
    }
    // Fill adapter to select species
    public void fillListDialogAdapter(ListDialogAdapter adapter, int tipo_especie) {
        ArrayList<Especie> especies = new ArrayList<Especie>();
        // LIST_ESPECIES, LIST_CATALOGED_ESPECIES and LIST_UNCATALOGED_ESPECIES select all,
        // catalogued and uncatalogued species. Any other code leaves the adapter as it was, without
        // clearing it.
        switch (tipo_especie) {
            case ListDialog.LIST_ESPECIES: // All species
                especies = this.getAllEspecies();
                break;
            case ListDialog.LIST_CATALOGED_ESPECIES: // Catalogued species
                especies = this.getCatalogedEspecies();
                break;
            case ListDialog.LIST_UNCATALOGED_ESPECIES: // Uncatalogued species
                especies = this.getUncatalogedEspecies();
                break;
            default:
                especies = null;
                break;
        }
        // A null list means the code was not recognised, and the adapter is left untouched.
        if (especies != null) {
            adapter.clear();
            for (int i = 0; i < especies.size(); i++) {
                DialogListItem item = new DialogListItem();
                // The value is the species id as text. Uncatalogued species all carry "0", so they
                // can only be told apart by their text.
                item.setValue(Integer.toString(especies.get(i).getId()));
                item.setImagePath(especies.get(i).getImage());
                item.setText(especies.get(i).getName());
                adapter.add(item);
            }
        }
    }

    // Returns the number of setales in a zone
    private int numSetalesByZone(String zona) {
        // Builds a fresh helper from the stored context instead of reusing this.helper, so this
        // count opens its own database while fillListDialogAdapter still holds one.
        SetalesDBHelper helper_temp = new SetalesDBHelper(this.context);
        SQLiteDatabase db = helper_temp.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + ZONE + " = ?",
                                    new String[] {zona});
        cursor.moveToFirst();
        int num_setales = cursor.getInt(0);
        cursor.close();
        db.close();
        return num_setales;
    }

    // Returns the number of setales in all zones
    public int numSetales() {
        SetalesDBHelper helper_temp = new SetalesDBHelper(this.context);
        SQLiteDatabase db = helper_temp.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        cursor.moveToFirst();
        int num_setales = cursor.getInt(0);
        cursor.close();
        db.close();
        return num_setales;
    }

    // Return an array with available zones
    public ArrayList<String> getZones() {
        ArrayList<String> zonas = new ArrayList<String>();
        SQLiteDatabase db = this.helper.getReadableDatabase();
        // DISTINCT with ORDER BY zone gives each zone name once, sorted.
        Cursor cursor = db.query(true, TABLE, new String[] {ZONE}, null, null, null, null, ZONE, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            zonas.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return zonas;
    }

    // Return an array of all available species (catalogued and uncatalogued)
    public ArrayList<Especie> getAllEspecies() {
        // Catalogued species come first and uncatalogued ones are appended after them, so callers
        // see the two groups in that order.
        ArrayList<Especie> especies = this.getCatalogedEspecies();
        especies.addAll(this.getUncatalogedEspecies());
        return especies;
    }

    // Return catalogued species
    private ArrayList<Especie> getCatalogedEspecies() {
        EspeciesManager manager = new EspeciesManager(this.context);
        return manager.getEspecies();
    }

    // Return uncatalogued species (stored with species id 0, identified only by name)
    public ArrayList<Especie> getUncatalogedEspecies() {
        ArrayList<Especie> especies = new ArrayList<Especie>();
        SQLiteDatabase db = this.helper.getReadableDatabase();
        // Only rows with species id 0 are read. DISTINCT on the name gives one entry per name,
        // sorted by name, even when several setales share it.
        Cursor cursor = db.query(true, TABLE, new String[] { ESPECIE_NAME }, ESPECIE_ID + " = ?",
                                 new String[] { "0" }, null, null, ESPECIE_NAME, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Especie especie = new Especie();
            especie.setId(0);
            especie.setName(cursor.getString(0));
            especies.add(especie);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return especies;
    }

    // Check if there are available setales of a species
    public static Boolean hasSetals(Context context, Integer id_especie) {
        // Static, so it can be called without a manager; it returns true as soon as at least one
        // setal has this species id.
        Boolean result = false;
        SetalesDBHelper helper = new SetalesDBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + ESPECIE_ID + " = ?",
                                    new String[] { id_especie.toString() });
        cursor.moveToFirst();
        result = (cursor.getInt(0) != 0);
        cursor.close();
        db.close();
        return result;
    }

    // Check if there are no uncatalogued setales
    public Boolean noUncatalogedEspecies(Context context) {
        Boolean result = false;
        // Builds its helper from the context argument rather than the stored context or
        // this.helper.
        SetalesDBHelper helper = new SetalesDBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + ESPECIE_ID + " = ?",
                                    new String[] { "0" });
        cursor.moveToFirst();
        result = (cursor.getInt(0) == 0);
        cursor.close();
        db.close();
        return result;
    }

    // Saves the new position in the database
    public void saveNewPosition(int id_setal, LatLng nueva_posicion) {
        ContentValues values = new ContentValues();
        // Only the coordinates are written; all other columns keep their values.
        values.put(LATITUDE, nueva_posicion.latitude);
        values.put(LONGITUDE, nueva_posicion.longitude);
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.update(TABLE, values, ID + " = ?", new String[] {String.valueOf(id_setal)});
        db.close();
    }

    // Delete a setal from the database
    private void deleteSetalDb(int id_setal, SQLiteDatabase db) {
        // Uses the caller's database and does not close it, so the delete can take part in
        // deleteSetal's transaction.
        db.delete(TABLE, ID + " = ?", new String[] {String.valueOf(id_setal)});
    }
    // Delete a setal and its image directory in one transaction
    public void deleteSetal(int id_setal) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The row is deleted first and the image directory second. setTransactionSuccessful is
        // reached only if both succeed, so if either throws, endTransaction rolls the delete back
        // and the row stays. Both exception types are only printed, so the caller is not told
        // about the failure.
        db.beginTransaction();
        try {
            this.deleteSetalDb(id_setal, db);
            ImagesManager.deleteSetalDirectory(id_setal);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    // Load mushrooms of a specific species
    private ArrayList<Integer> getSetalesByEspecie(String nombre_especie) {
        // Returns the ids of every setal whose species name equals the given name exactly, whether
        // catalogued or not.
        SQLiteDatabase db = this.helper.getReadableDatabase();
        ArrayList<Integer> setales = new ArrayList<Integer>();
        Cursor cursor = db.query(true, TABLE, new String[] {ID}, ESPECIE_NAME + " = ?",
                                 new String[] {nombre_especie}, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            setales.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return setales;
    }
    // Load mushrooms of a specific zone
    private ArrayList<Integer> getSetalesByZone(String zona) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        ArrayList<Integer> setales = new ArrayList<Integer>();
        Cursor cursor = db.query(true, TABLE, new String[] {ID}, ZONE + " = ?",
                                 new String[] {zona}, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            setales.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return setales;
    }

    // Update the zone name
    public void updateSetalesZone(String old_zone, String new_zone) {
        // Renames the zone on every row that has old_zone; if no row has it, nothing changes.
        ContentValues registro = new ContentValues();
        registro.put(ZONE, new_zone);
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.update(TABLE, registro, ZONE + " = ?", new String[] { old_zone });
        db.close();
    }

    // Setal deletion or updating when the species or the zone is deleted or renamed
    public void deleteSetalesByEspecie(String especieName) {
        // Each id goes through deleteSetal, so each deletion has its own transaction. One that
        // fails is logged and rolled back, and the loop moves on to the next id.
        ArrayList<Integer> setales = this.getSetalesByEspecie(especieName);
        for (int i = 0; i < setales.size(); i++) {
            this.deleteSetal(setales.get(i));
        }
    }
    /**
     * Deletes every setal in the given zone one at a time, each in its own transaction as in
     * deleteSetalesByEspecie.
     */
    public void deleteSetalesByZone(String zona) {
        ArrayList<Integer> setales = this.getSetalesByZone(zona);
        for (int i = 0; i < setales.size(); i++) {
            this.deleteSetal(setales.get(i));
        }
    }
    /**
     * Every row with the old species name gets both the new name and the new id. Example: rows
     * named "X" with id 0 moved to an item with text "Y" and value "12" become "Y" with id 12. The
     * value must parse as an integer, or Integer.parseInt throws NumberFormatException before the
     * database is opened.
     */
    public void updateSetalesEspecie(String oldNameEspecie, DialogListItem newItem){
        ContentValues registro = new ContentValues();
        registro.put(ESPECIE_NAME, newItem.getText());
        registro.put(ESPECIE_ID, Integer.parseInt(newItem.getValue()));
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.update(TABLE, registro, ESPECIE_NAME + " = ?", new String[] { oldNameEspecie });
        db.close();
    }
    /**
     * Renames the zone on every row that has old_zone, with the same update as updateSetalesZone.
     */
    public void updateZoneName(String old_zone, String new_zone) {
        ContentValues registro = new ContentValues();
        registro.put(ZONE, new_zone);
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.update(TABLE, registro, ZONE + " = ?", new String[] { old_zone });
        db.close();
    }
    /**
     * Only the name changes, so rows with id 0 stay uncatalogued. The match is on the name alone,
     * so a catalogued row with the same name is renamed as well.
     */
    public void updateUncatalogedEspecie(String old_name, String new_name) {
        ContentValues registro = new ContentValues();
        registro.put(ESPECIE_NAME, new_name);
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.update(TABLE, registro, ESPECIE_NAME + " = ?", new String[] { old_name });
        db.close();
    }
}
