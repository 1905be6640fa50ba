package com.belleren.villz.eyesapp.distanceTracker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.garvibex.CameraConfig;
import com.garvibex.HiddenCameraService;
import com.garvibex.HiddenCameraUtils;
import com.garvibex.messages.MeasurementStepMessage;
import com.belleren.villz.eyesapp.R;
import com.belleren.villz.eyesapp.data.Calibration;
import com.belleren.villz.eyesapp.data.Profile;
import com.belleren.villz.eyesapp.data.dataclient.CalibrationQuery;
import com.belleren.villz.eyesapp.data.dataclient.ProfileQuery;
import com.belleren.villz.eyesapp.data.parse.remote.ParseUpload;
import com.belleren.villz.eyesapp.notification.NotificationUtils;
import com.belleren.villz.eyesapp.warning.WarningScreen;

import java.io.File;
import java.util.Date;
import java.util.UUID;

/**
 * The type DistanceMonitorService service.
 * <p>
 * This is a camera service which is responsible for capturing images in background. DistanceMonitorService is inherited from {@link HiddenCameraService}.
 * </p>
 */
public class DistanceMonitorService extends HiddenCameraService {

    @Override
    public int onStartCommand(Intent resultIntent, int resultCode, int startId) {
        // Without the camera permission nothing is started and only a toast is shown. START_STICKY
        // is still returned, so a restart repeats this check.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            //Start camera preview
            if (HiddenCameraUtils.canOverDrawOtherApps(this)) {
                new NotificationUtils().notifyService(this, this);
                startCamera(new CameraConfig()
                                .getBuilder(this)
                                .setCameraFacing(1)
                                .setCameraResolution(7895)
                                .setImageFormat(849)
                                .build(),
                        (type, data) -> {
                            // The callback handles only type 0, which shows the thumbs-up blocker,
                            // and type 1, whose data must be a MeasurementStepMessage or the cast
                            // throws. Any other type is ignored.
                            switch (type) {
                                case 0:
                                    WarningScreen.showBlocker(this,R.drawable.robot_thumbs_up,true);
                                break;
                                case 1:
                                    updateUI((MeasurementStepMessage) data);
                                    break;
                                default:
                                    break;
                            }
                        });

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 2000);

            } else {
                //Open settings to grant permission for "Draw other apps".
                HiddenCameraUtils.openDrawOverPermissionSetting(this);
            }
        } else {
            //Tell the user that the camera permission is missing.
            Toast.makeText(this, R.string.camera_permission, Toast.LENGTH_SHORT).show();
        }
        // START_STICKY lets the system recreate the service after it is killed, which runs this
        // whole start sequence again.
        return START_STICKY;
    }

    /**
     * Callback for the captured image.
     *
     * @param imageFile The callback provides you an image file.
     */
    @Override
    public void onImageCapture(@NonNull File imageFile) {
        //Decode the file to a bitmap and log the image size.

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        // This logs the file length in bytes, not the decoded bitmap's dimensions.
        Log.d("Image capture", "" + imageFile.length());
    }

    /**
     * Callback in case of any camera error.
     *
     * @param errorCode The error code will tell you more about the error.
     *                  Check the error codes in {@link com.garvibex.CameraError} class.
     */
    @Override
    public void onCameraError(int errorCode) {
        // Error codes not listed here are ignored without any message to the user.
        switch (errorCode) {
            case 1122:
                Toast.makeText(this, R.string.error_camera_1, Toast.LENGTH_LONG).show();
                break;
            case 5472:
                Toast.makeText(this, R.string.error_camera_3, Toast.LENGTH_LONG).show();
                break;
            case 8722:
                Toast.makeText(this, R.string.error_camera_4, Toast.LENGTH_LONG).show();
                break;
            case 3136:
                //Open settings to grant "Draw over other app" permission for the app.
                HiddenCameraUtils.openDrawOverPermissionSetting(this);
                break;
            case 9854:
                Toast.makeText(this, R.string.error_camera_2, Toast.LENGTH_LONG).show();
                break;
        }
    }

    public void updateUI(MeasurementStepMessage msg) {
      // Only the magnitude of the distance is used, so an average of -25 is treated as 25.
      float deviceDistance = Math.abs(msg.getCurrentAvgDeviceDistance());
        Profile profile = ProfileQuery.Companion.defaultProfile();
        // Without a default profile the measurement is dropped: no warning is shown and no
        // calibration is stored.
        if (profile != null) {
         //   Notify user for too close proximity
            if (deviceDistance < HiddenCameraUtils.KID_DISTACNE_THRESHOLD) {
                // This handler is bound to the main looper, so the blocker is shown on the main
                // thread whichever thread delivers the measurement.
                Handler mHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message inputMessage) {
                        WarningScreen.showBlocker(DistanceMonitorService.this,R.drawable.robot_eye_massage,true);
                    }
                };
                // handleMessage ignores the message's what and obj, so these are placeholders.
                Message completeMessage = mHandler.obtainMessage(0, "");
                completeMessage.sendToTarget();
            }
                // A calibration record with a fresh random id is stored for every measurement,
                // near or far, always with the flag false.
                CalibrationQuery.Companion.updateCalibration(new Calibration(UUID.randomUUID().toString(), profile.getId(), false, deviceDistance, new Date()));
                new ParseUpload().updateCalibrated();

        }
    }

    /**
     * This is a started service only, so a bindService client receives no binder.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
