package com.brarilio.transport.controllers.fiscal.maria.special

import com.brarilio.transport.controllers.fiscal.maria.MariaProtocol

/**
 * Prepares Ukrainian text for printers that take CP866: characters the code page lacks become
 * look-alikes it has, so the encoded names hold no '?'. Others CP866 cannot encode become a space.
 */
class Ukr866Converter {
    private val encoder = MariaProtocol.charset.newEncoder()

    fun convertTo866(text: String): String = buildString(text.length) {
        for (c in text) {
            val replacement = lookAlikes[c]
            when {
                replacement != null -> append(replacement)
                encoder.canEncode(c) -> append(c)
                else -> append(' ')
            }
        }
    }

    companion object {
        private val lookAlikes = mapOf(
            'Ґ' to 'Г', 'ґ' to 'г', 'І' to 'I', 'і' to 'i',
            '’' to '\'', '‘' to '\'', 'ʼ' to '\'', '`' to '\'',
            '«' to '"', '»' to '"', '“' to '"', '”' to '"', '„' to '"',
            '–' to '-', '—' to '-', '…' to '.'
        )
    }
}
