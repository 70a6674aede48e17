/*
 * A small stand-in for the LitePal library, written from the app's calls, over
 * android.database.sqlite. The base class of the models, with their save, update, find and delete.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.LitePal;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps a model to the table named after its class, one column per field, in the database that
 * LitePal currently uses. Conditions are a where clause followed by its ? arguments.
 */
public class DataSupport {

    private final Set<String> fieldsToSetToDefault = new HashSet<>();

    public DataSupport() {
    }

    /**
     * Inserts this object as a new row and sets its id field to the new row's id.
     */
    public boolean save() {
        ContentValues values = new ContentValues();
        for (Field field : LitePal.columns(getClass())) {
            if (!field.getName().equals("id")) {
                put(values, field.getName(), value(field));
            }
        }
        long id = LitePal.getDatabase().insert(getClass().getSimpleName(), null, values);
        if (id == -1) {
            return false;
        }
        try {
            Field idField = getClass().getDeclaredField("id");
            idField.setAccessible(true);
            idField.setInt(this, (int) id);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * Writes to every matching row the fields that differ from their type's default, and the
     * fields named through setToDefault as that default. Returns the number of rows changed.
     */
    public int updateAll(String... conditions) {
        ContentValues values = new ContentValues();
        for (Field field : LitePal.columns(getClass())) {
            String name = field.getName();
            if (name.equals("id")) {
                continue;
            }
            Object value = value(field);
            Object defaultValue = defaultValue(field.getType());
            if (fieldsToSetToDefault.contains(name)) {
                put(values, name, defaultValue);
            } else if (value != null && !value.equals(defaultValue)) {
                put(values, name, value);
            }
        }
        return LitePal.getDatabase().update(getClass().getSimpleName(), values, conditions[0], arguments(conditions));
    }

    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, "id", null);
    }

    public static <T> T findLast(Class<T> modelClass) {
        List<T> rows = query(modelClass, null, null, "id DESC", "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> rows = query(modelClass, "id = ?", new String[]{String.valueOf(id)}, null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static Query where(String... conditions) {
        return new Query(conditions[0], arguments(conditions));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePal.getDatabase().delete(modelClass.getSimpleName(), conditions[0], arguments(conditions));
    }

    /**
     * Loads the matching rows, setting every column, id included, on a new object's fields.
     */
    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String order, String limit) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase().query(modelClass.getSimpleName(), null, where, args,
                null, null, order, limit)) {
            while (cursor.moveToNext()) {
                T row = modelClass.getDeclaredConstructor().newInstance();
                for (Field field : LitePal.columns(modelClass)) {
                    int i = cursor.getColumnIndexOrThrow(field.getName());
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(row, cursor.getString(i));
                    } else if (type == double.class) {
                        field.setDouble(row, cursor.getDouble(i));
                    } else if (type == float.class) {
                        field.setFloat(row, cursor.getFloat(i));
                    } else if (type == int.class) {
                        field.setInt(row, cursor.getInt(i));
                    } else if (type == long.class) {
                        field.setLong(row, cursor.getLong(i));
                    } else if (type == boolean.class) {
                        field.setBoolean(row, cursor.getInt(i) != 0);
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return rows;
    }

    private static String[] arguments(String[] conditions) {
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private Object value(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** The type's default value: null, 0, 0.0 or false. */
    private static Object defaultValue(Class<?> type) {
        return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        }
    }
}
