// Stand-in framing shared by the Datecs SDK stand-ins (com.datecs.*) and the device stand-ins in this
// package (BluPad pinpad, printer). Not the vendor's wire protocol: a plain one of our own.
// Frame: kind(1) code(1) count(1) then count fields of len(4, big-endian) + bytes.
package com.datecs.sim;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class Link {
    public static final int REQUEST = 'Q', ANSWER = 'A', EVENT = 'E';

    private final DataInputStream in;
    private final DataOutputStream out;

    public Link(InputStream in, OutputStream out) {
        this.in = new DataInputStream(new Patient(in));
        this.out = new DataOutputStream(out);
    }

    /**
     * A Bluetooth socket's pipes (Robolectric's) end a read once the thread that last wrote to them
     * has ended, though the other side is still there: such a read waits for the next write instead.
     */
    private static final class Patient extends java.io.FilterInputStream {
        Patient(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            while (true) try { return super.read(); } catch (IOException e) { waitForWriter(e); }
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            while (true) try { return super.read(b, off, len); } catch (IOException e) { waitForWriter(e); }
        }

        private static void waitForWriter(IOException e) throws IOException {
            if (!"Write end dead".equals(e.getMessage()) && !"Pipe broken".equals(e.getMessage())) throw e;
            try {
                Thread.sleep(20);
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
                throw e;
            }
        }
    }

    public synchronized void send(int kind, int code, byte[]... fields) throws IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(kind);
        d.writeByte(code);
        d.writeByte(fields.length);
        for (byte[] f : fields) {
            byte[] v = f == null ? new byte[0] : f;
            d.writeInt(v.length);
            d.write(v);
        }
        out.write(b.toByteArray());
        out.flush();
    }

    public Frame read() throws IOException {
        Frame f = new Frame();
        f.kind = in.readUnsignedByte();
        f.code = in.readUnsignedByte();
        f.fields = new byte[in.readUnsignedByte()][];
        for (int i = 0; i < f.fields.length; i++) {
            f.fields[i] = new byte[in.readInt()];
            in.readFully(f.fields[i]);
        }
        return f;
    }

    public static byte[] i(int v) {
        return ByteBuffer.allocate(4).putInt(v).array();
    }

    public static byte[] s(String v) {
        return v == null ? new byte[0] : v.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] ints(int[] v) {
        ByteBuffer b = ByteBuffer.allocate(4 * v.length);
        for (int x : v) b.putInt(x);
        return b.array();
    }

    public static final class Frame {
        public int kind, code;
        public byte[][] fields;

        public byte[] b(int n) { return fields[n]; }
        public int i(int n) { return ByteBuffer.wrap(fields[n]).getInt(); }
        public String s(int n) { return new String(fields[n], StandardCharsets.UTF_8); }

        public int[] ints(int n) {
            ByteBuffer b = ByteBuffer.wrap(fields[n]);
            int[] r = new int[fields[n].length / 4];
            for (int k = 0; k < r.length; k++) r[k] = b.getInt();
            return r;
        }
    }
}
