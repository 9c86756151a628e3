/*
 * Reflection helpers for the JSON mapping: type tests and walks up the superclass chain. The tests
 * for BigDecimal, Iterable, Map and JsonElement also accept subclasses and implementations. The
 * others need the exact class, boxed or primitive.
 */
package com.zalsavel.android.serialization

import java.lang.reflect.Field
import java.lang.reflect.Method
import java.math.BigDecimal

internal fun isBigDecimal(c: Class<*>) = BigDecimal::class.java.isAssignableFrom(c)
/**
 * Matches both the wrapper class and the primitive class, because a field declared boolean reports
 * Boolean.TYPE.
 */
internal fun isBoolean(c: Class<*>) = c == java.lang.Boolean::class.java || c == java.lang.Boolean.TYPE
internal fun isInt(c: Class<*>) = c == java.lang.Integer::class.java || c == java.lang.Integer.TYPE
internal fun isLong(c: Class<*>) = c == java.lang.Long::class.java || c == java.lang.Long.TYPE
internal fun isShort(c: Class<*>) = c == java.lang.Short::class.java || c == java.lang.Short.TYPE
internal fun isFloat(c: Class<*>) = c == java.lang.Float::class.java || c == java.lang.Float.TYPE
internal fun isDouble(c: Class<*>) = c == java.lang.Double::class.java || c == java.lang.Double.TYPE
internal fun isString(c: Class<*>) = c == String::class.java
internal fun isIterable(c: Class<*>) = Iterable::class.java.isAssignableFrom(c)
internal fun isMap(c: Class<*>) = Map::class.java.isAssignableFrom(c)
internal fun isJsonElement(c: Class<*>) = JsonElement::class.java.isAssignableFrom(c)

/** The declared fields of [c] and its superclasses. */
internal fun getAllFields(c: Class<*>): List<Field> =
    generateSequence(c) { it.superclass }.flatMap { it.declaredFields.asSequence() }.toList()

internal fun getAllMethods(c: Class<*>): List<Method> =
    generateSequence(c) { it.superclass }.flatMap { it.declaredMethods.asSequence() }.toList()

/**
 * Because subclass fields come first, a name repeated in a superclass resolves to the most derived
 * field.
 */
internal fun findField(c: Class<*>, name: String): Field? = getAllFields(c).firstOrNull { it.name == name }
