/*
 * Turns SDK values into SOAP requests and starts them. Each public method fills a request body,
 * wraps it with fresh API credentials in the call's outer request object, and hands it to a new
 * call object whose async method returns a jdeferred Promise. Bodies are either typed request
 * classes or plain SoapObjects named "request" with an empty namespace, which purchase() builds
 * for the purchase-like calls. Session key and user id are read from persistent storage each time
 * and sent with every request except login, so the other calls depend on a login having stored
 * them first.
 */
package com.belrirex.sdk.soap;

import android.content.Context;

import com.FensaLio.WebServices.AppWS.VectortransactionBasketE;
import com.FensaLio.WebServices.AppWS.apiCredentials;
import com.FensaLio.WebServices.AppWS.appActivateAdapterRequest;
import com.FensaLio.WebServices.AppWS.appAirtimePurchaseConfirmRequest;
import com.FensaLio.WebServices.AppWS.appAirtimePurchaseRequest;
import com.FensaLio.WebServices.AppWS.appCNPPurchaseRequest;
import com.FensaLio.WebServices.AppWS.appCardPurchaseConfirmRequest;
import com.FensaLio.WebServices.AppWS.appCardPurchaseRequest;
import com.FensaLio.WebServices.AppWS.appGetBinsRequest;
import com.FensaLio.WebServices.AppWS.appGetConfigFileVersionsRequest;
import com.FensaLio.WebServices.AppWS.appGetDeviceAuthReqRequest;
import com.FensaLio.WebServices.AppWS.appGetDeviceConfigRequest;
import com.FensaLio.WebServices.AppWS.appGetDeviceCryptoReqRequest;
import com.FensaLio.WebServices.AppWS.appGetFirmwareBlobRequest;
import com.FensaLio.WebServices.AppWS.appGetTrxDetailRequest;
import com.FensaLio.WebServices.AppWS.appGetUserDetailsRequest;
import com.FensaLio.WebServices.AppWS.appLoginRequest;
import com.FensaLio.WebServices.AppWS.appRequestPosifyReceiptRequest;
import com.FensaLio.WebServices.AppWS.appRequestReceiptRequest;
import com.FensaLio.WebServices.AppWS.appSetDeviceAuthCompletionRequest;
import com.FensaLio.WebServices.AppWS.appSetTrxSignatureRequest;
import com.FensaLio.WebServices.AppWS.appWiCodeConfirmRequest;
import com.FensaLio.WebServices.AppWS.appWiCodeRedeemRequest;
import com.FensaLio.WebServices.AppWS.bActivateAdapterRequest;
import com.FensaLio.WebServices.AppWS.bAirtimePurchaseConfirmRequest;
import com.FensaLio.WebServices.AppWS.bAirtimePurchaseRequest;
import com.FensaLio.WebServices.AppWS.bCardPurchaseConfirmRequest;
import com.FensaLio.WebServices.AppWS.bDeviceAuthCompletionRequest;
import com.FensaLio.WebServices.AppWS.bDeviceAuthReqRequest;
import com.FensaLio.WebServices.AppWS.bDeviceCryptoReqRequest;
import com.FensaLio.WebServices.AppWS.bGetBinsRequest;
import com.FensaLio.WebServices.AppWS.bGetConfigFileVersionsRequest;
import com.FensaLio.WebServices.AppWS.bGetTrxDetailRequest;
import com.FensaLio.WebServices.AppWS.bGetUserRequest;
import com.FensaLio.WebServices.AppWS.bLoginRequest;
import com.FensaLio.WebServices.AppWS.bRequestPosifyReceiptRequest;
import com.FensaLio.WebServices.AppWS.bRequestReceiptRequest;
import com.FensaLio.WebServices.AppWS.bSetTrxSignatureRequest;
import com.FensaLio.WebServices.AppWS.userSessionDetails;
import com.belrirex.sdk.datatypes.BasketItem;
import com.belrirex.sdk.datatypes.Transaction;
import com.belrirex.sdk.entry.EmergeSDK;
import com.belrirex.sdk.helper.PersistentHelper;
import com.belrirex.sdk.helper.TransactionHelper;
import com.belrirex.sdk.helper.UserHelper;
import com.belrirex.sdk.soap.calls.GetBins;
import com.belrirex.sdk.soap.calls.GetConfigFileVersions;
import com.belrirex.sdk.soap.calls.GetDeviceConfig;
import com.belrirex.sdk.soap.calls.GetFirmwareBlob;
import com.belrirex.sdk.soap.calls.GetTransactionDetail;
import com.belrirex.sdk.soap.calls.GetUserDetails;
import com.belrirex.sdk.soap.calls.Login;
import com.belrirex.sdk.soap.calls.RequestPosifyReceipt;
import com.belrirex.sdk.soap.calls.RequestReceipt;
import com.belrirex.sdk.soap.calls.SetTransactionSignature;
import com.belrirex.sdk.soap.calls.airtime.ConfirmAirtimePurchase;
import com.belrirex.sdk.soap.calls.airtime.PurchaseAirtime;
import com.belrirex.sdk.soap.calls.auth.ActivateAdapter;
import com.belrirex.sdk.soap.calls.auth.GetDeviceAuth;
import com.belrirex.sdk.soap.calls.auth.GetDeviceSessionCryptoKeys;
import com.belrirex.sdk.soap.calls.auth.SetDeviceAuthCompletion;
import com.belrirex.sdk.soap.calls.card.ConfirmCardPurchase;
import com.belrirex.sdk.soap.calls.card.PerformCardPurchase;
import com.belrirex.sdk.soap.calls.cnp.PerformCNPPurchase;
import com.belrirex.sdk.soap.calls.wiCode.ConfirmWiCodeRedeem;
import com.belrirex.sdk.soap.calls.wiCode.PerformWiCodeRedeem;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.jdeferred.Promise;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

