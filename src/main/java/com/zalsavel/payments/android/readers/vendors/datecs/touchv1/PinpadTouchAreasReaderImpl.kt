/*
 * Reads touch-area rectangles from an XML resource whose id is in the metadata bundle and fits
 * them to the current display. Tokens stream lazily: a viewport tag sets scales from the display
 * size, and each later area tag becomes a Rect resized about its centre. A missing metadata entry
 * or a resource, XML or I/O error yields an empty list.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import com.zalsavel.android.commons.util.Log
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class PinpadTouchAreasReaderImpl(
        internal val displayMetrics: DisplayMetrics,
        private val metaData: Bundle,
        private val xmlFetcher: (Int) -> XmlResourceParser
) : PinpadTouchAreasReader {
    override fun read(): List<Rect> {
        val touchAreasResourceId = metaData.getInt("com.zalsavel.payments.sdk.touch_areas", -1)

        if(touchAreasResourceId == -1)
            return emptyList()

        // The inner finally closes the parser even when nextToken throws during toList, before the
        // outer catches log the error.
        try {
            val parser = xmlFetcher(touchAreasResourceId)

            // Shared by the lazy stages, so a viewport only affects areas that come after it; with
            // no viewport, sizes stay as written.
            var widthScale = 1.0f
            var heightScale = 1.0f

            return try { generateSequence {
                val type = parser.nextToken()

                if (type == XmlPullParser.END_DOCUMENT) null
                else Pair(type, parser)
            }.mapNotNull { (type, xml) ->
                if (type == XmlPullParser.START_TAG) Pair(xml.name, xml)
                else null
            }.filter { (tag, xml) ->
                if (tag == "viewport") {
                    val sourceWidth = xml.getAttributeIntValue(null, "width", -1)
                    val sourceHeight = xml.getAttributeIntValue(null, "height", -1)

                    // A viewport missing either attribute leaves the previous scales in place.
                    if (sourceWidth != -1 && sourceHeight != -1) {
                        widthScale = (displayMetrics.widthPixels.toFloat() / sourceWidth)
                        heightScale = (displayMetrics.heightPixels.toFloat() / sourceHeight)
                    }
                }

                tag == "area"
            }.mapNotNull { (_, xml) ->
                val left = xml.getAttributeIntValue(null, "left", -1)
                val right = xml.getAttributeIntValue(null, "right", -1)
                val top = xml.getAttributeIntValue(null, "top", -1)
                val bottom = xml.getAttributeIntValue(null, "bottom", -1)

                // Missing attributes read as -1, so an area lacking any edge or with inverted
                // edges is skipped; zero width or height is allowed.
                if (left < 0 || right < left || top < 0 || bottom < top)
                    return@mapNotNull null

                val width = right - left
                val height = bottom - top

                // Only the size scales, not the position: viewport width 1000 on a 1500-pixel
                // display gives scale 1.5, so left 100, right 300 has width 200, scaled width 300,
                // diffWidth 100, horizontalDiff 50, and becomes a Rect with left 50, right 350.
                val diffWidth = (width * widthScale).toInt() - width
                val diffHeight = (height * heightScale).toInt() - height

                val horizontalDiff = diffWidth / 2
                val verticalDiff = diffHeight / 2

                Rect(
                        left - horizontalDiff,
                        top - verticalDiff,
                        right + horizontalDiff,
                        bottom + verticalDiff
                )
            }.toList() } finally { parser.close() }
        } catch (e: Resources.NotFoundException) {
            Log.get("AreasReader").e("Error parsing touch areas metadata", e)

            return emptyList()
        } catch (e: XmlPullParserException) {
            Log.get("AreasReader").e("Error parsing touch areas metadata", e)

            return emptyList()
        } catch (e: IOException) {
            Log.get("AreasReader").e("Error parsing touch areas metadata", e)

            return emptyList()
        }
    }
}
