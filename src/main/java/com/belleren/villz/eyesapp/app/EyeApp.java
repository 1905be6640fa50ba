package com.belleren.villz.eyesapp.app;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.pixplicity.easyprefs.library.Prefs;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Application exposing itself statically. getInstance and getAppContext return null before
 * onCreate runs.
 */
public class EyeApp extends Application{

	private static EyeApp instance;

	public Context context;


	public void onCreate() {
		super.onCreate();
		// Set first so that getAppContext works for anything the initialisers below call.
		instance = this;
		context = getApplicationContext();
		Fabric.with(this, new Crashlytics());
		FirebaseApp.initializeApp(this);
		Parse.initialize(this);
		// Must follow Parse.initialize.
		ParseInstallation.getCurrentInstallation().saveInBackground();
		realmInit();
		initPref();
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
		Realm.init(this);

		// Renaming the file makes Realm open a new, empty database.
		Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
				.name("eyeApp.realm")
				.build());
	}

	public static Context getAppContext() {
		return getInstance().context;
	}

	public static synchronized EyeApp getInstance() {
		return instance;
	}
}
