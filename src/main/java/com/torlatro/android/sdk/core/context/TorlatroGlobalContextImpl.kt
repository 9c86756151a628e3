/*
 * Container that can also hand out an Initializer for registering dependencies.
 */
package com.torlatro.android.sdk.core.context

interface TorlatroGlobalContextImpl : TorlatroGlobalContextContainer {

    fun initialize(): TorlatroGlobalContext.Initializer
}
