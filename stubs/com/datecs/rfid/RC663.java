// Stand-in for the Datecs SDK's com.datecs.rfid.RC663 (vendor SDK, not served): the printer's RFID
// module, answered by com.datecs.sim.PrinterDevice.
package com.datecs.rfid;

import com.datecs.sim.Client;
import com.datecs.sim.Codes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RC663 {
    private final Client client;

    public RC663(InputStream in, OutputStream out) {
        client = new Client(in, out);
    }

    public void enable() throws IOException { client.call(Codes.RF_ENABLE); }
    public void close() throws IOException { client.call(Codes.RF_CLOSE); }
}
