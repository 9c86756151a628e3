package com.belrirex.sdk.jdeferredext;

/**
 * What a timed deferred rejects with when its time runs out. Not an Exception, so that callbacks
 * typed for an Exception do not fire on a timeout.
 */
public class TimedDeferredReturn {
    private String name;
    private String message;

    public TimedDeferredReturn(String name, String message) {
        this.name = name;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return name + ": " + message;
    }
}
