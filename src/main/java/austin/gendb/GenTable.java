/*
 * Maps the rows of one table to instances of one bean class by reflection, and builds the SQL for
 * them. The constructor derives a column name for each instance field. select runs a Query with
 * this object as its processor, so process turns each row into a bean, and selectOne takes the
 * first of them. insertBean and updateBean write every column from the bean's fields in one list
 * order, with value converting types on the way out and set converting them on the way in.
 */
package austin.gendb;

import austin.context.AustinContext;
import austin.db.IProcessor;
import austin.db.Query;
import austin.error.AustinException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reads and writes of one table, whose rows are beans of one Gen class. A bean field such as
 * userId is the column <prefix>_user_id: GenSecScuUser rows live in tsec_scu_user with columns
 * scu_<field>. As a processor it reads a result set into an array of its beans.
 */
public abstract class GenTable implements IProcessor {

    private final String table;
    private final Class<?> beanClass;
    /**
     * Maps column name to field. process looks result labels up here in lower case, and copy walks
     * its values.
     */
    private final Map<String, Field> fields = new HashMap<String, Field>();
    /**
     * Column names in the order getDeclaredFields gave them. insertBean and updateBean pair each
     * one with a ? mark and a parameter by index, which keeps the three aligned.
     */
    private final List<String> columns = new ArrayList<String>();

