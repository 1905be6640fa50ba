// Stand-in for the hidden-camera distance library's HiddenCameraUtils (com.garvibex): the real
// Android draw-over-other-apps check and settings screen, and the near-distance threshold.
package com.garvibex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class HiddenCameraUtils {
    /** Closest allowed device-to-face distance, in cm. */
    public static final float KID_DISTACNE_THRESHOLD = 35f;

    private HiddenCameraUtils() {
    }

    public static boolean canOverDrawOtherApps(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static void openDrawOverPermissionSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
