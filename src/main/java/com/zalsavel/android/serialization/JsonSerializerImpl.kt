/*
 * Builds a JsonElement tree from any value by testing its type in order: null, class objects,
 * BigDecimal, enums, boxed primitives and strings become leaves, while iterables, arrays and maps
 * recurse. Other objects become a JsonObject of only the fields tagged JsonSerialize, either
 * directly on the field or through a property's synthetic annotations method.
 */
package com.zalsavel.android.serialization

import com.zalsavel.android.serialization.annotations.JsonSerialize
import java.lang.reflect.Field
import java.math.BigDecimal
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
internal class JsonSerializerImpl : JsonSerializer {

    override fun serializeToJson(obj: Any?): JsonElement {
        // A null obj yields a null class, which maps to JsonNull before any type test.
        val c: Class<Any>? = obj?.javaClass as Class<Any>?

        if (c == null) return JsonNull()
        return when {
            // Class and KClass values serialize as their JVM name, so String::class gives
            // "java.lang.String".
            obj is Class<*> -> {
                JsonPrimitive(obj.name)
            }
            obj is KClass<*> -> {
                JsonPrimitive(obj.java.name)
            }
            isBigDecimal(c) ->
                JsonPrimitive(obj as BigDecimal)
            c.isEnum ->
                JsonPrimitive((obj as Enum<*>).name)
            isBoolean(c) ->
                JsonPrimitive(obj as Boolean)
            isInt(c) ->
                JsonPrimitive(obj as Int)
            isLong(c) ->
                JsonPrimitive(obj as Long)
            isShort(c) ->
                JsonPrimitive(obj as Short)
            isFloat(c) ->
                JsonPrimitive(obj as Float)
            isDouble(c) ->
                JsonPrimitive(obj as Double)
            isString(c) ->
                JsonPrimitive(obj as String)
            isIterable(c) -> {
                val json = JsonArray()
                for (el in obj as Iterable<*>) json.push(serializeToJson(el))
                json
            }
            c.isArray -> {
                val json = JsonArray()
                for (el in obj as Array<*>) json.push(serializeToJson(el))
                json
            }
            isMap(c) -> {
                val m = obj as Map<*, *>
                val json = JsonObject()
                for ((key, value) in m.entries) {
                    // Keys are turned into strings with toString, so a map keyed by 1 writes the
                    // key "1".
                    json.put(key.toString(), serializeToJson(value))
                }
                json
            }
            else -> {
                val json = JsonObject()
                // Only fields carrying JsonSerialize are kept, and the annotation's value becomes
                // the JSON key.
                val fieldAnnotations: Map<Field, JsonSerialize> = getAllFields(c)
                        .filter { it.isAnnotationPresent(JsonSerialize::class.java) }
                        .associate { it to it.getAnnotation(JsonSerialize::class.java) }

                // Property annotations are placed on synthetic "<name>$annotations" methods
                val methodAnnotations: Map<Field?, JsonSerialize> = getAllMethods(c)
                        .filter { it.isAnnotationPresent(JsonSerialize::class.java) }
                        .associate {
                            // A method named "id$annotations" yields "id", which is the field name
                            // looked up. A null lookup result is skipped below. In the merge, a
                            // method entry replaces a field entry for the same field.
                            findField(c, it.name.split("\$annotations")[0]) to
                                    it.getAnnotation(JsonSerialize::class.java)
                        }
                (fieldAnnotations + methodAnnotations).forEach { (field, annotation) ->
                    if (field == null) return@forEach
                    // Accessibility is forced on for the read and then put back to its prior
                    // value.
                    val access = field.isAccessible
                    field.isAccessible = true
                    json.put(annotation.value, serializeToJson(field.get(obj)))
                    field.isAccessible = access
                }
                json
            }
        }
    }

    override fun serializeToString(obj: Any?): String {
        return serializeToJson(obj).toString()
    }

}