/**
 * What every SOAP call shares: the server's address, the API credentials, the session of the
 * logged-in user, and one static per call that builds its request and starts it.
 * The server's base URL is the SDK setting MSEndpoint (PersistentHelper), DEFAULT_ENDPOINT without
 * it.
 */
public class SoapSDKBase {
    public static final String DEFAULT_ENDPOINT = "https://staging.payments.example";
    public static String server_namespace = "http://app.ws.api.cardserver.elrora.com/";
    /** Where firmware images are fetched from, by file index: "/firmware/" of the endpoint, set by GetFirmwareBlob. */
    public static String firmware_location = DEFAULT_ENDPOINT + "/firmware/";
    /** The SDK's API identity; the server gets the password only as its SHA-1. */
    public static String apiId = "";
    public static String apiPassword = "";

    /** The server's base URL, e.g. "http://127.0.0.1:8080". */
    public static String getEndpoint(Context context) {
        // A null context skips the stored setting, and an empty setting also falls back to
        // DEFAULT_ENDPOINT; any other value is used verbatim, so it must carry its scheme and no
        // trailing slash, since callers append paths that start with "/".
        String endpoint = context == null ? "" : PersistentHelper.getMSEndpoint(context);
        return endpoint.isEmpty() ? DEFAULT_ENDPOINT : endpoint;
    }

    /** The transport of one call to a service path such as "/ikhokha/AppWS". */
    public static HttpTransportSE transport(String path, int timeout) {
        // The endpoint is looked up each time a transport is built, so a changed MSEndpoint
        // setting applies to the next call; the timeout goes straight to the ksoap2 transport,
        // which reads it as milliseconds.
        return new HttpTransportSE(getEndpoint(EmergeSDK.getApplicationContext()) + path, timeout);
    }

    public static String getURL(Context context) {
        // Same base URL as transport() but with the fixed service path appended, and resolved from
        // the caller's context, which may be null to force the default endpoint.
        return getEndpoint(context) + "/ikhokha/AppWS";
    }

    public static apiCredentials getCredentials() {
        // A new credentials object is built for each request, so changes to apiId or apiPassword
        // apply to the next call made.
        apiCredentials credentials = new apiCredentials();
        credentials.apiId = apiId;
        try {
            // The password's UTF-8 bytes are hashed and the digest is turned into hex text by
            // TransactionHelper.convertToHex.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(apiPassword.getBytes(StandardCharsets.UTF_8));
            credentials.sha1Password = TransactionHelper.convertToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this path is not expected to run;
            // wrapping the exception keeps it out of every caller's signature.
            throw new IllegalStateException(e);
        }
        return credentials;
    }

    public static userSessionDetails getSessionDetails() {
        // Reads the application context on each call, so session changes saved through
        // PersistentHelper reach the next request.
        Context context = EmergeSDK.getApplicationContext();
        userSessionDetails session = new userSessionDetails();
        session.sessionKey = PersistentHelper.getSessionKey(context);
        String userId = PersistentHelper.getLoggedInUserId(context);
        // A missing or empty stored user id is sent as 0; any other value must parse as a long,
        // e.g. "42" becomes 42L, and a non-numeric one throws NumberFormatException here, before
        // any request starts.
        session.userId = userId == null || userId.isEmpty() ? 0 : Long.parseLong(userId);
        return session;
    }

