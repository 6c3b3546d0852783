/*
 * Stand-in for Google Play services' DataHolder (play-services-wearable is served by no registry
 * here): rows of named columns.
 */
package com.google.android.gms.common.data;

import java.util.Arrays;
import java.util.List;

public final class DataHolder {
    private final List<String> columns;
    private final Object[][] rows;

    public DataHolder(String[] columns, Object[][] rows) {
        this.columns = Arrays.asList(columns);
        this.rows = rows;
    }

    Object getValue(String column, int row) {
        int index = columns.indexOf(column);
        if (index < 0) {
            throw new IllegalArgumentException("No such column: " + column);
        }
        return rows[row][index];
    }
}
