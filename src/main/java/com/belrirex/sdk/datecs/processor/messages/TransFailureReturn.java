/*
 * Carries one failure message, which stays an empty string unless a constructor supplies one.
 */
package com.belrirex.sdk.datecs.processor.messages;

public class TransFailureReturn {
    public String message = "";

    public TransFailureReturn()
    {
    }

    public TransFailureReturn(String message)
    {
        this.message = message;
    }

}
