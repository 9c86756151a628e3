/*
 * Switches and persists the app language for an activity and provides small helpers for the local
 * IP and number parsing.
 */
package com.brarilio.helpers

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import com.brarilio.transport.future.getLocalIp
import java.util.Locale
import java.util.regex.Pattern

object ValuesHelper {
    @JvmStatic
    fun setLang(lang: String, activity: Activity) {
        var lang = lang
        // "ua" is mapped to "uk" and an empty code to "ru" before the Locale is built.
        if (lang == "ua") {
            lang = "uk"
        }else if (lang == "") {
            lang = "ru"
        }

        val myLocale = Locale(lang)
        Locale.setDefault(myLocale)
        val res = activity.baseContext.resources
        val config = Configuration()
        config.locale = myLocale
        // Saved under "Poster_lang" in the activity's preferences; reloadLang reads it back and
        // falls back to "en".
        saveLang(lang, activity)
        res.updateConfiguration(config, res.displayMetrics)
    }

    private fun saveLang(lang: String, activity: Activity) {
        val sharedPref = activity.getPreferences(Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString("Poster_lang", lang)
        editor.apply()
    }

    fun reloadLang(activity: Activity) {
        val sharedPref = activity.getPreferences(Context.MODE_PRIVATE)
        val lang = sharedPref.getString("Poster_lang", "en")
        setLang(lang!!, activity)
    }

    fun getLocalIp(activity: Activity): String {
        return activity.getLocalIp()
    }

    // Returns the first number found in the string, or 0.0 if there is none
    fun getDouble(string: String): Double {
        val p = Pattern.compile("\\d+(?:\\.\\d+)?")
        val m = p.matcher(string)
        var first = true
        var result = 0.0
        // The first flag stops the loop after one match, so "abc 12.5 x 3" gives 12.5; signs are
        // not matched, so "-4" gives 4.0.
        while (m.find() && first){
            result = m.group().toDouble()
            first = false
        }
        return result
    }
}
