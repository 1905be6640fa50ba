/*
 * IntentService step between the scheduled worker and DistanceMonitorService; each intent is
 * handled on the service's worker thread and only forwards the start request.
 */
package com.belleren.villz.eyesapp.distanceTracker.scheduler;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.pixplicity.easyprefs.library.Prefs;
import com.belleren.villz.eyesapp.distanceTracker.DistanceMonitorService;

public class StartMonitorService extends IntentService {
    public StartMonitorService(String name) {
        super(name);
    }

    /**
     * The system creates the service through this no-argument constructor; the empty name only
     * labels the worker thread.
     */
    public StartMonitorService() {
        super("");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        boolean serviceRunning = Prefs.getBoolean("running", false);
        if (serviceRunning){
            startService(new Intent(getApplicationContext(), DistanceMonitorService.class));
        }
    }
}
