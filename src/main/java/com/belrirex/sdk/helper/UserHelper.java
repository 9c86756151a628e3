/*
 * Stores and reads the signed-in user's details (last username, email, mobile, merchant id, first
 * name, surname) in one private SharedPreferences file named "user_preferences". Each getter and
 * setter pair shares a literal key, so renaming the key in one without the other makes stored
 * values unreachable. Getters return "" or 0 when nothing was saved. Setters write with commit(),
 * which does the disk write synchronously on the calling thread.
 */
package com.belrirex.sdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class UserHelper {
    private static final String USER_HELPER_PREFS_NAME = "user_preferences";
    private static final String DEBUG_NAME = "[UserHelper]";
    public static String getLastLoggedInUsername(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(USER_HELPER_PREFS_NAME,
                Context.MODE_PRIVATE);

        // Returns "" both when no username was ever saved and when "" was saved, and callers
        // cannot tell these cases apart.
        return sharedPref.getString("last_username", "");

    }

    public static void setLastLoggedInUsername(String username,Context context)  {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("last_username", username);
        // commit() reports success as a boolean, which is not used here.
        editor.commit();
    }
    public static String getEmail(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_HELPER_PREFS_NAME,
                Context.MODE_PRIVATE);

        return sharedPref.getString("email", "");
    }

    public static void setEmail(String email,Context context)  {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("email", email);
        editor.commit();
    }
    public static String getMobile(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_HELPER_PREFS_NAME,
                Context.MODE_PRIVATE);

        return sharedPref.getString("mobile", "");
    }

    public static void setMobile(String mobile,Context context)  {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("mobile", mobile);
        editor.commit();
    }

    public static Long getMerchantId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_HELPER_PREFS_NAME,
                Context.MODE_PRIVATE);

        // 0 is returned when no merchant id has been stored, so 0 doubles as "not set".
        return sharedPref.getLong("MerchantId", 0);
    }

    /**
     * MerchantId is unboxed to long by putLong, so passing null throws NullPointerException.
     */
    public static void setMerchantId(Long MerchantId,Context context)  {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("MerchantId", MerchantId);
        editor.commit();
    }

    // First Name
    public static String getFirstName(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_HELPER_PREFS_NAME,
                Context.MODE_PRIVATE);

        return sharedPref.getString("first_name", "");
    }

    public static void setFirstName(String first_name,Context context)  {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("first_name", first_name);
        editor.commit();
    }

    // Surname

    public static String getSurname(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_HELPER_PREFS_NAME,
                Context.MODE_PRIVATE);

        return sharedPref.getString("surname", "");
    }

    public static void setSurname(String surname,Context context)  {
        SharedPreferences sharedPref = context.getSharedPreferences(USER_HELPER_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("surname", surname);
        editor.commit();
    }
}
