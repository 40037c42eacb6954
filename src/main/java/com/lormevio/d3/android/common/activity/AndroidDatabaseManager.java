/*
 * Everything happens in onCreate: readDatabase builds the whole dump as a list of text lines, join
 * formats one line from an array of values, and the list is shown through a plain ArrayAdapter.
 * Tables come in name order, and each one gives a header line, a line of column names and then one
 * line per row.
 */
package com.lormevio.d3.android.common.activity;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormevio.d3.android.program.BuildConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * Debug screen opened from the dbviewer menu item. It lists every table of the app's catalog
 * database, each followed by its column names and its rows, one line per row. The database is
 * opened read-only.
 */
public class AndroidDatabaseManager extends Activity {

    /**
     * Placed between the values of one line, so a row (3, "Drama") becomes "3 | Drama".
     */
    private static final String COLUMN_SEPARATOR = " | ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView listView = new ListView(this);
        // The whole read runs here, synchronously, before the list is set as the content view.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, readDatabase()));
        setContentView(listView);
    }

    private ArrayList<String> readDatabase() {
        ArrayList<String> lines = new ArrayList<String>();
        File file = getDatabasePath(BuildConfig.DATABASE_NAME);
        // The file is checked first because opening a missing file with OPEN_READONLY fails rather
        // than creating it; in that case the list holds this single message line.
        if (!file.exists()) {
            lines.add(BuildConfig.DATABASE_NAME + " does not exist yet");
            return lines;
        }

        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            ArrayList<String> tables = new ArrayList<String>();
            // The type filter keeps tables only, so indexes, views and triggers are left out. All
            // names are collected, and this cursor is closed, before any table is queried.
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", new String[] {"table"});
            try {
                while (cursor.moveToNext()) {
                    tables.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }

            for (String table : tables) {
                // A table name cannot be a parameter; it comes from sqlite_master and is quoted.
                cursor = db.rawQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\"", null);
                try {
                    // The header gives the table and its row count, for example "== person (2
                    // rows) ==".
                    lines.add("== " + table + " (" + cursor.getCount() + " rows) ==");
                    lines.add(join(cursor.getColumnNames()));
                    // One array is reused for every row; join copies its values into a new string,
                    // so reusing it does not change earlier lines.
                    String[] values = new String[cursor.getColumnCount()];
                    while (cursor.moveToNext()) {
                        for (int i = 0; i < values.length; i++) {
                            // getString throws on a BLOB column, so blobs get a placeholder
                            // instead. A NULL value comes back from getString as null, and join
                            // then writes it as "null".
                            values[i] = (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) ? "(blob)" : cursor.getString(i);
                        }
                        lines.add(join(values));
                    }
                } finally {
                    cursor.close();
                }
            }
        } finally {
            // The database is closed only after every cursor opened on it has been closed in its
            // own finally block.
            db.close();
        }
        return lines;
    }

    /**
     * An empty array gives an empty string, and a single value is written without any separator.
     */
    private static String join(String[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(COLUMN_SEPARATOR);
            }
            builder.append(values[i]);
        }
        return builder.toString();
    }
}
