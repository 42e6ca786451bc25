// Stand-in for Active Objects' net.java.ao.Query: SQL fragments kept as written, values kept apart (the getters are read by standin.AoActiveObjects).
package net.java.ao;

public class Query {
    private String where;
    private Object[] whereParams = new Object[0];
    private String order;
    private int limit = -1;

    public static Query select() {
        return new Query();
    }

    public Query where(String clause, Object... params) {
        where = clause;
        whereParams = params == null ? new Object[0] : params;
        return this;
    }

    public Query order(String clause) {
        order = clause;
        return this;
    }

    public Query limit(int limit) {
        this.limit = limit;
        return this;
    }

    public String getWhereClause() {
        return where;
    }

    public Object[] getWhereParams() {
        return whereParams;
    }

    public String getOrderClause() {
        return order;
    }

    public int getLimit() {
        return limit;
    }
}
