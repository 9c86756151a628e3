/*
 * Runs a two-step SOAP authentication for a device and reports the result through a timed promise.
 * doAuth makes a new deferred and starts the device auth call. When that call succeeds, a second
 * call fetches config file versions. Success moves the device to CONFIG, fills the shared
 * configVersions list and resolves the promise. Every failure path goes through rejectAuth
 * instead.
 */
package com.belrirex.sdk.datecs.processor;

import android.util.Log;

import com.FensaLio.WebServices.AppWS.VectorconfigFileVersionE;
import com.FensaLio.WebServices.AppWS.appGetConfigFileVersionsResponse;
import com.FensaLio.WebServices.AppWS.appGetDeviceAuthReqResponse;
import com.FensaLio.WebServices.AppWS.configFileVersionE;
import com.belrirex.sdk.datatypes.DeviceConfigVersion;
import com.belrirex.sdk.edge.processors.AuthResponse;
import com.belrirex.sdk.entry.Datecs;
import com.belrirex.sdk.entry.Device;
import com.belrirex.sdk.entry.EmergeSDK;
import com.belrirex.sdk.helper.ErrorHelper;
import com.belrirex.sdk.helper.SoapHelper;
import com.belrirex.sdk.jdeferredext.TimedNDeferred;
import com.belrirex.sdk.soap.SoapSDKBase;

import java.util.ArrayList;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class DatecsAuthProcessor {

    private static final String CONTEXT_NAME = "[Datecs AuthProcessor]";

    /**
     * Replaced by every doAuth call; the SOAP callbacks settle whichever instance this field holds
     * when they run.
     */
    private TimedNDeferred authDeferred;
    /**
     * Null until a device auth succeeds. After that it holds a new list filled from the config
     * version reply, or null if reading that reply threw.
     */
    private ArrayList<DeviceConfigVersion> configVersions;

    /**
     * Passed as the first argument of each TimedNDeferred. It is set only here, so every
     * authentication uses 15000.
     */
    private int authTimeout = 15000;

    /**
     * Returns the field itself rather than a copy, so a later authentication replaces what callers
     * get on their next call.
     */
    public ArrayList<DeviceConfigVersion> getConfigVersions() {
        return configVersions;
    }

    /**
     * The deferred is created before the request is sent, so callbacks that run later find it set.
     */
    public Promise doAuth(String serialNo, String signCookie) {
        authDeferred = new TimedNDeferred(authTimeout, "Authentication");
        sendAuthRequest(serialNo, signCookie);
        return authDeferred.promise();
    }


    /**
     * Does nothing when no deferred exists or when it is no longer pending, so a promise that has
     * already settled is never rejected a second time.
     */
    private void rejectAuth(AuthResponse res) {
        if (authDeferred == null) {
            return;
        }
        if (authDeferred.isPending()) {
            authDeferred.reject(res);
        }
    }

    /**
     * The second SOAP call is made only when both the outer and the nested response code of the
     * device auth parse to SUCCESS. At each level a nested SESSION_TIMEOUT maps to
     * FAIL_SESSION_TIMEOUT, and every other outcome maps to FAIL_SOAP_RESPONSE.
     */
    protected void sendAuthRequest(String serialNo, String signCookie) {
        SoapSDKBase.getDeviceAuth("datecs", serialNo, signCookie).done(new DoneCallback<appGetDeviceAuthReqResponse>() {
            @Override
            public void onDone(final appGetDeviceAuthReqResponse response) {
                if (SoapHelper.parseResponse(response.responseCode).equals(SoapHelper.responseVal.SUCCESS)) {

                    if (SoapHelper.parseResponse(response.response.responseCode) == SoapHelper.responseVal.SUCCESS) {
                        //此处，再次请求get config file versions
                        configVersions = new ArrayList<DeviceConfigVersion>();
                        // configVersions was just reset to an empty list, so if this call fails
                        // the getter returns an empty list rather than an earlier run's entries.
                        SoapSDKBase.getConfigFileVersions().done(new DoneCallback<appGetConfigFileVersionsResponse>() {
                            @Override
                            public void onDone(appGetConfigFileVersionsResponse response) {
                                if (SoapHelper.parseResponse(response.responseCode).equals(SoapHelper.responseVal.SUCCESS)) {
                                    if (SoapHelper.parseResponse(response.response.responseCode) == SoapHelper.responseVal.SUCCESS) {
                                        //验证成功,将DeviceState 修改为 STATE_CONFIG
                                        Datecs.getInstance(EmergeSDK.getApplicationContext());
                                        // The state changes to CONFIG before the version vector is
                                        // read, so it changes even when parsing below throws.
                                        Datecs.setState(Device.state.CONFIG);

                                        try {
                                            final VectorconfigFileVersionE configFileVersionEVector = response.response.configVersions;
                                            // A null vector leaves the list empty, and the promise
                                            // still resolves as SUCCESS.
                                            if (configFileVersionEVector != null) {
                                                final int propertyCount = configFileVersionEVector.getPropertyCount();
                                                for (int i = 0; i < propertyCount; i++) {
                                                    // Each element is cast to configFileVersionE. Any
                                                    // exception, a failed cast included, jumps to the
                                                    // catch block and discards the entries added so far.
                                                    configVersions.add(new DeviceConfigVersion(((configFileVersionE) configFileVersionEVector.get(i)).type, ((configFileVersionE) configFileVersionEVector.get(i)).version));
                                                }
                                            }
                                        } catch (final Exception e) {
                                            e.printStackTrace();
                                            // For example, if the third element throws, the result
                                            // is null rather than a list of two entries, and the
                                            // promise still resolves with SUCCESS.
                                            configVersions = null;
                                        } finally {
                                            // Placed in finally, so this path resolves whether or
                                            // not parsing threw.
                                            authDeferred.resolve(new AuthResponse(Device.DeviceResponse.SUCCESS, response.responseDesc, configVersions));
                                        }
                                    } else if (SoapHelper.parseResponse(response.response.responseCode) == SoapHelper.responseVal.SESSION_TIMEOUT) {
                                        rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SESSION_TIMEOUT, "Session timeout " + response.response.responseDesc));
                                    } else {
                                        rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, response.response.responseDesc));
                                    }
                                } else {
                                    rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, response.response.responseDesc));
                                }
                            }
                        }).fail(new FailCallback() {
                            @Override
                            public void onFail(Object result) {
                                // Any failure of the config call maps to the fixed
                                // connection-timeout text from ErrorHelper; the result object is
                                // ignored.
                                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, ErrorHelper.err_wsdl_conn_timeout));
                            }
                        });
                    } else if (SoapHelper.parseResponse(response.response.responseCode) == SoapHelper.responseVal.SESSION_TIMEOUT) {
                        Log.i("dev", "code:" + SoapHelper.parseResponse(response.response.responseCode));
                        rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SESSION_TIMEOUT, "Session timeout " + response.response.responseDesc));
                    } else {
                        rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, response.response.responseDesc));
                    }
                } else {
                    rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, response.response.responseDesc));
                }
            }
        }).fail(new FailCallback() {
            @Override
            public void onFail(Object result) {
                // Same mapping as the config call's failure: whatever result object arrives, the
                // rejection carries the connection-timeout text.
                rejectAuth(new AuthResponse(Device.DeviceResponse.FAIL_SOAP_RESPONSE, ErrorHelper.err_wsdl_conn_timeout));
            }
        });

    }


}
