/*
 * A jdeferred DeferredObject that rejects itself with an "Operation Timeout (name)" string if it
 * is still pending when a java.util.Timer fires. No countdown runs at construction. promise()
 * starts or restarts one using timeoutms, and extendTimeout replaces it with a new delay that
 * starts now. resolve and reject cancel the timer first and forward to the superclass only while
 * pending, so late or repeated settling returns this. removeTimeout cancels the countdown without
 * settling.
 */
package com.belrirex.sdk.jdeferredext;

import com.belrirex.sdk.helper.LoggerHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Deferred that rejects itself with an "Operation Timeout" message if it is still pending
 * once the timeout has elapsed.
 */
public class TimedDeferred extends DeferredObject {

  private long timeoutms = 0;
  private Timer tmr;
  final String name;

  public String getName() {
    return name;
  }

  public TimedDeferred(long timeout, String name) {
    super();
    // This Timer has no task yet. It only cancels cleanly until promise() or extendTimeout
    // schedules one on a fresh non-daemon Timer.
    tmr = new Timer(name, false);
    timeoutms = timeout;
    this.name=name;
    deferred=this;
  }

  /**
   * Alias of this, read by the TimerTask bodies.
   */
  final private TimedDeferred deferred;

  @Override
  public Promise promise() {
    // Each call on a pending deferred cancels the old Timer and starts a fresh countdown, because
    // a cancelled java.util.Timer cannot schedule again.
    if (timeoutms > 0 && tmr!=null && isPending()) {
      tmr.cancel();
      LoggerHelper.logInfo("TimedDeferred", "starting task for timer " + deferred.getName());
      tmr=new Timer(deferred.getName(), false);
      tmr.schedule(new TimerTask() {
        @Override
        public void run() {
          // The task can already be running when resolve cancels the Timer, so it checks again
          // before rejecting.
          if (deferred.isPending()) {
            LoggerHelper.logWarn("TimedDeferred", "Timeout on timed deferred!");
            deferred.reject("Operation Timeout ("+deferred.getName()+")");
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
      // Cancelling before settling keeps the timeout task from firing afterwards. Failures here
      // are only printed.
      tmr.cancel();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // A second settle, or a resolve after the timeout fired, returns this instead of reaching the
    // superclass.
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

  /**
   * timeoutms is also overwritten. With a timeout of 5000, extendTimeout(30000) makes later
   * promise() calls restart a 30000 ms countdown. No pending check is made, but the task's own
   * check then does nothing.
   */
  public Deferred extendTimeout(long extime) {
    LoggerHelper.logInfo("TIMEDDEFERRED", "EXTENDING TIMEOUT ON " + getName());
    tmr.cancel();
    tmr=new Timer(deferred.getName(), false);
    timeoutms=extime;
    tmr.schedule(new TimerTask() {
      @Override
      public void run() {
        if (deferred.isPending()) {
          LoggerHelper.logWarn("TimedDeferred", "Timeout on timed deferred!");
          deferred.reject("Operation Timeout ("+deferred.getName()+")");
        }

      }
    }, extime);

    return this;
  }

  /**
   * timeoutms is kept, so a later promise() on a pending deferred starts a new countdown.
   */
  public Deferred removeTimeout() {
    if (tmr != null) {
      LoggerHelper.logInfo("TIMEDDEFERRED", "Removing timeout");
      tmr.cancel();

    }
    return this;
  }


}
