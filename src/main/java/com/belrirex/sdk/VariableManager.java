/*
 * Keeps SDK-wide state in static fields shared by every caller: a debug flag set by init, which in
 * debug mode also loads test data, and a database helper built by initDatabase.
 */
package com.belrirex.sdk;

import android.content.Context;

import com.belrirex.sdk.database.DataHelper;
import com.belrirex.sdk.helper.StateHelper;

/**
 * Holds SDK-wide variables globally.
 */
public class VariableManager {
    //    Preferences
    public static final String PREFS_NAME = "emerge_preferences";
    public static final String NAMESPACE = "com.belrirex.sdk";

    public static DataHelper database;

    public static boolean debug_mode;

    public static void init(boolean debug){
        debug_mode = debug;
        if(debug){
            StateHelper.populateTestData();
        }
    }

    public static void initDatabase(Context context){
        // Each call replaces the shared helper with a new one made from the given context.
        database = new DataHelper(context, false);
    }

}
