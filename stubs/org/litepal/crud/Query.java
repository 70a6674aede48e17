/*
 * A small stand-in for the LitePal library, written from the app's calls, over
 * android.database.sqlite. The query object that DataSupport.where returns.
 */
package org.litepal.crud;

import java.util.List;

/**
 * A where clause with its arguments and an optional order, run by find.
 */
public class Query {

    private final String where;
    private final String[] arguments;
    private String order;

    Query(String where, String[] arguments) {
        this.where = where;
        this.arguments = arguments;
    }

    public Query order(String order) {
        this.order = order;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, where, arguments, order, null);
    }
}
