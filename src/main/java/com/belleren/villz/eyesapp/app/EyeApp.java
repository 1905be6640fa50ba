/*
 * Application subclass that, at process start, brings up crash reporting, Firebase, Parse with its
 * custom ParseObject subclasses, a named Realm database and the Prefs wrapper, then enqueues
 * periodic MonitorWork. It stores itself in a static field so that other code can reach the
 * application context through getAppContext, which works only after onCreate has run.
 */
package com.belleren.villz.eyesapp.app;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.crashlytics.android.Crashlytics;
import com.belleren.villz.eyesapp.data.parse.ParseProfileDeviceTimeUsage;
import com.belleren.villz.eyesapp.data.parse.ParseProfileDeviceUsage;
import com.belleren.villz.eyesapp.data.parse.ParseUserDetails;
import com.belleren.villz.eyesapp.data.parse.ParseUserProfile;
import com.belleren.villz.eyesapp.distanceTracker.scheduler.MonitorWork;
import com.google.firebase.FirebaseApp;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.pixplicity.easyprefs.library.Prefs;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.concurrent.TimeUnit;

public class EyeApp extends Application implements Configuration.Provider {

	private static EyeApp instance;

	public Context context;


	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();
		Fabric.with(this, new Crashlytics());
		FirebaseApp.initializeApp(this);
		// The subclasses are registered before Parse.initialize, which Parse requires before they
		// can be used as typed objects.
		ParseObject.registerSubclass(ParseUserDetails.class);
		ParseObject.registerSubclass(ParseUserProfile.class);
		ParseObject.registerSubclass(ParseProfileDeviceUsage.class);
		ParseObject.registerSubclass(ParseProfileDeviceTimeUsage.class);
		Parse.initialize(this);
		// Saves this device's installation record to Parse in the background without blocking
		// startup.
		ParseInstallation.getCurrentInstallation().saveInBackground();
		realmInit();
		initPref();
		scheduleMonitor();
	}

	/**
	 * Restarts monitoring in the background; KEEP leaves an already scheduled work in place.
	 */
	private void scheduleMonitor() {
		// Runs every 15 minutes, the shortest period WorkManager allows. The fixed unique name
		// lets KEEP find work already enqueued by an earlier launch.
		WorkManager.getInstance(this).enqueueUniquePeriodicWork("MonitorWork", ExistingPeriodicWorkPolicy.KEEP,
				new PeriodicWorkRequest.Builder(MonitorWork.class, 15, TimeUnit.MINUTES).build());
	}

	/**
	 * Lets WorkManager initialise on first use.
	 */
	@NonNull
	@Override
	public Configuration getWorkManagerConfiguration() {
		// Uses default settings, with no custom worker factory or executor.
		return new Configuration.Builder().build();
	}


	private void initPref() {
		new Prefs.Builder()
				.setContext(this)
				.setMode(Context.MODE_PRIVATE)
				.setPrefsName(getPackageName())
				.setUseDefaultSharedPreference(true)
				.build();
	}

	private void realmInit() {
		// Realm.init must run before the configuration is built; every default Realm instance then
		// opens the eyeApp.realm file.
		Realm.init(this);

		Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
				.name("eyeApp.realm")
				.build());
	}

	public static Context getAppContext() {
		return getInstance().context;
	}

	public static synchronized EyeApp getInstance() {
		// Returns null until onCreate has stored the instance.
		return instance;
	}
}
