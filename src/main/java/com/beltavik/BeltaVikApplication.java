package com.beltavik;

import android.app.Application;

import com.urbanairship.UAirship;

/**
 * Starts the push service, whose inbox and registration the screens read through UAirship.shared().
 */
public class BeltaVikApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		UAirship.takeOff(this);
	}
}
