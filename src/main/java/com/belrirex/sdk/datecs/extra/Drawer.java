/*
 * Holds the two streams of a cash drawer connection and an optional disconnect listener, and close
 * shuts both streams before telling the listener.
 */
package com.belrirex.sdk.datecs.extra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A cash drawer on a byte stream connection. Closing the connection tells the connection
 * listener.
 */
public class Drawer {
    public interface ConnectionListener {
        void onDisconnect();
    }

    public interface StateListener {
        void onStateChanged(boolean open);
    }

    private final InputStream in;
    private final OutputStream out;
    /**
     * Null until setConnectionListener is called, and close then skips the notice.
     */
    private ConnectionListener connectionListener;

    public Drawer(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    /**
     * The nested finally blocks close out even if in.close throws, and they call the listener even
     * if either close throws. An exception from a close still propagates once the listener
     * returns.
     */
    public void close() throws IOException {
        try {
            try {
                in.close();
            } finally {
                out.close();
            }
        } finally {
            if (connectionListener != null) {
                connectionListener.onDisconnect();
            }
        }
    }
}
