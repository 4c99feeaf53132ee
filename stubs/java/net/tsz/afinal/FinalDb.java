// Stand-in for the afinal library's net.tsz.afinal.FinalDb (not served by any registry): a small ORM on
// Android's SQLite. One table per entity class, one column per non-static field of a simple type.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalDb {

    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(String.class, int.class, Integer.class,
            long.class, Long.class, boolean.class, Boolean.class, double.class, Double.class, float.class, Float.class,
            short.class, Short.class);

    private final SQLiteDatabase db;
    private final Map<Class<?>, Entity> entities = new HashMap<>();

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    public static FinalDb create(Context context, String dbName) {
        return new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /** Inserts the entity; an unset (0/null) int or long id is left to AUTOINCREMENT. */
    public void save(Object entity) {
        Entity e = entity(entity.getClass());
        Object id = e.get(0, entity);
        // A nonzero int or long id is written into the row as given here, whereas afinal's own
        // save leaves Integer and Long ids out of the insert so SQLite always assigns them.
        boolean autoId = e.autoId && (id == null || ((Number) id).longValue() == 0);
        db.insert(e.table, e.cols.get(0), e.values(entity, !autoId));
    }

    public void update(Object entity) {
        Entity e = entity(entity.getClass());
        db.update(e.table, e.values(entity, false), quote(e.cols.get(0)) + "=?", new String[]{String.valueOf(e.get(0, entity))});
    }

    public void update(Object entity, String strWhere) {
        Entity e = entity(entity.getClass());
        db.update(e.table, e.values(entity, false), strWhere, null);
    }

    public void delete(Object entity) {
        deleteById(entity.getClass(), entity(entity.getClass()).get(0, entity));
    }

    public void deleteById(Class<?> clazz, Object id) {
        Entity e = entity(clazz);
        db.delete(e.table, quote(e.cols.get(0)) + "=?", new String[]{String.valueOf(id)});
    }

    public void deleteByWhere(Class<?> clazz, String strWhere) {
        db.delete(entity(clazz).table, strWhere, null);
    }

    public <T> T findById(Object id, Class<T> clazz) {
        List<T> list = query(clazz, quote(entity(clazz).cols.get(0)) + "=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, null, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return query(clazz, strWhere, null);
    }

    public void execSql(String sql) {
        db.execSQL(sql);
    }

    private <T> List<T> query(Class<T> clazz, String where, String[] args) {
        Entity e = entity(clazz);
        List<T> list = new ArrayList<>();
        Cursor c = db.query(e.table, null, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                T obj = clazz.newInstance();
                for (int i = 0; i < e.fields.size(); i++) {
                    int col = c.getColumnIndex(e.cols.get(i));
                    if (col >= 0 && !c.isNull(col)) {
                        e.fields.get(i).set(obj, parse(e.fields.get(i).getType(), c.getString(col)));
                    }
                }
                list.add(obj);
            }
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException(ex);
        } finally {
            c.close();
        }
        return list;
    }

    /** Reads the class on first use and creates its table if missing. */
    private synchronized Entity entity(Class<?> clazz) {
        Entity e = entities.get(clazz);
        if (e == null) {
            e = new Entity(clazz);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(e.table)).append(" (");
            for (int i = 0; i < e.fields.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(quote(e.cols.get(i))).append(' ').append(sqlType(e.fields.get(i).getType()));
                if (i == 0) sql.append(e.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            db.execSQL(sql.append(')').toString());
            entities.put(clazz, e);
        }
        return e;
    }

    private static String quote(String name) {
        return '"' + name + '"';
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return "INTEGER";
    }

    private static Object parse(Class<?> t, String s) {
        if (t == String.class) return s;
        if (t == boolean.class || t == Boolean.class) return "1".equals(s) || "true".equalsIgnoreCase(s);
        if (t == double.class || t == Double.class) return Double.valueOf(s);
        if (t == float.class || t == Float.class) return Float.valueOf(s);
        if (t == long.class || t == Long.class) return Long.valueOf(s);
        if (t == short.class || t == Short.class) return Short.valueOf(s);
        return Integer.valueOf(s);
    }

    /** Table layout of one class; the id field and column come first in the lists. */
    private static class Entity {
        final String table;
        final List<Field> fields = new ArrayList<>();
        final List<String> cols = new ArrayList<>();
        final boolean autoId;

        Entity(Class<?> clazz) {
            Table t = clazz.getAnnotation(Table.class);
            table = t != null && t.name().length() > 0 ? t.name() : clazz.getName().replace('.', '_');
            List<Field> all = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || !TYPES.contains(f.getType())) continue;
                    f.setAccessible(true);
                    all.add(f);
                }
            }
            Field idField = null;
            for (Field f : all) if (idField == null && f.isAnnotationPresent(Id.class)) idField = f;
            for (Field f : all) if (idField == null && (f.getName().equals("id") || f.getName().equals("_id"))) idField = f;
            if (idField == null) throw new IllegalArgumentException(clazz.getName() + " has no id field");
            all.remove(idField);
            all.add(0, idField);
            for (Field f : all) {
                Id id = f.getAnnotation(Id.class);
                fields.add(f);
                cols.add(id != null && id.column().length() > 0 ? id.column() : f.getName());
            }
            Class<?> it = idField.getType();
            autoId = it == int.class || it == Integer.class || it == long.class || it == Long.class;
        }

        Object get(int i, Object obj) {
            try {
                return fields.get(i).get(obj);
            } catch (IllegalAccessException ex) {
                throw new RuntimeException(ex);
            }
        }

        ContentValues values(Object obj, boolean withId) {
            ContentValues cv = new ContentValues();
            for (int i = withId ? 0 : 1; i < fields.size(); i++) {
                Object v = get(i, obj);
                if (v == null) cv.putNull(cols.get(i));
                else if (v instanceof Boolean) cv.put(cols.get(i), (Boolean) v ? 1 : 0);
                else cv.put(cols.get(i), v.toString());
            }
            return cv;
        }
    }
}
