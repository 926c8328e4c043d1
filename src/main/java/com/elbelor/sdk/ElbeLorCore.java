package com.elbelor.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.elbelor.sdk.system.Identifier;
import com.elbelor.sdk.system.SystemInfo;

/**
 * The SDK's core, which the app creates with its Context: it holds the settings, the ApiManager
 * and the EventManager, which it starts.
 */
public class ElbeLorCore {

	private final Context applicationContext;
	private final Bundle config = new Bundle();
	private final ApiManager apiManager;
	private final EventManager eventManager;

	public ElbeLorCore(Context context) {
		applicationContext = context.getApplicationContext();

		// Defaults; the app's manifest meta-data of the same name overrides each.
		config.putInt("EventRetryInterval", 10000);
		config.putInt("EventRetryMax", 3);
		config.putInt("EventFetchMax", 20);
		try {
			ApplicationInfo appInfo = applicationContext.getPackageManager()
					.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				config.putAll(appInfo.metaData);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Only the defaults then.
		}

		// Play services' advertising id call blocks and may not run on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SystemInfo.aid = Identifier.initAid(applicationContext);
			}
		}, "ElbeLorAid").start();

		apiManager = new ApiManager(this);
		// The manager holds the core only weakly, so the core keeps it.
		eventManager = new EventManager(this);
		eventManager.start();
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public Bundle getConfig() {
		return config;
	}

	public ApiManager getApiManager() {
		return apiManager;
	}

	public EventManager getEventManager() {
		return eventManager;
	}
}
