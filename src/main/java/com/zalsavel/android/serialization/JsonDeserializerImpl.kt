/*
 * Parses a JSON string by giving a fresh context to the shared JsonParser and returning that
 * context's deserializedObject; JsonElement targets use a separate context from ordinary classes.
 */
package com.zalsavel.android.serialization

import kotlin.reflect.KClass

internal class JsonDeserializerImpl : JsonDeserializer {
    private val parser = JsonParser()

    override fun <T : Any> deserialize(json: String, typeWrapper: JsonDeserializer.TypeWrapper<T>): T {
        val context = GenericJsonDeserializerContext(
                typeWrapper.rawType,
                *typeWrapper.genericTypeArguments
        )
        parser.parse(json, context)
        // Casting to the erased T checks nothing at runtime, so a mismatched type fails only where
        // the caller uses the result.
        return context.deserializedObject as T
    }

    override fun <T : Any> deserialize(json: String, type: KClass<T>): T {
        return if (isJsonElement(type.java)) {
            val context = JsonElementDeserializerContext()
            parser.parse(json, context)
            type.java.cast(context.deserializedObject)
        } else {
            val context = GenericJsonDeserializerContext(type.java)
            parser.parse(json, context)
            type.java.cast(context.deserializedObject)
        }
    }
}
