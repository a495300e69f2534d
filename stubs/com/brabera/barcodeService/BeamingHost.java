package com.brabera.barcodeService;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part under Robolectric, shared by the tests and the example: installs the stand-in service application
 * ({@link BeamingService}) and the device's stand-in "barbeam" system service, so that a BarcodeServiceStub made on
 * the given context can bind as on a device.
 */
public class BeamingHost {
	/** Package of the service application */
	private static final String PACKAGE = "com.brabera.barcodeService";

	/** The intent the client binds the service application with */
	private static final Intent BIND_INTENT = new Intent("com.brabera.service.BarcodeService").setPackage(PACKAGE);

	/**
	 * @param context
	 *            the application or Activity the stub is made on
	 * @param versionCode
	 *            the versionCode of the installed service application
	 */
	public static void install(ContextWrapper context, int versionCode) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);

		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(info);

		// The device's beaming system service: a stand-in, only looked up as present.
		ShadowContextImpl device = Shadow.extract(context.getBaseContext());
		device.setSystemService("barbeam", new Object());

		// Robolectric starts no service from a manifest, so the binding is made by hand.
		BeamingService service = Robolectric.buildService(BeamingService.class, BIND_INTENT).create().get();
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(BIND_INTENT, new ComponentName(PACKAGE, BeamingService.class.getName()), service.onBind(BIND_INTENT));
		// A device calls onServiceDisconnected only when the service goes away, not on unbind.
		shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
	}
}
