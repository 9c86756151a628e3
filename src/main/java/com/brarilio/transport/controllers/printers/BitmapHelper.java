/*
 * Turns an HTML print job into a printable bitmap by rendering it in a supplied WebView, capturing
 * it, and then scaling and dithering the result onto the ImageItem. processImage starts
 * processBitmap, which loads the HTML on the main thread after installing a WebViewClient. When
 * the page finishes, the client waits for the visual state where available, then 350 ms more, and
 * runs a script to measure the content height. The callback captures a bitmap of BASIC_WIDTH by
 * that height and hands it to a worker thread. That thread logs timing stats, scales by
 * paperWidth/80 and sets the final bitmap, while processImage polls until the item has one.
 */
package com.brarilio.transport.controllers.printers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.brarilio.R;
import com.brarilio.helpers.WebViewHelper;
import com.brarilio.helpers.database.daos.LogsDao;
import com.brarilio.transport.controllers.printers.bitmap.DitheringController;
import com.brarilio.transport.controllers.printers.escpos.Escpos;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONObject;

public class BitmapHelper {

    /**
     * This is the capture width in pixels that WebViewHelper.getBitmap uses for every job.
     */
    public static final int BASIC_WIDTH = 575;
    /**
     * The script returns the scrollHeight of the first "content-wrapper" element, multiplied by a
     * fixed factor. The result arrives as a string in the callback.
     */
    private static final String JS_HEIGHT = "(function() { return document.getElementsByClassName('content-wrapper')[0].scrollHeight * 2.27; })();";
    /**
     * This counter is static, so every helper instance draws from it. Each page load gets a new
     * id, and a visual-state callback proceeds only for its own id.
     */
    private static long visualRequestId = 1;
    private static String HTML = "html";
    private static String HTML_HEIGHT = "htmlHeight";
    /**
     * These fields are overwritten per job and read later by the worker thread. The synchronized
     * processImage keeps one job per instance at a time.
     */
    private Long timeStartExecute = 0L;
    private String html = "";

    private WebView printingWebView;
    private Handler bitmapHandler = new Handler();
    private DitheringController ditherer = new DitheringController();

    public BitmapHelper(WebView webView) {
        printingWebView = webView;
    }

    private double getFrontWidth(ImageItem ai){
        // paperWidth may be a number or numeric text. Decimal values such as "57.5" make
        // Long.valueOf throw.
        final long paperWidth = Long.valueOf(String.valueOf(ai.getData().get("paperWidth")));
        return paperWidth;
    }

    private Thread buildPrintBitmapThread(Bitmap bitmap, ImageItem item){
        return new Thread(() -> {
            Map<String, String> stats = new HashMap<>();
            stats.put("startedLoading", String.valueOf(timeStartExecute));
            stats.put(HTML, html);
            stats.put(HTML_HEIGHT, String.valueOf(bitmap.getHeight()));
            LogsDao.getInstance().addLog("print", new Gson().toJson(stats));

            // The flag is true when the item's controller is Escpos or a subclass of it, and it
            // tells the ditherer which output to produce.
            boolean isEsqPos = Escpos.class.isAssignableFrom(item.getController().getClass());

            // Paper width is in millimetres; the rendered bitmap corresponds to 80 mm paper
            double scale = getFrontWidth(item) / 80.0;
            // For example, paperWidth 58 gives a scale of 0.725, so a 575×1000 capture becomes
            // 416×725 after int truncation.
            Bitmap resizedBitmap = getResizedBitmap(bitmap,(int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));

            item.setFinalBitmap(this.ditherer.dither(resizedBitmap, isEsqPos));
        });
    }

