package com.brabera.barcodeService.example;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import android.os.Looper;

import com.brabera.barcodeService.BeamingHost;

/** Runs {@link BeamActivity} on the stand-ins and shows its log: mvn -q test -Dtest=BeamExample */
@RunWith(RobolectricTestRunner.class)
// Instrumented, the System.currentTimeMillis() calls read the looper's clock, which idleFor moves on.
@Config(instrumentedPackages = "com.brabera.barcodeService")
public class BeamExample {
	@Test
	public void run() {
		// Sends the stub's and the service's log lines to the console.
		ShadowLog.stream = System.out;
		ActivityController<BeamActivity> activity = Robolectric.buildActivity(BeamActivity.class).create();
		// Installed after create, because it needs the activity's base context, and before start,
		// because onStart binds.
		BeamingHost.install(activity.get(), 7);
		activity.start().resume();
		// 3000 ms of beam plus 1000 ms, so the timeout's stop is logged too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BeamActivity.TIME_TO_LIVE + 1000));
		activity.pause().stop().destroy();
	}
}
