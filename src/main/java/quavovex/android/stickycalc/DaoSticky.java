/*
 * Stores sticky records in one SQLite table, at schema version 1, whose table name matches the
 * database name. Callers open the database and pass it to each method, which never closes it.
 * update and delete pick rows by stickyKey, and the two readers turn each result row into one
 * StickyData.
 */
package quavovex.android.stickycalc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DaoSticky extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "StickyDB";
    /**
     * The readers fetch columns by position in their own projection, so the order of columns here
     * does not affect them.
     */
    private static final String CREATE_TABLE =
            "CREATE TABLE StickyDB (creat TEXT PRIMARY KEY,stickyKey TEXT,stickyLeft REAL,stickyTop REAL,stickyNum TEXT,stickyFont REAL,stickyUpdate REAL)";

    public DaoSticky(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so every stored row is lost.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NAME);
        onCreate(db);
    }

    public void insert(SQLiteDatabase mDb, String key, double left,
                       double top, String num, double font, double update) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("stickyKey", key);
        insertValues.put("stickyLeft", left);
        insertValues.put("stickyTop", top);
        insertValues.put("stickyNum", num);
        insertValues.put("stickyFont", font);
        insertValues.put("stickyUpdate", update);
        // Nothing here checks whether stickyKey already exists; update is the call that changes an
        // existing key's row.
        mDb.insert(DATABASE_NAME, "", insertValues);
    }

    public void update(SQLiteDatabase mDb, String key, double left,
                       double top, String num, double font, double update) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("stickyKey", key);
        updateValues.put("stickyLeft", left);
        updateValues.put("stickyTop", top);
        updateValues.put("stickyNum", num);
        updateValues.put("stickyFont", font);
        updateValues.put("stickyUpdate", update);
        String where = "stickyKey = ?";
        // Every row whose stickyKey equals key is rewritten, key column included; if none match,
        // nothing changes and no row is added.
        mDb.update(DATABASE_NAME, updateValues, where, new String[]{String.valueOf(key)});
    }

    public void delete(SQLiteDatabase mDb, String key) {
        String where = "stickyKey = ?";
        mDb.delete(DATABASE_NAME, where, new String[]{String.valueOf(key)});
    }

    public void deleteAll(SQLiteDatabase mDb) {
        // An empty where clause leaves out the WHERE, so every row is removed.
        mDb.delete(DATABASE_NAME, "", null);
    }

    public ArrayList<StickyData> readDbByUpdate(SQLiteDatabase mDb) {
        ArrayList<StickyData> arrSelect = new ArrayList<StickyData>();
        // Rows come back sorted by stickyUpdate, smallest first, since no direction is given.
        Cursor c = mDb.query(DATABASE_NAME, new String[]{
                        "stickyKey", "stickyLeft", "stickyTop",
                        "stickyNum", "stickyFont", "stickyUpdate"},
                null, null, null, null, "stickyUpdate");
        // On an empty result moveToFirst fails but getCount is 0, so the loop is skipped and an
        // empty list is returned.
        c.moveToFirst();

        for (int i = 0; i < c.getCount(); i++) {
            StickyData stickyData = new StickyData();
            stickyData.setStickyKey(c.getString(0));
            // Indices follow the projection order above; getFloat narrows the stored REAL values
            // to float.
            stickyData.setStickyLeft(c.getFloat(1));
            stickyData.setStickyTop(c.getFloat(2));
            stickyData.setStickyNum(c.getString(3));
            stickyData.setStickyFont(c.getFloat(4));
            stickyData.setStickyUpdate(c.getFloat(5));
            arrSelect.add(stickyData);
            c.moveToNext();
        }

        c.close();
        return arrSelect;
    }

    public ArrayList<StickyData> readDbByKey(SQLiteDatabase mDb, String key) {
        ArrayList<StickyData> arrSelect = new ArrayList<StickyData>();
        String where = "stickyKey = ?";
        String[] whereArgs = new String[]{key};
        // Same projection and mapping as readDbByUpdate, limited to rows with the given key and in
        // no set order; several rows come back if the key was inserted more than once.
        Cursor c = mDb.query(DATABASE_NAME, new String[]{
                        "stickyKey", "stickyLeft", "stickyTop",
                        "stickyNum", "stickyFont", "stickyUpdate"},
                where, whereArgs, null, null, null);
        c.moveToFirst();

        for (int i = 0; i < c.getCount(); i++) {
            StickyData stickyData = new StickyData();
            stickyData.setStickyKey(c.getString(0));
            stickyData.setStickyLeft(c.getFloat(1));
            stickyData.setStickyTop(c.getFloat(2));
            stickyData.setStickyNum(c.getString(3));
            stickyData.setStickyFont(c.getFloat(4));
            stickyData.setStickyUpdate(c.getFloat(5));
            arrSelect.add(stickyData);
            c.moveToNext();
        }

        c.close();
        return arrSelect;
    }

}
