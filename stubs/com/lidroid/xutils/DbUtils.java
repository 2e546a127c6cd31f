/*
 * Stand-in for xUtils 2 (not served by any registry): the database part the app calls, over
 * Android's SQLite. A table per entity class, a column per field.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one SQLiteDatabase per file path and makes each entity class's table on first use, with
 * one column per non-static field. Because findAll and findDbModelAll create a missing table, they
 * return an empty list, while xUtils returns null when the table does not exist.
 */
public class DbUtils {
    private static final Map<String, DbUtils> instances = new HashMap<>();
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * One open instance per database file; a fresh one once it is closed.
     */
    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils dbUtils = instances.get(path);
        if (dbUtils == null || !dbUtils.db.isOpen()) {
            dbUtils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            instances.put(path, dbUtils);
        }
        return dbUtils;
    }

    public void close() {
        db.close();
    }

    public void dropTable(Class<?> entityType) throws DbException {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + Selector.tableName(entityType));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities.isEmpty()) {
            return;
        }
        try {
            Class<?> entityType = entities.get(0).getClass();
            createTableIfNotExist(entityType);
            List<Field> fields = columns(entityType);
            // Rows are inserted one at a time with no transaction, so a failure partway through
            // keeps the rows already written. xUtils wraps saveAll in a single transaction.
            for (Object entity : entities) {
                ContentValues values = new ContentValues();
                for (Field field : fields) {
                    Object value = field.get(entity);
                    values.put(field.getName(), value == null ? null : value.toString());
                }
                db.insertOrThrow(Selector.tableName(entityType), null, values);
            }
        } catch (RuntimeException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        List<T> result = new ArrayList<>();
        try {
            createTableIfNotExist(selector.getEntityType());
            List<Field> fields = columns(selector.getEntityType());
            try (Cursor cursor = db.rawQuery(selector.toString(), selector.getArgs())) {
                while (cursor.moveToNext()) {
                    @SuppressWarnings("unchecked")
                    T entity = (T) selector.getEntityType().getDeclaredConstructor().newInstance();
                    for (Field field : fields) {
                        int i = cursor.getColumnIndexOrThrow(field.getName());
                        Class<?> type = field.getType();
                        if (cursor.isNull(i)) {
                            continue;
                        } else if (type == int.class) {
                            field.setInt(entity, cursor.getInt(i));
                        } else if (type == float.class) {
                            field.setFloat(entity, cursor.getFloat(i));
                        } else if (type == double.class) {
                            field.setDouble(entity, cursor.getDouble(i));
                        } else {
                            // Fields other than int, float, double or String, such as long or
                            // boolean, fail here when read back, while xUtils converts them.
                            field.set(entity, cursor.getString(i));
                        }
                    }
                    result.add(entity);
                }
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return result;
    }

    public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
        List<DbModel> result = new ArrayList<>();
        try {
            createTableIfNotExist(selector.getSelector().getEntityType());
            try (Cursor cursor = db.rawQuery(selector.getSelector().toString(),
                    selector.getSelector().getArgs())) {
                while (cursor.moveToNext()) {
                    DbModel model = new DbModel();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        model.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    result.add(model);
                }
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        return result;
    }

    private void createTableIfNotExist(Class<?> entityType) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + Selector.tableName(entityType) + " (");
        String separator = "";
        for (Field field : columns(entityType)) {
            Class<?> type = field.getType();
            String column = type == float.class || type == double.class ? "REAL"
                    : type == int.class ? "INTEGER" : "TEXT";
            sql.append(separator).append(field.getName()).append(' ').append(column);
            separator = ", ";
        }
        db.execSQL(sql.append(')').toString());
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<>();
        for (Field field : entityType.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
