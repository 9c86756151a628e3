/*
 * An exception with a numeric code and an optional message and cause. It is open so it can be
 * subclassed.
 */
package com.brarilio.transport.future.controlling

open class FiscalException(
	val code: Int,
	val errorMessage: String?,
	errorCause: Throwable? = null,
) : Exception(errorMessage, errorCause)
