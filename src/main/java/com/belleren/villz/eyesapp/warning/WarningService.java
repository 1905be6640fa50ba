/*
 * Draws one full-screen overlay over other apps, showing an animated robot image with a title and
 * description, and removes it after a delay or once the correct password is typed. All state is
 * static, so the window manager, params, current view and last image persist after the overlay is
 * removed. showScreen decides whether a request may replace what is shown, init fills the view and
 * schedules removal, and runnable or the login button takes it down.
 */
package com.belleren.villz.eyesapp.warning;

import android.app.Service;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.pixplicity.easyprefs.library.Prefs;
import com.belleren.villz.eyesapp.R;

import java.util.concurrent.TimeUnit;

public abstract class WarningService extends Service {

    /**
     * Null whenever no overlay is attached; showScreen checks it to choose between reusing the
     * view and inflating a new one.
     */
    static View view;
    static WindowManager mWindowManager;
    static WindowManager.LayoutParams params;
    static Handler handler = new Handler();
    /**
     * Image currently shown, or 0 after removal; this drives the replacement rules in showScreen.
     */
    static int lastImgRes;

    protected void showScreen(int imgId, boolean dismiss) {

        // The window manager and params are created once, on the first call; later calls reuse
        // them even after the view was removed.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            Display display = mWindowManager.getDefaultDisplay();

            int type = WindowManager.LayoutParams.TYPE_PHONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            // The window covers the whole default display, and the overlay type depends on API
            // level because apps on O and later must use TYPE_APPLICATION_OVERLAY.
            params = new WindowManager.LayoutParams(display.getWidth(),
                    display.getHeight(),
                    type,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            view = LayoutInflater.from(this).inflate(R.layout.activity_warning, null, false);
            mWindowManager.addView(view, params);
            init(imgId, dismiss);
        }else{
            // robot_jump stays until it is removed: with last = robot_jump and new = thumbs_up,
            // the call returns without change.
            if (lastImgRes == R.drawable.robot_jump){
                return;
            }

            if (lastImgRes == R.drawable.robo_eye_rest && imgId != R.drawable.robot_jump){
                return;
            }

            if ((lastImgRes == R.drawable.robot_thumbs_up || lastImgRes == R.drawable.robot_eye_massage)
            && (imgId == R.drawable.robot_thumbs_up || imgId == R.drawable.robot_eye_massage)){
                //no hide
                if (view != null){
                    // When the attached view is reused, the pending removal is cancelled so that
                    // init can start a fresh timer.
                    handler.removeCallbacks(runnable);
                }else {
                    view = LayoutInflater.from(this).inflate(R.layout.activity_warning, null, false);
                    mWindowManager.addView(view, params);
                }
                init(imgId, dismiss);
                return;
            }
            //show new view
            if (view != null){
                handler.removeCallbacks(runnable);
            }else {
                view = LayoutInflater.from(this).inflate(R.layout.activity_warning, null, false);
                mWindowManager.addView(view, params);
            }
            // Any request the rules above allow ends here, including the first one after removal,
            // when lastImgRes is 0; for example, last thumbs_up and new robo_eye_rest swaps the
            // image and starts a 20 s timer.
            init(imgId, dismiss);
        }
    }

    /**
     * Shows the blocking layer and sets the texts for massage, eye rest and thumbs up; other
     * images such as robot_jump leave the text views unchanged.
     */
    private void setText(int img){
        view.findViewById(R.id.blocked_screen).setVisibility(View.VISIBLE);
        if (img == R.drawable.robot_eye_massage){
            ((TextView)view.findViewById(R.id.warning_title)).setText(getString(R.string.robo_massage_warning_title));
            ((TextView)view.findViewById(R.id.warning_desc)).setText(getString(R.string.robo_massage_warning_desc));
        }else if (img == R.drawable.robo_eye_rest){
            ((TextView)view.findViewById(R.id.warning_title)).setText(getString(R.string.robo_rest_warning_title));
            ((TextView)view.findViewById(R.id.warning_desc)).setText(getString(R.string.robo_rest_warning_desc));
        }else if (img == R.drawable.robot_thumbs_up){
            ((TextView)view.findViewById(R.id.warning_title)).setText(getString(R.string.robo_thumbs_warning_title));
            ((TextView)view.findViewById(R.id.warning_desc)).setText(getString(R.string.robo_thumb_warning_desc));
        }
    }

    /**
     * lastImgRes is cleared first, so it is 0 even if removal throws, while view is nulled only
     * after a successful removal.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                lastImgRes = 0;
                mWindowManager.removeViewImmediate(view);
                view = null;
            }catch (Exception ignore){

            }
        }
    };


    /**
     * Expects view to be attached; it hides the password controls, loads the image as an animated
     * GIF, and then chooses how the overlay ends.
     */
    public void init(int img, boolean dismiss){
        view.findViewById(R.id.input_password).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.login).setVisibility(View.INVISIBLE);
        lastImgRes = img;
        ImageView imageView = view.findViewById(R.id.monitor_image);
        imageView.setImageDrawable(ContextCompat.getDrawable(this, img));

        Glide.with(this)
                .asGif()
                .load(img)
                .into(imageView);

        setText(img);
        // Eye rest always closes after 20 s (20000 ms), whatever dismiss says; other images close
        // after 5 s (5000 ms) when dismiss is true and otherwise wait for the password.
        if (img == R.drawable.robo_eye_rest){
            handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(20));
        }else if (dismiss) {
            handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(5));
        }else {
            view.findViewById(R.id.input_password).setVisibility(View.VISIBLE);
            view.findViewById(R.id.login).setVisibility(View.VISIBLE);
            view.findViewById(R.id.login).setOnClickListener(v -> {
                String pass = Prefs.getString("password", "");
                String input = ((EditText)view.findViewById(R.id.input_password)).getText().toString();
                // An exact, case-sensitive match removes the overlay in the same way as runnable;
                // any other input only shows a toast.
                if (input.equals(pass)){
                    //dismiss
                    try {
                        lastImgRes = 0;
                        mWindowManager.removeViewImmediate(view);
                        view = null;
                    }catch (Exception ignore){

                    }
                }else {
                    Toast.makeText(this, "invalid password", Toast.LENGTH_LONG).show();
                }

            });
        }
    }
}
