/*
 * Holds the enums shared by the SDK entry classes: response codes, device and printer kinds,
 * pinpad model subtypes, and the session states that Datecs keeps in its static currentState.
 */
package com.belrirex.sdk.entry;

public class Device {
    public enum DeviceResponse {
        UNSET,
        SUCCESS,
        FAIL,
        FAIL_SEND,
        FAIL_RESPONSE,
        FAIL_SOAP_RESPONSE,
        FAIL_TRANSACTION_WITH_RECEIPT,
        FAIL_SESSION_TIMEOUT,
        ACTIVATION_REQUIRED,
        FIRMWARE_UPDATE_OPTIONAL,
        FIRMWARE_UPDATE_REQUIRED,
        AUTH_REQUIRED
    }

    public enum types{
        UNDEFINED,
        EDGE,
        BLUPAD
    }

    public enum printerTypes{
        DPP350,
        DPP250
    }

    /**
     * Datecs sets SELECT, OPENSESSION and LOGIN itself, and its bouncer lets CARD start only from
     * AUTH and AUTH only from OPENSESSION.
     */
    public enum state {
        STANDBY,
        LOGIN,
        SELECT,         // device selection
        INIT,
        OPENSESSION,
        AUTH,
        CONFIG,
        CARD,
        FIRMWARE,
        CLOSESESSION,
        SESSIONTIMEOUT
    }
    public enum subTypes{
        UNDEFINED,
        BLUPAD50,
        BLUPAD5000
    }


}
