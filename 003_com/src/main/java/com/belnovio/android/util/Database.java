package com.belnovio.android.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The database that the app hands to the base library (BaseContentProvider.getDB); DBApi is the
 * SQLite implementation.
 */
public interface Database {
    boolean tableExists(String table);

    boolean execute(String sql);

    ArrayList<HashMap<String, Object>> query(String sql);

    void close();
}
