/*
 * Wraps the myitems table. open gets a writable database from ItemDbHelper, and insert, delete and
 * getAll run against it. Each of these needs open called first, because db stays null until then.
 * close closes the helper.
 */
package com.braroria.trackaliexpressinRussia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ItemDao {

    private SQLiteDatabase db;
    private ItemDbHelper helper;

    // Database fields
    private String[] columns = { "itemRef", "itemDesc" };

    public ItemDao(Context context){
        helper=new ItemDbHelper(context);
    }

    public long insert(String ref,String desc){
        ContentValues values = new ContentValues();
        values.put("itemRef", ref);
        values.put("itemDesc", desc);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, such as a duplicate
        // itemRef.
        return db.insert("myitems", null, values);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void delete(String id) {
            System.out.println("Comment deleted with id: " + id);
            String whereClause = "itemRef=?";
            String whereArgs[]={id};
            // The ref is bound as a parameter, and at most one row matches because itemRef is the
            // primary key.
            db.delete("myitems", whereClause, whereArgs);
    }


    public void close() {
        helper.close();
    }

    public ArrayList<Item> getAll() {
        ArrayList<Item> items = new ArrayList<>();

        Cursor cursor = db.query("myitems", columns,null, null, null, null, null);

        // On an empty table the cursor is already after the last row, so an empty list is
        // returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Indexes 0 and 1 follow the order of the columns array.
            Item item = new Item(cursor.getString(0),cursor.getString(1));
            items.add(item);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return items;
    }
}
