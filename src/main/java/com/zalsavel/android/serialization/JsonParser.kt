/*
 * Parses JSON text into the JsonElement tree with a recursive-descent Reader, then hands the tree
 * to a context that builds the result. parse reads exactly one value, allows only whitespace after
 * it, and calls onParsed once. Every syntax error is an IOException whose message ends with the
 * offset. GenericJsonDeserializerContext walks the tree against a reflected Java type, recursing
 * through lists, maps and annotated fields. JsonElementDeserializerContext keeps the tree as it
 * is.
 */
package com.zalsavel.android.serialization

import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.math.BigDecimal
import com.zalsavel.android.serialization.annotations.JsonSerialize

/** Receives the parsed JSON and builds the result from it. */
internal interface JsonDeserializerContext {
    fun onParsed(element: JsonElement)
    val deserializedObject: Any?
}

/** A strict JSON parser. */
internal class JsonParser {

    fun parse(json: String, context: JsonDeserializerContext) {
        val reader = Reader(json)
        val element = reader.value()
        reader.skipSpace()
        // Without this check, input such as {}x would be taken as {}.
        if (!reader.atEnd) throw reader.error("Trailing data")
        context.onParsed(element)
    }

    /**
     * i is the cursor into s. Each method leaves it just past what it consumed.
     */
    private class Reader(private val s: String) {
        private var i = 0
        val atEnd get() = i >= s.length

        /**
         * The offset is appended, for example "Expected ':' at 7".
         */
        fun error(message: String) = IOException("$message at $i")

        fun skipSpace() {
            while (i < s.length && s[i].isWhitespace()) i++
        }

        /**
         * Skips whitespace itself, and checks for the end of input before indexing.
         */
        private fun expect(c: Char) {
            skipSpace()
            if (i >= s.length || s[i] != c) throw error("Expected '$c'")
            i++
        }

        fun value(): JsonElement {
            skipSpace()
            if (atEnd) throw error("Unexpected end")
            // The first character picks the kind. number is tried only for '-' or a digit.
            return when (val c = s[i]) {
                '{' -> obj()
                '[' -> array()
                '"' -> JsonPrimitive(string())
                't' -> literal("true", JsonPrimitive(true))
                'f' -> literal("false", JsonPrimitive(false))
                'n' -> literal("null", JsonNull())
                else -> if (c == '-' || c.isDigit()) number() else throw error("Unexpected '$c'")
            }
        }

        private fun literal(word: String, element: JsonElement): JsonElement {
            // Checks the whole word, so tru or nul fail here.
            if (!s.startsWith(word, i)) throw error("Expected $word")
            i += word.length
            return element
        }

        private fun number(): JsonElement {
            val start = i
            // Scans digits, signs, dots and exponent letters greedily. BigDecimal then rejects
            // malformed runs such as 1.2.3 or --1.
            while (i < s.length && (s[i].isDigit() || s[i] in "+-.eE")) i++
            return try {
                // BigDecimal keeps the exact digits, so 0.1 stays 0.1 and long integers keep their
                // precision.
                JsonPrimitive(BigDecimal(s.substring(start, i)))
            } catch (e: NumberFormatException) {
                throw error("Bad number")
            }
        }

        private fun string(): String {
            // Consumes the opening quote. Because obj reads keys through here, an unquoted key
            // fails.
            expect('"')
            val out = StringBuilder()
            while (true) {
                if (atEnd) throw error("Unterminated string")
                // Reads and advances in one step, so i already points past c below.
                val c = s[i++]
                when (c) {
                    '"' -> return out.toString()
                    '\\' -> {
                        if (atEnd) throw error("Bad escape")
                        // Escaped quote, backslash and slash reach the else branch and are
                        // appended as themselves.
                        when (val e = s[i++]) {
                            'n' -> out.append('\n')
                            't' -> out.append('\t')
                            'r' -> out.append('\r')
                            'b' -> out.append('\b')
                            'f' -> out.append('\u000C')
                            'u' -> {
                                if (i + 4 > s.length) throw error("Bad escape")
                                out.append(s.substring(i, i + 4).toIntOrNull(16)?.toChar() ?: throw error("Bad escape"))
                                i += 4
                            }
                            else -> out.append(e)
                        }
                    }
                    else -> out.append(c)
                }
            }
        }

        private fun array(): JsonArray {
            expect('[')
            val array = JsonArray()
            skipSpace()
            // A closing bracket right away gives an empty array. Otherwise a value must follow, so
            // [,] and the trailing comma in [1,] both fail in value().
            if (i < s.length && s[i] == ']') { i++; return array }
            while (true) {
                array.push(value())
                skipSpace()
                // A comma loops back for another value. Anything else must be the closing bracket.
                if (i < s.length && s[i] == ',') { i++; continue }
                expect(']')
                return array
            }
        }

