/*
 * Exposes each operation of one SOAP service as a typed call that sends a single request object
 * and turns the first element of the reply into a typed response. Every blocking method follows
 * the same steps: a fresh envelope, a fixed namespace and SOAPAction, one HTTP post, then separate
 * handling for a fault, an empty reply or a success, with every failure folded into a null return
 * plus an optional handler report. Across calls the instance shares only url, timeOut and
 * eventHandler. These are read when the blocking method runs, which for an Async call is on the
 * worker thread. Set url before calling, and start Async methods on the main thread because
 * AsyncTask requires it.
 */
package com.FensaLio.WebServices.AppWS;

import android.os.AsyncTask;

import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Client for the AppWS SOAP service. Each operation has four methods: an Async pair that runs the
 * call on an AsyncTask and reports through eventHandler, and a blocking pair that builds the
 * envelope, posts it and maps the first property of the reply into a response object. The blocking
 * methods never throw an Exception. Failures come back as null, or an empty string for testSMS,
 * plus a FensaLioFinishedWithException callback when a handler is set.
 */
public class AppWS
{
	/**
	 * Endpoint every transport posts to; it stays empty until a constructor or setUrl supplies
	 * one. Each blocking call reads it when it builds its transport, so a change affects only
	 * calls that have not yet reached that step.
	 */
	public String url = "";
	/**
	 * Held in milliseconds, while setTimeOut and the three-argument constructor take seconds.
	 * Constructors that skip setTimeOut keep this 60000 ms default, which is passed to each new
	 * transport.
	 */
	public int timeOut = 60000;
	/**
	 * Optional for blocking calls, where every report is guarded by a null check. The Async
	 * methods need it, because their AsyncTask callbacks dereference it without checking.
	 */
	public IFensaLioEvents eventHandler;
	public String NAMESPACE = "http://app.ws.api.cardserver.elrora.com/";
	public WS_Enums.SoapProtocolVersion soapVersion;
		
    /**
     * The timeout argument is in seconds and goes through setTimeOut for conversion, so passing 30
     * stores 30000 ms.
     */
    public AppWS(IFensaLioEvents eventHandler, String url, int timeOut){
    	this.eventHandler = eventHandler;
        this.url = url;
        this.setTimeOut(timeOut);
	}
    
    /**
     * Leaves timeOut at its 60000 ms default.
     */
    public AppWS(IFensaLioEvents eventHandler, String url)
    {
        this.eventHandler = eventHandler;
        this.url = url;
    }
    
	/**
	 * Leaves url empty, so setUrl must be called before any operation can reach a server.
	 */
	public AppWS(IFensaLioEvents eventHandler)
	{
		this.eventHandler = eventHandler;
	}
	/**
	 * With no handler, blocking calls still run but signal failure only by their return value and
	 * a printed stack trace, and every one-argument Async method throws.
	 */
	public AppWS()
	{
	}
	
	/**
	 * Multiplies by 1000 in int arithmetic, so 45 becomes 45000 ms. Any value above 2147483 wraps
	 * around and is stored as a different, possibly negative, number.
	 */
	public void setTimeOut(int seconds)
	{
		this.timeOut = 1000 * seconds;
	}
	
	/**
	 * Takes effect for the next transport built, including one built by an Async call that was
	 * queued earlier but has not yet started its blocking call.
	 */
	public void setUrl(String url)
	{
	    this.url = url;
	}

	/**
	 * Checks the handler first and throws a checked Exception before any task exists, so no
	 * callback fires in that case. Otherwise it delegates with null headers.
	 */
	public void getSecurityQuestionsAsync(appGetSecurityQuestionsRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	getSecurityQuestionsAsync(request, null);
	}

	/**
	 * Assumes eventHandler is set, because this overload does no check. onPreExecute runs inside
	 * execute on the calling thread, so a null handler would surface there as a
	 * NullPointerException. request and headers are captured as finals and reach the blocking
	 * method unchanged.
	 */
	public void getSecurityQuestionsAsync(final appGetSecurityQuestionsRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appGetSecurityQuestionsResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			// Fires before execute returns, so the handler learns of the request before this
    			// method's caller continues.
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appGetSecurityQuestionsResponse doInBackground(Void... params) {

				// Runs on a worker thread. Failures are reported from here through
				// FensaLioFinishedWithException, so that callback arrives on the worker thread,
				// before FensaLioEndedRequest.
				return getSecurityQuestions(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appGetSecurityQuestionsResponse result) {
				// Called on the main thread whether or not the call succeeded, so it pairs with
				// every FensaLioStartedRequest.
				eventHandler.FensaLioEndedRequest();
				// A null result means a SOAP fault, a caught exception or a reply with no
				// properties. For an empty reply, FensaLioEndedRequest is the only callback that
				// fires.
				if(result != null)
				{
					// The first argument is the operation's name string, which lets one handler
					// route results from many different calls.
					eventHandler.FensaLioFinished("getSecurityQuestions", result);

				}
			}

		}.execute();
	}

	/**
	 * Sends no extra HTTP headers.
	 */
	public appGetSecurityQuestionsResponse getSecurityQuestions(appGetSecurityQuestionsRequest request)
	{
		return getSecurityQuestions(request, null);
	}

