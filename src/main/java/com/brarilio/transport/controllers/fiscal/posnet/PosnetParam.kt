package com.brarilio.transport.controllers.fiscal.posnet

/**
 * One field of a Posnet command: a two-letter key followed by its value.
 */
class PosnetParam(val key: String, val value: String)
