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
        return prefs(context).getBoolean(RECOVERY, false);
    }

    public static void setLastLocation(Context context, Location location) {
        SharedPreferences.Editor e = prefs(context).edit();
        if (location == null) {
            e.remove(LAT).remove(LNG);
        } else {
            e.putString(LAT, String.valueOf(location.getLatitude())).putString(LNG, String.valueOf(location.getLongitude()));
        }
        e.apply();
    }

    public static Location getLastLocation(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.contains(LAT)) return null;
        Location l = new Location("saved");
        l.setLatitude(Double.parseDouble(p.getString(LAT, "0")));
        l.setLongitude(Double.parseDouble(p.getString(LNG, "0")));
        return l;
    }

    /** The mPOS service base URL; the given default unless the setting is made. */
    public static String getServiceUrl(Context context, String defaultUrl) {
        return prefs(context).getString(SERVICE_URL, defaultUrl);
    }

    public static void setServiceUrl(Context context, String url) {
        prefs(context).edit().putString(SERVICE_URL, url).apply();
    }
}