    private ValueCallback<String> buildItemPrintCallback(ImageItem item) {
        return heightString -> {
            // The literal text "null" means the script produced no value. The item then gets a
            // null final bitmap instead of a capture.
            if (!Objects.equals(heightString, "null")) {
                // A height string such as "1234.5" is parsed and then truncated to 1234 pixels.
                Bitmap myBitmap = WebViewHelper.getBitmap(BASIC_WIDTH, (int) Double.parseDouble(heightString), printingWebView);
                // Scaling and dithering run off the main thread so the WebView's thread is not
                // blocked.
                buildPrintBitmapThread(myBitmap, item).start();
            } else
                item.setFinalBitmap(null);
        };
    }

    private Runnable buildBitmapCallback(ImageItem item) {
        return () -> printingWebView.evaluateJavascript(JS_HEIGHT, buildItemPrintCallback(item));
    }

    private void setClientForPrinting(ImageItem item) {
        printingWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Below API 23 there is no visual-state callback, so a fixed 350 ms delay is the
                // only wait before measuring.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    bitmapHandler.postDelayed(buildBitmapCallback(item), 350);
                } else {
                    long id = visualRequestId++;
                    view.postVisualStateCallback(id, new WebView.VisualStateCallback() {
                        @Override
                        public void onComplete(long requestId) {
                            if (requestId == id)
                                bitmapHandler.postDelayed(buildBitmapCallback(item), 350);
                        }
                    });
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("WebViewHidden", " urlLoaded");
                // Returning false lets the WebView load the URL itself.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                printingWebView.loadUrl("");
            }
        });
    }


    private void processBitmap(ImageItem item) {
        JSONObject data = item.getData();
        // The start time is logged by the worker thread as "startedLoading".
        timeStartExecute = new Date().getTime();
        html = (String) data.get(HTML);
        // WebView has to be driven from the main thread
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Toast.makeText(printingWebView.getContext(), R.string.text_printing, Toast.LENGTH_SHORT).show();
                setClientForPrinting(item);
                printingWebView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "utf-8", null);
            } catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
                item.setFinalBitmap(null);
            }
        });
    }

    /**
     * This blocks the caller, checking every 2 s, until the item reports a bitmap. It must not run
     * on the main thread, because the load posted to the main looper could never run while that
     * thread sleeps.
     */
    public synchronized void processImage(ImageItem item) {
        this.processBitmap(item);
        while (!item.hasBitmap()) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An interrupt is only printed, and waiting continues.
                e.printStackTrace();
            }
        }
    }

    /**
     * The image is scaled uniformly by the width ratio and centred vertically. Because callers
     * derive newHeight with the same scale, the top offset is under a pixel. For example,
     * 1000×(416/575) ≈ 723.5 against 725 gives a top offset of about 0.76.
     */
    private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        Bitmap output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float widthOrg = (float) bm.getWidth();
        float heightOrg = (float) bm.getHeight();
        Canvas canvas = new Canvas(output);

        float scaleWidth = ((float) newWidth) / widthOrg;

        float left = 0;
        float top = (newHeight - heightOrg * scaleWidth) / 2;

        Matrix m = new Matrix();
        m.postTranslate(left, top);
        // Pre-scaling means the scale is applied before the translation.
        m.preScale(scaleWidth, scaleWidth);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bm, m, paint);
        return output;
    }


    /**
     * Returns a new bitmap and leaves the input unchanged. Drawing the image over a solid white
     * layer turns transparent pixels white.
     */
    public static Bitmap drawWhiteBackgroundOn(Bitmap transparentImage) {
        Matrix m = new Matrix();
        int width=transparentImage.getWidth();
        int height=transparentImage.getHeight();
        int mPx[]=new int[width*height];
        int bgColor=Color.WHITE;
        Arrays.fill(mPx, bgColor);
        Bitmap mBg= Bitmap.createBitmap(mPx, width, height, Bitmap.Config.ARGB_8888);

        Bitmap workBm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(workBm);
        comboImage.drawBitmap(mBg, m, null);
        comboImage.drawBitmap(transparentImage, m, null);

        return workBm;
    }

}
