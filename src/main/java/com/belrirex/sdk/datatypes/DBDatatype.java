/*
 * Abstract base for the stored record types, requiring save, delete and toString, and supplying a
 * shared date pattern.
 */
package com.belrirex.sdk.datatypes;

import java.text.SimpleDateFormat;

public abstract class DBDatatype {
    public abstract void saveToDB(boolean end) throws Exception;
    public abstract void deleteFromDB(boolean end) throws Exception;

    public abstract String toString();


    /**
     * Returns a new formatter on each call, with millisecond precision.
     */
    public static SimpleDateFormat getDBDateFormmater()
    {
        return  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }
}
