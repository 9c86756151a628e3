/*
 * Holds remote-logging settings, an on/off flag and an email address, as public fields with
 * matching getters and setters.
 */
package com.belrirex.sdk.remote_debug;

public class RLConfig {
    public boolean remoteLoggingEnable;

    public String email;

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setRemoteLoggingEnable(boolean remoteLoggingEnable)
    {
       this.remoteLoggingEnable = remoteLoggingEnable;
    }

    public boolean getRemoteLoggingEnable()
    {
        return this.remoteLoggingEnable;
    }
}
