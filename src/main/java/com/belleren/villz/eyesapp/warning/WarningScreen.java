/*
 * Service entry point for the full-screen warning overlay: showBlocker packs an image resource and
 * a dismiss flag into an intent, and onStartCommand passes them to WarningService.showScreen once
 * the draw-over-other-apps permission is granted.
 */
package com.belleren.villz.eyesapp.warning;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.garvibex.HiddenCameraUtils;
import com.belleren.villz.eyesapp.R;

public class WarningScreen extends WarningService {

    public final static String IMAGE_KEY = "image";
    public final static String DISMISS_KEY = "dismiss";

    /**
     * showCountDown is stored under DISMISS_KEY; true lets the overlay close by itself, and false
     * asks for the password instead.
     */
    public static void showBlocker(Context context,  @DrawableRes int imageId, boolean showCountDown) {
        Intent intent = new Intent(context, WarningScreen.class)
                .putExtra(IMAGE_KEY, imageId)
                .putExtra(DISMISS_KEY, showCountDown);
        context.startService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restart after the system killed the service brings no intent, so nothing is shown.
        if (intent == null) {
            return START_STICKY;
        }
        if (HiddenCameraUtils.canOverDrawOtherApps(this)) {
            // Missing extras fall back to robot_jump with a timed dismiss.
            int imgRes = intent.getIntExtra(IMAGE_KEY, R.drawable.robot_jump);
            boolean showDismiss = intent.getBooleanExtra(DISMISS_KEY, true);
            showScreen(imgRes, showDismiss);
        }else {
            // Without the permission nothing is shown and the user is sent to the settings screen;
            // this request is dropped, not queued.
            HiddenCameraUtils.openDrawOverPermissionSetting(this);
        }
        return START_STICKY;
    }
}
