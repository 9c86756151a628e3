/*
 * Stores SDK settings and session values in one SharedPreferences file, through a static getter
 * and setter per key. Each pair must use the same key string, and every getter supplies its own
 * default when the key is absent. Setters save with commit, which writes synchronously before
 * returning. Timeouts are keyed by TimeoutHelper.TIMEOUT names, comms config is kept as one JSON
 * string, and device types are kept as enum ordinals.
 */
package com.belrirex.sdk.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.belrirex.sdk.entry.Device;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PersistentHelper {

	private static final String PERSISTENT_HELPER_PREFS_NAME = "persistenthelper_preferences";
	private static final String DEBUG_NAME = "[PersistentHelper]";
	
	/**
	 * Every accessor reopens the same named file through this method. The mode combines the
	 * multi-process and private flags with a bitwise OR.
	 */
	public static SharedPreferences getPreferences(Context ctx) {
		return ctx.getSharedPreferences(PERSISTENT_HELPER_PREFS_NAME, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
	}
	
	public static String getLastLoggedInUsername(Context ctx) {
		SharedPreferences prefs = getPreferences(ctx);
		// Returns an empty string when no username has been stored.
		return prefs.getString("last_username", "");
	}
	
	public static void setLastLoggedInUsername(Context ctx, String username) {
		SharedPreferences prefs = getPreferences(ctx);
		Editor e = prefs.edit();
		e.putString("last_username", username);
		// commit blocks until the write finishes, and its boolean result is discarded.
		e.commit();
	}
	
	public static String getBinListLastUpdateDate(Context ctx) {
		SharedPreferences prefs = getPreferences(ctx);
		return prefs.getString("bin_last_update_date", "");
	}
	
	/**
	 * Despite the parameter name, the value is the bin list update date, read back by
	 * getBinListLastUpdateDate. It logs through Log.d directly, so disableAndroidLogging does not
	 * silence this line.
	 */
	public static void setbinLastupdateDate(Context ctx, String username) {
		SharedPreferences prefs = getPreferences(ctx);
		Log.d("dctag","last modified as saved is " + username);
		Editor e = prefs.edit();
		e.putString("bin_last_update_date", username);
		e.commit();
	}
	
	public static String getLoggedInUserId(Context ctx) {
		SharedPreferences prefs = getPreferences(ctx);
		String saved = prefs.getString("user_id", "");
		// Logged through LoggerHelper, so this line obeys the logging flag.
		LoggerHelper.logInfo(PersistentHelper.class.toString(), "got saved user id: " + saved);
		return saved;
	}
	
	public static void setLoggedInUserId(Context ctx, String userId) {
		SharedPreferences prefs = getPreferences(ctx);
		Editor e = prefs.edit();
		e.putString("user_id", userId);
		e.commit();
	}
	
	public static String getSessionKey(Context ctx) {
		SharedPreferences prefs = getPreferences(ctx);
		return prefs.getString("session_key", "");
	}
	
	public static void setSessionKey(Context ctx, String sessionKey) {
		SharedPreferences prefs = getPreferences(ctx);
		Editor e = prefs.edit();
		e.putString("session_key", sessionKey);
		e.commit();
	}

	public static String getMSEndpoint(Context ctx) {
		SharedPreferences prefs = getPreferences(ctx);
		return prefs.getString("MSEndpoint", "");
	}

	public static void setMSEndpoint(Context ctx, String endpoint) {
		SharedPreferences prefs = getPreferences(ctx);
		Editor e = prefs.edit();
		e.putString("MSEndpoint", endpoint);
		e.commit();
	}

	public static String getCurrencyCode(Context ctx) {
		SharedPreferences prefs = getPreferences(ctx);
		// Falls back to the text 000 when no currency code was stored.
		return prefs.getString("ISO_4217_Code", "000");
	}

	public static void setCurrencyCode(Context ctx, String code) {
		SharedPreferences prefs = getPreferences(ctx);
		Editor e = prefs.edit();
		e.putString("ISO_4217_Code", code);
		e.commit();
	}
	
	// Terms update date is not persisted; always returns null
	public static Date getLastTermsUpdate(Context ctx) {
		SharedPreferences prefs = getPreferences(ctx);
		return null;
	}
	
	// Terms update date is not persisted; nothing is written
	public static void setLastTermsUpdate(Context ctx, Date date) {
		SharedPreferences prefs = getPreferences(ctx);
		Editor e = prefs.edit();
	}
	
	public static boolean getIncludeTax(Context ctx) {
		return getPreferences(ctx).getBoolean("include_tax", false);
	}
	public static void setIncludeTax(Context ctx, boolean include) {
		Editor e = getPreferences(ctx).edit();
		e.putBoolean("include_tax", include);
		e.commit();
	}
	
	public static boolean getGetEDGEShown(Context ctx) {
		return getPreferences(ctx).getBoolean("get_edge_shown", false);
	}
	
	public static void setGetEDGEShown(Context ctx, boolean shown) {
		Editor e = getPreferences(ctx).edit();
		e.putBoolean("get_edge_shown", shown);
		e.commit();
	}
	
	public static boolean getHomeFirstDisplay(Context ctx) {
		// First-display flags default to true, so a read before any set reports a first display.
		return getPreferences(ctx).getBoolean("first_display_home", true);
	}
	
	public static void setHomeFirstDisplay(Context ctx, boolean shown) {
		Editor e = getPreferences(ctx).edit();
		e.putBoolean("first_display_home", shown);
		e.commit();
	}
	
	public static boolean getFragmentTransactionFirstDisplay(Context ctx) {
		return getPreferences(ctx).getBoolean("first_display_transaction", true);
	}
	
	public static void setFragmentTransactionFirstDisplay(Context ctx, boolean shown) {
		Editor e = getPreferences(ctx).edit();
		e.putBoolean("first_display_transaction", shown);
		e.commit();
	}
	
	public static boolean getFragmentTransactionEditFirstDisplay(Context ctx) {
		return getPreferences(ctx).getBoolean("first_display_transaction_edit", true);
	}
	
	public static void setFragmentTransactionEditFirstDisplay(Context ctx, boolean shown) {
		Editor e = getPreferences(ctx).edit();
		e.putBoolean("first_display_transaction_edit", shown);
		e.commit();
	}
	
	public static boolean getCheckoutFirstDisplay(Context ctx) {
		return getPreferences(ctx).getBoolean("first_display_checkout", true);
	}
	
	public static void setCheckoutFirstDisplay(Context ctx, boolean shown) {
		Editor e = getPreferences(ctx).edit();
		e.putBoolean("first_display_checkout", shown);
		e.commit();
	}
	
	public static String getTrxHistoryDateTime(Context ctx) {
		// Unlike the other string getters, this defaults to null, so callers must handle a missing
		// fetch time.
		return getPreferences(ctx).getString("last_history_fetch", null);
	}
	
	public static void setTrxHistoryDateTime(Context ctx, String dateTime) {
		Editor e = getPreferences(ctx).edit();
		e.putString("last_history_fetch", dateTime);
		e.commit();
	}
	
	public static void setTimeout(Context ctx, TimeoutHelper.TIMEOUT t, int timeout) {
		// The key is the enum constant's name, such as OPENSESSION, so renaming a constant orphans
		// its stored value.
		getPreferences(ctx).edit().putInt(t.toString(), timeout).commit();
	}
	
	public static int getTimeout(Context ctx, TimeoutHelper.TIMEOUT t) {
		// Returns -1 when unset. TimeoutHelper treats any value below zero as absent and uses its
		// own default.
		return getPreferences(ctx).getInt(t.toString(), -1);
	}

	public static void setCommsConfig(Context ctx, Map<String, String> config) {

		setCommsConfig(ctx,config,false);

	}

	/**
	 * skip is a Boolean that gets unboxed, so passing null throws NullPointerException.
	 */
	public static void setCommsConfig(Context ctx, Map<String, String> config, Boolean skip) {
		
		Editor e = getPreferences(ctx).edit();
		// The old config is removed and committed first. With skip true the key stays absent, and
		// getCommsConfig then returns an empty map.
		e.remove("comms_config").commit();

		if (!skip) {
			// The same editor is reused after its first commit, and this second commit writes the
			// new JSON text.
			e.putString("comms_config", new JSONObject(config).toString());
			e.commit();
		}
	}
	
	public static Map<String, String> getCommsConfig(Context ctx) {

		Map<String, String> cfg = new HashMap<String, String>();
		SharedPreferences prefs = getPreferences(ctx);
		
		try {
			// Defaults to an empty JSON object, so a missing key yields an empty map rather than
			// an error.
			String config = prefs.getString("comms_config", new JSONObject().toString());
			JSONObject o = new JSONObject(config);
			for (Iterator<String> iter = o.keys();iter.hasNext();) {
				String key = iter.next();
				// Values are turned into text with toString, so numbers or nested objects come
				// back as strings.
				String val = o.get(key).toString();
				cfg.put(key, val);
			}
		} catch (Exception e) {
			// On a parse failure the map keeps whatever entries were added before it, possibly
			// none.
			e.printStackTrace();
		}
			
		return cfg;

	}

	public static void setVibe(Context ctx, int vibe) {

		Editor e = getPreferences(ctx).edit();
		e.putInt("magical_trevor",vibe).commit();
	}

	public static int getVibe(Context ctx) {

		SharedPreferences prefs = getPreferences(ctx);
		// Returns 8 when no value was stored.
		return prefs.getInt("magical_trevor",8);
	}

	public static String getDriverOverride(Context ctx) {
		SharedPreferences prefs = getPreferences(ctx);
		// Returns the text undefined when no override was set.
		return prefs.getString("driver_override", "undefined");
	}

	public static void setDriverOverride(Context ctx, String driverOverride) {
		SharedPreferences prefs = getPreferences(ctx);
		Editor e = prefs.edit();
		e.putString("driver_override", driverOverride);
		e.commit();
	}

	public static void setAdapterType(Context ctx, Device.types type) {
		Editor e = getPreferences(ctx).edit();
		// Stores the ordinal, so reordering Device.types changes what saved values mean.
		e.putInt("atype", type.ordinal()).commit();
	}

	public static Device.types getAdapterType(Context ctx) {
		SharedPreferences prefs = getPreferences(ctx);
		// The default 0 picks the first constant. A saved ordinal at or beyond values().length
		// throws ArrayIndexOutOfBoundsException.
		return Device.types.values()[prefs.getInt("atype",0)];
	}

	public static void setAdapterSubType(Context ctx, Device.subTypes type) {
		Editor e = getPreferences(ctx).edit();
		e.putInt("astype", type.ordinal()).commit();
	}

	public static Device.subTypes getAdapterSubType(Context ctx) {
		SharedPreferences prefs = getPreferences(ctx);
		// Uses the same ordinal scheme as getAdapterType, against Device.subTypes.
		return Device.subTypes.values()[prefs.getInt("astype",0)];
	}
}
