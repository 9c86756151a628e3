/*
 * Downloads a firmware file as raw bytes over an HTTP GET and returns the result either directly
 * or through a promise. The async method runs the blocking download on an AsyncTask, and the task
 * reports through eventHandler, which by default is this object, so the started callback notifies
 * the shared deferred, the finished callback resolves it and the failure callback rejects it. The
 * download runs off the main thread and returns only the response, so the failure field carries
 * the caught exception over to onPostExecute. Two static helpers turn an input stream into text
 * after checking for a byte-order mark.
 */
package com.belrirex.sdk.soap.calls;

import android.os.AsyncTask;
import android.os.Build;

import com.FensaLio.WebServices.AppWS.IFensaLioEvents;
import com.FensaLio.WebServices.AppWS.appGetFirmwareBlobRequest;
import com.FensaLio.WebServices.AppWS.userSessionDetails;
import com.belrirex.sdk.helper.LoggerHelper;
import com.belrirex.sdk.soap.SoapSDKBase;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.ksoap2.HeaderProperty;

/**
 * class sends file specific requests to the server for device update
 */
public class GetFirmwareBlob implements IFensaLioEvents {
	public String NAMESPACE=SoapSDKBase.server_namespace;
	public String url="";
    public int timeOut=60000;
    public int deferredTimeout = 60000;
    /**
     * The constructor sets this to this object, and the async path reports only through it, so
     * replacing it means the deferred below no longer receives the events.
     */
    public com.FensaLio.WebServices.AppWS.IFensaLioEvents eventHandler;
	
	public static final String FILE_INDEX = "fileindex";
	public static final String SESSION_DETAILS = "sessionDetails";
	
	public GetFirmwareBlob(){
		eventHandler=this;		
	}
	
	/**
	 * There is one deferred per instance, and every async call returns it, so a second call on the
	 * same instance gets the same promise as the first.
	 */
	private Deferred deferred = new DeferredObject();
	/**
	 * The synchronous download writes this on the background thread, and onPostExecute reads it to
	 * choose the rejection reason.
	 */
	private Exception failure = null;
	
	public org.jdeferred.Promise getFirmwareBlobAsync(final appGetFirmwareBlobRequest request)
	{
		return getFirmwareBlobAsync(request, null);
	}
	
	public org.jdeferred.Promise getFirmwareBlobAsync(final appGetFirmwareBlobRequest request, final List<HeaderProperty> headers)
	{
		AsyncTask<Void, Void, firmwareUpdateResponse> task=new AsyncTask<Void, Void, firmwareUpdateResponse>() 
		{

			@Override
			protected void onPreExecute() 
			{
				eventHandler.FensaLioStartedRequest();
			}
			
			@Override
			protected firmwareUpdateResponse doInBackground(Void... arg0) 
			{
				return getFirmwareBlob(request, headers);
			}
			@Override
			protected void onPostExecute(firmwareUpdateResponse result) 
			{
				eventHandler.FensaLioEndedRequest();
				// A null result means the download threw. The rejection uses the recorded
				// exception, or a generic one if none was recorded. An empty body still arrives
				// here as a non-null response whose status is false.
				if (result!=null)
				   eventHandler.FensaLioFinished("getFirmwareBlob", result);
				else
				   eventHandler.FensaLioFinishedWithException(failure != null ? failure : new Exception("getFirmwareBlob failed"));
			}
		};
		task.execute();
		
		return deferred.promise();
	}	

	public firmwareUpdateResponse getFirmwareBlob(final appGetFirmwareBlobRequest request)
	{
		return getFirmwareBlob(request, null);
	}
	
