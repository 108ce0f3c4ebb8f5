// Stand-in for zxing-lite 1.x's CameraManager: the camera is a device and is not opened here.
package com.king.zxing.camera;

import com.king.zxing.camera.open.OpenCamera;

public class CameraManager {
    private final OpenCamera openCamera = new OpenCamera();

    public OpenCamera getOpenCamera() {
        return openCamera;
    }
}
