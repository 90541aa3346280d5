package com.misavan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.misavan.module.memory.model.MemoryBean;
import com.misavan.module.speedgame.AcclerateGameItem;
import com.misavan.module.virus.utils.StaticTools;
import com.misavan.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * App store in SQLite. Table game: the installed apps of the game booster, isChecked "true" for the
 * games the user chose. Table app_background: the last scan of apps running in background (RAM
 * booster and battery saver), with the icon as Base64 PNG. Instances are made on the UI thread and
 * on workers at once, so every access is serialised on one lock.
 */
public class MemoryHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "memory.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_GAME = "game";
    private static final String TABLE_BACKGROUND = "app_background";
    private static final Object LOCK = new Object();

    private final Context context;

    public MemoryHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_GAME + " (packageName TEXT PRIMARY KEY, name TEXT, isChecked TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_BACKGROUND + " (packageName TEXT PRIMARY KEY, name TEXT, size TEXT, icon TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BACKGROUND);
        onCreate(db);
    }

    /**
     * Creates or opens the database file and its tables.
     */
    public void createDatabase() throws IOException {
        synchronized (LOCK) {
            getWritableDatabase();
        }
    }

    // ---------------- game booster ----------------

    public boolean checkData() {
        return count(TABLE_GAME) > 0;
    }

    /**
     * Drops the apps not chosen as games. The chosen ones stay, so the daily rescan
     * (deleteApp then insertAddGame) keeps the user's games.
     */
    public void deleteApp() {
        synchronized (LOCK) {
            getWritableDatabase().delete(TABLE_GAME, "isChecked=?", new String[]{"false"});
        }
    }

    /**
     * Adds the apps as not chosen. A package already stored keeps its row and its flag.
     */
    public void insertAddGame(List<AcclerateGameItem> list) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (AcclerateGameItem item : list) {
                    ContentValues values = new ContentValues();
                    values.put("packageName", item.packageName);
                    values.put("name", item.name);
                    values.put("isChecked", "false");
                    db.insertWithOnConflict(TABLE_GAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Every stored app, with its flag and its icon drawn into a Bitmap.
     */
    public List<AcclerateGameItem> getListAppGame(Context context) {
        List<AcclerateGameItem> list = new ArrayList<>();
        synchronized (LOCK) {
            Cursor cursor = getReadableDatabase().query(TABLE_GAME, new String[]{"packageName", "name", "isChecked"},
                    null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    AcclerateGameItem item = new AcclerateGameItem();
                    item.setPackageName(cursor.getString(0));
                    item.setName(cursor.getString(1));
                    item.isChecked = "true".equals(cursor.getString(2));
                    list.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        for (AcclerateGameItem item : list) {
            byte[] bytes = Utils.drawableToByteArray(StaticTools.getIconFromPackage(item.packageName, context));
            item.icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return list;
    }

    public void updatedetails(AcclerateGameItem item, String isChecked) {
        synchronized (LOCK) {
            ContentValues values = new ContentValues();
            values.put("isChecked", isChecked);
            getWritableDatabase().update(TABLE_GAME, values, "packageName=?", new String[]{item.packageName});
        }
    }

    // ---------------- apps running in background ----------------

    public boolean checkAppExitData() {
        return count(TABLE_BACKGROUND) > 0;
    }

    /**
     * Stores a scan; a package listed twice keeps one row.
     */
    public void insertAppsRunningInBackground(List<MemoryBean> list) {
        synchronized (LOCK) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (MemoryBean bean : list) {
                    Drawable icon = bean.icon != null ? bean.icon : StaticTools.getIconFromPackage(bean.packageName, context);
                    ContentValues values = new ContentValues();
                    values.put("packageName", bean.packageName);
                    values.put("name", bean.name);
                    values.put("size", String.valueOf(bean.size));
                    values.put("icon", Base64.encodeToString(Utils.drawableToByteArray(icon), Base64.DEFAULT));
                    db.insertWithOnConflict(TABLE_BACKGROUND, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public List<MemoryBean> getAllAppRunBackground(Context context) {
        List<MemoryBean> list = new ArrayList<>();
        synchronized (LOCK) {
            Cursor cursor = getReadableDatabase().query(TABLE_BACKGROUND, new String[]{"packageName", "name", "size", "icon"},
                    null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    MemoryBean bean = new MemoryBean(context, cursor.getString(0), cursor.getString(2), null, cursor.getString(1));
                    bean.icon = bean.getDrawable(context, cursor.getString(3));
                    list.add(bean);
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    public void deleteAppRunningInBackground(MemoryBean bean) {
        synchronized (LOCK) {
            getWritableDatabase().delete(TABLE_BACKGROUND, "packageName=?", new String[]{bean.packageName});
        }
    }

    private long count(String table) {
        synchronized (LOCK) {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
            try {
                return cursor.moveToFirst() ? cursor.getLong(0) : 0;
            } finally {
                cursor.close();
            }
        }
    }
}
