/*
 * Integer codes for Handler messages, grouped as what values, receive results, status codes and
 * error codes. Values 0 to 4 repeat across groups, so a code only means something within its
 * group. CommsDriver reads status codes from arg1 of MSG_WHAT_STATUS messages.
 */
package co.za.EM.CommsLib;

/*
    Class used for passing messages between Handlers
 */

class Messaging {
	/*
		What
	 */
	public static final int MSG_WHAT_TERMINATE = 1;
	public static final int MSG_WHAT_RXMSG = 2;
	public static final int MSG_WHAT_ERROR = 3;
	public static final int MSG_WHAT_TOAST = 4;
	public static final int MSG_WHAT_DEBUG = 5;
	public static final int MSG_WHAT_STATUS = 6;
	public static final int MSG_WHAT_BATT_INFO = 7;

	/*
		Rx messaging status
	 */
	public static final int MSG_RX_PACKET_PASS = 0;
	public static final int MSG_RX_PACKET_TIMEOUT = 2;

	/*
		Status codes
	 */
	public static final int MSG_STATUS_SESSION_OPEN = 0;
	public static final int MSG_STATUS_SESSION_CLOSED = 1;
	public static final int MSG_STATUS_HANDSHAKE_TIMEOUT = 2;
	public static final int MSG_STATUS_CONNECTION_LOST = 3;
	public static final int MSG_STATUS_CONNECTION_TIMEOUT = 4;


	/*
		Comms Errors
	 */
	public static final int MSG_ERR_INIT_FAIL = 0;
	public static final int MSG_ERR_TX_FAIL = 1;
	public static final int MSG_ERR_PROCESS_RX_DATA = 2;
	/**
	 * CommsDriver's HandleError maps only this error to an application status and ignores the
	 * other error codes.
	 */
	public static final int MSG_ERR_ADAPTER_NOT_PRESENT = 3;


	public static final boolean MSG_DEBUG_OUTPUT = false;
}
