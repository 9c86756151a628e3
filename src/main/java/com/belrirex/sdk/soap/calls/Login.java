/*
 * Sends a SOAP login request on a background AsyncTask and reports the outcome through a JDeferred
 * promise. loginAsync starts the task, whose worker step calls login to build the envelope, post
 * it to /service/AppWS and parse the body's first child into an appLoginResponse. Faults, empty
 * bodies and exceptions reject the deferred from the worker thread through the handler callbacks.
 * On the main thread, onPostExecute checks the outer and inner response codes, then either stores
 * the session key and user ID, sets the device state to LOGIN and resolves with a LoginResponse,
 * or rejects with that LoginResponse.
 */
package com.belrirex.sdk.soap.calls;

import android.os.AsyncTask;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.WS_Enums;
import com.FensaLio.WebServices.AppWS.appLoginRequest;
import com.FensaLio.WebServices.AppWS.appLoginResponse;
import com.FensaLio.WebServices.AppWS.bLoginResponse;
import com.belrirex.sdk.entry.Device;
import com.belrirex.sdk.entry.Edge;
import com.belrirex.sdk.entry.EmergeSDK;
import com.belrirex.sdk.helper.LoggerHelper;
import com.belrirex.sdk.helper.PersistentHelper;
import com.belrirex.sdk.soap.SoapSDKBase;

