// Stand-in host: Active Objects over H2 (entity proxies holding their row, migrate, queries, one transaction per thread).
package standin;

import com.atlassian.activeobjects.external.ActiveObjects;
import net.java.ao.*;
import net.java.ao.schema.*;
import org.h2.jdbcx.JdbcConnectionPool;

import java.io.File;
import java.lang.reflect.*;
import java.lang.reflect.Array;
import java.sql.*;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class AoActiveObjects implements ActiveObjects {
    private static final AtomicInteger MEMORY_DBS = new AtomicInteger();
    private final JdbcConnectionPool pool;
    private final ThreadLocal<Connection> tx = new ThreadLocal<>();

    public AoActiveObjects(String jdbcUrl) {
        pool = JdbcConnectionPool.create(jdbcUrl, "sa", "");
    }

    /** A fresh in-memory database when home is null, else the file database under home/ao. */
    public static AoActiveObjects open(File home) {
        String db = home == null ? "mem:ao" + MEMORY_DBS.incrementAndGet() + ";DB_CLOSE_DELAY=-1"
                : "file:" + new File(home, "ao/db").getAbsolutePath();
        return new AoActiveObjects("jdbc:h2:" + db + ";NON_KEYWORDS=VALUE");
    }

    public void close() {
        pool.dispose();
    }

    interface SqlWork<R> {
        R run(Connection c) throws Exception;
    }

    /** Runs on this thread's transaction if one is open, else on its own auto-commit connection. */
    <R> R sql(SqlWork<R> work) {
        try {
            Connection c = tx.get();
            if (c != null) {
                return work.run(c);
            }
            try (Connection own = pool.getConnection()) {
                return work.run(own);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Active Objects: " + e.getMessage(), e);
        }
    }

    /** Runs work in one transaction (joining the open one), committed on return, rolled back on any throw. */
    public <T> T inTransaction(Callable<T> work) throws Exception {
        if (tx.get() != null) {
            return work.call();
        }
        try (Connection c = pool.getConnection()) {
            c.setAutoCommit(false);
            tx.set(c);
            try {
                T result = work.call();
                c.commit();
                return result;
            } catch (Throwable e) {
                c.rollback();
                throw e;
            } finally {
                tx.remove();
                c.setAutoCommit(true);
            }
        }
    }

    // ---- naming ----
    static String q(String name) {
        return '"' + name + '"';
    }

    static String upperSnake(String name) {
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").replaceAll("([A-Z])([A-Z][a-z])", "$1_$2").toUpperCase(Locale.ROOT);
    }

    static String table(Class<?> type) {
        Table t = type.getAnnotation(Table.class);
        return (t != null ? t.value() : type.getSimpleName()).toUpperCase(Locale.ROOT);
    }

    static String column(Method m) {
        Accessor a = m.getAnnotation(Accessor.class);
        Mutator mu = m.getAnnotation(Mutator.class);
        String n = m.getName();
        String name = a != null ? a.value() : mu != null ? mu.value() : n.substring(n.startsWith("is") ? 2 : 3);
        Class<?> t = m.getParameterCount() == 1 ? m.getParameterTypes()[0] : m.getReturnType();
        return upperSnake(name) + (RawEntity.class.isAssignableFrom(t) ? "_ID" : "");
    }

    /** Column name to getter, for the getters that are columns (not the key, not @OneToMany). */
    static Map<String, Method> columns(Class<?> type) {
        Map<String, Method> cols = new LinkedHashMap<>();
        for (Method m : type.getMethods()) {
            if (m.getParameterCount() == 0 && m.getReturnType() != void.class && m.getDeclaringClass() != Entity.class
                    && m.getDeclaringClass() != RawEntity.class && !m.isAnnotationPresent(OneToMany.class)
                    && !m.isDefault() && !Modifier.isStatic(m.getModifiers())) {
                cols.put(column(m), m);
            }
        }
        return cols;
    }

    static String sqlType(Method getter) {
        Class<?> t = getter.getReturnType();
        if (t == boolean.class || t == Boolean.class) return "BOOLEAN";
        if (t == int.class || t == Integer.class || RawEntity.class.isAssignableFrom(t)) return "INTEGER";
        if (t == long.class || t == Long.class) return "BIGINT";
        if (java.util.Date.class.isAssignableFrom(t)) return "TIMESTAMP";
        if (t == String.class) {
            StringLength l = getter.getAnnotation(StringLength.class);
            int n = l == null ? 255 : l.value();
            return n == StringLength.UNLIMITED ? "CLOB" : "VARCHAR(" + n + ")";
        }
        throw new IllegalArgumentException("Active Objects stand-in: no column type for " + getter);
    }

    // ---- schema ----
    @Override
    @SafeVarargs
    public final void migrate(Class<? extends RawEntity<?>>... entities) {
        sql(c -> {
            for (Class<?> e : entities) {
                migrate(c, e);
            }
            return null;
        });
    }

    private void migrate(Connection c, Class<?> type) throws SQLException {
        String table = table(type);
        Map<String, Method> cols = columns(type);
        for (Method g : cols.values()) {
            if (RawEntity.class.isAssignableFrom(g.getReturnType()) && g.getReturnType() != type
                    && existingColumns(c, table(g.getReturnType())).isEmpty()) {
                migrate(c, g.getReturnType());
            }
        }
        Map<String, Object[]> existing = existingColumns(c, table);
        List<String> ddl = new ArrayList<>();
        StringJoiner defs = new StringJoiner(", ", "CREATE TABLE " + q(table) + " (\"ID\" INTEGER AUTO_INCREMENT PRIMARY KEY, ", ")");
        cols.forEach((col, g) -> {
            String sqlType = sqlType(g);
            String def = q(col) + " " + sqlType + (g.isAnnotationPresent(Unique.class) ? " UNIQUE" : "")
                    + (RawEntity.class.isAssignableFrom(g.getReturnType()) ? " REFERENCES " + q(table(g.getReturnType())) + "(\"ID\")" : "");
            Object[] old = existing.get(col);
            if (existing.isEmpty()) {
                defs.add(def + (g.isAnnotationPresent(NotNull.class) ? " NOT NULL" : ""));
            } else if (old == null) {
                ddl.add("ALTER TABLE " + q(table) + " ADD COLUMN " + def);
            } else if ("CHARACTER VARYING".equals(old[0]) && (sqlType.equals("CLOB")
                    || sqlType.startsWith("VARCHAR(") && Integer.parseInt(sqlType.substring(8, sqlType.length() - 1)) > ((Number) old[1]).intValue())) {
                ddl.add("ALTER TABLE " + q(table) + " ALTER COLUMN " + q(col) + " SET DATA TYPE " + sqlType);
            }
        });
        if (existing.isEmpty()) {
            ddl.add(cols.isEmpty() ? "CREATE TABLE " + q(table) + " (\"ID\" INTEGER AUTO_INCREMENT PRIMARY KEY)" : defs.toString());
        }
        Indexes indexes = type.getAnnotation(Indexes.class);
        for (Index i : indexes == null ? new Index[0] : indexes.value()) {
            String on = Arrays.stream(i.methodNames()).map(n -> {
                try {
                    return q(column(type.getMethod(n)));
                } catch (NoSuchMethodException e) {
                    throw new IllegalArgumentException(e);
                }
            }).collect(Collectors.joining(", "));
            ddl.add("CREATE INDEX IF NOT EXISTS " + q((table + "_" + i.name()).toUpperCase(Locale.ROOT)) + " ON " + q(table) + " (" + on + ")");
        }
        try (Statement s = c.createStatement()) {
            for (String d : ddl) {
                s.execute(d);
            }
        }
    }

    private static Map<String, Object[]> existingColumns(Connection c, String table) throws SQLException {
        Map<String, Object[]> cols = new HashMap<>();
        try (PreparedStatement ps = c.prepareStatement("SELECT COLUMN_NAME, DATA_TYPE, CHARACTER_MAXIMUM_LENGTH FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = ?")) {
            ps.setString(1, table);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    cols.put(rs.getString(1), new Object[]{rs.getString(2), rs.getObject(3)});
                }
            }
        }
        return cols;
    }

    // ---- rows ----
    private static void bind(PreparedStatement ps, List<?> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            Object v = params.get(i);
            if (v instanceof Entity) v = ((Entity) v).getID();
            if (v instanceof java.util.Date && !(v instanceof Timestamp)) v = new Timestamp(((java.util.Date) v).getTime());
            ps.setObject(i + 1, v);
        }
    }

    private <T> List<T> select(Class<T> type, String sql, List<?> params) {
        return sql(c -> {
            List<T> out = new ArrayList<>();
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    ResultSetMetaData md = rs.getMetaData();
                    while (rs.next()) {
                        Map<String, Object> row = new HashMap<>();
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            row.put(md.getColumnLabel(i), md.getColumnType(i) == Types.CLOB ? rs.getString(i) : rs.getObject(i));
                        }
                        out.add(type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new Row(type, row))));
                    }
                }
            }
            return out;
        });
    }

    private int update(String sql, List<?> params) {
        return sql(c -> {
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                bind(ps, params);
                return ps.executeUpdate();
            }
        });
    }

    @Override
    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (DBParam p : params) {
            values.put(p.getField(), p.getValue());
        }
        return create(type, values);
    }

    @Override
    public <T extends RawEntity<K>, K> T create(Class<T> type, Map<String, Object> params) {
        List<String> cols = new ArrayList<>(params.keySet());
        String sql = "INSERT INTO " + q(table(type)) + (cols.isEmpty() ? " DEFAULT VALUES"
                : cols.stream().map(n -> q(n.toUpperCase(Locale.ROOT))).collect(Collectors.joining(", ", " (", ")"))
                + cols.stream().map(n -> "?").collect(Collectors.joining(", ", " VALUES (", ")")));
        int id = sql(c -> {
            try (PreparedStatement ps = c.prepareStatement(sql, new String[]{"ID"})) {
                bind(ps, cols.stream().map(params::get).collect(Collectors.toList()));
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    keys.next();
                    return keys.getInt(1);
                }
            }
        });
        return select(type, "SELECT * FROM " + q(table(type)) + " WHERE \"ID\" = ?", List.of(id)).get(0);
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        return find(type, Query.select());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
        String sql = "SELECT * FROM " + q(table(type)) + (query.getWhereClause() != null ? " WHERE " + query.getWhereClause() : "")
                + " ORDER BY " + (query.getOrderClause() != null ? query.getOrderClause() : "\"ID\"")
                + (query.getLimit() >= 0 ? " LIMIT " + query.getLimit() : "");
        List<T> rows = select(type, sql, Arrays.asList(query.getWhereParams()));
        return rows.toArray((T[]) Array.newInstance(type, rows.size()));
    }

    @Override
    public <T extends RawEntity<K>, K> T get(Class<T> type, K key) {
        List<T> rows = select(type, "SELECT * FROM " + q(table(type)) + " WHERE \"ID\" = ?", Collections.singletonList(key));
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public void delete(RawEntity<?>... entities) {
        for (RawEntity<?> e : entities) {
            Row row = (Row) Proxy.getInvocationHandler(e);
            update("DELETE FROM " + q(row.table) + " WHERE \"ID\" = ?", List.of(row.id()));
        }
    }

    @Override
    public <K> int count(Class<? extends RawEntity<K>> type) {
        return sql(c -> {
            try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM " + q(table(type)))) {
                rs.next();
                return rs.getInt(1);
            }
        });
    }

    @Override
    public <T extends RawEntity<K>, K> void stream(Class<T> type, EntityStreamCallback<T, K> callback) {
        // All rows are first read through find into one array, and each arrives as a full entity
        // whose setters and save() work. Active Objects instead streams the rows and hands the
        // callback read-only entities, whose setters throw.
        for (T t : find(type)) {
            callback.onRowRead(t);
        }
    }

    /** An entity proxy: holds its row, setters change it, save() writes the changed columns back. */
    private final class Row implements InvocationHandler {
        final String table;
        final Map<String, Object> values;
        final Set<String> dirty = new LinkedHashSet<>();

        Row(Class<?> type, Map<String, Object> values) {
            this.table = table(type);
            this.values = values;
        }

        int id() {
            return ((Number) values.get("ID")).intValue();
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Object invoke(Object proxy, Method m, Object[] args) {
            int argc = m.getParameterCount();
            switch (m.getName() + argc) {
                case "getID0": return id();
                case "hashCode0": return table.hashCode() * 31 + id();
                case "toString0": return table + "{ID=" + id() + "}";
                case "equals1": return args[0] != null && Proxy.isProxyClass(args[0].getClass())
                        && Proxy.getInvocationHandler(args[0]) instanceof Row r && r.table.equals(table) && r.id() == id();
                case "save0":
                    if (!dirty.isEmpty()) {
                        List<Object> params = dirty.stream().map(values::get).collect(Collectors.toList());
                        params.add(id());
                        update("UPDATE " + q(table) + " SET " + dirty.stream().map(c -> q(c) + " = ?").collect(Collectors.joining(", "))
                                + " WHERE \"ID\" = ?", params);
                        dirty.clear();
                    }
                    return null;
                default:
            }
            Class<?> rt = m.getReturnType();
            if (m.isAnnotationPresent(OneToMany.class)) {
                Class<?> child = rt.getComponentType();
                String back = columns(child).entrySet().stream().filter(e -> RawEntity.class.isAssignableFrom(e.getValue().getReturnType())
                        && e.getValue().getReturnType().isAssignableFrom(m.getDeclaringClass()))
                        .map(Map.Entry::getKey).findFirst().orElseThrow(() -> new IllegalStateException("No back reference in " + child));
                return find((Class) child, Query.select().where(q(back) + " = ?", id()));
            }
            String col = column(m);
            if (argc == 1) {
                values.put(col, args[0] instanceof Entity ? (Object) ((Entity) args[0]).getID() : args[0]);
                dirty.add(col);
                return null;
            }
            Object v = values.get(col);
            if (v == null) return rt.isPrimitive() ? Array.get(Array.newInstance(rt, 1), 0) : null;
            if (RawEntity.class.isAssignableFrom(rt)) return get((Class) rt, ((Number) v).intValue());
            if (rt == int.class || rt == Integer.class) return ((Number) v).intValue();
            if (rt == long.class || rt == Long.class) return ((Number) v).longValue();
            if (rt == java.util.Date.class && v instanceof Timestamp) return new java.util.Date(((Timestamp) v).getTime());
            return v;
        }
    }
}
