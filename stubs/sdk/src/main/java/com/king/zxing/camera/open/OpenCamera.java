// Stand-in for zxing-lite 1.x's OpenCamera: no camera device is opened, so getCamera() is null.
package com.king.zxing.camera.open;

import android.hardware.Camera;

public class OpenCamera {
    public Camera getCamera() {
        return null;
    }
}
