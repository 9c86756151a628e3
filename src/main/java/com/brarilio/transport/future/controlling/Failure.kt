/*
 * An exception that carries a string code. The Int constructor stores the code's decimal text.
 */
package com.brarilio.transport.future.controlling

class Failure(val code: String, message: String = "") : Exception(message) {
	constructor(code: Int, message: String = ""): this(code.toString(), message)
}
