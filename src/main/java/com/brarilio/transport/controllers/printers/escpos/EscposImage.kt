/*
 * Image payloads a printer can hold: none, a logo with size bytes, bitmap rows, or raster chunks
 * read through an iterator.
 */
package com.brarilio.transport.controllers.printers.escpos

sealed class EscposImage {
    object None : EscposImage()
    class Logo(val image: ByteArray, val height: ByteArray, val width: ByteArray) : EscposImage()
    class Bitmap(val image: List<ByteArray>) : EscposImage()
    class Raster(val image: Iterator<ByteArray>) : EscposImage()
}
