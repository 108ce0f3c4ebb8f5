// Replacement for zxing-lite 1.x's CaptureActivity (the served zxing-lite 2.x/3.x has another API): the camera preview is a
// device and is not rebuilt; a decoded text reaches onResultCallback, which by default returns it as "SCAN_RESULT".
package com.king.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.king.zxing.camera.CameraManager;

public class CaptureActivity extends AppCompatActivity {
    private final CaptureHelper captureHelper = new CaptureHelper(this);
    private final CameraManager cameraManager = new CameraManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    /**
     * This stub always gives 0, unlike zxing-lite, whose default is its own bundled capture
     * layout.
     */
    public int getLayoutId() {
        return 0;
    }

    public CaptureHelper getCaptureHelper() {
        return captureHelper;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /** Returns true when the result was handled here and scanning goes on (continuous scan). */
    public boolean onResultCallback(String result) {
        // zxing-lite's default returns false and lets CaptureHelper set the result and finish,
        // while this stub does both here and returns true.
        if (captureHelper.isContinuousScan()) return true;
        setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
        finish();
        return true;
    }
}
