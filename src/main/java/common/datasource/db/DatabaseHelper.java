package common.datasource.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the SQLite database named after a mark (file mark + ".db", version 1). One helper per mark;
 * the tables are created on first use by BaseEntityDao.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final Map<String, DatabaseHelper> HELPERS = new HashMap<String, DatabaseHelper>();

    private final String mark;

    private DatabaseHelper(Context context, String mark) {
        super(context, mark + ".db", null, DATABASE_VERSION);
        this.mark = mark;
    }

    public static DatabaseHelper getInstance(Context ctx, String mark) {
        synchronized (HELPERS) {
            DatabaseHelper helper = HELPERS.get(mark);
            if (helper == null) {
                Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
                helper = new DatabaseHelper(appContext, mark);
                HELPERS.put(mark, helper);
            }
            return helper;
        }
    }

    public String getMark() {
        return mark;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tables are created by BaseEntityDao when an entity type is first used
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 exists
    }
}
