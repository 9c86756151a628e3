package com.belrirex.sdk.datecs.connectivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte stream connection to a reader or printer. The Bluetooth connectors of this package are
 * the ones of ua.tallerex.dio.minipos.connectivity, which already implement these members.
 */
public interface AbstractConnector {
    void connect() throws IOException;

    void close() throws IOException;

    InputStream getInputStream();

    OutputStream getOutputStream();
}
