/*
 * Converts Android bitmaps into monochrome ESC/POS print data in three layouts: a packed logo,
 * 24-dot column stripes and raster chunks. Each converter reads all ARGB pixels with getPixels. It
 * marks a dot where calcLuminance is below MAX_LUMINANCE, while toRaster instead marks any pixel
 * that is not exactly opaque white. convertRaster works lazily: its iterator keeps the pixel array
 * and a chunk counter, and each next call builds one command of at most SPLIT rows.
 */
package com.brarilio.transport.controllers.printers.escpos

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import kotlin.math.ceil
import kotlin.math.min

object EscposImageProcessor {

    private val SET_LINE_SPACING = byteArrayOf(27, 51)
    private val SELECT_BIT_IMAGE_MODE = byteArrayOf(0x1B, 0x2A)
    private val PRINT_AND_FEED_PAPER = byteArrayOf(10)

    /**
     * Rows per raster chunk; a 700-row image yields chunks of 300, 300 and 100 rows.
     */
    private const val SPLIT = 300
    private const val PURE_WHITE: Byte = 0
    /**
     * Opaque white (0xFFFFFFFF) as a signed Int.
     */
    private const val WHITE = -1
    /**
     * Luminance threshold of 151 on the 0–255 scale; darker pixels print as dots.
     */
    private const val MAX_LUMINANCE = 80 + 71

    /**
     * Raster chunk header; convertRaster appends width in bytes and height, both little-endian.
     */
    internal val SET_PRINT_RASTER = byteArrayOf(0x1D, 0x76, 0x30, PURE_WHITE)

    /**
     * Packs each row most-significant bit first into ceil(width/8) bytes, then zero-fills up to
     * k*xl*8 bytes; a 20x10 logo gives 30 data bytes padded to 2*3*8 = 48.
     */
    fun convertLogo(logo: Bitmap): EscposImage.Logo {
        val k = ceil(logo.height / 8.0).toInt()
        val xl = ceil(logo.width / 8.0).toInt()

        val pixels = IntArray(logo.height * logo.width)
        logo.getPixels(pixels, 0, logo.width, 0, 0, logo.width, logo.height)

        val logoImage = ByteArrayOutputStream()
        val line = ByteArrayOutputStream()

        var count = 0
        var packedByte: Byte = 0

        fun writePackedByte() {
            line.write(packedByte.toInt())
            count = 0
            packedByte = 0
        }

        for (y in 0 until logo.height) {
            val i = y * logo.width
            for (x in 0 until logo.width) {
                if (calcLuminance(pixels[i + x]) < MAX_LUMINANCE)
                    // Pixel x=0 sets 0x80 and x=7 sets 0x01 in the current byte.
                    packedByte = (packedByte + (128 shr (x % 8))).toByte()

                if (++count == 8) writePackedByte()
            }

            // Flushes a partial byte so every row starts on a byte boundary.
            if (count != 0) writePackedByte()

            logoImage.write(line.toByteArray())
            line.reset()
        }

        val offset = k * xl * 8 - logoImage.size()
        if (offset > 0)
            logoImage.write(ByteArray(offset) { 0 })

        return EscposImage.Logo(logoImage.toByteArray(), k.toLE(), xl.toLE())
    }

    /**
     * Emits the line-spacing command, then one entry per 24-row stripe: bit-image header with
     * little-endian width, 3 bytes per column (8 rows each, top row as high bit) and a line feed.
     */
    fun convertBitmap(image: Bitmap): EscposImage.Bitmap {

        val setLineSpacing24 = SET_LINE_SPACING + 24
        val selectBitImageMode = SELECT_BIT_IMAGE_MODE +
                byteArrayOf(33, (image.width and 0xFF).toByte(), (image.width shr 8 and 0xFF).toByte())

        val imagePixelToVerticalBytesArray = ArrayList<ByteArray>()
        imagePixelToVerticalBytesArray += setLineSpacing24

        val pixelsSize = image.width * image.height

        val imagePixels = IntArray(pixelsSize)
        image.getPixels(imagePixels, 0, image.width, 0, 0, image.width, image.height)

        // Each 24-dot stripe: three vertical bytes per column
        for (v in 0 until image.height step 24) {
            val buffer = ByteArray(image.width * 3)
            for (i in 0 until image.width) {
                for (x in 0..2) {
                    var slice: Byte = 0
                    for (b in 0..7) {
                        // Since v is a multiple of 24, this is row v + 8x + b; a 50-row image's
                        // last stripe starts at v=48, so rows from 50 on fall outside the array.
                        var y = (((v.div(8) + x) * 8) + b) * image.width + i
                        // Beyond the last pixel the partial slice is stored and its remaining bits
                        // stay zero.
                        if (y >= pixelsSize) {
                            buffer[i * 3 + x] = slice
                            continue
                        }
                        val bitOn: Byte = if (calcLuminance(imagePixels[y]) < MAX_LUMINANCE) 1 else 0
                        slice = (slice + (bitOn.toInt() shl (7 - (b % 8)))).toByte()

                        if (b == 7) buffer[i * 3 + x] = slice
                    }
                }
            }
            imagePixelToVerticalBytesArray += selectBitImageMode + buffer + PRINT_AND_FEED_PAPER
        }

        return EscposImage.Bitmap(imagePixelToVerticalBytesArray)
    }

    /**
     * desiredWidth is expected to be ceil(originalWidth/8); bits past originalWidth stay blank, so
     * a 10-pixel row uses 2 bytes with 6 unset bits.
     */
    internal fun toRaster(pixels: IntArray, desiredWidth: Int, originalWidth: Int, height: Int): ByteArray {
        val raster = ByteArray(height * desiredWidth) { PURE_WHITE }

        for (line in 0 until height)
            for (col in 0 until desiredWidth)
                for (xx in 0 until 8)
                    if (col * 8 + xx < originalWidth && pixels[line * originalWidth + (col * 8 + xx)] != WHITE)
                        raster[line * desiredWidth + col] =
                            (raster[line * desiredWidth + col] + (128 shr (xx and 7))).toByte()

        return raster
    }

    fun convertRaster(image: Bitmap) = EscposImage.Raster(object : Iterator<ByteArray> {
        var current = 0
        val chunks = ceil(image.height / SPLIT.toDouble()).toInt()
        val desiredWidth = ceil(image.width / 8.0).toInt()
        // Counted in pixels, not rows.
        val chunkSize = image.width * SPLIT
        val pixels = IntArray(image.width * image.height).apply {
            image.getPixels(this, 0, image.width, 0, 0, image.width, image.height)
        }

        override fun hasNext(): Boolean = current < chunks

        override fun next(): ByteArray {
            val from = current * chunkSize
            val chunk = pixels.sliceArray(from until min(from + chunkSize, pixels.size))
            // The final chunk may hold fewer than SPLIT rows, so height comes from the slice
            // length.
            val height = chunk.size / image.width
            val arr = toRaster(chunk, desiredWidth, image.width, height)
            current++
            return SET_PRINT_RASTER + desiredWidth.toLE() + height.toLE() + arr
        }
    })

    /**
     * Rec. 709 weights on RGB, alpha ignored; pure red scores about 54 and prints.
     */
    private fun calcLuminance(color: Int): Float {
        val r = (color and 0xFF_00_00 shr 16).toDouble()
        val g = (color and 0x00_FF_00 shr 8).toDouble()
        val b = (color and 0x00_00_FF).toDouble()
        return (0.2126 * r + 0.7152 * g + 0.0722 * b).toFloat()
    }

}
