/*
 * Stand-in for xUtils 2 (not served by any registry): one row of a query, column to value.
 */
package com.lidroid.xutils.db.table;

import java.util.HashMap;

public class DbModel extends HashMap<String, String> {
    public String getString(String column) {
        return get(column);
    }
}
