package co.za.EM.CommsLib;

/**
 * TYPE_* values go in Message.what for appHandler, and the STATUS_* and ERR_* codes go in arg1.
 */
public class CommsDriverAPI {

    /*************************************************
     ******** Adapter status codes (TYPE_ADAPTER_STATUS) *********
     *************************************************/
    /* Session is open */
    public static final int STATUS_SESSION_OPEN = 0;
    /* No EM AudioAdapter detected / connected */
    public static final int STATUS_ADAPTER_NOT_PRESENT = 1;
    /* Unable to open a session */
    public static final int STATUS_SESSION_OPEN_TIMEOUT = 2;
    /* Communications lost with the adapter */
    public static final int STATUS_CONNECTION_LOST = 3;
    /* Adapter and / or Power Meter is not responding to data stream */
    public static final int STATUS_CONNECTION_TIMEOUT = 4;
    /* The session is closed */
    public static final int STATUS_SESSION_CLOSED = 5;


    /**
     * SUCCESS shares the value 0 with STATUS_SESSION_OPEN; only the message type tells them apart.
     */
    public static final int SUCCESS = 0;
    public static final int TYPE_ADAPTER_STATUS = 1;
    public static final int TYPE_PACKET_RESP = 2;
    public static final int TYPE_DEBUG = 3;
    /**
     * arg1 carries the battery level. At 9 or below, the driver closes the session after sending
     * this.
     */
    public static final int TYPE_BATT_INFO = 4;

    /* Error code definitions used in conjunction with TYPE_PACKET_RESP - process the error before processing the data in obj */
    /* No Session is active */
    public static final int ERR_NO_SESSION = 1;
    /* Timeout in sending packet */
    public static final int ERR_TIMEOUT = 2;
    /* Sane check on packet failed */
    public static final int ERR_INVALID_PACKET = 3;
    /* Too many packets in the queue */
    public static final int ERR_TX_QUEUE_FULL = 4;
}
