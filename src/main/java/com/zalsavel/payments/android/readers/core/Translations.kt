package com.zalsavel.payments.android.readers.core

import android.content.Context
import android.content.res.XmlResourceParser
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import org.xmlpull.v1.XmlPullParser
import java.io.IOException

interface Translations {
    /**
     * Translate the given string key with optional arguments.
     * Use of this is highly discouraged and [translate] should be preferred.
     * You should use this as a last resort when no other solution available.
     *
     * @param key the translation key
     * @param args the (optional) arguments that should be put inside the string when found
     * @return the translated string, or the key itself when the key is unknown
     */
    fun translate(source: LocaleSource, key: String, vararg args: Any): String

    /**
     * Translate the given string id with optional arguments.
     *
     * Using the %@ tag in your string will add the parameters into the given string.
     *
     * If your string was "%@ is a %@" you would call this to translate:
     * ```
     * translate(source, R.string.foo, "John", "programmer")
     * ```
     *
     * The result would be "John is a programmer".
     *
     * @param id the string id to search for
     * @param args the (optional) arguments that should be put inside the string when found
     * @return the translated string
     */
    fun translate(source: LocaleSource, id: Int, vararg args: Any): String

    enum class LocaleSource {
        Account,
        Device
    }

    companion object {
        /**
         * Shared by all instances. With no lock, two first calls at the same time may each parse
         * the XML and the last write is kept.
         */
        @Volatile
        private var keys: Map<String, Int>? = null

        fun create(context: Context, userConfig: State<UserConfig>): Translations {
            // Observer updates for the account locale are delivered on the main loop.
            return create(context, userConfig, EventsLoop.main)
        }

        internal fun create(context: Context, userConfig: State<UserConfig>, loop: EventsLoop): Translations {
            // The map is parsed only when nothing is cached and is then reused by every later
            // call, whatever context is passed.
            val strings = keys ?: context.resources.getXml(R.xml.dynamic_translations).use { load(it) }.also { keys = it }
            return create(context, userConfig, strings, loop)
        }

        internal fun load(parser: XmlResourceParser): Map<String, Int> {
            return try {
                // Reads events until END_DOCUMENT. Only "item" start tags are turned into entries;
                // null entries are dropped, and a repeated name keeps its last id.
                generateSequence { if (parser.next() == XmlPullParser.END_DOCUMENT) null else parser }
                .filter { it.eventType == XmlPullParser.START_TAG && it.name == "item" }
                .mapNotNull { it.toEntry() }
                .toMap()
            } catch (exception: IOException) {
                // The empty map is cached too, so after a read error every key lookup returns the
                // key itself.
                Log.get("Translations").e("Error reading dynamic translations", exception)
                emptyMap()
            }
        }

        internal fun create(context: Context, userConfig: State<UserConfig>, dynamicStrings: Map<String, Int>, loop: EventsLoop): Translations =
            TranslationsImpl(context, userConfig, dynamicStrings, loop)
    }
}

/**
 * One <item name="key" value="@string/id"/> of the dynamic translations; null when either is
 * missing.
 */
internal fun XmlResourceParser.toEntry(): Pair<String, Int>? {
    val name = getAttributeValue(null, "name") ?: return null
    val id = getAttributeResourceValue(null, "value", 0)
    return if (id == 0) null else name to id
}
