/*
 * Maps server response code strings to the responseVal enum by exact comparison. The string
 * parse_error has no branch, so it maps to BAD_RESPONSE along with any unknown code; for example
 * 0209 gives SESSION_TIMEOUT. A null input throws NullPointerException.
 */
package com.belrirex.sdk.helper;

public class SoapHelper {
    public static final String RESPONSE_CODE_SUCCESS = "-1";
    public static final String RESPONSE_CODE_SESSION_TIMEOUT = "0209";
    public static final String RESPONSE_CODE_TIMEOUT = "connection_timeout";
    public static final String RESPONSE_CODE_UPDATE_PENDING = "0422";
    public static final String REPONSE_CODE_URGENT_UPDATE = "0439";
    public static final String RESPONSE_CODE_PARSE_ERROR = "parse_error";

    public enum responseVal  {SUCCESS, TIMEOUT, SESSION_TIMEOUT, UPDATE_PENDING, URGENT_UPDATE_PENDING, BAD_RESPONSE};

    /**
     * contentEquals compares characters exactly, so any difference in case or whitespace also
     * gives BAD_RESPONSE.
     */
    public static responseVal parseResponse(String resp) {
        if (resp.contentEquals(RESPONSE_CODE_SUCCESS))
            return responseVal.SUCCESS;
        else if (resp.contentEquals(RESPONSE_CODE_SESSION_TIMEOUT))
            return responseVal.SESSION_TIMEOUT;
        else if (resp.contentEquals(RESPONSE_CODE_TIMEOUT))
            return responseVal.TIMEOUT;
        else if (resp.contentEquals(RESPONSE_CODE_UPDATE_PENDING))
            return responseVal.UPDATE_PENDING;
        else if (resp.contentEquals(REPONSE_CODE_URGENT_UPDATE))
            return responseVal.URGENT_UPDATE_PENDING;
        else
            return responseVal.BAD_RESPONSE;
    }

}