	public firmwareUpdateResponse getFirmwareBlob(final appGetFirmwareBlobRequest request, final List<HeaderProperty> headers)
	{
		 firmwareUpdateResponse response = null;
		 // Cleared first so that an exception from an earlier call on this instance is not
		 // reported for this one.
		 failure = null;
		 try {
			String fileindex = request.request.getPropertyAsString(FILE_INDEX);
			String apiID = request.apiCredentials.apiId;
			String sha1passw = request.apiCredentials.sha1Password;

			userSessionDetails sessionDetails = (userSessionDetails)request.request.getProperty(SESSION_DETAILS);
			String sessionKey = sessionDetails.sessionKey;
			
			long userID = sessionDetails.userId;
			
			// Credentials and session are appended as a query string under firmware_location. For
			// example, file index "fw.bin" with user 42 becomes
			// "fw.bin?sha1Password=...&apiId=...&userId=42&sessionKey=...".
			fileindex += "?sha1Password="+sha1passw+"&apiId="+apiID+"&userId="+String.valueOf(userID)+"&sessionKey="+sessionKey;
			URL url = new URL(SoapSDKBase.firmware_location+fileindex);
			
		    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		    // Connecting is limited to 30 seconds, while reading the body uses timeOut, which is
		    // 60000 ms by default.
		    urlConnection.setConnectTimeout(30000);
		    urlConnection.setReadTimeout(timeOut);
		    if (Build.VERSION.SDK != null) {
                urlConnection.setRequestProperty("connection", "close");
            }

		    InputStream stream = null;
		    try
		    {
			    InputStream is = new BufferedInputStream(urlConnection.getInputStream());			            
			    stream = is;
			    // Read bytes to the Buffer until there is nothing more to read(-1).
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    byte[] buffer = new byte[4096];
			    int read = 0;
			    // Copies the body in chunks of up to 4096 bytes until read returns -1. A
			    // 10000-byte body, for example, takes reads of 4096, 4096 and 1808 bytes.
			    while ((read = is.read(buffer)) != -1) {
			          baos.write(buffer, 0, read);
			    }
			    baos.flush();
			    baos.close();
			    is.close();
			    byte[] fileByte = baos.toByteArray();
			    response = new firmwareUpdateResponse(fileByte);
		    }
		    catch(FileNotFoundException e)
		    {
		         // HttpURLConnection throws FileNotFoundException from getInputStream for a
		         // not-found status. The error stream is closed and response stays null.
		         failure = e;
		         InputStream es = urlConnection.getErrorStream();
		         if (es != null) es.close();
		    }
		    finally
		    {
		         // Runs on success and on failure, so the connection is disconnected before any
		         // outer catch runs.
		         if (stream != null) stream.close();
		         urlConnection.disconnect();
		    }
		 } catch (SocketTimeoutException e) {
             // A connect or read timeout lands here. Like any other exception, it is recorded and
             // logged, and the method returns null.
             failure = e;
             LoggerHelper.logInfo("Error: ", e.getMessage());
         } catch (Exception e) {
             failure = e;
             LoggerHelper.logInfo("Error: ", e.getMessage());
         }
		 
		 return response;
	    
		
	}
	
	
	/**
	 *called when WS begins to run
	 */
	@Override
	public void FensaLioStartedRequest()
	{
		deferred.notify("Begin getFirmwareBlob");
	}

	/**
	 * @param methodName -the callback method name that is called when the result of the webrequest is received
	 * @param Data - the data object containing the soap result
	 */
	@Override
	public void FensaLioFinished(String methodName, Object Data) {
		deferred.resolve(Data);
	}
	
	/**
	 *  Called when the execution of the request throws an exception
	 * @param e exception
	 */
	@Override
	public void FensaLioFinishedWithException(Exception e) {
		deferred.reject(e);
	}
	/**
	 * Picks a charset from a leading byte-order mark and returns a reader positioned after that
	 * mark. mark(3) lets the stream rewind when no mark is found.
	 */
	public static Reader inputStreamToReader(BufferedInputStream in, String encoding) throws IOException
	{
		String charset = "ISO-8859-1";
		in.mark(3);  // Mark the beginning
		
		int byte1 = in.read();  // Read the first byte
		int byte2 = in.read();  // Read the 2nd byte
		
		// The UTF-16 branches do not reset, so the two mark bytes are skipped. Likewise, EF BB BF
		// selects UTF-8 with its three bytes consumed.
		if (byte1 == 0xFF && byte2 == 0xFE){
			charset = "UTF-16LE";
		}
		else if (byte1 == 0xFE && byte2 == 0xFF){
			charset = "UTF-16BE";
		}
		else
		{
			int byte3 = in.read();
			
			if (byte1 == 0xEF && byte2 == 0xBB && byte3 == 0xBF){
				charset = "UTF-8";
			}
			else if (!encoding.equals("")){
				// With no mark, the stream rewinds to its first byte and uses the caller's
				// encoding in upper case, so "utf-8" becomes "UTF-8". An empty encoding falls to
				// the ISO-8859-1 branch below.
				in.reset();
				charset = encoding.toUpperCase();
			}
			else{
				in.reset();
				charset = "ISO-8859-1";
			}
		}
		return new InputStreamReader(in, charset);
	}
	
	public static String convertInputStreamToString(InputStream input) throws Exception {
		// Passes an empty encoding, so text without a byte-order mark is read as ISO-8859-1.
		return convertInputStreamToString(input, "");
	}
	
	public static String convertInputStreamToString(InputStream input, String encoding) throws Exception{
		
		// The BufferedInputStream is needed because inputStreamToReader calls mark and reset on
		// it.
		BufferedReader r = new BufferedReader(inputStreamToReader(new BufferedInputStream(input), encoding), 4096);
		
	    StringBuilder total = new StringBuilder();
	    int bytes_read;
	    char[] buffer = new char[4096];
	    try {
	    while ( (bytes_read = r.read(buffer)) != -1) {
	        	total.append(buffer, 0, bytes_read);
	    }
	    } finally {
	    // Closing the reader also closes the wrapped input stream, even when reading fails.
	    r.close();
	    }
	    return total.toString();
	}
	/**
	 *called when the WS ends
	 */
	@Override
	public void FensaLioEndedRequest() {
		
	}
	/**
	 * Wraps the downloaded bytes. blob is set and status becomes true only for a non-null array
	 * with at least one byte, so a zero-length body leaves blob null and status false.
	 */
	public static class firmwareUpdateResponse
	{
	    public byte[] blob = null;
	    public Boolean status = false;
	    public firmwareUpdateResponse (byte[] b)
	    {
		    if(b != null)
		    {
		    	if(b.length > 0)
		    	{
				    this.blob = b;
				    this.status = true;
		    	}
		    }
	    }
	}

}
