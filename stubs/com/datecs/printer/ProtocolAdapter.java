// Stand-in for the Datecs SDK's com.datecs.printer.ProtocolAdapter (vendor SDK, not served): splits one
// printer connection into channels (1 printer, 13 RFID, 15 EMSR). Frame of our own: channel(1) len(4)
// data; channel 0 carries status flags (bit 0 head overheated, 1 paper out, 2 low battery).
// com.datecs.sim.PrinterDevice is the device side.
package com.datecs.printer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class ProtocolAdapter {
    public static final int OPEN = 0x80, CLOSE = 0x40;
    private static final byte[] EOF = new byte[0];

    private final InputStream rawIn;
    private final OutputStream rawOut;
    private final DataOutputStream out;
    private final Map<Integer, Channel> channels = new HashMap<>();
    private PrinterListener printerListener;
    private Thread reader;

    public interface PrinterListener {
        void onThermalHeadStateChanged(boolean overheated);

        void onPaperStateChanged(boolean out);

        void onBatteryStateChanged(boolean lowBattery);
    }

    public ProtocolAdapter(InputStream in, OutputStream out) {
        rawIn = in;
        rawOut = out;
        this.out = new DataOutputStream(out);
    }

    /** The device stand-in always runs in protocol mode. */
    public boolean isProtocolEnabled() {
        return true;
    }

    public void setPrinterListener(PrinterListener l) {
        printerListener = l;
    }

    public InputStream getRawInputStream() { return rawIn; }
    public OutputStream getRawOutputStream() { return rawOut; }

    public synchronized Channel getChannel(int number) throws IOException {
        if (reader == null) {
            reader = new Thread(this::demux, "protocol-adapter");
            reader.setDaemon(true);
            reader.start();
        }
        Channel c = channels.get(number);
        if (c == null) {
            c = new Channel(number);
            channels.put(number, c);
        }
        return c;
    }

    private void write(int control, byte[] data, int off, int len) throws IOException {
        synchronized (out) {
            out.writeByte(control);
            out.writeInt(len);
            out.write(data, off, len);
            out.flush();
        }
    }

    private void demux() {
        DataInputStream in = new DataInputStream(rawIn);
        try {
            while (true) {
                int ch = in.readUnsignedByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (ch == 0) {
                    PrinterListener l = printerListener;
                    int s = data.length > 0 ? data[0] : 0;
                    if (l != null) {
                        l.onThermalHeadStateChanged((s & 1) != 0);
                        l.onPaperStateChanged((s & 2) != 0);
                        l.onBatteryStateChanged((s & 4) != 0);
                    }
                    continue;
                }
                Channel c;
                synchronized (this) {
                    c = channels.get(ch);
                }
                if (c != null) c.received.add(data);
            }
        } catch (IOException e) {
            synchronized (this) {
                for (Channel c : channels.values()) {
                    c.received.add(EOF);
                }
            }
        }
    }

    public class Channel {
        private final int number;
        private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        private final InputStream input = new InputStream() {
            private byte[] current = new byte[0];
            private int pos;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (len == 0) return 0;
                while (pos >= current.length) {
                    if (current == EOF) return -1;
                    try {
                        current = received.take();
                    } catch (InterruptedException e) {
                        throw new IOException("Interrupted");
                    }
                    pos = 0;
                }
                int n = Math.min(len, current.length - pos);
                System.arraycopy(current, pos, b, off, n);
                pos += n;
                return n;
            }
        };
        private final OutputStream output = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                ProtocolAdapter.this.write(number, b, off, len);
            }
        };

        Channel(int number) {
            this.number = number;
        }

        public void open() throws IOException { write(OPEN | number, new byte[0], 0, 0); }
        public void close() throws IOException { write(CLOSE | number, new byte[0], 0, 0); }
        public InputStream getInputStream() { return input; }
        public OutputStream getOutputStream() { return output; }
    }
}
