/*
 * Runs the SDK login sequence: a SOAP login followed by two concurrent fetches, user details and
 * card BIN tables. A single timed promise resolves only when both fetches succeed and the local
 * database holds BIN and card-type-account rows. One lazily created instance holds a static
 * application context, which every getInstance call refreshes, and its construction initialises
 * the database through VariableManager. Progress from the BIN fetch extends the login timeout, and
 * the stored BIN last-update date is saved on a successful fetch and cleared when the local tables
 * are empty or unreadable.
 */
package com.belrirex.sdk.entry;

import android.content.Context;

import com.FensaLio.WebServices.AppWS.appGetBinsResponse;
import com.FensaLio.WebServices.AppWS.appGetUserDetailsResponse;
import com.belrirex.sdk.VariableManager;
import com.belrirex.sdk.callbacks.GetUserDetailsDoneCallback;
import com.belrirex.sdk.callbacks.LoginDoneCallback;
import com.belrirex.sdk.callbacks.ProcessBinsDoneCallback;
import com.belrirex.sdk.datatypes.CardBin;
import com.belrirex.sdk.datatypes.CardTypeAccounts;
import com.belrirex.sdk.helper.LoggerHelper;
import com.belrirex.sdk.helper.PersistentHelper;
import com.belrirex.sdk.helper.TimeoutHelper;
import com.belrirex.sdk.helper.UserHelper;
import com.belrirex.sdk.jdeferredext.TimedDeferred;
import com.belrirex.sdk.soap.SoapSDKBase;
import com.belrirex.sdk.soap.calls.Login;

