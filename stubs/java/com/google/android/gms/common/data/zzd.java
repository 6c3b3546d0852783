/*
 * Stand-in for Google Play services' row reference (served by no registry here): one row of a
 * DataHolder, read by column name.
 */
package com.google.android.gms.common.data;

public abstract class zzd {
    protected final DataHolder zzMd;
    protected final int zzNQ;

    public zzd(DataHolder dataHolder, int row) {
        this.zzMd = dataHolder;
        this.zzNQ = row;
    }

    protected byte[] getByteArray(String column) {
        return (byte[]) zzMd.getValue(column, zzNQ);
    }

    protected String getString(String column) {
        return (String) zzMd.getValue(column, zzNQ);
    }
}
