// Stand-in for the Datecs portable printer itself (the device side): answers com.datecs.printer.Printer,
// com.datecs.emsr.EMSR and com.datecs.rfid.RC663 through a ProtocolAdapter channel split (1 printer,
// 15 card reader, 13 RFID) over a pair of streams, in the stand-in protocol of Link/Codes. It keeps
// what was printed so that whoever runs it can look.
package com.datecs.sim;

import com.datecs.printer.ProtocolAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves channels 1, 15 and 13 of one ProtocolAdapter. Each channel runs on its own daemon thread
 * with its own Link, and its handler shares the device's lock. The answer is OK with the handler's
 * fields, or ERR_STATE with the message of an IllegalStateException the handler throws. Prints,
 * image sizes, feeds and flags are kept in public fields. sendStatus writes one byte on channel 0
 * as a bit mask: 1 for overheated, 2 for paper out, 4 for low battery.
 */
public class PrinterDevice implements Codes {
    public String serial = "EMSR-0001";
    public volatile boolean paperOut;
    public final List<String> lines = new ArrayList<>();
    /** Width, height and dark dots of each printed image. */
    public final List<int[]> images = new ArrayList<>();
    public int fedDots;
    public int flushes;
    public boolean keyLoaded, msrEnabled, rfidEnabled;
    public int encryptionType;

    private final ProtocolAdapter mux;

    private interface Service {
        byte[][] answer(Link.Frame f) throws IOException;
    }

    public PrinterDevice(InputStream in, OutputStream out) {
        mux = new ProtocolAdapter(in, out);
    }

    public PrinterDevice start() throws IOException {
        serve(1, this::printer);
        serve(15, this::emsr);
        serve(13, this::rfid);
        return this;
    }

    /** Reports the printer's state (head overheated, paper out, low battery) to the host. */
    public void sendStatus(boolean overheated, boolean paperOut, boolean lowBattery) throws IOException {
        this.paperOut = paperOut;
        mux.getChannel(0).getOutputStream().write((overheated ? 1 : 0) | (paperOut ? 2 : 0) | (lowBattery ? 4 : 0));
    }

    private void serve(int channel, Service service) throws IOException {
        ProtocolAdapter.Channel ch = mux.getChannel(channel);
        Link link = new Link(ch.getInputStream(), ch.getOutputStream());
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Link.Frame f = link.read();
                    try {
                        byte[][] a = service.answer(f);
                        link.send(Link.ANSWER, OK, a);
                    } catch (IllegalStateException e) {
                        link.send(Link.ANSWER, ERR_STATE, Link.s(e.getMessage()));
                    }
                }
            } catch (IOException e) {
                // connection closed
            }
        }, "printer-device-" + channel);
        t.setDaemon(true);
        t.start();
    }

    private synchronized byte[][] printer(Link.Frame f) {
        switch (f.code) {
            case PRN_INFO:
                return new byte[][]{Link.s("DPP-250 stand-in")};
            case PRN_RESET:
                return new byte[0][];
            case PRN_PRINT_TEXT:
                if (paperOut) throw new IllegalStateException("Paper out");
                lines.add(f.s(0));
                return new byte[0][];
            case PRN_IMAGE:
                if (paperOut) throw new IllegalStateException("Paper out");
                int dark = 0;
                for (byte b : f.b(3)) dark += Integer.bitCount(b & 0xFF);
                images.add(new int[]{f.i(0), f.i(1), dark});
                return new byte[0][];
            case PRN_FEED:
                fedDots += f.i(0);
                return new byte[0][];
            case PRN_FLUSH:
                flushes++;
                return new byte[0][];
            default:
                throw new IllegalStateException("Unknown command " + f.code);
        }
    }

    private synchronized byte[][] emsr(Link.Frame f) {
        switch (f.code) {
            case MSR_INFO:
                return new byte[][]{Link.s(serial), Link.s("1.0")};
            case MSR_KEY_INFO:
                return new byte[][]{Link.i(0), Link.i(keyLoaded ? 1 : 0)};
            case MSR_LOAD_KEY:
                keyLoaded = true;
                return new byte[0][];
            case MSR_ENCRYPTION:
                encryptionType = f.i(0);
                return new byte[0][];
            case MSR_ENABLE:
                msrEnabled = true;
                return new byte[0][];
            case MSR_CLOSE:
                msrEnabled = false;
                return new byte[0][];
            default:
                throw new IllegalStateException("Unknown command " + f.code);
        }
    }

    private synchronized byte[][] rfid(Link.Frame f) {
        rfidEnabled = f.code == RF_ENABLE;
        return new byte[0][];
    }
}
