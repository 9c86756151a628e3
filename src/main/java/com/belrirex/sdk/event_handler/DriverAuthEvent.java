/*
 * Wraps one public, mutable auth event string given to the constructor.
 */
package com.belrirex.sdk.event_handler;

public class DriverAuthEvent {

    public String authEvent;

    public DriverAuthEvent(String authEvent) {
        this.authEvent = authEvent;
    }
}
