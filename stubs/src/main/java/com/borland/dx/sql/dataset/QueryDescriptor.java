// Stand-in for DataExpress's query settings (com.borland.dx.sql.dataset.QueryDescriptor).
package com.borland.dx.sql.dataset;

/** The database a query runs on and its SQL text. */
public class QueryDescriptor {
    private final Database database;
    private final String queryString;

    public QueryDescriptor(Database database, String queryString) {
        this.database = database;
        this.queryString = queryString;
    }

    public Database getDatabase() {
        return database;
    }

    public String getQueryString() {
        return queryString;
    }
}
