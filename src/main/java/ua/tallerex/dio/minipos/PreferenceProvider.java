/*
 * Reads and writes the library's settings in one private SharedPreferences file through static
 * helpers that each take a Context. Writes use apply, so they reach disk in the background while
 * later reads already see the new value. The location is kept as two decimal strings and rebuilt
 * as a new Location on each read.
 */
package ua.tallerex.dio.minipos;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

/** The library's saved state: pinpad recovery mode, last known location and the service URL setting. */
public final class PreferenceProvider {
    private static final String PREFS = "minipos";
    private static final String RECOVERY = "recovery";
    private static final String LAT = "last_lat";
    private static final String LNG = "last_lng";
    private static final String SERVICE_URL = "service_url";

    private PreferenceProvider() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setRecovery(Context context, boolean recovery) {
        prefs(context).edit().putBoolean(RECOVERY, recovery).apply();
    }

    public static boolean getRecovery(Context context) {
        // False when the flag has never been saved.
        return prefs(context).getBoolean(RECOVERY, false);
    }

    /**
     * A null location removes both coordinates, so getLastLocation then returns null.
     */
    public static void setLastLocation(Context context, Location location) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (location == null) {
            editor.remove(LAT).remove(LNG);
        } else {
            editor.putString(LAT, String.valueOf(location.getLatitude())).putString(LNG, String.valueOf(location.getLongitude()));
        }
        editor.apply();
    }

    public static Location getLastLocation(Context context) {
        SharedPreferences preferences = prefs(context);
        // Only the latitude key is checked, because setLastLocation always writes and removes both
        // keys together.
        if (!preferences.contains(LAT)) return null;
        // The provider name "saved" marks a rebuilt location; time, accuracy and other fields are
        // not restored.
        Location location = new Location("saved");
        location.setLatitude(Double.parseDouble(preferences.getString(LAT, "0")));
        location.setLongitude(Double.parseDouble(preferences.getString(LNG, "0")));
        return location;
    }

    /** The mPOS service base URL; the given default unless the setting is made. */
    public static String getServiceUrl(Context context, String defaultUrl) {
        return prefs(context).getString(SERVICE_URL, defaultUrl);
    }

    public static void setServiceUrl(Context context, String url) {
        prefs(context).edit().putString(SERVICE_URL, url).apply();
    }
}
