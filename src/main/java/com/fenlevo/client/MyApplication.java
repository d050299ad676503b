package com.fenlevo.client;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for code that has none at hand (class initialisers).
 */
public class MyApplication extends Application {
	private static Context sContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	/**
	 * Returns null until the application's onCreate has run.
	 */
	public static Context getContext() {
		return sContext;
	}
}
