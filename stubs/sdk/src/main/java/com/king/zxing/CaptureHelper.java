// Replacement for zxing-lite 1.x's CaptureHelper: holds the scan options that CaptureActivity's callers set.
package com.king.zxing;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;

public class CaptureHelper {
    private final CaptureActivity activity;
    private boolean continuousScan;
    private Collection<BarcodeFormat> decodeFormats = DecodeFormatManager.QR_CODE_FORMATS;

    CaptureHelper(CaptureActivity activity) {
        this.activity = activity;
    }

    /**
     * This stub ignores the argument of playBeep, vibrate, supportVerticalCode and the
     * framing-rect setters, which in zxing-lite set the beep, vibration, vertical decoding and
     * scan-box geometry.
     */
    public CaptureHelper playBeep(boolean playBeep) { return this; }

    public CaptureHelper vibrate(boolean vibrate) { return this; }

    public CaptureHelper supportVerticalCode(boolean supportVerticalCode) { return this; }

    public CaptureHelper decodeFormats(Collection<BarcodeFormat> decodeFormats) {
        this.decodeFormats = decodeFormats;
        return this;
    }

    public CaptureHelper framingRectRatio(float ratio) { return this; }

    public CaptureHelper framingRectVerticalOffset(int offset) { return this; }

    public CaptureHelper framingRectHorizontalOffset(int offset) { return this; }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    boolean isContinuousScan() {
        return continuousScan;
    }
}
