/*
 * Resolves string resources in either the device locale or the locale from the user's terminal
 * settings, then fills positional %@ placeholders. An observer registered at construction rebuilds
 * the account-locale context on each UserConfig update, falling back to the device context on
 * null. Key lookups map through dynamicStrings to an id and then share the id path, where Account
 * text also has ellipses swapped for three dots.
 */
package com.zalsavel.payments.android.readers.core

import android.content.Context
import android.content.res.Configuration
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import java.util.Locale

class TranslationsImpl(
    context: Context,
    userConfig: State<UserConfig>,
    private val dynamicStrings: Map<String, Int>,
    loop: EventsLoop
) : Translations {

    /**
     * Replaces the ellipsis character with 3 dots.
     *
     * @param text text to replace character..
     * @return changed text.
     */
    private fun prepareForReader(text: String): String = text.replace("\u2026", "...")

    private val deviceLocaleContext: Context = context.applicationContext
    private var accountLocaleContext: Context = deviceLocaleContext
    private val userConfigObserver: StateObserver<UserConfig> = object : StateObserver<UserConfig> {
        override fun onNext(value: UserConfig?) {
            accountLocaleContext = value?.let {
                deviceLocaleContext.createConfigurationContext(
                    Configuration(deviceLocaleContext.resources.configuration).apply {
                        // Underscores become hyphens so a tag like "en_GB" parses as "en-GB"; a
                        // null terminalLocale passes null to setLocale.
                        setLocale(it.userInfo.terminalLocale?.let { tag -> Locale.forLanguageTag(tag.replace('_', '-')) })
                    }
                )
            } ?: deviceLocaleContext
        }
    }

    init {
        userConfig.addObserver(userConfigObserver, loop)
    }

    override fun translate(source: Translations.LocaleSource, key: String, vararg args: Any): String {
        val id = dynamicStrings[key]
        if (id == null) {
            Log.get("Translations").e("Unknown translation key $key")
            // An unknown key is logged and returned unchanged rather than failing.
            return key
        }
        return translate(source, id, *args)
    }

    override fun translate(source: Translations.LocaleSource, id: Int, vararg args: Any): String {
        val context = when (source) {
            Translations.LocaleSource.Account -> accountLocaleContext
            Translations.LocaleSource.Device -> deviceLocaleContext
        }

        val original = context.getString(id)
        val text = if(source == Translations.LocaleSource.Account) prepareForReader(original) else original

        if (args.isEmpty()) {
            return text
        }

        // The limit keeps surplus placeholders literal: "%@ is a %@" with one arg "John" splits
        // into "" and " is a %@", giving "John is a %@".
        val parts = text.split("%@", limit = args.size + 1)
        var index = 0
        val sb = StringBuilder()

        // Each part but the last is followed by the next argument; arguments beyond the
        // placeholder count are dropped.
        parts.asSequence().take(parts.lastIndex).forEach {
            sb.append(it)
            if (index < args.size) {
                sb.append(args[index].toString())
                index++
            }
        }
        sb.append(parts.last())
        return sb.toString()
    }

}
