/*
 * A small stand-in for the LitePal library, written from the app's calls, over
 * android.database.sqlite. Selects the database that every DataSupport call uses.
 */
package org.litepal;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the one open database. use and useDefault open it at once, creating the file and the
 * model tables where missing; until either is called, DataSupport works on the default database.
 */
public class LitePal {

    private static LitePalDB current;
    private static SQLiteDatabase database;
    private static File databaseFile;

    public static void use(LitePalDB litePalDB) {
        current = litePalDB;
        open();
    }

    /**
     * Switches back to the database that assets/litepal.xml describes.
     */
    public static void useDefault() {
        use(LitePalDB.readConfig());
    }

    /**
     * The current database for DataSupport. A database whose file was deleted since it was
     * opened is created anew.
     */
    public static SQLiteDatabase getDatabase() {
        if (database == null) {
            useDefault();
        } else if (!databaseFile.exists()) {
            open();
        }
        return database;
    }

    /**
     * The fields of a model class stored as columns: every declared field that is neither static
     * nor transient, made accessible. Used by DataSupport.
     */
    public static List<Field> columns(Class<?> model) {
        List<Field> fields = new ArrayList<>();
        for (Field field : model.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static void open() {
        if (database != null) {
            database.close();
        }
        databaseFile = current.file();
        databaseFile.getParentFile().mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
        for (Class<?> model : current.models()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + model.getSimpleName()
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(model)) {
                if (!field.getName().equals("id")) {
                    sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                }
            }
            database.execSQL(sql.append(')').toString());
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == double.class || type == float.class) {
            return "REAL";
        }
        return "INTEGER";
    }
}