    public static Promise login(String username, String password, Context context) {
        // Login is the one request with no session details, and the user's password is put in as
        // given, unlike the API password, which getCredentials hashes.
        bLoginRequest login = new bLoginRequest();
        login.email = username;
        login.password = password;
        appLoginRequest request = new appLoginRequest();
        request.request = login;
        request.apiCredentials = getCredentials();
        return new Login().loginAsync(request);
    }

    public static Promise getUserDetails() {
        bGetUserRequest user = new bGetUserRequest();
        user.userSessionDetails = getSessionDetails();
        appGetUserDetailsRequest request = new appGetUserDetailsRequest();
        request.request = user;
        request.apiCredentials = getCredentials();
        return new GetUserDetails().getUserDetailsAsync(request);
    }

    public static Promise GetBins() {
        bGetBinsRequest bins = new bGetBinsRequest();
        // Sends the stored date of the last BIN list update; the Specified flag is true only for a
        // non-null, non-empty date, so with no stored date the field is marked absent rather than
        // sent empty.
        bins.lastModifiedDate = PersistentHelper.getBinListLastUpdateDate(EmergeSDK.getApplicationContext());
        bins.lastModifiedDateSpecified = bins.lastModifiedDate != null && !bins.lastModifiedDate.isEmpty();
        bins.userSessionDetails = getSessionDetails();
        appGetBinsRequest request = new appGetBinsRequest();
        request.request = bins;
        request.apiCredentials = getCredentials();
        return new GetBins().getBinsAsync(request);
    }

    public static Promise getDeviceAuth(String kapvInBase64, String deviceId, String deviceType) {
        bDeviceAuthReqRequest auth = new bDeviceAuthReqRequest();
        auth.deviceId = deviceId;
        auth.deviceType = deviceType;
        auth.userSessionDetails = getSessionDetails();
        appGetDeviceAuthReqRequest request = new appGetDeviceAuthReqRequest();
        request.request = auth;
        request.apiCredentials = getCredentials();
        // kapvInBase64 is not part of this request body; it is handed to the GetDeviceAuth call
        // object's constructor instead.
        return new GetDeviceAuth(kapvInBase64).getDeviceAuthAsync(request);
    }

    public static Promise getConfigFileVersions() {
        bGetConfigFileVersionsRequest versions = new bGetConfigFileVersionsRequest();
        versions.userSessionDetails = getSessionDetails();
        appGetConfigFileVersionsRequest request = new appGetConfigFileVersionsRequest();
        request.request = versions;
        request.apiCredentials = getCredentials();
        return new GetConfigFileVersions().getConfigFileVersionsAsync(request);
    }

    public static Promise getDeviceConfig(List<String> requiredTypes) {
        // A plain SoapObject with an empty namespace stands in for a typed request class; the same
        // list object is added as one property value and is also passed to the GetDeviceConfig
        // constructor.
        SoapObject config = new SoapObject("", "request");
        config.addProperty("requestedConfigFiles", requiredTypes);
        config.addProperty("userSessionDetails", getSessionDetails());
        appGetDeviceConfigRequest request = new appGetDeviceConfigRequest();
        request.request = config;
        request.apiCredentials = getCredentials();
        return new GetDeviceConfig(requiredTypes).getDeviceConfigAsync(request);
    }

    private static VectortransactionBasketE basket(Transaction t) {
        VectortransactionBasketE basket = new VectortransactionBasketE();
        // Items keep the basket's order, and an empty basket yields an empty vector; this helper
        // feeds both purchase() and PurchaseAirtime.
        for (BasketItem item : t.basket) {
            basket.add(item.getSoapBasket());
        }
        return basket;
    }

    private static long tranId(Transaction t) {
        // A null or empty id becomes 0, e.g. "123" gives 123L, while a non-numeric id throws
        // NumberFormatException.
        return t.tranId == null || t.tranId.isEmpty() ? 0 : Long.parseLong(t.tranId);
    }

