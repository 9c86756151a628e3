/*
 * Models a JSON tree whose toString produces compact JSON text. quote escapes both object keys and
 * string values. The file also declares the serializer and deserializer interfaces. Objects keep
 * their keys in insertion order, and putting an existing key replaces its value in place.
 */
package com.zalsavel.android.serialization

import java.lang.reflect.Type
import java.math.BigDecimal
import kotlin.reflect.KClass

/** A JSON value; [toString] gives its JSON text. */
sealed class JsonElement

class JsonNull : JsonElement() {
    override fun toString() = "null"
    override fun equals(other: Any?) = other is JsonNull
    override fun hashCode() = 0
}

/** A string, number or boolean. */
class JsonPrimitive(val value: Any) : JsonElement() {
    /**
     * toPlainString avoids scientific notation, so a BigDecimal of 1E+3 prints as 1000.
     */
    override fun toString(): String = when (value) {
        is String -> quote(value)
        is BigDecimal -> value.toPlainString()
        else -> value.toString()
    }

    /**
     * Equality compares the wrapped values, and BigDecimal.equals also checks scale, so 1.0 and
     * 1.00 are not equal here.
     */
    override fun equals(other: Any?) = other is JsonPrimitive && other.value == value
    override fun hashCode() = value.hashCode()
}

class JsonArray : JsonElement(), Iterable<JsonElement> {
    private val elements = mutableListOf<JsonElement>()

    fun push(element: JsonElement) = apply { elements += element }
    operator fun get(index: Int) = elements[index]
    val size: Int get() = elements.size
    override fun iterator() = elements.iterator()
    override fun toString() = elements.joinToString(",", "[", "]")
}

/** Keeps the keys in insertion order. */
class JsonObject : JsonElement() {
    private val members = linkedMapOf<String, JsonElement>()

    /**
     * Replacing a value keeps the key at its first position in the LinkedHashMap.
     */
    fun put(key: String, element: JsonElement) = apply { members[key] = element }
    operator fun get(key: String): JsonElement? = members[key]
    val entries: Set<Map.Entry<String, JsonElement>> get() = members.entries
    override fun toString() = members.entries.joinToString(",", "{", "}") { "${quote(it.key)}:${it.value}" }
}

internal fun quote(s: String): String = buildString {
    append('"')
    // Quote and backslash must be escaped to keep the string delimited. Newline, return and tab
    // get their short escapes.
    for (c in s) when {
        c == '"' -> append("\\\"")
        c == '\\' -> append("\\\\")
        c == '\n' -> append("\\n")
        c == '\r' -> append("\\r")
        c == '\t' -> append("\\t")
        c < ' ' -> append(String.format("\\u%04x", c.code))
        else -> append(c)
    }
    append('"')
}

interface JsonSerializer {
    fun serializeToJson(obj: Any?): JsonElement
    fun serializeToString(obj: Any?): String
}

interface JsonDeserializer {
    /** A class with its generic arguments, e.g. List with Foo for List<Foo>. */
    class TypeWrapper<T : Any>(val rawType: Class<T>, vararg val genericTypeArguments: Type)

    fun <T : Any> deserialize(json: String, typeWrapper: TypeWrapper<T>): T
    fun <T : Any> deserialize(json: String, type: KClass<T>): T
}
