// Stand-in for the Datecs SDK's com.datecs.emsr.EMSR (vendor SDK, not served): the printer's encrypted
// magnetic stripe reader module, answered by com.datecs.sim.PrinterDevice.
package com.datecs.emsr;

import com.datecs.sim.Client;
import com.datecs.sim.Codes;
import com.datecs.sim.Link;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EMSR implements Codes {
    private final Client client;

    public static class EMSRInformation {
        public String serial;
        public String version;
    }

    public static class EMSRKeyInformation {
        public boolean tampered;
        public int version;
    }

    public EMSR(InputStream in, OutputStream out) {
        client = new Client(in, out);
    }

    public EMSRInformation getInformation() throws IOException {
        Link.Frame a = client.call(MSR_INFO);
        EMSRInformation i = new EMSRInformation();
        i.serial = a.s(0);
        i.version = a.s(1);
        return i;
    }

    public EMSRKeyInformation getKeyInformation(int keyIndex) throws IOException {
        Link.Frame a = client.call(MSR_KEY_INFO, Link.i(keyIndex));
        EMSRKeyInformation i = new EMSRKeyInformation();
        i.tampered = a.i(0) != 0;
        i.version = a.i(1);
        return i;
    }

    public void loadKey(byte[] blob) throws IOException { client.call(MSR_LOAD_KEY, blob); }
    public void setEncryptionType(int type) throws IOException { client.call(MSR_ENCRYPTION, Link.i(type)); }
    public void enable() throws IOException { client.call(MSR_ENABLE); }
    public void close() throws IOException { client.call(MSR_CLOSE); }
}
