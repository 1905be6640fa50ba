// Stand-in for the hidden-camera distance library's HiddenCameraService (com.garvibex). The
// camera and face-distance measurement need a device: startCamera only keeps the callback, and
// nothing is measured by itself. A test hands events in with deliver(type, data).
package com.garvibex;

import android.app.Service;
import java.io.File;

public abstract class HiddenCameraService extends Service {
    public interface Callback {
        void onEvent(int type, Object data);
    }

    private Callback callback;

    public void startCamera(CameraConfig config, Callback callback) {
        this.callback = callback;
    }

    public void stopCamera() {
        callback = null;
    }

    /** Test hook: passes an event to the running camera's callback; false if the camera is not started. */
    public boolean deliver(int type, Object data) {
        Callback c = callback;
        if (c == null) return false;
        c.onEvent(type, data);
        return true;
    }

    public abstract void onImageCapture(File imageFile);

    public abstract void onCameraError(int errorCode);

    @Override
    public void onDestroy() {
        stopCamera();
        super.onDestroy();
    }
}
