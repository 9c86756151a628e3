package com.zalsavel.android.serialization.annotations

/** Names the JSON key a field or property is written under. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
annotation class JsonSerialize(val value: String)
