/*
 * Periodic WorkManager job that restarts the monitoring chain: when the stored "running" flag is
 * on, it starts StartMonitorService, which checks the same flag again before launching
 * DistanceMonitorService.
 */
package com.belleren.villz.eyesapp.distanceTracker.scheduler;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pixplicity.easyprefs.library.Prefs;

public class MonitorWork extends Worker {
    static final String TAG = MonitorWork.class.getSimpleName();

    public MonitorWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A missing flag counts as running here but as off in StartMonitorService, so in that case
        // the chain stops there.
        boolean isServiceRunning = Prefs.getBoolean("running", true);
        if (isServiceRunning){
            Intent serviceIntent = new Intent(getApplicationContext(), StartMonitorService.class);
            getApplicationContext().startService(serviceIntent);
        }
        return Result.success();
    }
}