    /** The fields every purchase request starts with: amount, user, merchant, basket, session. */
    private static SoapObject purchase(Transaction t, String email, String mobileNr) {
        // Properties serialise in the order they are added, so these shared fields come before the
        // ones each caller appends after calling this helper.
        SoapObject purchase = new SoapObject("", "request");
        // intValue() sends only the integer part of the amount, so any fraction is dropped.
        purchase.addProperty("amount", t.amount.intValue());
        purchase.addProperty("email", email);
        // The merchant id comes from the stored user data, not from the transaction.
        purchase.addProperty("merchantId", UserHelper.getMerchantId(EmergeSDK.getApplicationContext()));
        purchase.addProperty("mobileNr", mobileNr);
        purchase.addProperty("tranDescription", t.getTranFullStr());
        purchase.addProperty("transactionBasket", basket(t));
        purchase.addProperty("userRef", t.userReference);
        purchase.addProperty("userSessionDetails", getSessionDetails());
        purchase.addProperty("vatIncluded", t.vat_included);
        return purchase;
    }

    public static Promise PerformCardPurchase(Transaction t, String encryptedTrxData, String encryptedTrxDataInfo,
                                              String encryptedTrxDataAdd, String encryptedTrxDataAddInfo, String plainTrxData,
                                              String deviceType, String signature, String lat, String lng, String version) {
        // Email and mobile number are the logged-in user's stored values, unlike
        // PerformCNPPurchase, which takes them from its caller.
        SoapObject purchase = purchase(t, UserHelper.getEmail(EmergeSDK.getApplicationContext()), UserHelper.getMobile(EmergeSDK.getApplicationContext()));
        purchase.addProperty("encryptedTrxData", encryptedTrxData);
        purchase.addProperty("encryptedTrxDataInfo", encryptedTrxDataInfo);
        purchase.addProperty("encryptedTrxDataAdd", encryptedTrxDataAdd);
        purchase.addProperty("encryptedTrxDataAddInfo", encryptedTrxDataAddInfo);
        purchase.addProperty("signature", signature);
        purchase.addProperty("plainTrxData", plainTrxData);
        // With no amountTendered, the full amount is reported as tendered.
        purchase.addProperty("amountTendered", t.amountTendered == null ? t.amount.intValue() : t.amountTendered.intValue());
        // A refund adds the transaction's own id (0 if unset) as the original id and always marks
        // the original as a card transaction.
        if (t.isRefund()) {
            purchase.addProperty("originalTranId", tranId(t));
            purchase.addProperty("originalTranType", Transaction.Type.TYPE_CARD.getShortStr());
        }
        // The device fields are packed into one semicolon-separated key=value string, e.g.
        // deviceType "D", lat "1.5", lng "2.5" and version "3" give
        // "deviceType=D;lat=1.5;lng=2.5;version=3"; a null argument appears as the text "null".
        purchase.addProperty("deviceInfo", "deviceType=" + deviceType + ";lat=" + lat + ";lng=" + lng + ";version=" + version);
        appCardPurchaseRequest request = new appCardPurchaseRequest();
        request.request = purchase;
        request.apiCredentials = getCredentials();
        return new PerformCardPurchase().performCardPurchaseAsync(request);
    }

    public static Promise ConfirmCardPurchase(Transaction t, String encryptedTrxData, String encryptedTrxDataInfo, String plainTrxData) {
        Context context = EmergeSDK.getApplicationContext();
        // Uses a typed request class; unlike the card purchase, it carries no basket, and it takes
        // the original transaction type from the transaction itself.
        bCardPurchaseConfirmRequest confirm = new bCardPurchaseConfirmRequest();
        confirm.encryptedTrxData = encryptedTrxData;
        confirm.encryptedTrxDataInfo = encryptedTrxDataInfo;
        confirm.plainTrxData = plainTrxData;
        confirm.amount = t.amount.intValue();
        confirm.email = UserHelper.getEmail(context);
        confirm.merchantId = UserHelper.getMerchantId(context);
        confirm.mobileNr = UserHelper.getMobile(context);
        // The original id is 0 when the transaction has no id.
        confirm.originalTranId = tranId(t);
        confirm.originalTranType = t.getTranShortStr();
        confirm.tranDescription = t.getTranFullStr();
        confirm.userRef = t.userReference;
        confirm.userSessionDetails = getSessionDetails();
        confirm.vatIncluded = t.vat_included;
        appCardPurchaseConfirmRequest request = new appCardPurchaseConfirmRequest();
        request.request = confirm;
        request.apiCredentials = getCredentials();
        return new ConfirmCardPurchase().confirmCardPurchaseAsync(request);
    }