        private fun obj(): JsonObject {
            expect('{')
            val obj = JsonObject()
            skipSpace()
            if (i < s.length && s[i] == '}') { i++; return obj }
            while (true) {
                skipSpace()
                val key = string()
                expect(':')
                // A repeated key overwrites the earlier value through put.
                obj.put(key, value())
                skipSpace()
                if (i < s.length && s[i] == ',') { i++; continue }
                expect('}')
                return obj
            }
        }
    }
}

/** Keeps the parsed tree as it is. */
internal class JsonElementDeserializerContext : JsonDeserializerContext {
    override var deserializedObject: Any? = null
        private set

    override fun onParsed(element: JsonElement) {
        deserializedObject = element
    }
}

/**
 * Maps the parsed tree onto [rawType]: primitives, strings, BigDecimal, enums by name, lists and
 * string-keyed maps of [genericTypeArguments], and classes with a no-argument constructor whose
 * fields carry [JsonSerialize].
 */
internal class GenericJsonDeserializerContext(
    private val rawType: Class<*>,
    private vararg val genericTypeArguments: Type
) : JsonDeserializerContext {

    override var deserializedObject: Any? = null
        private set

    override fun onParsed(element: JsonElement) {
        // The top-level type arguments come from the constructor, for example List with Foo for
        // List<Foo>.
        deserializedObject = convert(element, rawType, genericTypeArguments.toList())
    }

    /**
     * Splits a reflected type into its class and type arguments, so Map<String, Foo> passes Foo as
     * the second argument. Wildcards and type variables throw.
     */
    private fun convert(element: JsonElement, type: Type): Any? = when (type) {
        is Class<*> -> convert(element, type, emptyList())
        is ParameterizedType -> convert(element, type.rawType as Class<*>, type.actualTypeArguments.toList())
        else -> throw IOException("Unsupported type $type")
    }

    @Suppress("UNCHECKED_CAST")
    private fun convert(element: JsonElement, c: Class<*>, args: List<Type>): Any? {
        // JSON null gives null whatever the target type.
        if (element is JsonNull) return null
        // A JsonElement target receives the subtree itself, unconverted.
        if (isJsonElement(c)) return element
        val primitive = (element as? JsonPrimitive)?.value
        return when {
            // A primitive converts through toString, so 12 becomes "12" and true becomes "true".
            // An array or object gives null.
            isString(c) -> primitive?.toString()
            isBoolean(c) -> primitive as? Boolean
            isBigDecimal(c) -> primitive as? BigDecimal
            // Narrowing follows BigDecimal's conversions, which drop the fraction: 3.7 gives 3.
            isInt(c) -> (primitive as? BigDecimal)?.toInt()
            isLong(c) -> (primitive as? BigDecimal)?.toLong()
            isShort(c) -> (primitive as? BigDecimal)?.toShort()
            isFloat(c) -> (primitive as? BigDecimal)?.toFloat()
            isDouble(c) -> (primitive as? BigDecimal)?.toDouble()
            // Enums match an exact constant name. An unknown name gives null.
            c.isEnum -> c.enumConstants.firstOrNull { (it as Enum<*>).name == primitive }
            // Elements use the first type argument, or Any if none was given. Under Any they come
            // back as raw values or subtrees.
            isIterable(c) -> (element as? JsonArray)?.map { convert(it, args.firstOrNull() ?: Any::class.java) }
            isMap(c) -> (element as? JsonObject)?.entries?.associate {
                it.key to convert(it.value, args.getOrNull(1) ?: Any::class.java)
            }
            // For Any, primitives unwrap to their String, Boolean or BigDecimal value. Arrays and
            // objects stay JsonElements.
            c == Any::class.java -> primitive ?: element
            element is JsonObject -> {
                val instance = try {
                    // Needs a no-argument constructor. setAccessible lets a private one be used
                    // too.
                    c.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
                } catch (e: ReflectiveOperationException) {
                    throw IOException("Can't create ${c.name}", e)
                }
                // Keys each field by its JsonSerialize value. The value comes from the field's own
                // annotation or, failing that, from a method of c named after the field plus
                // $annotations. Fields with neither are keyed under null, which no JSON key
                // matches.
                val named = getAllFields(c).associateBy { field ->
                    field.getAnnotation(JsonSerialize::class.java)?.value
                        ?: c.declaredMethods.firstOrNull { it.name == "${field.name}\$annotations" }
                            ?.getAnnotation(JsonSerialize::class.java)?.value
                }
                for ((key, value) in element.entries) {
                    // Unknown keys are skipped. Fields missing from the JSON keep the values the
                    // constructor gave them.
                    val field = named[key] ?: continue
                    field.isAccessible = true
                    // Uses the field's generic type, so a List<Foo> field gets Foo elements.
                    field.set(instance, convert(value, field.genericType))
                }
                instance
            }
            else -> throw IOException("Can't map $element to ${c.name}")
        }
    }
}