import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Login implements IFensaLioEvents {
    public String NAMESPACE = "http://soap.api.example/";
    public String url = "";
    /**
     * Timeout in milliseconds handed to the transport on each call; the default 60000 is 60
     * seconds.
     */
    public int timeOut = 60000;
    public WS_Enums.SoapProtocolVersion soapVersion;
    /**
     * Events go to this instance by default. With another handler, FensaLioFinished no longer
     * resolves the deferred, but login failures in onPostExecute still reject it directly.
     */
    public IFensaLioEvents eventHandler = this;
    /**
     * One deferred per instance, so every loginAsync call on the same Login returns this same
     * promise; only the callbacks below and onPostExecute settle it.
     */
    Deferred deferred = new DeferredObject();

    /**
     * Takes seconds and stores milliseconds, so 30 becomes 30000; login reads it when it builds
     * the transport, so only later calls see the change.
     */
    public void setTimeOut(int timeOut_in_seconds) {
        this.timeOut = timeOut_in_seconds * 1000;
    }

    public Promise loginAsync(final appLoginRequest request) {
        return loginAsync(request, null);
    }

    /**
     * Starts the task and returns at once; the promise settles later, on the worker thread for
     * transport failures and on the main thread for parsed responses.
     */
    private Promise loginAsync(final appLoginRequest request, final List<HeaderProperty> headers) {
        new AsyncTask<Void, Void, appLoginResponse>() {
            protected void onPreExecute() {
                // Runs on the main thread before the worker starts; with the default handler this
                // sends a progress notification to the promise.
                Login.this.eventHandler.FensaLioStartedRequest();
            }

            protected appLoginResponse doInBackground(Void... arg0) {
                return Login.this.login(request, headers);
            }

            // Runs on the main thread. A null result comes from a fault, an exception or an empty
            // body, and each has already rejected the deferred on the worker thread.
            protected void onPostExecute(appLoginResponse result) {
                Login.this.eventHandler.FensaLioEndedRequest();
                if (result != null) {
                    // responseDesc is copied from the inner response so callers reading the field
                    // directly see the server's description.
                    LoginResponse loginResponse = new LoginResponse(result.responseCode, result.response);
                    loginResponse.responseDesc = result.response.responseDesc;
                    // Two codes are checked: the outer one must be "-1" for the SOAP call to count
                    // as successful and the inner one "-1" for the login itself, as the log
                    // messages state; for example outer "-1" with inner "3" rejects with the
                    // LoginResponse.
                    if (result.responseCode.equals("-1")) {
                        if (result.response.responseCode.equals("-1")) {
                            LoggerHelper.logDebug(Login.this.getClass().toString(), "Login Success");
                            // The session key and user ID are stored and the device state set to
                            // LOGIN before the promise resolves, so success callbacks can read
                            // them back.
                            loginResponse.setSessionKey(result.response.userSessionDetails.sessionKey);
                            loginResponse.setUserId(String.valueOf(result.response.userSessionDetails.userId));
                            Edge.setState(Device.state.LOGIN);
                            Login.this.eventHandler.FensaLioFinished("login", loginResponse);
                        } else {
                            LoggerHelper.logDebug(Login.this.getClass().toString(), "Login Fail, but SOAP call succeeded. " + loginResponse.innerResponse().responseDesc);
                            Login.this.deferred.reject(loginResponse);
                        }
                    } else {
                        LoggerHelper.logDebug(Login.this.getClass().toString(), "Login Fail, SOAP call failed with " + loginResponse.responseDesc);
                        Login.this.deferred.reject(loginResponse);
                    }

                }
            }
        }.execute(new Void[0]);
        return this.deferred.promise();
    }

    private appLoginResponse login(appLoginRequest request) {
        return login(request, null);
    }

    private appLoginResponse login(appLoginRequest request, List<HeaderProperty> headers) {
        // Version 100 is ksoap2's SOAP 1.0 envelope value; implicitTypes leaves out xsi:type
        // attributes and skipNullProperties leaves out null fields of the request.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(100);
        envelope.implicitTypes = true;
        envelope.dotNet = false;
        envelope.skipNullProperties = true;
        SoapObject soapReq = new SoapObject("http://soap.api.example/", "login");
        envelope.addMapping("http://soap.api.example/", "request", new appLoginRequest().getClass());
        soapReq.addProperty("request", request);
        envelope.setOutputSoapObject(soapReq);
        HttpTransportSE androidHttpTransport = SoapSDKBase.transport("/service/AppWS", this.timeOut);


        try {
            // With extra headers the quoted full action URI is sent, without them the quoted short
            // name; loginAsync always passes null headers, so it takes the second branch.
            if (headers != null) {
                androidHttpTransport.call("\"http://soap.api.example/AppWS/loginRequest\"", envelope, headers);
            } else {
                androidHttpTransport.call("\"loginRequest\"", envelope);
            }
            Object retObj = envelope.bodyIn;
            // A fault is reported to the handler and the method falls through to return null,
            // leaving onPostExecute nothing to do.
            if (retObj instanceof SoapFault) {
                SoapFault fault = (SoapFault) retObj;
                Exception ex = new Exception(fault.faultstring);
                if (eventHandler != null) {
                    eventHandler.FensaLioFinishedWithException(ex);
                }
            } else {
                SoapObject result = (SoapObject) retObj;
                // The response is the body's first child. An empty body returns null and reports
                // an exception to the handler.
                if (result.getPropertyCount() > 0) {
                    SoapObject j = (SoapObject) result.getProperty(0);
                    appLoginResponse resultVariable = new appLoginResponse(j);
                    return resultVariable;
                }
                if (eventHandler != null) {
                    eventHandler.FensaLioFinishedWithException(new Exception("Empty SOAP response body"));
                }
            }
        } catch (Exception e) {

            // Network errors, timeouts and a body that is not a SoapObject all end here and reject
            // through the handler.
            if (eventHandler != null) {
                eventHandler.FensaLioFinishedWithException(e);
            }
            e.printStackTrace();
        }
        return null;
    }

    public void FensaLioStartedRequest() {
        deferred.notify("Begin Login SOAP");
    }

    public void FensaLioFinished(String methodName, Object Data) {
        deferred.resolve(Data);
    }

    public void FensaLioFinishedWithException(Exception ex) {
        deferred.reject(ex);
    }

    public void FensaLioEndedRequest() {
    }

    /**
     * Value passed to both the success and the failure callbacks of the login promise; its setters
     * are private, so only Login can fill in the session key and user ID.
     */
    public static class LoginResponse {
        public String responseCode;
        public String responseDesc;
        private bLoginResponse innerResponse;
        private String sessionKey;
        private String userId;

        /**
         * Used by onPostExecute; responseDesc starts empty and the caller then overwrites it from
         * the inner response.
         */
        public LoginResponse(String responseCode, bLoginResponse innerResponse) {
            this.responseDesc = "";
            this.sessionKey = "";
            this.userId = "";
            this.responseCode = responseCode;
            this.innerResponse = innerResponse;
        }

        public LoginResponse(String responseCode, String responseDesc) {
            this.sessionKey = "";
            this.userId = "";
            this.responseCode = responseCode;
            this.responseDesc = responseDesc;
        }

        public bLoginResponse innerResponse() {
            return this.innerResponse;
        }

        /**
         * Also persists the key through PersistentHelper using the SDK's application context.
         */
        private void setSessionKey(String sessionKey) {
            this.sessionKey = sessionKey;
            PersistentHelper.setSessionKey(EmergeSDK.getApplicationContext(), sessionKey);
        }

        public String getSessionKey() {
            return this.sessionKey;
        }

        private void setUserId(String userId) {
            this.userId = userId;
            LoggerHelper.logInfo(Login.class.toString(), "User ID is " + userId);
            PersistentHelper.setLoggedInUserId(EmergeSDK.getApplicationContext(), userId);
        }

        public String getUserId() {
            return this.userId;
        }

        /**
         * Prefers the inner response's description, then this object's own, and returns "Bad
         * response" only when there is no inner response and responseDesc is null.
         */
        public String toString() {
            if (this.innerResponse != null) {
                return innerResponse().responseDesc;
            }
            if (this.responseDesc != null) {
                return this.responseDesc;
            }
            return "Bad response";
        }
    }
}
