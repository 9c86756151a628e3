// Stand-in for the Sunmi inner printer (a device): a SunmiPrinterService that records each call it
// gets, in order, as one line ("text:...", "qr:...", "bitmap:WxH", "drawer", "cut", "feed:n"...).
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each call is only recorded as one line in printed, and nothing is printed, unlike the Sunmi
 * inner printer service, which drives the device's printer.
 */
public class RecordingPrinterService implements SunmiPrinterService {
    public final List<String> printed = Collections.synchronizedList(new ArrayList<>());

    @Override public void printerInit(InnerResultCallback callback) { printed.add("init"); }

    @Override public void setAlignment(int alignment, InnerResultCallback callback) { printed.add("align:" + alignment); }

    @Override public void printText(String text, InnerResultCallback callback) { printed.add("text:" + text); }

    @Override public void printQRCode(String data, int moduleSize, int errorLevel, InnerResultCallback callback) {
        printed.add("qr:" + data + ":" + moduleSize + ":" + errorLevel);
    }

    @Override public void printBitmap(Bitmap bitmap, InnerResultCallback callback) {
        printed.add(bitmap == null ? "bitmap:null" : "bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Override public void openDrawer(InnerResultCallback callback) { printed.add("drawer"); }

    @Override public void cutPaper(InnerResultCallback callback) { printed.add("cut"); }

    @Override public void lineWrap(int lines, InnerResultCallback callback) { printed.add("feed:" + lines); }
}
