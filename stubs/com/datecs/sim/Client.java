// Request/answer client over com.datecs.sim.Link, used by the Datecs printer, EMSR and RC663 stand-ins.
package com.datecs.sim;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Client {
    private final Link link;

    public Client(InputStream in, OutputStream out) {
        link = new Link(in, out);
    }

    public synchronized Link.Frame call(int command, byte[]... args) throws IOException {
        link.send(Link.REQUEST, command, args);
        Link.Frame a = link.read();
        if (a.code != Codes.OK) throw new Refused(a.fields.length > 0 ? a.s(0) : "Device error " + a.code);
        return a;
    }

    /** The device answered with an error; the connection itself is fine. */
    public static class Refused extends IOException {
        Refused(String message) {
            super(message);
        }
    }
}
