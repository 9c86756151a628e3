package com.brarilio.transport.future

/**
 * Carries a value that may be null through RxJava streams, which reject null items.
 */
class Optional<T>(val value: T?)