import java.util.ArrayList;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.ProgressCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class Shared {
    /**
     * Always holds the application context rather than the caller's context, and is overwritten by
     * every getInstance or setApplicationContext call.
     */
    private static Context applicationContext;

    private static Shared instance;

    /**
     * Runs only once, when getInstance finds no instance, so the database is initialised a single
     * time.
     */
    private Shared(Context context) {
        applicationContext = context.getApplicationContext();
        VariableManager.initDatabase(applicationContext);
    }
    /**
     * Later calls keep the existing instance but replace the stored context.
     */
    public static synchronized Shared getInstance(Context context) {
        if (instance == null) {
            instance = new Shared(context.getApplicationContext());
        } else {
            applicationContext = context.getApplicationContext();
        }
        return instance;
    }
    public static void setApplicationContext(Context context) { applicationContext = context.getApplicationContext(); }

    public static Context getApplicationContext() { return applicationContext; }

    /**
     * When skipUserDetails is true, the promise resolves immediately with the string "skipping"
     * and no network call is made. Otherwise it carries the SOAP result, or on failure a fixed
     * message in place of the original rejection.
     */
    private Promise getUserDetails(Boolean skipUserDetails) {
        final Deferred userDetails = new DeferredObject();

        if (skipUserDetails) {
            LoggerHelper.logDebug(getClass().toString(), "Skipping Soap getUserDetails");
            userDetails.resolve("skipping");
        } else {
            LoggerHelper.logDebug(getClass().toString(), "Soap getUserDetails");
            SoapSDKBase.getUserDetails()
                    .done(new GetUserDetailsDoneCallback() {
                        @Override
                        public void onDone(appGetUserDetailsResponse result) {
                            userDetails.resolve(result);
                        }
                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Object rejection) {
                            userDetails.reject("Could not get user details");
                        }
                    });
        }
        return userDetails.promise();
    }

    /**
     * Adapts the GetBins SOAP call into a promise. It resolves only on response code "-1" and
     * forwards every progress event as a notification. It rejects with the response object when
     * the failure is an appGetBinsResponse, and with a generic message otherwise.
     */
    private Promise processBins() {
        final Deferred binDeferred = new DeferredObject();
        //Process Bins Async
        SoapSDKBase.GetBins()
                    .done(new ProcessBinsDoneCallback() {
                        @Override
                        public void onDone(appGetBinsResponse results) {
                            if (results.responseCode.equals("-1")) {
                                LoggerHelper.logInfo(getClass().toString(), "sucessfully got bins");
                                String lastModifiedDate = results.response.lastModifiedDate;
                                LoggerHelper.logInfo(getClass().toString(), "Last modified date:"+results.response.lastModifiedDate);
                                // A null or empty date leaves the previously stored date
                                // untouched.
                                if (lastModifiedDate !=null && !lastModifiedDate.isEmpty())
                                    PersistentHelper.setbinLastupdateDate(applicationContext, lastModifiedDate);
                                binDeferred.resolve(results);
                            } else
                                binDeferred.reject("fail in bin soap call");
                        }
                    })
                    .progress(new ProgressCallback() {
                        @Override
                        public void onProgress(Object progress) {
                            LoggerHelper.logInfo(this.getClass().toString(), "got some progress");
                            // The payload is fixed; login only uses the fact that a notification
                            // arrived, to extend its timeout.
                            binDeferred.notify("stuff");
                        }
                    })
                        .fail(new FailCallback(){
                            @Override
                            public void onFail(Object message)
                            {
                                if (message.getClass() == appGetBinsResponse.class){

                                    binDeferred.reject(message);
                                }

                                else {

                                    binDeferred.reject("Error fetching bins");
                                }
                            }
                    });

        return binDeferred.promise();
    }

    /**
     * Reads every row of both tables and returns true only when both lists are non-empty. On an
     * empty table or any exception, the stored BIN last-update date is reset to an empty string.
     */
    private Boolean isBINCard(){
        Boolean tableStatus=false;


                try {
                    VariableManager.database.open();
                    ArrayList<CardBin> _BinList = CardBin.retrieveFromDB(null, null, null, true);
                    ArrayList<CardTypeAccounts> _CardTypeAcountList = CardTypeAccounts.retrieveFromDB(null, null, null, true);

                    if (_BinList.size() !=0 && _CardTypeAcountList.size()!=0)
                    {
                        tableStatus = true;

                    } else{
                        PersistentHelper.setbinLastupdateDate(applicationContext,"");
                    }


                } catch (Exception e) {
                    PersistentHelper.setbinLastupdateDate(applicationContext,"");
                } finally{
                    // Closing in finally leaves the database closed on every path, including after
                    // a failed read.
                    VariableManager.database.close();
                    LoggerHelper.logDebug(getClass().toString(), "table status: "+tableStatus.toString());
                    // returning here also swallows any other throwable
                    return tableStatus;
                }
    }

    public Promise login(final String username, final String password) {
        // The result is discarded here; the call runs so that an empty or unreadable BIN store
        // resets the saved last-update date before GetBins is requested.
        isBINCard();
        final Deferred login = new TimedDeferred(TimeoutHelper.getEdgeLoginTimeout(applicationContext), "login");
        // When the username equals the stored email, with a case-sensitive comparison, the
        // user-detail request is skipped.
        final Boolean skipUserDetails = UserHelper.getEmail(applicationContext).equals(username);

        SoapSDKBase.login(username, password, applicationContext)
                    .done(new LoginDoneCallback() {
                        @Override
                        public void onDone(Login.LoginResponse result) {
                            // Response code "-1" means success. Any other code rejects login with
                            // the response's string form rather than a LoginResponse object.
                            if (result.innerResponse().responseCode.equals("-1")) {
                                LoggerHelper.logDebug(getClass().toString(), "Soap Login Succeeded. Checking pins and user details.");
                                // Both requests start at once. Whichever done callback runs second
                                // sees the other promise resolved and settles login; for example,
                                // if details arrive first and bins are still pending, nothing
                                // happens until the bins callback finds the details resolved.
                                final Promise pGetUserDetails = getUserDetails(skipUserDetails);
                                final Promise pGetBins = processBins();

                                final Login.LoginResponse lr = result;

                                pGetUserDetails.done(new DoneCallback() {
                                    @Override
                                    public void onDone(Object result) {
                                        LoggerHelper.logDebug(getClass().toString(), "Got user details");
                                        // Each intermediate result is passed on as a progress
                                        // notification on the login promise.
                                        login.notify(result);
                                        if (pGetBins.isResolved()) {
                                            // The database is checked again after the fetch, so
                                            // login fails with "BIN Table Missing" if the BIN or
                                            // card-type-account tables are still empty.
                                            if (isBINCard()) {
                                                login.resolve(lr);
                                            } else {
                                                login.reject(new Login.LoginResponse("0", "BIN Table Missing"));
                                            }
                                        }
                                    }
                                })
                                    .fail(new FailCallback() {
                                        @Override
                                        public void onFail(Object rejection) {
                                            login.reject(new Login.LoginResponse("0", "Get User Details Failed"));
                                        }
                                    });

                                pGetBins.done(new ProcessBinsDoneCallback() {
                                    @Override
                                    public void onDone(appGetBinsResponse result) {
                                        LoggerHelper.logDebug(getClass().toString(), "Got Bins.");
                                        login.notify(result);
                                        if (pGetUserDetails.isResolved()) {
                                            if (isBINCard()) {
                                                login.resolve(lr);
                                            } else {
                                                login.reject(new Login.LoginResponse("0", "BIN Table Missing"));
                                            }
                                        }
                                    }
                                })
                                        .progress(new ProgressCallback() {
                                            @Override
                                            public void onProgress(Object progress) {
                                                // Every progress event from the BIN fetch calls
                                                // extendTimeout with 60000 ms, so a long BIN
                                                // download does not trip the login timer.
                                                LoggerHelper.logInfo("WOOOO", "got progress from process bins. Extending timeout");
                                                (((TimedDeferred) login)).extendTimeout(60000L);
                                            }
                                        })
                                            .fail(new FailCallback() {
                                                @Override
                                                public void onFail(Object rejection) {
                                                    login.reject(new Login.LoginResponse("0", "Bin Parse Failed"));
                                                }
                                            });
                            } else {
                                //rejection was an error somewhere
                                login.reject(result.toString());
                            }
                        }})
                        .fail(new FailCallback() {
                            @Override
                            public void onFail(Object rejection) {
                                // A LoginResponse rejection is rebuilt from its response code and
                                // string form, and any other rejection is passed on unchanged. The
                                // isRejected guards skip the call when the timed deferred has
                                // already been rejected, because a deferred cannot be rejected
                                // twice.
                                if (rejection.getClass() == Login.LoginResponse.class) {
                                    Login.LoginResponse msg = (Login.LoginResponse) rejection;
                                    if (!login.isRejected()) {
                                        login.reject(new Login.LoginResponse(msg.innerResponse().responseCode, msg.toString()));
                                    }
                                } else {
                                    if (!login.isRejected()) {
                                        login.reject(rejection);
                                    }
                                }
                            }
                        });
        return login.promise();
    }
}