	/**
	 * Blocks the calling thread until the reply arrives or timeOut expires, so from the main
	 * thread use the Async overloads instead.
	 */
	public appGetSecurityQuestionsResponse getSecurityQuestions(appGetSecurityQuestionsRequest request, List<HeaderProperty> headers)
	{
		// SOAP 1.1 envelope; every operation in this class uses the same version.
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		// Tells ksoap2 not to write xsi:type attributes on the outgoing properties.
		envelope.implicitTypes=true;
		// Keeps ksoap2's default element encoding rather than its .NET-specific variant.
		envelope.dotNet=false;
		// The method element carries the operation name, and the request object becomes its single
		// child below.
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getSecurityQuestions");
		// Registers the request class under the element name request, so the serializer writes the
		// object as that mapped type. A throwaway instance is created only to read its class, so
		// the request type needs a no-argument constructor.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetSecurityQuestionsRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		// A new transport is built per call and reads url and timeOut here, so a setTimeOut made
		// after an Async call was queued still applies to it.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			// Any non-null list, even an empty one, takes the header-carrying overload; only null
			// takes the plain one.
			if (headers != null) {
				// The SOAPAction is the service path plus the operation name and the suffix
				// Request. When renaming an operation, change it together with the method element
				// name.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getSecurityQuestionsRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getSecurityQuestionsRequest",envelope);
			}
			// Holds the parsed reply body once call returns. When the server answers with a fault,
			// ksoap2 places a SoapFault here instead of throwing.
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	// Only the fault string is kept, and the fault code and detail are dropped. No
		    	// stack trace is printed, and control falls through to return null.
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				// A null body passes this cast and then fails on getPropertyCount, while any other
				// non-SoapObject body fails the cast itself. Both reach the catch and end as null
				// with an exception callback.
				SoapObject result= (SoapObject)retObj;
				// An empty body is not reported to the handler; the method just returns null.
				if (result.getPropertyCount() > 0){
					// Only the first property is read; any further children of the reply are
					// ignored.
					Object obj = result.getProperty(0);
					// If the first property arrived as a primitive value rather than a structure,
					// this cast throws and the catch reports it.
					SoapObject j =(SoapObject) obj;
					// The response constructor runs inside the try, so an exception it throws
					// while reading the structure is also reported and turned into null.
					appGetSecurityQuestionsResponse response= new appGetSecurityQuestionsResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			// Catches every Exception raised above, whether from the network, XML parsing, a cast
			// or the response constructor. Error subclasses are not caught and still propagate.
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			// Printed to standard error after the handler has been told, in addition to the
			// callback.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws before creating a task when no handler is set; otherwise it delegates with null
	 * headers.
	 */
	public void updateUserDetailsAsync(appUpdateUserRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	updateUserDetailsAsync(request, null);
	}

	/**
	 * Each invocation builds and starts its own one-shot AsyncTask, and no state ties two
	 * invocations together beyond the instance's three shared fields.
	 */
	public void updateUserDetailsAsync(final appUpdateUserRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appUpdateUserResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			// Called on the main thread before any network work starts.
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appUpdateUserResponse doInBackground(Void... params) {

				// Runs the blocking updateUserDetails on the AsyncTask worker thread, which keeps
				// the HTTP post off the main thread.
				return updateUserDetails(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appUpdateUserResponse result) {
				// Ended fires for every task that reaches onPostExecute, so a handler can count
				// started calls against ended ones.
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered under the name updateUserDetails, which matches the blocking
					// method rather than the request type appUpdateUserRequest.
					eventHandler.FensaLioFinished("updateUserDetails", result);

				}
			}

		}.execute();
	}

	/**
	 * Convenience overload with no extra HTTP headers.
	 */
	public appUpdateUserResponse updateUserDetails(appUpdateUserRequest request)
	{
		return updateUserDetails(request, null);
	}

	/**
	 * Posts an appUpdateUserRequest and wraps the first property of the reply in
	 * appUpdateUserResponse, following the same steps as every request-object operation here.
	 */
	public appUpdateUserResponse updateUserDetails(appUpdateUserRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "updateUserDetails");
		// Maps the element name request to appUpdateUserRequest. The mapping lives only in this
		// envelope, so each call registers it anew.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appUpdateUserRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// The headers list goes to the transport only; it adds HTTP headers and does not
				// change the SOAP envelope.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/updateUserDetailsRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/updateUserDetailsRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	// Before it reaches the handler, a server fault becomes a plain Exception that
		    	// carries only its faultstring.
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				// For example, a body holding two child elements gives a response built from the
				// first alone, and a body holding none returns null with no callback.
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appUpdateUserResponse response= new appUpdateUserResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		// Shared exit for the fault, empty-body and exception paths.
		return null;
	}

	/**
	 * Rejects a missing handler with a checked Exception, so callers must catch or declare it even
	 * when a handler is always set.
	 */
	public void confirmCardPurchaseAsync(appCardPurchaseConfirmRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	confirmCardPurchaseAsync(request, null);
	}