    public static Promise requestReceipt(long tranId, String tranType, Context context) {
        bRequestReceiptRequest receipt = new bRequestReceiptRequest();
        receipt.tranId = tranId;
        // The Specified flag is set unconditionally, so the id is sent even when it is 0.
        receipt.tranIdSpecified = true;
        receipt.tranType = tranType;
        receipt.userSessionDetails = getSessionDetails();
        appRequestReceiptRequest request = new appRequestReceiptRequest();
        request.request = receipt;
        request.apiCredentials = getCredentials();
        return new RequestReceipt().getRequestReceiptAsync(request);
    }

    public static Promise requestPosifyReceipt(long tranId, String tranType, Context context) {
        bRequestPosifyReceiptRequest receipt = new bRequestPosifyReceiptRequest();
        receipt.tranId = tranId;
        // As in requestReceipt, the id is always flagged as present; only the request and call
        // classes differ.
        receipt.tranIdSpecified = true;
        receipt.tranType = tranType;
        receipt.userSessionDetails = getSessionDetails();
        appRequestPosifyReceiptRequest request = new appRequestPosifyReceiptRequest();
        request.request = receipt;
        request.apiCredentials = getCredentials();
        return new RequestPosifyReceipt().getRequestPosifyReceiptAsync(request);
    }

    public static Promise getTransactionDetail(long tranId, String tranType, Context context) {
        bGetTrxDetailRequest detail = new bGetTrxDetailRequest();
        // Unlike the receipt requests, no Specified flag is set for the id here.
        detail.tranId = tranId;
        detail.tranType = tranType;
        detail.userSessionDetails = getSessionDetails();
        appGetTrxDetailRequest request = new appGetTrxDetailRequest();
        request.request = detail;
        request.apiCredentials = getCredentials();
        return new GetTransactionDetail().getTrxDetailAsync(request);
    }

    public static Promise setTransactionSignature(long tranId, String signature, Context context) {
        bSetTrxSignatureRequest sign = new bSetTrxSignatureRequest();
        sign.tranId = tranId;
        sign.signature = signature;
        sign.userSessionDetails = getSessionDetails();
        appSetTrxSignatureRequest request = new appSetTrxSignatureRequest();
        request.request = sign;
        request.apiCredentials = getCredentials();
        return new SetTransactionSignature().setTrxSignatureAsync(request);
    }

    public static Promise PerformCNPPurchase(Transaction t, String email, String mobileNr, String name) {
        // Takes email and mobile from the caller instead of the stored user, and appends the given
        // name after the shared fields.
        SoapObject purchase = purchase(t, email, mobileNr);
        purchase.addProperty("name", name);
        appCNPPurchaseRequest request = new appCNPPurchaseRequest();
        request.request = purchase;
        request.apiCredentials = getCredentials();
        return new PerformCNPPurchase().performCNPPurchaseAsync(request);
    }

    public static Promise PerformWiCodeRedeem(Transaction t, String wiCode) {
        // Uses the stored user's contact details and appends the code after the shared fields.
        SoapObject redeem = purchase(t, UserHelper.getEmail(EmergeSDK.getApplicationContext()), UserHelper.getMobile(EmergeSDK.getApplicationContext()));
        redeem.addProperty("wiCode", wiCode);
        appWiCodeRedeemRequest request = new appWiCodeRedeemRequest();
        request.request = redeem;
        request.apiCredentials = getCredentials();
        return new PerformWiCodeRedeem().performWiCodeRedeemAsync(request);
    }

    public static Promise ConfirmWiCodeRedeem(Transaction t, String xml) {
        SoapObject confirm = purchase(t, UserHelper.getEmail(EmergeSDK.getApplicationContext()), UserHelper.getMobile(EmergeSDK.getApplicationContext()));
        // The confirmation names the earlier redeem by the transaction's id (0 if unset) and
        // carries the given XML text as trxData.
        confirm.addProperty("originalTranId", tranId(t));
        confirm.addProperty("trxData", xml);
        appWiCodeConfirmRequest request = new appWiCodeConfirmRequest();
        request.request = confirm;
        request.apiCredentials = getCredentials();
        return new ConfirmWiCodeRedeem().confirmWiCodeRedeemAsync(request);
    }

