/*
 * Opens the setales database and creates its table through SetalesManager only on first creation.
 * Upgrades just log the version change and leave existing tables and rows as they are.
 */
package com.galdario.fungipedia.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galdario.fungipedia.managers.SetalesManager;

public class SetalesDBHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "setales.db";

    private static final Integer DATABASE_VERSION = 2;

    // Methods
    public SetalesDBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        Log.d("Fungipedia", "Create " + DATABASE_NAME + " v" + DATABASE_VERSION);
        SetalesManager.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.d("Fungipedia", "Upgrade " + DATABASE_NAME + " v" + oldVersion + " -> v" + newVersion);
    }
}
