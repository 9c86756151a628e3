/*
 * Ties the pinpad manager singleton to a lifecycle owner: construction builds the manager with the
 * last used token, and then the create, start, stop and destroy events invalidate, subscribe,
 * unsubscribe and dispose, in that order.
 */
package com.brarilio.transport.controllers.terminals.minipos

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import ua.tallerex.dio.minipos.MiniPosManager

class MiniPosLifecycleObserver(context: Context) : LifecycleObserver {
	init {
		// Runs before any lifecycle callback, so the later getInstance calls find a manager
		// already built.
		MiniPosManager.builder(context, MiniPos.lastUsedToken).build()
	}

	private val isAndroid5OrBetter: Boolean = true

	private val miniposManager: MiniPosManager?
		get() = if (isAndroid5OrBetter) MiniPosManager.getInstance() else null

	@OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
	fun invalidate() {
		if (!isAndroid5OrBetter)
			return

		MiniPos.invalidateMiniPos()
	}

	@OnLifecycleEvent(value = Lifecycle.Event.ON_START)
	fun subscribe() {
		miniposManager?.pinpadSubscribe()
	}

	@OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
	fun unsubscribe() {
		miniposManager?.pinpadUnsubscribe()
	}

	@OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
	fun dispose() {
		miniposManager?.dispose()
	}
}
