/*
 * Creates braroria.db at schema version 1 and builds the myitems table the first time it is
 * opened.
 */
package com.braroria.trackaliexpressinRussia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ItemDbHelper extends SQLiteOpenHelper {
    public ItemDbHelper(Context context){
        super(context, "braroria.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on itemRef rejects duplicate references, and itemDesc cannot be null.
        db.execSQL("create table myitems(itemRef text primary key , itemDesc text not null,itemTemptext DEFAULT '');");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
