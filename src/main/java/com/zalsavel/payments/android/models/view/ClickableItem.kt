/*
 * Pairs a found view with its bounds mapped into the overlay parent's coordinates.
 */
package com.zalsavel.payments.android.models.view

import android.graphics.RectF
import android.view.View

data class ClickableItem(val view: View, val rect: RectF)