    protected GenTable(String table, Class<?> beanClass) {
        this.table = table;
        this.beanClass = beanClass;
        // Takes the text between the first and second underscore, so "tsec_scu_user" gives "scu".
        // A table name with fewer than two underscores makes substring throw.
        String prefix = table.substring(table.indexOf('_') + 1, table.indexOf('_', table.indexOf('_') + 1));
        for (Field f : beanClass.getDeclaredFields()) {
            // Static fields, such as constants, are not columns.
            if (Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            // Each capital letter gets an underscore before it and the whole name is lower-cased.
            // For example, mktplaceSpecName becomes fen_mktplace_spec_name.
            String column = prefix + "_" + f.getName().replaceAll("([A-Z])", "_$1").toLowerCase();
            fields.put(column, f);
            columns.add(column);
        }
    }

    public String getTableName() {
        return table;
    }

    public Object process(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        List<Object> beans = new ArrayList<Object>();
        while (rs.next()) {
            try {
                // The bean class needs a no-argument constructor. Without one, the failure
                // surfaces as the IllegalStateException below.
                Object bean = beanClass.getDeclaredConstructor().newInstance();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    // Labels are lower-cased to match the derived names. Result columns with no
                    // matching field are ignored, and fields with no column keep their constructor
                    // values.
                    Field f = fields.get(md.getColumnLabel(i).toLowerCase());
                    if (f != null) set(bean, f, rs.getObject(i));
                }
                beans.add(bean);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // Built with Array.newInstance, so callers can cast the result to the bean's array type,
        // such as GenSecScuUser[]. No rows give an empty array, not null.
        Object array = Array.newInstance(beanClass, beans.size());
        for (int i = 0; i < beans.size(); i++) Array.set(array, i, beans.get(i));
        return array;
    }

    private static void set(Object bean, Field f, Object value) throws IllegalAccessException {
        Class<?> t = f.getType();
        // A null column leaves a primitive field at its initial value, such as 0, false, or
        // enabled = true, and sets an object field to null.
        if (value == null) {
            if (!t.isPrimitive()) f.set(bean, null);
        } else if (t == int.class || t == Integer.class) {
            f.set(bean, ((Number) value).intValue());
        } else if (t == long.class || t == Long.class) {
            f.set(bean, ((Number) value).longValue());
        } else if (t == double.class || t == Double.class) {
            f.set(bean, ((Number) value).doubleValue());
        } else if (t == boolean.class) {
            // Only primitive boolean is handled here, and it expects a numeric column: 0 is false
            // and any other number is true.
            f.set(bean, ((Number) value).intValue() != 0);
        } else if (t == char.class) {
            // An empty string becomes a space; otherwise only the first character is kept.
            f.set(bean, value.toString().isEmpty() ? ' ' : value.toString().charAt(0));
        } else if (t == java.util.Date.class) {
            // Stores a fresh java.util.Date rather than the driver's object. The value must be a
            // java.util.Date or a subclass of it, or the cast fails.
            f.set(bean, new java.util.Date(((java.util.Date) value).getTime()));
        } else if (t == String.class) {
            // A Clob is read in full. Anything else goes through toString, so a number read into a
            // String field arrives as its text.
            f.set(bean, value instanceof java.sql.Clob ? clob((java.sql.Clob) value) : value.toString());
        } else {
            f.set(bean, value);
        }
    }

    private static String clob(java.sql.Clob c) {
        try {
            // Clob positions start at 1.
            return c.getSubString(1, (int) c.length());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object value(Object bean, String column) {
        try {
            Object v = fields.get(column).get(bean);
            // The reverse of set: booleans go out as 1 or 0, characters as one-character strings,
            // and dates as Timestamps.
            if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
            if (v instanceof Character) return v.toString();
            if (v instanceof java.util.Date) return new Timestamp(((java.util.Date) v).getTime());
            return v;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies the column fields of a bean of this table into another, such as an object of a subclass. */
    public <T> T copy(Object from, T to) {
        try {
            // Copies every column field, including those with no getter. Both objects must be the
            // bean class or a subclass of it, or Field.set throws.
            for (Field f : fields.values()) f.set(to, f.get(from));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return to;
    }

    /** The beans of the rows matching a where clause ("1=1" for all) with its ? parameters. */
    protected Object select(AustinContext ctx, String where, Object... params) throws AustinException {
        // The where text is pasted into the SQL, so it may carry an order by. Values must go
        // through params as ? marks.
        return new Query(ctx, "select * from " + table + " where " + where, params).execute(this);
    }

    /** The first bean of the rows matching, or null. */
    protected Object selectOne(AustinContext ctx, String where, Object... params) throws AustinException {
        Object beans = select(ctx, where, params);
        // With several matches, the bean returned is the first in the query's order. Without an
        // order by, that order is left to the database.
        return Array.getLength(beans) == 0 ? null : Array.get(beans, 0);
    }

    protected int insertBean(AustinContext ctx, Object bean) throws Exception {
        StringBuffer cols = new StringBuffer();
        StringBuffer marks = new StringBuffer();
        // Every column is written, id fields included, so the bean must already hold its key.
        Object[] params = new Object[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                cols.append(", ");
                marks.append(", ");
            }
            cols.append(columns.get(i));
            marks.append('?');
            params[i] = value(bean, columns.get(i));
        }
        return new Query(ctx, "insert into " + table + " (" + cols + ") values (" + marks + ")", params).executeUpdate();
    }

    /** Writes every column of the bean to the rows matching the where clause. */
    protected int updateBean(AustinContext ctx, Object bean, String where, Object... whereParams) throws Exception {
        StringBuffer sets = new StringBuffer();
        // The set values fill the first columns.size() slots and the where values follow them,
        // matching the order of the ? marks in the SQL.
        Object[] params = new Object[columns.size() + whereParams.length];
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) sets.append(", ");
            sets.append(columns.get(i)).append(" = ?");
            params[i] = value(bean, columns.get(i));
        }
        System.arraycopy(whereParams, 0, params, columns.size(), whereParams.length);
        return new Query(ctx, "update " + table + " set " + sets + " where " + where, params).executeUpdate();
    }

    protected int delete(AustinContext ctx, String where, Object... params) throws Exception {
        return new Query(ctx, "delete from " + table + " where " + where, params).executeUpdate();
    }

    /** A new id from the sequence all tables share. */
    public static int nextId(AustinContext ctx) throws Exception {
        // Takes element 0 of the int array that the processor returns; an empty result would throw
        // ArrayIndexOutOfBoundsException.
        return ((int[]) new Query(ctx, "select next value for austin_seq from dual", null)
            .execute(austin.db.Int1DProcessor.inst()))[0];
    }
}
