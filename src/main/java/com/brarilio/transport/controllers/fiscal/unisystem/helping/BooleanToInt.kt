package com.brarilio.transport.controllers.fiscal.unisystem.helping

/** 1 for true, 0 for false: the flag bits of Unisystem commands. */
fun toInt(value: Boolean): Int = if (value) 1 else 0

@JvmName("booleanToInt")
fun Boolean.toInt(): Int = toInt(this)
