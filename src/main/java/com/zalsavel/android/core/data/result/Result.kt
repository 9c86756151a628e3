package com.zalsavel.android.core.data.result

/** The outcome of an operation: a [Success] with a value or a [Failure] with an error. */
sealed class Result<out V, out E>

data class Success<out V>(val value: V) : Result<V, Nothing>()

data class Failure<out E>(val error: E) : Result<Nothing, E>()

fun <V> V.asSuccess(): Result<V, Nothing> = Success(this)

fun <E> E.asFailure(): Result<Nothing, E> = Failure(this)

fun <V, E> Result<V, E>.getOrNull(): V? = (this as? Success)?.value
