/*
 * Base for device connections that expose the link as a pair of byte streams; subclasses open it
 * in connect and tear it down in close, and callers take the streams after connect.
 */
package ua.tallerex.dio.minipos.connectivity;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A byte stream connection to a device (pinpad or printer). */
public abstract class AbstractConnector {
    protected final Context context;

    protected AbstractConnector(Context context) {
        this.context = context;
    }

    public abstract void connect() throws IOException;

    public abstract void close() throws IOException;

    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream();
}
