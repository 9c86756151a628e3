/*
 * Supplies US-locale calendars in the user's configured time zone; an observer registered on the
 * loop at construction updates the volatile zone, so each invocation reads the latest value.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal class CalendarFactory(
	profile: State<UserConfig?>,
	loop: EventsLoop
) : () -> Calendar {

	@Volatile private var timeZone = TimeZone.getDefault()

	private val profileObserver = object : StateObserver<UserConfig?> {
		override fun onNext(state: UserConfig?) {
			// A null config, user info or zone id along the chain falls back to the device default
			// zone.
			timeZone = state?.userInfo?.timeZoneId?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
		}
	}

	override fun invoke(): Calendar = Calendar.getInstance(timeZone, Locale.US)

	init {
		profile.addObserver(profileObserver, loop)
	}
}
