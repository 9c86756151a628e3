/*
 * A jdeferred DeferredObject that rejects itself with a TimedDeferredReturn, built from its name
 * and a timeout message, if still pending when a java.util.Timer fires. Construction schedules
 * nothing. The countdown starts or restarts on each promise() call while pending, and
 * extendTimeout restarts it now with a new length that later promise() calls also use. resolve and
 * reject cancel the timer and delegate only while pending, returning this otherwise or if the
 * superclass throws. removeTimeout cancels without settling and leaves timeoutms for the next
 * promise().
 */
package com.belrirex.sdk.jdeferredext;

import com.belrirex.sdk.helper.LoggerHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class TimedNDeferred extends DeferredObject {

    private long timeoutms = 0;
    private Timer tmr;
    final String name;
    /**
     * Points at this so the anonymous TimerTasks can settle and name the deferred.
     */
    private final TimedNDeferred deferred;

    public String getName() {
        return name;
    }

    public TimedNDeferred(long timeout, String name) {
        super();
        // Idle Timer. Cancelling it in resolve, reject or removeTimeout works before any countdown
        // has been scheduled.
        tmr = new Timer(name, false);
        timeoutms = timeout;
        this.name = name;
        deferred = this;
    }

    @Override
    public Promise promise() {
        // Every promise() call on a pending deferred restarts the countdown. A cancelled Timer
        // cannot be reused, so a new non-daemon Timer is created each time.
        if (timeoutms > 0 && tmr != null && isPending()) {
            tmr.cancel();
            LoggerHelper.logInfo("TimedDeferred", "starting task for timer " + deferred.getName());
            tmr = new Timer(deferred.getName(), false);
            tmr.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (deferred.isPending()) {
                        LoggerHelper.logWarn("TimedDeferred", "Timeout on timed deferred!");
                        // Fail callbacks receive a TimedDeferredReturn object, not a plain string.
                        // The extra warning after it is logged only on this path, not in
                        // extendTimeout.
                        deferred.reject(new TimedDeferredReturn(deferred.getName(), "Operation Timeout (" + deferred.getName() + ")"));
                        LoggerHelper.logWarn(deferred.getName(), "devtrace, some extra logging");
                    }

                }
            }, timeoutms);

        }

        return super.promise();
    }

    @Override
    public Deferred resolve(Object result) {
        try {
            LoggerHelper.logInfo("TimedDeferred", "canceling timer " + deferred.getName());
            // Cancelled before the pending check, so even a resolve on an already settled deferred
            // stops any running countdown.
            tmr.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isPending()) {
            try {
                return super.resolve(result);
            } catch (Exception e) {
                return this;
            }

        } else {
            return this;
        }
    }

    @Override
    public Deferred reject(Object reason) {
        try {
            tmr.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached from the timeout task. Because the timer was cancelled just above, no
        // second timeout can follow.
        if (isPending()) {
            try {

                return super.reject(reason);


            } catch (Exception e) {
                return this;
            }

        } else {
            return this;
        }
    }

    public Deferred extendTimeout(long extime) {
        LoggerHelper.logInfo("TIMEDDEFERRED", "EXTENDING TIMEOUT ON " + getName());
        tmr.cancel();
        tmr = new Timer(deferred.getName(), false);
        // Stored so the next promise() restarts with extime rather than the constructor's timeout.
        timeoutms = extime;
        tmr.schedule(new TimerTask() {
            @Override
            public void run() {
                if (deferred.isPending()) {
                    LoggerHelper.logWarn("TimedDeferred", "Timeout on timed deferred!");
                    deferred.reject(new TimedDeferredReturn(deferred.getName(), "Operation Timeout (" + deferred.getName() + ")"));
                }

            }
        }, extime);

        return this;
    }

    public Deferred removeTimeout() {
        if (tmr != null) {
            LoggerHelper.logInfo("TIMEDDEFERRED", "Removing timeout");
            // Only the countdown stops. The deferred stays pending until resolved or rejected.
            tmr.cancel();

        }
        return this;
    }


}
