/*
 * Callbacks for the life of a web-service request: when it starts, when it ends, and whether it
 * returned data for a named method or failed with an exception.
 */
package com.FensaLio.WebServices.AppWS;

public interface IFensaLioEvents {
   public void FensaLioFinished(String MethodName, Object Data);

   public void FensaLioFinishedWithException(Exception ex);

   public void FensaLioEndedRequest();

   public void FensaLioStartedRequest();
}
