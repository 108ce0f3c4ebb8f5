// Replacement for zxing-lite 1.x's CameraConfigurationUtils: switches the torch through the camera parameters.
package com.king.zxing.camera;

import android.hardware.Camera;

public final class CameraConfigurationUtils {
    private CameraConfigurationUtils() {
    }

    public static void setTorch(Camera.Parameters parameters, boolean on) {
        // The mode is set without any check, while ZXing's version sets only a flash mode the
        // camera supports.
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    }
}
