package com.drabenex.xmediator.core.domain.core

/**
 * The result of an operation that can fail: an [Error] holding the failure or a [Success] holding
 * the value.
 */
sealed class Either<out E, out V> {
    data class Success<out V>(val value: V) : Either<Nothing, V>()
    data class Error<out E>(val error: E) : Either<E, Nothing>()
}

fun <T> T.success(): Either<Nothing, T> = Either.Success(this)

fun <E> E.error(): Either<E, Nothing> = Either.Error(this)
