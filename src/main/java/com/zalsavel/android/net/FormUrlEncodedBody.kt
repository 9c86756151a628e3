/*
 * Builds a form-style request body by collecting name/value fields and joining them into an
 * in-memory byte stream whose length comes from the same bytes.
 */
package com.zalsavel.android.net

import java.io.InputStream

class FormUrlEncodedBody private constructor(override val inputStream: InputStream,
                                             override val contentType: ContentType,
                                             override val contentLength: Long) : RequestBody {

    @RequestDsl
    class Builder : RequestBody.Builder {

        private val fields = mutableMapOf<String, Any?>()

        fun field(block: Field.Builder.() -> Unit): Builder {
            val field = Field.Builder().apply(block).build()
            // A repeated name replaces the earlier value but keeps its original position in the
            // map's insertion order.
            fields[field.name] = field.value

            return this
        }

        override fun build(): FormUrlEncodedBody {
            val bodyBytes = fields.entries
                .joinToString(separator = "&") { "${it.key}=${it.value}" }
                .toByteArray()
            return FormUrlEncodedBody(
                contentType = ContentType.FORM_URL_ENCODED,
                inputStream = bodyBytes.inputStream(),
                contentLength = bodyBytes.size.toLong())
        }
    }
}
