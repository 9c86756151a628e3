/*
 * Holds the result of a device authorisation call: a response code that defaults to UNSET and a
 * description that defaults to empty. Depending on the constructor used, it also holds either a
 * completion-response object or a list of configuration versions. toString picks the text to show
 * from these.
 */
package com.belrirex.sdk.edge.processors;

import com.FensaLio.WebServices.AppWS.bDeviceAuthCompletionResponse;
import com.belrirex.sdk.datatypes.DeviceConfigVersion;
import com.belrirex.sdk.entry.Device;

import java.util.ArrayList;

public class AuthResponse {
    public Device.DeviceResponse responseCode = Device.DeviceResponse.UNSET;
    public String responseDesc = "";
    public ArrayList<DeviceConfigVersion> configVersionList = null;

    public bDeviceAuthCompletionResponse response = null;

    public AuthResponse(Device.DeviceResponse resCode, String resDesc)
    {
        responseCode = resCode;
        responseDesc = resDesc;
    }

    /**
     * Leaves responseDesc as "", so toString returns an empty string for any code other than
     * SUCCESS.
     */
    public AuthResponse(Device.DeviceResponse resCode)
    {
        responseCode = resCode;
    }

    public AuthResponse(Device.DeviceResponse resCode, String resDesc, bDeviceAuthCompletionResponse response)
    {
        responseCode = resCode;
        responseDesc = resDesc;
        this.response = response;
    }

    public AuthResponse(Device.DeviceResponse resCode, String resDesc, ArrayList<DeviceConfigVersion> configVersionList){
        responseCode = resCode;
        responseDesc = resDesc;
        this.configVersionList = configVersionList;
    }

    @Override
    public String toString() {
        // On SUCCESS, the embedded response's own description wins, falling back to "Success". Any
        // other code returns responseDesc, which is passed in, or empty after the one-argument
        // constructor.
        if(responseCode == Device.DeviceResponse.SUCCESS)
        {
            if(response != null)
                return response.responseDesc;
            return "Success";
        }
        return responseDesc;
    }
}
