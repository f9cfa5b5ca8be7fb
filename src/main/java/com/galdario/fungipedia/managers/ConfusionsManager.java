/*
 * Reads confusion entries for a species from the fungipedia database. getConfusions joins each
 * confusion row to the species row of the species it can be mistaken for. It returns that species'
 * name, author and edibility with the confusion's text and image. hasConfusions only counts a
 * species' confusion rows. Each call opens a database through a FungipediaDBHelper and closes it
 * before returning.
 */
package com.galdario.fungipedia.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.galdario.fungipedia.entities.Confusion;
import com.galdario.fungipedia.helpers.FungipediaDBHelper;

import java.util.ArrayList;

public class ConfusionsManager
{
    /**
     * Columnas utilizadas de las especies
     */
    public static final class EspeciesColumns implements BaseColumns
    {
        public static final String TABLE = "especies";
        public static final String ID = "id"; // integer
        public static final String CONFUSION_NAME = "nombre_cientifico"; // text
        public static final String AUTHOR = "autor"; // text
        public static final String EDITIBILITY = "comestibilidad"; // text
    }

    /**
     * Columnas utilizadas de las confusiones
     */
    public static final class ConfusionesColumns implements BaseColumns
    {
        public static final String TABLE = "confusiones";
        public static final String ESPECIE_ID = "id_especie"; // integer
        public static final String CONFUSION_ID = "id_confusion"; // integer
        public static final String DESCRIPTION = "texto"; // text
        public static final String IMAGE = "nombre_foto"; // text
    }

    private FungipediaDBHelper helper;

    // Methods
    public ConfusionsManager(Context context)
    {
        this.helper = new FungipediaDBHelper(context);
    }

    public ArrayList<Confusion> getConfusions(Integer especieId)
    {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Column names are unqualified, so each must exist in only one of the two joined tables,
        // or SQLite reports an ambiguous column.
        queryBuilder.setTables(
            ConfusionesColumns.TABLE + " JOIN " + EspeciesColumns.TABLE +
            " ON " + ConfusionesColumns.CONFUSION_ID + " = " + EspeciesColumns.ID
        );

        ArrayList<Confusion> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = queryBuilder.query(
            db,
            new String[] {
                ConfusionesColumns.ESPECIE_ID,
                ConfusionesColumns.CONFUSION_ID,
                EspeciesColumns.CONFUSION_NAME,
                EspeciesColumns.AUTHOR,
                EspeciesColumns.EDITIBILITY,
                ConfusionesColumns.DESCRIPTION,
                ConfusionesColumns.IMAGE
            },
            ConfusionesColumns.ESPECIE_ID + " = ?",
            new String[] {especieId.toString()},
            null,
            null,
            null
        );
        // With no matching rows, moveToFirst fails and isAfterLast is already true, so an empty
        // list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Confusion confusion = new Confusion();
            // Cursor indexes follow the projection order above; changing one list means changing
            // the other.
            confusion.setEspecieId(cursor.getInt(0));
            confusion.setConfusionId(cursor.getInt(1));
            confusion.setConfusionName(cursor.getString(2));
            confusion.setAuthor(cursor.getString(3));
            confusion.setEdibility(cursor.getString(4));
            confusion.setDescription(cursor.getString(5));
            confusion.setImage(cursor.getString(6));
            list.add(confusion);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Static, so it builds its own helper from the context instead of using an instance.
     */
    public static Boolean hasConfusions(Context context, Integer idEspecie)
    {
        Boolean hasRows = false;
        FungipediaDBHelper helper = new FungipediaDBHelper(context);
        SQLiteDatabase readableDB = helper.getReadableDatabase();

        Cursor cursor = readableDB.rawQuery(
            "SELECT COUNT(*) FROM " + ConfusionesColumns.TABLE + " WHERE " + ConfusionesColumns.ESPECIE_ID + " = ?",
            new String[] {idEspecie.toString()}
        );
        cursor.moveToFirst();
        // COUNT(*) always yields exactly one row, so moveToFirst cannot miss; a count of 0 gives
        // false and a count of 3 gives true.
        hasRows = cursor.getInt(0) != 0;
        cursor.close();

        readableDB.close();
        return hasRows;
    }
}
