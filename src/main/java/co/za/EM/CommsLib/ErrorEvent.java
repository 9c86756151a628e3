/*
 * Holds an event name and a message as two public strings.
 */
package co.za.EM.CommsLib;

public class ErrorEvent {

    public String errEvent;
    public String errMsg;

    public ErrorEvent(String event, String msg) {
        errEvent = event;
        errMsg = msg;
    }
}
