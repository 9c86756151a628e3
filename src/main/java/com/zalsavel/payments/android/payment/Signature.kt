package com.zalsavel.payments.android.payment

/** A drawn signature: its strokes, each a list of points (x, y, time in ms). */
class Signature(val strokes: List<List<Triple<Int, Int, Long>>>)
