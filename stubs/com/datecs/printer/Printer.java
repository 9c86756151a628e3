// Stand-in for the Datecs SDK's com.datecs.printer.Printer (vendor SDK, not served): a thermal printer
// client. Commands are buffered and sent on flush(); com.datecs.sim.PrinterDevice answers them.
package com.datecs.printer;

import com.datecs.sim.Client;
import com.datecs.sim.Codes;
import com.datecs.sim.Link;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Printer implements Codes {
    private final Client client;
    private final List<Object[]> buffer = new ArrayList<>();
    private ConnectionListener connectionListener;

    public interface ConnectionListener {
        void onDisconnect();
    }

    public Printer(InputStream in, OutputStream out) {
        client = new Client(in, out);
    }

    public void setConnectionListener(ConnectionListener l) {
        connectionListener = l;
    }

    private Link.Frame call(int command, byte[]... args) throws IOException {
        try {
            return client.call(command, args);
        } catch (IOException e) {
            ConnectionListener l = connectionListener;
            if (l != null && !(e instanceof Client.Refused)) l.onDisconnect();
            throw e;
        }
    }

    /** Model and firmware of the printer. */
    public String getInformation() throws IOException {
        return call(PRN_INFO).s(0);
    }

    public void reset() throws IOException {
        buffer.clear();
        call(PRN_RESET);
    }

    public void printText(String text) throws IOException {
        buffer.add(new Object[]{PRN_PRINT_TEXT, new byte[][]{Link.s(text)}});
    }

    /** Prints ARGB pixels as a 1-bit image (dark where luminance < 128), packed 8 dots a byte per row. */
    public void printCompressedImage(int[] argb, int width, int height, int align, boolean dither) throws IOException {
        int stride = (width + 7) / 8;
        byte[] bits = new byte[stride * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                int a = p >>> 24, r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
                int lum = (r * 299 + g * 587 + b * 114) / 1000;
                if (a >= 128 && lum < 128) bits[y * stride + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
        buffer.add(new Object[]{PRN_IMAGE, new byte[][]{Link.i(width), Link.i(height), Link.i(align), bits}});
    }

    public void feedPaper(int dots) throws IOException {
        buffer.add(new Object[]{PRN_FEED, new byte[][]{Link.i(dots)}});
    }

    public void flush() throws IOException {
        List<Object[]> pending = new ArrayList<>(buffer);
        buffer.clear();
        for (Object[] c : pending) call((Integer) c[0], (byte[][]) c[1]);
        call(PRN_FLUSH);
    }
}
