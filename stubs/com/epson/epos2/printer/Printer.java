// Stand-in for the Epson ePOS2 SDK's Printer (vendor jar with a native library, not served). The
// add* calls build ESC/POS commands in a buffer; connect("TCP:host[:port]") opens a socket to the
// printer (port 9100 by default); sendData writes the buffer, asks the printer for its status with
// DLE EOT 2 and DLE EOT 4, and reports the job to the ReceiveListener on another thread, as the SDK
// does. Bluetooth targets ("BT:...") are not reachable from here and fail to connect.
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.epson.epos2.Epos2Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class Printer {
    public static final int PARAM_DEFAULT = -2;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int CUT_FEED = 1;
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERR_OFF_LINE = 3;
    public static final int CODE_ERR_COVER_OPEN = 5;
    public static final int CODE_ERR_EMPTY = 8;
    public static final int CODE_ERR_TIMEOUT = 11;

    private static final int DEFAULT_PORT = 9100;
    private static final int DEFAULT_TIMEOUT = 10000;

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private ReceiveListener listener;
    private Socket socket;
    private boolean inTransaction;
    private PrinterStatusInfo status = new PrinterStatusInfo();

    /**
     * The series and lang arguments are ignored, whereas the ePOS2 SDK uses them to pick the
     * printer model and text language; this stub encodes all text as ISO-8859-1.
     */
    public Printer(int series, int lang, Context context) throws Epos2Exception {
        if (context == null) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public synchronized void connect(String target, int timeout) throws Epos2Exception {
        if (socket != null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        if (target == null || !target.startsWith("TCP:")) throw new Epos2Exception(Epos2Exception.ERR_CONNECT);
        String address = target.substring(4);
        int port = DEFAULT_PORT;
        int colon = address.lastIndexOf(':');
        if (colon > 0) {
            try {
                port = Integer.parseInt(address.substring(colon + 1));
                address = address.substring(0, colon);
            } catch (NumberFormatException e) {
                throw new Epos2Exception(Epos2Exception.ERR_PARAM);
            }
        }
        Socket s = new Socket();
        try {
            int t = timeout == PARAM_DEFAULT ? DEFAULT_TIMEOUT : timeout;
            s.connect(new InetSocketAddress(address, port), t);
            s.setSoTimeout(t);
        } catch (IOException e) {
            try { s.close(); } catch (IOException ignored) { }
            throw new Epos2Exception(Epos2Exception.ERR_CONNECT, e);
        }
        socket = s;
        status = new PrinterStatusInfo();
        status.connection = PrinterStatusInfo.TRUE;
    }

    public synchronized void disconnect() throws Epos2Exception {
        if (socket == null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        status.connection = PrinterStatusInfo.FALSE;
    }

    public void beginTransaction() throws Epos2Exception {
        if (socket == null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        inTransaction = true;
    }

    public void endTransaction() throws Epos2Exception {
        if (!inTransaction) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        inTransaction = false;
    }

    /**
     * The timeout argument is unused, and the write and status read block the calling thread until
     * the socket timeout set in connect; the SDK's sendData returns at once and applies this
     * timeout to the job.
     */
    public synchronized void sendData(int timeout) throws Epos2Exception {
        if (socket == null) throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL);
        int code;
        try {
            socket.getOutputStream().write(buffer.toByteArray());
            buffer.reset();
            socket.getOutputStream().write(new byte[]{0x10, 0x04, 0x02, 0x10, 0x04, 0x04});
            socket.getOutputStream().flush();
            InputStream in = socket.getInputStream();
            int offline = in.read();
            int paper = in.read();
            if (offline < 0 || paper < 0) throw new IOException("no status");
            code = readStatus(offline, paper);
        } catch (java.net.SocketTimeoutException e) {
            code = CODE_ERR_TIMEOUT;
        } catch (IOException e) {
            throw new Epos2Exception(Epos2Exception.ERR_FAILURE, e);
        }
        final int result = code;
        final PrinterStatusInfo info = status;
        final ReceiveListener l = listener;
        if (l != null) new Thread(() -> l.onPtrReceive(this, result, info, "job")).start();
    }

    /** DLE EOT 2: bit 2 cover open, bit 5 paper end stop, bit 6 error; DLE EOT 4: bits 5-6 paper end. */
    private int readStatus(int offline, int paper) {
        status.coverOpen = (offline & 0x04) != 0 ? PrinterStatusInfo.TRUE : PrinterStatusInfo.FALSE;
        status.paper = (paper & 0x60) != 0 ? 2 : (paper & 0x0C) != 0 ? 1 : 0;
        status.errorStatus = (offline & 0x40) != 0 ? 1 : 0;
        status.online = (offline & 0x64) == 0 ? PrinterStatusInfo.TRUE : PrinterStatusInfo.FALSE;
        if (status.coverOpen == PrinterStatusInfo.TRUE) return CODE_ERR_COVER_OPEN;
        if (status.paper == 2) return CODE_ERR_EMPTY;
        if (status.errorStatus != 0) return CODE_ERR_OFF_LINE;
        return CODE_SUCCESS;
    }

    public void clearCommandBuffer() {
        buffer.reset();
    }

    public PrinterStatusInfo getStatus() {
        return status;
    }

    private void add(int... bytes) {
        for (int b : bytes) buffer.write(b);
    }

    public void addCommand(byte[] data) throws Epos2Exception {
        if (data == null) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        buffer.write(data, 0, data.length);
    }

    public void addText(String text) throws Epos2Exception {
        if (text == null) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        addCommand(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    public void addTextAlign(int align) throws Epos2Exception {
        if (align < 0 || align > 2) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        add(0x1B, 0x61, align);
    }

    public void addTextSize(int width, int height) throws Epos2Exception {
        if (width < 1 || width > 8 || height < 1 || height > 8) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        add(0x1D, 0x21, ((width - 1) << 4) | (height - 1));
    }

    public void addFeedLine(int line) throws Epos2Exception {
        if (line < 0 || line > 255) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        add(0x1B, 0x64, line);
    }

    /**
     * The type argument is ignored and the bytes always feed and cut, while the SDK also offers a
     * cut without feeding.
     */
    public void addCut(int type) throws Epos2Exception {
        add(0x1D, 0x56, 0x42, 0x00);
    }

    /**
     * The cycle argument is ignored here, unlike in the SDK, where it sets the buzzer cycle
     * length.
     */
    public void addSound(int pattern, int repeat, int cycle) throws Epos2Exception {
        add(0x1B, 0x28, 0x41, 0x04, 0x00, 0x30, pattern & 0xFF, repeat & 0xFF, 0x0A);
    }

    /**
     * The y argument is checked but never sent, whereas the SDK's addPagePosition sets both
     * coordinates.
     */
    public void addPagePosition(int x, int y) throws Epos2Exception {
        if (x < 0 || y < 0) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        add(0x1B, 0x24, x & 0xFF, (x >> 8) & 0xFF);
    }

    /** QR code (GS ( k): model, module size, error level, store, print. */
    public void addSymbol(String data, int type, int level, int width, int height, int size) throws Epos2Exception {
        // Only QR code commands are written, whatever the type, and height and size are ignored;
        // the SDK's addSymbol also draws other symbol types.
        if (data == null) throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        add(0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, type == 3 ? 0x31 : 0x32, 0x00);
        add(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, Math.max(1, Math.min(16, width)));
        add(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x30 + Math.max(0, Math.min(3, level - 9)));
        int len = bytes.length + 3;
        add(0x1D, 0x28, 0x6B, len & 0xFF, (len >> 8) & 0xFF, 0x31, 0x50, 0x30);
        buffer.write(bytes, 0, bytes.length);
        add(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30);
    }

    /** Raster image (GS v 0): a dot is printed where the pixel is darker than mid grey. */
    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone,
                         double brightness, int compress) throws Epos2Exception {
        if (data == null || width <= 0 || height <= 0 || x + width > data.getWidth() || y + height > data.getHeight()) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        int rowBytes = (width + 7) / 8;
        add(0x1D, 0x76, 0x30, 0x00, rowBytes & 0xFF, (rowBytes >> 8) & 0xFF, height & 0xFF, (height >> 8) & 0xFF);
        for (int row = 0; row < height; row++) {
            for (int b = 0; b < rowBytes; b++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int col = b * 8 + bit;
                    if (col >= width) break;
                    int pixel = data.getPixel(x + col, y + row);
                    int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                    if (Color.alpha(pixel) > 127 && luminance < 128) value |= 0x80 >> bit;
                }
                buffer.write(value);
            }
        }
    }
}
