/*
 * Stores the signed-in user's name, id, session key, sub-user flag and merchant id, plus a version
 * number and a bin list update date, in one private SharedPreferences file. Each accessor reopens
 * that file through the application context from MainApplication.getContext(), so it works from
 * any class once the application exists. Getters return "", 0 or false when a key was never
 * written. Setters commit synchronously. A getter and its setter stay paired only through the
 * literal key string they share.
 */
package com.brarilio.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brarilio.MainApplication;

public class PersistentHelper {
    private static final String DEBUG_NAME = "[PersistentHelper]";

    /**
     * File name of the preferences store; changing it makes every getter return its default,
     * because values saved under the old name are no longer read.
     */
    private static final String PERSISTENT_HELPER_PREFS_NAME = "persistenthelper_preferences";

    public static String getLastLoggedInUsername()
    {
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        // Returns "" rather than null when no user name was saved.
        return sharedPreferences.getString("last_username", "");
    }

    public static void setLastLoggedInUsername(String value)
    {
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("last_username", value);
        // commit() writes to disk before returning and blocks the calling thread; its success
        // result is ignored.
        editor.commit();
    }

    public static String getBinListLastUpdateDate()
    {
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        // Returns "" until setbinLastupdateDate has stored a value; the two methods differ in
        // spelling but share the key "bin_last_update_date".
        return sharedPreferences.getString("bin_last_update_date", "");
    }

    public static void setbinLastupdateDate(String value)
    {
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        // Logs every value saved, under the tag "dctag".
        Log.d("dctag","last modified as saved is "+value);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("bin_last_update_date", value);
        editor.commit();
    }

    public static String getLoggedInUserId()
    {
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        // An empty string means no user id was stored.
        return sharedPreferences.getString("user_id", "");
    }

    public static void setLoggedInUserId(String value)
    {
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_id", value);
        editor.commit();
    }

    public static String getSessionKey()
    {
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        // An empty string means no session key was stored.
        return sharedPreferences.getString("session_key", "");
    }

    public static void setSessionKey(String value)
    {
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("session_key", value);
        editor.commit();
    }

    public static int getVersion()
    {
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no version was stored, so 0 cannot be told apart from a stored 0.
        return  sharedPreferences.getInt("version_info", 0);
    }

    public static void setVersion(int version)
    {
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as an int; reading this key through another typed getter would throw
        // ClassCastException.
        editor.putInt("version_info",version);
        editor.commit();
    }

    public static void setIsSubUser(boolean isSubUser){
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as a boolean under "isSubUser"; isSubUser() reads the same key.
        editor.putBoolean("isSubUser", isSubUser);
        editor.commit();
    }

    public static boolean isSubUser(){
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false when no flag was ever written.
        return sharedPreferences.getBoolean("isSubUser", false);
    }

    public static void setMerchantID(long merchantID){
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as a long, so it must be read with getLong as below; getInt on this key would
        // throw ClassCastException.
        editor.putLong("merchantID", merchantID);
        editor.commit();
    }

    public static long getMerchantID(){
        SharedPreferences sharedPreferences = MainApplication.getContext().getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no merchant id was saved.
        return sharedPreferences.getLong("merchantID", 0);
    }



}
