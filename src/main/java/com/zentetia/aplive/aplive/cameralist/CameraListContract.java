/*
 * Lets the presenter ask its view to confirm removing a camera.
 */
package com.zentetia.aplive.aplive.cameralist;

public interface CameraListContract {
    //View Extensions
    void showRemoveCameraDialog(Camera selectedCamera);
}