	/**
	 * Can be called directly to pass custom headers, but that skips the null-handler check of the
	 * one-argument overload, so eventHandler must already be set.
	 */
	public void confirmCardPurchaseAsync(final appCardPurchaseConfirmRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appCardPurchaseConfirmResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appCardPurchaseConfirmResponse doInBackground(Void... params) {

				// A null from the blocking call is returned as the task result and reaches
				// onPostExecute unchanged.
				return confirmCardPurchase(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appCardPurchaseConfirmResponse result) {
				// Ended always comes before Finished, so the handler sees the request end before
				// it sees the result.
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered under confirmCardPurchase; a fault or an empty reply produces no
					// Finished call for this operation.
					eventHandler.FensaLioFinished("confirmCardPurchase", result);

				}
			}

		}.execute();
	}

	/**
	 * Delegates with null headers, so the plain transport call is used.
	 */
	public appCardPurchaseConfirmResponse confirmCardPurchase(appCardPurchaseConfirmRequest request)
	{
		return confirmCardPurchase(request, null);
	}

	/**
	 * Sends an appCardPurchaseConfirmRequest and returns an appCardPurchaseConfirmResponse built
	 * from the first reply property, or null.
	 */
	public appCardPurchaseConfirmResponse confirmCardPurchase(appCardPurchaseConfirmRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "confirmCardPurchase");
		// Registers appCardPurchaseConfirmRequest for the element name request in the service
		// namespace.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appCardPurchaseConfirmRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		// Each call gets its own transport object; none is kept on the instance between
		// operations.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in confirmCardPurchaseRequest, and headers, when given, are sent
				// as extra HTTP headers.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/confirmCardPurchaseRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/confirmCardPurchaseRequest",envelope);
			}
			// From here the reply is a fault, a structure, or something that makes a cast fail,
			// and each case leads to one of the exits below.
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					// Built only when the body has at least one property and that first property
					// is a structure.
					appCardPurchaseConfirmResponse response= new appCardPurchaseConfirmResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			// Reports the caught exception itself, so the handler gets its original type, such as
			// IOException or XmlPullParserException, unlike the wrapper used on the fault path.
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws if no handler is set, then delegates with null headers.
	 */
	public void performWiCodeRedeemAsync(appWiCodeRedeemRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	performWiCodeRedeemAsync(request, null);
	}

	/**
	 * Starts an AsyncTask whose result is appWiCodeRedeemResponse; use this form directly when
	 * extra HTTP headers are needed.
	 */
	public void performWiCodeRedeemAsync(final appWiCodeRedeemRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appWiCodeRedeemResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			// First handler callback of the sequence, on the main thread.
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appWiCodeRedeemResponse doInBackground(Void... params) {

				// Any handler callback the blocking call makes from here runs off the main thread,
				// so FensaLioFinishedWithException must not touch views directly.
				return performWiCodeRedeem(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appWiCodeRedeemResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as performWiCodeRedeem, the blocking method's name, though the
					// request type is appWiCodeRedeemRequest.
					eventHandler.FensaLioFinished("performWiCodeRedeem", result);

				}
			}

		}.execute();
	}

	/**
	 * Delegates with no extra headers.
	 */
	public appWiCodeRedeemResponse performWiCodeRedeem(appWiCodeRedeemRequest request)
	{
		return performWiCodeRedeem(request, null);
	}

	/**
	 * Posts an appWiCodeRedeemRequest and returns an appWiCodeRedeemResponse from property 0, or
	 * null after a fault, an exception or an empty body.
	 */
	public appWiCodeRedeemResponse performWiCodeRedeem(appWiCodeRedeemRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "performWiCodeRedeem");
		// Uses the same element name request as every other operation; no clash arises because
		// each call has its own envelope.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appWiCodeRedeemRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/performWiCodeRedeemRequest",envelope, headers);
			}
			else {
				// Without headers, the two-argument transport call is used with the same
				// SOAPAction.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/performWiCodeRedeemRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    // SoapFault is an IOException subclass, not a SoapObject, so it has to be tested
		    // before the success path casts the body.
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					// Built from the reply structure alone; nothing from the request is passed to
					// it.
					appWiCodeRedeemResponse response= new appWiCodeRedeemResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			// The trace is printed only on this exception path, not for server faults.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Guards and delegates with null headers; the thrown Exception carries the same fixed message
	 * as every other Async method.
	 */
	public void confirmWiCodeRedeemAsync(appWiCodeConfirmRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	confirmWiCodeRedeemAsync(request, null);
	}

	/**
	 * Two-argument form with no handler check of its own; eventHandler is dereferenced first in
	 * onPreExecute.
	 */
	public void confirmWiCodeRedeemAsync(final appWiCodeConfirmRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appWiCodeConfirmResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appWiCodeConfirmResponse doInBackground(Void... params) {

				// Runs the blocking confirmWiCodeRedeem on the worker thread.
				return confirmWiCodeRedeem(request, headers);
			}

			// Has no @Override, yet still overrides AsyncTask's onPostExecute because its
			// parameter type matches the task's result type, appWiCodeConfirmResponse. If that
			// type changed, it would become an ordinary method that AsyncTask never calls.
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appWiCodeConfirmResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as confirmWiCodeRedeem, while the request and response types use
					// the name appWiCodeConfirm.
					eventHandler.FensaLioFinished("confirmWiCodeRedeem", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appWiCodeConfirmResponse confirmWiCodeRedeem(appWiCodeConfirmRequest request)
	{
		return confirmWiCodeRedeem(request, null);
	}

	/**
	 * Sends an appWiCodeConfirmRequest and reads the first reply property as an
	 * appWiCodeConfirmResponse.
	 */
	public appWiCodeConfirmResponse confirmWiCodeRedeem(appWiCodeConfirmRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "confirmWiCodeRedeem");
		// The registered class must match the object added next, because both are
		// appWiCodeConfirmRequest.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appWiCodeConfirmRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/confirmWiCodeRedeemRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/confirmWiCodeRedeemRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				// Example: an empty reply element gives a property count of 0, so no response is
				// built and the method returns null without any handler callback.
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appWiCodeConfirmResponse response= new appWiCodeConfirmResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			// An exception thrown by appWiCodeConfirmResponse's constructor also ends up here.
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * No task is created and no callback fires when this throws for a missing handler.
	 */
	public void getAirtimeDenominationsAsync(appGetAirtimeDenominationsRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	getAirtimeDenominationsAsync(request, null);
	}

	/**
	 * Captures request and headers as finals for the anonymous AsyncTask; the request object is
	 * used later on the worker thread, so changing it before the task runs changes what is sent.
	 */
	public void getAirtimeDenominationsAsync(final appGetAirtimeDenominationsRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appGetAirtimeDenominationsResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appGetAirtimeDenominationsResponse doInBackground(Void... params) {

				// Runs the blocking getAirtimeDenominations on the worker thread.
				return getAirtimeDenominations(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appGetAirtimeDenominationsResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as getAirtimeDenominations only for a non-null response.
					eventHandler.FensaLioFinished("getAirtimeDenominations", result);

				}
			}

		}.execute();
	}

	/**
	 * Convenience overload with null headers.
	 */
	public appGetAirtimeDenominationsResponse getAirtimeDenominations(appGetAirtimeDenominationsRequest request)
	{
		return getAirtimeDenominations(request, null);
	}

	/**
	 * Posts an appGetAirtimeDenominationsRequest and maps property 0 of the reply to an
	 * appGetAirtimeDenominationsResponse.
	 */
	public appGetAirtimeDenominationsResponse getAirtimeDenominations(appGetAirtimeDenominationsRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getAirtimeDenominations");
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetAirtimeDenominationsRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction is getAirtimeDenominationsRequest under the service path.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getAirtimeDenominationsRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getAirtimeDenominationsRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				// With no properties, the method skips construction and returns null silently.
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					// Construction happens inside the try, so a malformed structure is reported
					// through the catch rather than thrown to the caller.
					appGetAirtimeDenominationsResponse response= new appGetAirtimeDenominationsResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws for a missing handler, otherwise delegates with null headers.
	 */
	public void confirmAirtimePurchaseAsync(appAirtimePurchaseConfirmRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	confirmAirtimePurchaseAsync(request, null);
	}

	/**
	 * Each call starts a fresh AsyncTask, and an AsyncTask instance can run only once, so nothing
	 * is reused between calls.
	 */
	public void confirmAirtimePurchaseAsync(final appAirtimePurchaseConfirmRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appAirtimePurchaseConfirmResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appAirtimePurchaseConfirmResponse doInBackground(Void... params) {

				// Runs the blocking confirmAirtimePurchase on the worker.
				return confirmAirtimePurchase(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appAirtimePurchaseConfirmResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as confirmAirtimePurchase after FensaLioEndedRequest.
					eventHandler.FensaLioFinished("confirmAirtimePurchase", result);

				}
			}

		}.execute();
	}

	/**
	 * No extra headers.
	 */
	public appAirtimePurchaseConfirmResponse confirmAirtimePurchase(appAirtimePurchaseConfirmRequest request)
	{
		return confirmAirtimePurchase(request, null);
	}

	/**
	 * Sends an appAirtimePurchaseConfirmRequest and returns an appAirtimePurchaseConfirmResponse,
	 * or null on any failure.
	 */
	public appAirtimePurchaseConfirmResponse confirmAirtimePurchase(appAirtimePurchaseConfirmRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "confirmAirtimePurchase");
		// Maps request to appAirtimePurchaseConfirmRequest for this envelope only.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appAirtimePurchaseConfirmRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// A non-null headers list goes out as extra HTTP headers on this post.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/confirmAirtimePurchaseRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/confirmAirtimePurchaseRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				// Only reported when a handler exists; the return value of null is the sole signal
				// otherwise.
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appAirtimePurchaseConfirmResponse response= new appAirtimePurchaseConfirmResponse(j);
					// Returned only on the success path; every other path reaches the final return
					// null.
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The guard only checks for null; it does not check that url has been set.
	 */
	public void performAirtimeWiCodePurchaseAsync(appAirtimeWiCodePurchaseRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	performAirtimeWiCodePurchaseAsync(request, null);
	}

	/**
	 * The AsyncTask's result type, appAirtimeWiCodePurchaseResponse, is what onPostExecute
	 * receives.
	 */
	public void performAirtimeWiCodePurchaseAsync(final appAirtimeWiCodePurchaseRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appAirtimeWiCodePurchaseResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appAirtimeWiCodePurchaseResponse doInBackground(Void... params) {

				// Runs the blocking performAirtimeWiCodePurchase on the worker thread.
				return performAirtimeWiCodePurchase(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appAirtimeWiCodePurchaseResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered under performAirtimeWiCodePurchase when the response is non-null.
					eventHandler.FensaLioFinished("performAirtimeWiCodePurchase", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appAirtimeWiCodePurchaseResponse performAirtimeWiCodePurchase(appAirtimeWiCodePurchaseRequest request)
	{
		return performAirtimeWiCodePurchase(request, null);
	}

	/**
	 * Posts an appAirtimeWiCodePurchaseRequest and wraps the first reply property in an
	 * appAirtimeWiCodePurchaseResponse.
	 */
	public appAirtimeWiCodePurchaseResponse performAirtimeWiCodePurchase(appAirtimeWiCodePurchaseRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "performAirtimeWiCodePurchase");
		// Registers appAirtimeWiCodePurchaseRequest under the element name request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appAirtimeWiCodePurchaseRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in performAirtimeWiCodePurchaseRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/performAirtimeWiCodePurchaseRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/performAirtimeWiCodePurchaseRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				// A body that is null or not a structure fails here and is handled by the catch.
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appAirtimeWiCodePurchaseResponse response= new appAirtimeWiCodePurchaseResponse(j);
					// Built only from the first reply property; later properties are not read.
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same guard as the other one-argument Async methods, then null headers.
	 */
	public void confirmAirtimeWiCodePurchaseAsync(appAirtimeWiCodePurchaseConfirmRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	confirmAirtimeWiCodePurchaseAsync(request, null);
	}

	/**
	 * No handler check here; eventHandler must be non-null before execute is called.
	 */
	public void confirmAirtimeWiCodePurchaseAsync(final appAirtimeWiCodePurchaseConfirmRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appAirtimeWiCodePurchaseConfirmResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appAirtimeWiCodePurchaseConfirmResponse doInBackground(Void... params) {

				// Runs the blocking confirmAirtimeWiCodePurchase on the worker.
				return confirmAirtimeWiCodePurchase(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appAirtimeWiCodePurchaseConfirmResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as confirmAirtimeWiCodePurchase.
					eventHandler.FensaLioFinished("confirmAirtimeWiCodePurchase", result);

				}
			}

		}.execute();
	}

	/**
	 * Delegates with no extra HTTP headers.
	 */
	public appAirtimeWiCodePurchaseConfirmResponse confirmAirtimeWiCodePurchase(appAirtimeWiCodePurchaseConfirmRequest request)
	{
		return confirmAirtimeWiCodePurchase(request, null);
	}

	/**
	 * Sends an appAirtimeWiCodePurchaseConfirmRequest and returns an
	 * appAirtimeWiCodePurchaseConfirmResponse or null.
	 */
	public appAirtimeWiCodePurchaseConfirmResponse confirmAirtimeWiCodePurchase(appAirtimeWiCodePurchaseConfirmRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "confirmAirtimeWiCodePurchase");
		// Maps appAirtimeWiCodePurchaseConfirmRequest for serialization of the request property.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appAirtimeWiCodePurchaseConfirmRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// The header-carrying overload is chosen only when headers is non-null.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/confirmAirtimeWiCodePurchaseRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/confirmAirtimeWiCodePurchaseRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				// The same cast rules apply: a null body fails on the count check and a primitive
				// body fails the cast.
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appAirtimeWiCodePurchaseConfirmResponse response= new appAirtimeWiCodePurchaseConfirmResponse(j);
					// Success exit; the caller receives the response directly, and the handler
					// receives it only through the Async path.
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws for a missing handler before delegating with null headers.
	 */
	public void getDeviceSessionCryptoKeysAsync(appGetDeviceCryptoReqRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	getDeviceSessionCryptoKeysAsync(request, null);
	}

	/**
	 * Task result type is appGetDeviceCryptoReqResponse, the same type the blocking
	 * getDeviceSessionCryptoKeys returns.
	 */
	public void getDeviceSessionCryptoKeysAsync(final appGetDeviceCryptoReqRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appGetDeviceCryptoReqResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appGetDeviceCryptoReqResponse doInBackground(Void... params) {

				// Runs the blocking getDeviceSessionCryptoKeys on the worker thread.
				return getDeviceSessionCryptoKeys(request, headers);
			}

			// Has no @Override but still overrides onPostExecute, because the parameter type
			// matches the task's result type appGetDeviceCryptoReqResponse.
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appGetDeviceCryptoReqResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Handlers routing on the name string must match getDeviceSessionCryptoKeys,
					// not the appGetDeviceCryptoReq type name.
					eventHandler.FensaLioFinished("getDeviceSessionCryptoKeys", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appGetDeviceCryptoReqResponse getDeviceSessionCryptoKeys(appGetDeviceCryptoReqRequest request)
	{
		return getDeviceSessionCryptoKeys(request, null);
	}

	/**
	 * Posts an appGetDeviceCryptoReqRequest under the method element getDeviceSessionCryptoKeys
	 * and maps property 0 to an appGetDeviceCryptoReqResponse.
	 */
	public appGetDeviceCryptoReqResponse getDeviceSessionCryptoKeys(appGetDeviceCryptoReqRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getDeviceSessionCryptoKeys");
		// The element is named getDeviceSessionCryptoKeys while the registered class is
		// appGetDeviceCryptoReqRequest; the two names need not match.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetDeviceCryptoReqRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction uses the operation name getDeviceSessionCryptoKeys, not the type
				// name.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getDeviceSessionCryptoKeysRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getDeviceSessionCryptoKeysRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					// An exception raised while the response reads the structure is caught below
					// and yields null.
					appGetDeviceCryptoReqResponse response= new appGetDeviceCryptoReqResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws a checked Exception when no handler is set, otherwise delegates with null headers.
	 */
	public void setDeviceAuthCompletionAsync(appSetDeviceAuthCompletionRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	setDeviceAuthCompletionAsync(request, null);
	}

	/**
	 * Assumes eventHandler is set; request and headers are captured for the worker.
	 */
	public void setDeviceAuthCompletionAsync(final appSetDeviceAuthCompletionRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appSetDeviceAuthCompletionResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appSetDeviceAuthCompletionResponse doInBackground(Void... params) {

				// Runs the blocking setDeviceAuthCompletion on the worker.
				return setDeviceAuthCompletion(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appSetDeviceAuthCompletionResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as setDeviceAuthCompletion only after a non-null response.
					eventHandler.FensaLioFinished("setDeviceAuthCompletion", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appSetDeviceAuthCompletionResponse setDeviceAuthCompletion(appSetDeviceAuthCompletionRequest request)
	{
		return setDeviceAuthCompletion(request, null);
	}

	/**
	 * Sends an appSetDeviceAuthCompletionRequest and returns an appSetDeviceAuthCompletionResponse
	 * from the first reply property.
	 */
	public appSetDeviceAuthCompletionResponse setDeviceAuthCompletion(appSetDeviceAuthCompletionRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "setDeviceAuthCompletion");
		// Registers appSetDeviceAuthCompletionRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appSetDeviceAuthCompletionRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in setDeviceAuthCompletionRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/setDeviceAuthCompletionRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/setDeviceAuthCompletionRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	// The fault becomes a new Exception whose message is the faultstring.
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					// Returned only when the first property is a structure.
					appSetDeviceAuthCompletionResponse response= new appSetDeviceAuthCompletionResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Guard, then null headers.
	 */
	public void sendReceiptAsync(appSendReceiptRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	sendReceiptAsync(request, null);
	}

	/**
	 * Starts one AsyncTask for this sendReceipt call; calling this twice sends two independent
	 * requests.
	 */
	public void sendReceiptAsync(final appSendReceiptRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appSendReceiptResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appSendReceiptResponse doInBackground(Void... params) {

				// Runs the blocking sendReceipt on the worker thread.
				return sendReceipt(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appSendReceiptResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as sendReceipt.
					eventHandler.FensaLioFinished("sendReceipt", result);

				}
			}

		}.execute();
	}

	/**
	 * Delegates with no extra headers.
	 */
	public appSendReceiptResponse sendReceipt(appSendReceiptRequest request)
	{
		return sendReceipt(request, null);
	}

	/**
	 * Posts an appSendReceiptRequest and maps the reply's first property to an
	 * appSendReceiptResponse.
	 */
	public appSendReceiptResponse sendReceipt(appSendReceiptRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "sendReceipt");
		// Maps appSendReceiptRequest to the element name request for this envelope.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appSendReceiptRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// Headers are passed through unchanged to the transport.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/sendReceiptRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/sendReceiptRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				// A reply with no properties returns null and sends no callback, the same as for
				// other operations.
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appSendReceiptResponse response= new appSendReceiptResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			// The handler gets the exception before the trace is printed.
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws for a missing handler; otherwise delegates with null headers.
	 */
	public void getFaqAsync(appGetFaqRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	getFaqAsync(request, null);
	}

	/**
	 * Result type appGetFaqResponse flows from doInBackground to onPostExecute.
	 */
	public void getFaqAsync(final appGetFaqRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appGetFaqResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appGetFaqResponse doInBackground(Void... params) {

				// Runs the blocking getFaq on the worker thread.
				return getFaq(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appGetFaqResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as getFaq only for a non-null response.
					eventHandler.FensaLioFinished("getFaq", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appGetFaqResponse getFaq(appGetFaqRequest request)
	{
		return getFaq(request, null);
	}

	/**
	 * Sends an appGetFaqRequest and returns an appGetFaqResponse from property 0, or null.
	 */
	public appGetFaqResponse getFaq(appGetFaqRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getFaq");
		// Registers appGetFaqRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetFaqRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in getFaqRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getFaqRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getFaqRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				// Zero properties means a null return with no handler callback.
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appGetFaqResponse response= new appGetFaqResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Guard before delegating with null headers.
	 */
	public void getTermsAndConditionsAsync(appGetTermsRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	getTermsAndConditionsAsync(request, null);
	}

	/**
	 * The Async name follows the operation getTermsAndConditions, while the request type is
	 * appGetTermsRequest.
	 */
	public void getTermsAndConditionsAsync(final appGetTermsRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appGetTermsResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appGetTermsResponse doInBackground(Void... params) {

				// Runs the blocking getTermsAndConditions on the worker.
				return getTermsAndConditions(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appGetTermsResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as getTermsAndConditions, not as the shorter type name.
					eventHandler.FensaLioFinished("getTermsAndConditions", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appGetTermsResponse getTermsAndConditions(appGetTermsRequest request)
	{
		return getTermsAndConditions(request, null);
	}

	/**
	 * Posts an appGetTermsRequest and wraps the first reply property in an appGetTermsResponse.
	 */
	public appGetTermsResponse getTermsAndConditions(appGetTermsRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getTermsAndConditions");
		// Registers appGetTermsRequest for the request element.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetTermsRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in getTermsAndConditionsRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getTermsAndConditionsRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getTermsAndConditionsRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					// The response is built from the structure only and can itself fail inside the
					// try.
					appGetTermsResponse response= new appGetTermsResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws if no handler is set, then delegates with null headers.
	 */
	public void getBinsAsync(appGetBinsRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	getBinsAsync(request, null);
	}

	/**
	 * Starts an AsyncTask typed to appGetBinsResponse.
	 */
	public void getBinsAsync(final appGetBinsRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appGetBinsResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appGetBinsResponse doInBackground(Void... params) {

				// Runs the blocking getBins on the worker.
				return getBins(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appGetBinsResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as getBins.
					eventHandler.FensaLioFinished("getBins", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appGetBinsResponse getBins(appGetBinsRequest request)
	{
		return getBins(request, null);
	}

	/**
	 * Sends an appGetBinsRequest and returns an appGetBinsResponse or null.
	 */
	public appGetBinsResponse getBins(appGetBinsRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getBins");
		// Registers appGetBinsRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetBinsRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in getBinsRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getBinsRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getBinsRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					// Fails with ClassCastException, caught below, if the first property is not a
					// structure.
					SoapObject j =(SoapObject) obj;
					appGetBinsResponse response= new appGetBinsResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Guard, then null headers.
	 */
	public void activateAdapterAsync(appActivateAdapterRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	activateAdapterAsync(request, null);
	}

	/**
	 * Two-argument form; no handler check.
	 */
	public void activateAdapterAsync(final appActivateAdapterRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appActivateAdapterResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appActivateAdapterResponse doInBackground(Void... params) {

				// Runs the blocking activateAdapter on the worker.
				return activateAdapter(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appActivateAdapterResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as activateAdapter.
					eventHandler.FensaLioFinished("activateAdapter", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appActivateAdapterResponse activateAdapter(appActivateAdapterRequest request)
	{
		return activateAdapter(request, null);
	}

	/**
	 * Posts an appActivateAdapterRequest and maps property 0 of the reply to an
	 * appActivateAdapterResponse.
	 */
	public appActivateAdapterResponse activateAdapter(appActivateAdapterRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "activateAdapter");
		// Registers appActivateAdapterRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appActivateAdapterRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in activateAdapterRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/activateAdapterRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/activateAdapterRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appActivateAdapterResponse response= new appActivateAdapterResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			// Printed after the handler callback, only on this exception path.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same guard as the request-object methods, but this operation takes three plain strings in
	 * place of a request object.
	 */
	public void testSMSAsync(String arg0,String arg1,String arg2) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

		testSMSAsync( arg0,arg1,arg2, null);
	}

	/**
	 * The task's result type is String, and the three arguments are captured as finals and passed
	 * on in order.
	 */
	public void testSMSAsync(final String arg0,final String arg1,final String arg2, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, String>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected String doInBackground(Void... params) {

				// Runs the blocking testSMS on the worker thread.
				return testSMS(arg0,arg1,arg2, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(String result) {
				eventHandler.FensaLioEndedRequest();
				// testSMS never returns null, so FensaLioFinished fires even after a fault, an
				// exception or an unreadable reply. It then follows any exception callback already
				// sent from the worker thread.
				if(result != null)
				{
					eventHandler.FensaLioFinished("testSMS", result);

				}
			}

		}.execute();
	}

	/**
	 * Delegates with null headers.
	 */
	public String testSMS(String arg0,String arg1,String arg2)
	{
		return testSMS(arg0,arg1,arg2, null);
	}

	/**
	 * Sends three string properties and returns the first reply property as text. The empty string
	 * is returned after a fault, an exception, an empty body, or a first property that is neither
	 * a SoapPrimitive nor a String, so callers cannot tell these cases from a genuine empty
	 * answer.
	 */
	public String testSMS(String arg0,String arg1,String arg2, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		// No addMapping here, because the arguments are plain strings rather than a registered
		// request class.
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "testSMS");
		// Properties are added in sequence, so arg0, arg1 and arg2 appear in the envelope in that
		// order.
		rpc.addProperty("arg0",arg0);
		rpc.addProperty("arg1",arg1);
		rpc.addProperty("arg2",arg2);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in testSMSRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/testSMSRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/testSMSRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				// Reported to the handler, but the method still returns the empty string below
				// rather than null.
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				// As in the other operations, a null or non-structure body fails here and is
				// reported through the catch.
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					// Compares the exact class, so a subclass of SoapPrimitive skips this branch
					// and falls to the String test or to the empty-string return.
					if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
						SoapPrimitive j =(SoapPrimitive) obj;
						return j.toString();
					}
					// Covers a first property that is already a String rather than a
					// SoapPrimitive.
					if (obj != null && obj instanceof String){
						return (String) obj;
					}
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		// Shared exit for every non-text outcome; a fault, for instance, both triggers the
		// exception callback and returns this empty string.
		return "";
	}

	/**
	 * Throws for a missing handler, otherwise delegates with null headers.
	 */
	public void testAsync(appTestRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	testAsync(request, null);
	}

	/**
	 * Result type appTestResponse flows from the worker to onPostExecute.
	 */
	public void testAsync(final appTestRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appTestResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appTestResponse doInBackground(Void... params) {

				// Runs the blocking test on the worker thread.
				return test(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appTestResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered under the name test.
					eventHandler.FensaLioFinished("test", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appTestResponse test(appTestRequest request)
	{
		return test(request, null);
	}

	/**
	 * Posts an appTestRequest and returns an appTestResponse built from the first reply property,
	 * or null.
	 */
	public appTestResponse test(appTestRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "test");
		// Registers appTestRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appTestRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in testRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/testRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/testRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				// A body with no properties yields null and no callback.
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appTestResponse response= new appTestResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Guard, then null headers.
	 */
	public void loginAsync(appLoginRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	loginAsync(request, null);
	}

	/**
	 * Starts an AsyncTask for login; request is read on the worker when the blocking call builds
	 * the envelope.
	 */
	public void loginAsync(final appLoginRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appLoginResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appLoginResponse doInBackground(Void... params) {

				// Runs the blocking login on the worker.
				return login(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appLoginResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as login only for a non-null response.
					eventHandler.FensaLioFinished("login", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appLoginResponse login(appLoginRequest request)
	{
		return login(request, null);
	}

	/**
	 * Sends an appLoginRequest and maps property 0 of the reply to an appLoginResponse.
	 */
	public appLoginResponse login(appLoginRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "login");
		// Registers appLoginRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appLoginRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in loginRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/loginRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/loginRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					// Built inside the try, so a failure while reading the structure becomes a
					// null return with a callback.
					appLoginResponse response= new appLoginResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws for a missing handler, then delegates with null headers.
	 */
	public void resetPasswordAsync(appResetPasswordRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	resetPasswordAsync(request, null);
	}

	/**
	 * No handler check in this overload.
	 */
	public void resetPasswordAsync(final appResetPasswordRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appResetPasswordResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appResetPasswordResponse doInBackground(Void... params) {

				// Runs the blocking resetPassword on the worker.
				return resetPassword(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appResetPasswordResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as resetPassword.
					eventHandler.FensaLioFinished("resetPassword", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appResetPasswordResponse resetPassword(appResetPasswordRequest request)
	{
		return resetPassword(request, null);
	}

	/**
	 * Posts an appResetPasswordRequest and returns an appResetPasswordResponse or null.
	 */
	public appResetPasswordResponse resetPassword(appResetPasswordRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "resetPassword");
		// Registers appResetPasswordRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appResetPasswordRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in resetPasswordRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/resetPasswordRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/resetPasswordRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				// Zero properties returns null silently.
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appResetPasswordResponse response= new appResetPasswordResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Guard, then null headers.
	 */
	public void updatePasswordAsync(appUpdatePasswordRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	updatePasswordAsync(request, null);
	}

	/**
	 * Starts an AsyncTask typed to appUpdatePasswordResponse.
	 */
	public void updatePasswordAsync(final appUpdatePasswordRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appUpdatePasswordResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appUpdatePasswordResponse doInBackground(Void... params) {

				// Runs the blocking updatePassword on the worker thread.
				return updatePassword(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appUpdatePasswordResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as updatePassword.
					eventHandler.FensaLioFinished("updatePassword", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appUpdatePasswordResponse updatePassword(appUpdatePasswordRequest request)
	{
		return updatePassword(request, null);
	}

	/**
	 * Sends an appUpdatePasswordRequest and wraps the first reply property in an
	 * appUpdatePasswordResponse.
	 */
	public appUpdatePasswordResponse updatePassword(appUpdatePasswordRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "updatePassword");
		// Registers appUpdatePasswordRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appUpdatePasswordRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in updatePasswordRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/updatePasswordRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/updatePasswordRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appUpdatePasswordResponse response= new appUpdatePasswordResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			// Receives the original exception object, not a wrapper.
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws for a missing handler, then delegates with null headers.
	 */
	public void getUserSecurityQuestionAsync(appGetUserSecurityQuestionRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	getUserSecurityQuestionAsync(request, null);
	}

	/**
	 * Two-argument form; eventHandler must already be set.
	 */
	public void getUserSecurityQuestionAsync(final appGetUserSecurityQuestionRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appGetUserSecurityQuestionResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appGetUserSecurityQuestionResponse doInBackground(Void... params) {

				// Runs the blocking getUserSecurityQuestion on the worker.
				return getUserSecurityQuestion(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appGetUserSecurityQuestionResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as getUserSecurityQuestion, which differs from
					// getSecurityQuestions, so handlers must route on the exact string.
					eventHandler.FensaLioFinished("getUserSecurityQuestion", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appGetUserSecurityQuestionResponse getUserSecurityQuestion(appGetUserSecurityQuestionRequest request)
	{
		return getUserSecurityQuestion(request, null);
	}

	/**
	 * Posts an appGetUserSecurityQuestionRequest and returns an appGetUserSecurityQuestionResponse
	 * or null.
	 */
	public appGetUserSecurityQuestionResponse getUserSecurityQuestion(appGetUserSecurityQuestionRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getUserSecurityQuestion");
		// Registers appGetUserSecurityQuestionRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetUserSecurityQuestionRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in getUserSecurityQuestionRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getUserSecurityQuestionRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getUserSecurityQuestionRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					// A primitive first property makes this cast throw, which the catch reports.
					SoapObject j =(SoapObject) obj;
					appGetUserSecurityQuestionResponse response= new appGetUserSecurityQuestionResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Guard, then null headers.
	 */
	public void recordCashPurchaseAsync(appCashPurchaseRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	recordCashPurchaseAsync(request, null);
	}

	/**
	 * The Async name uses recordCashPurchase, while the types are appCashPurchaseRequest and
	 * appCashPurchaseResponse.
	 */
	public void recordCashPurchaseAsync(final appCashPurchaseRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appCashPurchaseResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appCashPurchaseResponse doInBackground(Void... params) {

				// Runs the blocking recordCashPurchase on the worker.
				return recordCashPurchase(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appCashPurchaseResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as recordCashPurchase, not as the type name.
					eventHandler.FensaLioFinished("recordCashPurchase", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appCashPurchaseResponse recordCashPurchase(appCashPurchaseRequest request)
	{
		return recordCashPurchase(request, null);
	}

	/**
	 * Sends an appCashPurchaseRequest and maps property 0 of the reply to an
	 * appCashPurchaseResponse.
	 */
	public appCashPurchaseResponse recordCashPurchase(appCashPurchaseRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "recordCashPurchase");
		// Registers appCashPurchaseRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appCashPurchaseRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in recordCashPurchaseRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/recordCashPurchaseRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/recordCashPurchaseRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					// Returned only on the success path.
					appCashPurchaseResponse response= new appCashPurchaseResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws for a missing handler, then delegates with null headers.
	 */
	public void performCardPurchaseAsync(appCardPurchaseRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	performCardPurchaseAsync(request, null);
	}

	/**
	 * Starts an AsyncTask for performCardPurchase.
	 */
	public void performCardPurchaseAsync(final appCardPurchaseRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appCardPurchaseResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appCardPurchaseResponse doInBackground(Void... params) {

				// Runs the blocking performCardPurchase on the worker.
				return performCardPurchase(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appCardPurchaseResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as performCardPurchase, which is distinct from
					// confirmCardPurchase.
					eventHandler.FensaLioFinished("performCardPurchase", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appCardPurchaseResponse performCardPurchase(appCardPurchaseRequest request)
	{
		return performCardPurchase(request, null);
	}

	/**
	 * Posts an appCardPurchaseRequest and returns an appCardPurchaseResponse or null.
	 */
	public appCardPurchaseResponse performCardPurchase(appCardPurchaseRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "performCardPurchase");
		// Registers appCardPurchaseRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appCardPurchaseRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in performCardPurchaseRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/performCardPurchaseRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/performCardPurchaseRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				// With an empty body the method returns null and no callback fires.
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appCardPurchaseResponse response= new appCardPurchaseResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Guard, then null headers.
	 */
	public void getTrxHistoryAsync(appGetTrxHistoryRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	getTrxHistoryAsync(request, null);
	}

	/**
	 * Two-argument form with the handler assumed non-null.
	 */
	public void getTrxHistoryAsync(final appGetTrxHistoryRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appGetTrxHistoryResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appGetTrxHistoryResponse doInBackground(Void... params) {

				// Runs the blocking getTrxHistory on the worker.
				return getTrxHistory(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appGetTrxHistoryResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as getTrxHistory.
					eventHandler.FensaLioFinished("getTrxHistory", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appGetTrxHistoryResponse getTrxHistory(appGetTrxHistoryRequest request)
	{
		return getTrxHistory(request, null);
	}

	/**
	 * Sends an appGetTrxHistoryRequest and wraps the first reply property in an
	 * appGetTrxHistoryResponse.
	 */
	public appGetTrxHistoryResponse getTrxHistory(appGetTrxHistoryRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getTrxHistory");
		// Registers appGetTrxHistoryRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetTrxHistoryRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in getTrxHistoryRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getTrxHistoryRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getTrxHistoryRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					// Only the first reply property feeds the response; other properties in the
					// body are not read.
					appGetTrxHistoryResponse response= new appGetTrxHistoryResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws for a missing handler, then delegates with null headers.
	 */
	public void getTrxDetailAsync(appGetTrxDetailRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	getTrxDetailAsync(request, null);
	}

	/**
	 * Starts an AsyncTask typed to appGetTrxDetailResponse.
	 */
	public void getTrxDetailAsync(final appGetTrxDetailRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appGetTrxDetailResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appGetTrxDetailResponse doInBackground(Void... params) {

				// Runs the blocking getTrxDetail on the worker.
				return getTrxDetail(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appGetTrxDetailResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as getTrxDetail.
					eventHandler.FensaLioFinished("getTrxDetail", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appGetTrxDetailResponse getTrxDetail(appGetTrxDetailRequest request)
	{
		return getTrxDetail(request, null);
	}

	/**
	 * Posts an appGetTrxDetailRequest and maps property 0 of the reply to an
	 * appGetTrxDetailResponse.
	 */
	public appGetTrxDetailResponse getTrxDetail(appGetTrxDetailRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getTrxDetail");
		// Registers appGetTrxDetailRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetTrxDetailRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in getTrxDetailRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getTrxDetailRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getTrxDetailRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appGetTrxDetailResponse response= new appGetTrxDetailResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			// Reports the exception to the handler when one is set, and the method then returns
			// null.
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Guard, then null headers.
	 */
	public void getAirtimeTypesAsync(appGetAirtimeTypesRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	getAirtimeTypesAsync(request, null);
	}

	/**
	 * No handler check in this overload.
	 */
	public void getAirtimeTypesAsync(final appGetAirtimeTypesRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appGetAirtimeTypesResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appGetAirtimeTypesResponse doInBackground(Void... params) {

				// Runs the blocking getAirtimeTypes on the worker.
				return getAirtimeTypes(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appGetAirtimeTypesResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as getAirtimeTypes.
					eventHandler.FensaLioFinished("getAirtimeTypes", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appGetAirtimeTypesResponse getAirtimeTypes(appGetAirtimeTypesRequest request)
	{
		return getAirtimeTypes(request, null);
	}

	/**
	 * Sends an appGetAirtimeTypesRequest and returns an appGetAirtimeTypesResponse or null.
	 */
	public appGetAirtimeTypesResponse getAirtimeTypes(appGetAirtimeTypesRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getAirtimeTypes");
		// Registers appGetAirtimeTypesRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetAirtimeTypesRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in getAirtimeTypesRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getAirtimeTypesRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getAirtimeTypesRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				// Zero properties means null with no callback.
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appGetAirtimeTypesResponse response= new appGetAirtimeTypesResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws for a missing handler, then delegates with null headers.
	 */
	public void getAirtimeServiceProvidersAsync(appGetAirtimeServiceProvidersRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	getAirtimeServiceProvidersAsync(request, null);
	}

	/**
	 * Starts an AsyncTask for getAirtimeServiceProviders.
	 */
	public void getAirtimeServiceProvidersAsync(final appGetAirtimeServiceProvidersRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appGetAirtimeServiceProvidersResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appGetAirtimeServiceProvidersResponse doInBackground(Void... params) {

				// Runs the blocking getAirtimeServiceProviders on the worker.
				return getAirtimeServiceProviders(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appGetAirtimeServiceProvidersResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as getAirtimeServiceProviders.
					eventHandler.FensaLioFinished("getAirtimeServiceProviders", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appGetAirtimeServiceProvidersResponse getAirtimeServiceProviders(appGetAirtimeServiceProvidersRequest request)
	{
		return getAirtimeServiceProviders(request, null);
	}

	/**
	 * Posts an appGetAirtimeServiceProvidersRequest and wraps the first reply property in an
	 * appGetAirtimeServiceProvidersResponse.
	 */
	public appGetAirtimeServiceProvidersResponse getAirtimeServiceProviders(appGetAirtimeServiceProvidersRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getAirtimeServiceProviders");
		// Registers appGetAirtimeServiceProvidersRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetAirtimeServiceProvidersRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in getAirtimeServiceProvidersRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getAirtimeServiceProvidersRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getAirtimeServiceProvidersRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					// Throws ClassCastException, caught below, if the first property is not a
					// structure.
					SoapObject j =(SoapObject) obj;
					appGetAirtimeServiceProvidersResponse response= new appGetAirtimeServiceProvidersResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Guard, then null headers.
	 */
	public void performAirtimePurchaseAsync(appAirtimePurchaseRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	performAirtimePurchaseAsync(request, null);
	}

	/**
	 * Two-argument form with the handler assumed non-null.
	 */
	public void performAirtimePurchaseAsync(final appAirtimePurchaseRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appAirtimePurchaseResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appAirtimePurchaseResponse doInBackground(Void... params) {

				// Runs the blocking performAirtimePurchase on the worker.
				return performAirtimePurchase(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appAirtimePurchaseResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as performAirtimePurchase, which is distinct from
					// confirmAirtimePurchase and the WiCode variants.
					eventHandler.FensaLioFinished("performAirtimePurchase", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appAirtimePurchaseResponse performAirtimePurchase(appAirtimePurchaseRequest request)
	{
		return performAirtimePurchase(request, null);
	}

	/**
	 * Sends an appAirtimePurchaseRequest and maps property 0 of the reply to an
	 * appAirtimePurchaseResponse.
	 */
	public appAirtimePurchaseResponse performAirtimePurchase(appAirtimePurchaseRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "performAirtimePurchase");
		// Registers appAirtimePurchaseRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appAirtimePurchaseRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in performAirtimePurchaseRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/performAirtimePurchaseRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/performAirtimePurchaseRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					// Built inside the try, so a construction failure becomes null with an
					// exception callback.
					appAirtimePurchaseResponse response= new appAirtimePurchaseResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws for a missing handler, then delegates with null headers.
	 */
	public void getUserDetailsAsync(appGetUserDetailsRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	getUserDetailsAsync(request, null);
	}

	/**
	 * Starts an AsyncTask typed to appGetUserDetailsResponse.
	 */
	public void getUserDetailsAsync(final appGetUserDetailsRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appGetUserDetailsResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appGetUserDetailsResponse doInBackground(Void... params) {

				// Runs the blocking getUserDetails on the worker.
				return getUserDetails(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appGetUserDetailsResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as getUserDetails, which is distinct from updateUserDetails.
					eventHandler.FensaLioFinished("getUserDetails", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appGetUserDetailsResponse getUserDetails(appGetUserDetailsRequest request)
	{
		return getUserDetails(request, null);
	}

	/**
	 * Posts an appGetUserDetailsRequest and returns an appGetUserDetailsResponse or null.
	 */
	public appGetUserDetailsResponse getUserDetails(appGetUserDetailsRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getUserDetails");
		// Registers appGetUserDetailsRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetUserDetailsRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in getUserDetailsRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getUserDetailsRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getUserDetailsRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				// Empty body returns null silently.
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appGetUserDetailsResponse response= new appGetUserDetailsResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Guard, then null headers.
	 */
	public void userSessionKeepAliveAsync(appUserSessionKeepAliveRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	userSessionKeepAliveAsync(request, null);
	}

	/**
	 * Each keep-alive call starts its own AsyncTask; calling this repeatedly sends one request per
	 * call.
	 */
	public void userSessionKeepAliveAsync(final appUserSessionKeepAliveRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appUserSessionKeepAliveResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appUserSessionKeepAliveResponse doInBackground(Void... params) {

				// Runs the blocking userSessionKeepAlive on the worker.
				return userSessionKeepAlive(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appUserSessionKeepAliveResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as userSessionKeepAlive.
					eventHandler.FensaLioFinished("userSessionKeepAlive", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appUserSessionKeepAliveResponse userSessionKeepAlive(appUserSessionKeepAliveRequest request)
	{
		return userSessionKeepAlive(request, null);
	}

	/**
	 * Sends an appUserSessionKeepAliveRequest and wraps the first reply property in an
	 * appUserSessionKeepAliveResponse.
	 */
	public appUserSessionKeepAliveResponse userSessionKeepAlive(appUserSessionKeepAliveRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "userSessionKeepAlive");
		// Registers appUserSessionKeepAliveRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appUserSessionKeepAliveRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in userSessionKeepAliveRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/userSessionKeepAliveRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/userSessionKeepAliveRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appUserSessionKeepAliveResponse response= new appUserSessionKeepAliveResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			// A timed-out post ends here, with the exception reported and null returned.
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Throws for a missing handler, then delegates with null headers.
	 */
	public void getDeviceAuthAsync(appGetDeviceAuthReqRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	getDeviceAuthAsync(request, null);
	}

	/**
	 * No handler check here; eventHandler is first used in onPreExecute.
	 */
	public void getDeviceAuthAsync(final appGetDeviceAuthReqRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appGetDeviceAuthReqResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appGetDeviceAuthReqResponse doInBackground(Void... params) {

				// Runs the blocking getDeviceAuth on the worker.
				return getDeviceAuth(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appGetDeviceAuthReqResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as getDeviceAuth, while the types are named appGetDeviceAuthReq.
					eventHandler.FensaLioFinished("getDeviceAuth", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appGetDeviceAuthReqResponse getDeviceAuth(appGetDeviceAuthReqRequest request)
	{
		return getDeviceAuth(request, null);
	}

	/**
	 * Posts an appGetDeviceAuthReqRequest and maps property 0 of the reply to an
	 * appGetDeviceAuthReqResponse.
	 */
	public appGetDeviceAuthReqResponse getDeviceAuth(appGetDeviceAuthReqRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "getDeviceAuth");
		// Registers appGetDeviceAuthReqRequest under request, although the method element is named
		// getDeviceAuth.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appGetDeviceAuthReqRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in getDeviceAuthRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getDeviceAuthRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/getDeviceAuthRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					// Returned only when the first property is a structure.
					appGetDeviceAuthReqResponse response= new appGetDeviceAuthReqResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Guard, then null headers.
	 */
	public void registerUserAsync(appRegisterUserRequest request) throws Exception
	{
		if (this.eventHandler == null)
    		throw new java.lang.Exception("Async Methods Requires IFensaLioEvents");

    	registerUserAsync(request, null);
	}

	/**
	 * Starts an AsyncTask for registerUser with the captured request and headers.
	 */
	public void registerUserAsync(final appRegisterUserRequest request, final List<HeaderProperty> headers) throws Exception
	{
		new AsyncTask<Void, Void, appRegisterUserResponse>()
		{
    		@Override
    		protected void onPreExecute() {
    			eventHandler.FensaLioStartedRequest();
    	    }

			@Override
			protected appRegisterUserResponse doInBackground(Void... params) {

				// Runs the blocking registerUser on the worker.
				return registerUser(request, headers);
			}

			@Override
			@SuppressWarnings("synthetic-access")
			protected void onPostExecute(appRegisterUserResponse result) {
				eventHandler.FensaLioEndedRequest();
				if(result != null)
				{
					// Delivered as registerUser.
					eventHandler.FensaLioFinished("registerUser", result);

				}
			}

		}.execute();
	}

	/**
	 * Null headers.
	 */
	public appRegisterUserResponse registerUser(appRegisterUserRequest request)
	{
		return registerUser(request, null);
	}

	/**
	 * Sends an appRegisterUserRequest and returns an appRegisterUserResponse built from the first
	 * reply property, or null.
	 */
	public appRegisterUserResponse registerUser(appRegisterUserRequest request, List<HeaderProperty> headers)
	{
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.implicitTypes=true;
		envelope.dotNet=false;
		SoapObject rpc = new SoapObject("http://app.ws.api.cardserver.elrora.com/", "registerUser");
		// Registers appRegisterUserRequest under request.
		envelope.addMapping("http://app.ws.api.cardserver.elrora.com/", "request", new appRegisterUserRequest().getClass());
		rpc.addProperty("request",request);
		envelope.setOutputSoapObject(rpc);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(url,timeOut);
		try
		{
			if (headers != null) {
				// SOAPAction ends in registerUserRequest.
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/registerUserRequest",envelope, headers);
			}
			else {
				androidHttpTransport.call("http://app.ws.api.cardserver.elrora.com/AppWS/registerUserRequest",envelope);
			}
			Object retObj= envelope.bodyIn;
		    if (retObj instanceof SoapFault){
		    	SoapFault fault = (SoapFault) retObj;
		    	Exception ex = new Exception(fault.faultstring);
				if(eventHandler != null)
					eventHandler.FensaLioFinishedWithException(ex);
			}else{
				SoapObject result= (SoapObject)retObj;
				if (result.getPropertyCount() > 0){
					Object obj = result.getProperty(0);
					SoapObject j =(SoapObject) obj;
					appRegisterUserResponse response= new appRegisterUserResponse(j);
					return response;
				}
			}
		}
		catch(Exception e)
		{
			if(eventHandler != null)
				eventHandler.FensaLioFinishedWithException(e);
			e.printStackTrace();
		}
		// Final exit for the fault, empty-body and exception paths of registerUser.
		return null;
	}

}