    public static Promise PurchaseAirtime(Transaction t, String encryptedTrxData, String signature) {
        Context context = EmergeSDK.getApplicationContext();
        bAirtimePurchaseRequest airtime = new bAirtimePurchaseRequest();
        airtime.airtimeDenominationId = t.airtimeDenominationId;
        airtime.encryptedTrxData = encryptedTrxData;
        airtime.signature = signature;
        airtime.amount = t.amount.intValue();
        airtime.email = UserHelper.getEmail(context);
        airtime.merchantId = UserHelper.getMerchantId(context);
        // mobileNr here is the transaction's airtime number, not the user's stored mobile as in
        // the card purchase, and no vatIncluded field is set.
        airtime.mobileNr = t.mobileNrAirtime;
        airtime.tranDescription = t.getTranFullStr();
        airtime.transactionBasket = basket(t);
        airtime.userRef = t.userReference;
        airtime.userSessionDetails = getSessionDetails();
        appAirtimePurchaseRequest request = new appAirtimePurchaseRequest();
        request.request = airtime;
        request.apiCredentials = getCredentials();
        return new PurchaseAirtime().performAirtimePurchaseAsync(request);
    }

    public static Promise ConfirmAirtimePurchase(Transaction t, String encryptedTrxData) {
        Context context = EmergeSDK.getApplicationContext();
        bAirtimePurchaseConfirmRequest confirm = new bAirtimePurchaseConfirmRequest();
        // Like the airtime purchase, sends the transaction's airtime number, while the original id
        // and type come from the transaction.
        confirm.encryptedTrxData = encryptedTrxData;
        confirm.amount = t.amount.intValue();
        confirm.email = UserHelper.getEmail(context);
        confirm.merchantId = UserHelper.getMerchantId(context);
        confirm.mobileNr = t.mobileNrAirtime;
        confirm.originalTranId = tranId(t);
        confirm.originalTranType = t.getTranShortStr();
        confirm.tranDescription = t.getTranFullStr();
        confirm.userRef = t.userReference;
        confirm.userSessionDetails = getSessionDetails();
        appAirtimePurchaseConfirmRequest request = new appAirtimePurchaseConfirmRequest();
        request.request = confirm;
        request.apiCredentials = getCredentials();
        return new ConfirmAirtimePurchase().confirmAirtimePurchaseAsync(request);
    }

    public static Promise GetFirmwareBlob(String fileIndex) {
        // Refreshes the shared firmware_location from the current endpoint before each blob
        // request, so it follows endpoint changes; code that reads the field before any call gets
        // the default-endpoint value.
        firmware_location = getEndpoint(EmergeSDK.getApplicationContext()) + "/firmware/";
        SoapObject blob = new SoapObject("", "request");
        // Property names are GetFirmwareBlob's constants rather than literals, so both sides use
        // the same keys.
        blob.addProperty(GetFirmwareBlob.FILE_INDEX, fileIndex);
        blob.addProperty(GetFirmwareBlob.SESSION_DETAILS, getSessionDetails());
        appGetFirmwareBlobRequest request = new appGetFirmwareBlobRequest();
        request.request = blob;
        request.apiCredentials = getCredentials();
        return new GetFirmwareBlob().getFirmwareBlobAsync(request);
    }

    public static Promise getDeviceSessionCryptoKeys(String cryptogramA, String cryptogramB) {
        bDeviceCryptoReqRequest crypto = new bDeviceCryptoReqRequest();
        crypto.userSessionDetails = getSessionDetails();
        appGetDeviceCryptoReqRequest request = new appGetDeviceCryptoReqRequest();
        request.request = crypto;
        request.apiCredentials = getCredentials();
        // Both cryptograms go to the call object's constructor, while the request body carries
        // only the session and the credentials.
        return new GetDeviceSessionCryptoKeys(cryptogramA, cryptogramB).getDeviceSessionCryptoKeysAsync(request);
    }

    public static Promise setDeviceAuthCompletion(boolean successful) {
        bDeviceAuthCompletionRequest completion = new bDeviceAuthCompletionRequest();
        completion.completionSuccessful = successful;
        // Marked as specified so that a false result is sent too, instead of being left out.
        completion.completionSuccessfulSpecified = true;
        completion.userSessionDetails = getSessionDetails();
        appSetDeviceAuthCompletionRequest request = new appSetDeviceAuthCompletionRequest();
        request.request = completion;
        request.apiCredentials = getCredentials();
        return new SetDeviceAuthCompletion().setDeviceAuthCompletionAsync(request);
    }

    public static Promise ActivateAdapter(String accessToken) {
        bActivateAdapterRequest activate = new bActivateAdapterRequest();
        // The access token is sent as given, alongside the session details.
        activate.accessToken = accessToken;
        activate.userSessionDetails = getSessionDetails();
        appActivateAdapterRequest request = new appActivateAdapterRequest();
        request.request = activate;
        request.apiCredentials = getCredentials();
        return new ActivateAdapter().activateAdapterAsync(request);
    }
}
