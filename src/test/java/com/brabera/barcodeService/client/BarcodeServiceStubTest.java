/*
 * Drives BarcodeServiceStub the way an app would, against the BeamingService installed by
 * BeamingHost, and checks the order of its listener callbacks and the error codes they carry. Each
 * test starts with a compatible service application (versionCode 7) and the "barbeam" system
 * service in place; some tests then change that setup before connecting. The helper start binds
 * the stub and runs the main looper, so the connect callbacks have arrived before anything is
 * asserted. The last test swaps in its own service so that an error path and onStop can race, and
 * checks that the session closes and unbinds only once.
 */
package com.brabera.barcodeService.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import com.brabera.barcodeService.BeamingHost;
import com.brabera.barcodeService.service.BarcodeListener;
import com.brabera.barcodeService.service.BarcodeService;
import com.brabera.barcodeService.service.BraberaErrorCode;
import com.brabera.barcodeService.service.MetaData;
import com.brabera.barcodeService.service.ProductType;

/** BarcodeServiceStub joined as an app joins it, bound to the stand-in service application */
@RunWith(RobolectricTestRunner.class)
public class BarcodeServiceStubTest {
	private static final byte[] BARCODE = { 4, 2, 0, 1 };
	private static final MetaData META_DATA = new MetaData("campaign-1", "Loyalty card", ProductType.MEMBER_CARD);

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The tests compare this whole list, so both the order and the number of callbacks matter.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Filled by both connection and beaming errors; onlyCode requires exactly one entry.
	 */
	private final List<Exception> exceptions = new ArrayList<Exception>();
	/**
	 * The timestamp of the latest onBeamingStarted, which the service takes from
	 * System.currentTimeMillis().
	 */
	private long startTime;

	private final BarcodeServiceListener listener = new BarcodeServiceListener() {
		@Override
		public void onBeamingStopped(String id, long timestamp) {
			events.add("stopped");
		}

		@Override
		public void onBeamingStarted(String id, long timestamp) {
			events.add("started");
			startTime = timestamp;
		}

		@Override
		public void onServiceConnected() {
			events.add("connected");
		}

		@Override
		public void onServiceConnectionException(Exception exception) {
			events.add("connectionException");
			exceptions.add(exception);
		}

		@Override
		public void onServiceDisconnected() {
			events.add("disconnected");
		}

		@Override
		public void onBeamingError(Exception exception) {
			events.add("beamingError");
			exceptions.add(exception);
		}
	};

	/**
	 * Runs before each test; a test may then reinstall at another versionCode or remove the system
	 * service.
	 */
	@Before
	public void installService() {
		BeamingHost.install(app, 7);
	}

	private BarcodeServiceStub start(String userID) {
		BarcodeServiceStub stub = new BarcodeServiceStub(app, userID, true, listener);
		stub.onStart();
		// Binding and onServiceConnected are posted to the main looper; without idling, events
		// would still be empty here.
		shadowOf(Looper.getMainLooper()).idle();
		return stub;
	}

	/**
	 * Fails unless exactly one exception arrived, and expects it to be a BarcodeServiceException.
	 */
	private BraberaErrorCode onlyCode() {
		assertEquals(1, exceptions.size());
		return ((BarcodeServiceException) exceptions.get(0)).getCode();
	}

	@Test
	public void connects() {
		BarcodeServiceStub stub = start("user_id");
		assertEquals(Arrays.asList("connected"), events);
		assertTrue(stub.isEnabled());
	}

	@Test
	public void beams() throws RemoteException {
		BarcodeServiceStub stub = start("user_id");
		stub.startBeaming(BARCODE, META_DATA, 5000);
		assertEquals(Arrays.asList("connected", "started"), events);
		assertNotEquals(0, startTime);
		assertTrue(stub.isBeaming());
	}

	@Test
	public void stopsOnStopBeamingAndOnPause() throws RemoteException {
		BarcodeServiceStub stub = start("user_id");
		stub.startBeaming(BARCODE, META_DATA, 5000);
		// Each stop, whether by stopBeaming or by onPause, must give exactly one "stopped".
		stub.stopBeaming();
		assertFalse(stub.isBeaming());
		stub.startBeaming(BARCODE, META_DATA, 5000);
		stub.onPause();
		assertFalse(stub.isBeaming());
		assertEquals(Arrays.asList("connected", "started", "stopped", "started", "stopped"), events);
		assertTrue(exceptions.isEmpty());
	}

	@Test
	public void onStopClosesTheSessionAndUnbinds() throws RemoteException {
		BarcodeServiceStub stub = start("user_id");
		stub.startBeaming(BARCODE, META_DATA, 5000);
		stub.onStop();
		// Closing the session ends its beam.
		assertEquals(Arrays.asList("connected", "started", "stopped"), events);
		assertFalse(stub.isEnabled());
		// The stub unbinds exactly once.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void serviceThatGoesAwayIsReported() {
		BarcodeServiceStub stub = start("user_id");
		// Unbinding never calls onServiceDisconnected here, so the test calls it directly to act
		// as a service that goes away.
		shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
		assertEquals(Arrays.asList("connected", "disconnected"), events);
		assertFalse(stub.isEnabled());
	}

	@Test
	public void nullArgumentsAreRefused() {
		// Each row leaves exactly one constructor argument null.
		for (Object[] args : new Object[][] { { null, "user_id", listener }, { app, null, listener }, { app, "user_id", null } }) {
			try {
				new BarcodeServiceStub((Application) args[0], (String) args[1], true, (BarcodeServiceListener) args[2]);
				fail();
			} catch (NullPointerException expected) {
			}
		}
	}

	@Test
	public void serviceOlderThanVersionCode7IsNotCompatible() {
		// Reinstalling at 6 replaces the version 7 package from installService; 7 connects and 6
		// is refused with the download URL.
		BeamingHost.install(app, 6);
		BarcodeServiceStub stub = start("user_id");
		assertEquals(BraberaErrorCode.SERVICE_NOT_COMPATIBLE, onlyCode());
		assertEquals(BarcodeServiceException.BRABERA_URL, ((BarcodeServiceException) exceptions.get(0)).getRedirectUrl());
		assertFalse(stub.isEnabled());
	}

	@Test
	public void deviceWithoutBeamingIsNotCapable() {
		// Without the system service, the stub reports the error before it tries to bind at all.
		shadowOf(app).setSystemService("barbeam", null);
		start("user_id");
		assertEquals(BraberaErrorCode.DEVICE_NOT_CAPABLE, onlyCode());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void failedBindIsNotInstalled() {
		// Makes bindService fail, so the stub reports the service as missing.
		shadowOf(app).declareActionUnbindable("com.brabera.service.BarcodeService");
		BarcodeServiceStub stub = start("user_id");
		assertEquals(BraberaErrorCode.SERVICE_NOT_INSTALLED, onlyCode());
		assertEquals(BarcodeServiceException.BRABERA_URL, ((BarcodeServiceException) exceptions.get(0)).getRedirectUrl());
		assertFalse(stub.isEnabled());
	}

	@Test
	public void connectionErrorFromTheServiceUnbinds() {
		// The empty id makes the service report an error instead of a session, so "connected"
		// never comes; the stub then unbinds.
		BarcodeServiceStub stub = start("");
		assertEquals(Arrays.asList("connectionException"), events);
		assertEquals(BraberaErrorCode.APP_CREDENTIALS_UNAUTHORIZED, onlyCode());
		assertFalse(stub.isEnabled());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void callsBeforeConnectingAreNotInitialized() throws RemoteException {
		// No onStart and so no binding; the error comes through the listener, not as a thrown
		// exception.
		new BarcodeServiceStub(app, "user_id", true, listener).startBeaming(BARCODE, META_DATA, 5000);
		assertEquals(BraberaErrorCode.SERVICE_NOT_INITIALIZED, onlyCode());
	}

	@Test
	public void serviceErrorAfterACallReachesOnBeamingError() throws RemoteException {
		// The service records BEAM_NOT_STARTED as its last error instead of throwing, and the stub
		// reports it through onBeamingError.
		start("user_id").stopBeaming();
		assertEquals(Arrays.asList("connected", "beamingError"), events);
		assertEquals(BraberaErrorCode.BEAM_NOT_STARTED, onlyCode());
	}

	@Test
	public void connectionErrorOnABinderThreadDuringOnStopClosesAndUnbindsOnce() throws Exception {
		// Keeps the stub's callback so that another thread can call into it later.
		final BarcodeListener[] client = new BarcodeListener[1];
		final AtomicInteger closes = new AtomicInteger();
		final CountDownLatch firstClose = new CountDownLatch(1);
		final CountDownLatch secondClose = new CountDownLatch(1);
		// A service whose close waits a while for a second close of the same session
		BarcodeService.Stub service = new BarcodeService.Stub() {
			@Override
			public void connect(String userID, boolean trackLocation, BarcodeListener listener) throws RemoteException {
				client[0] = listener;
				listener.onBarcodeServiceConnect("session");
			}
			@Override
			public void close(String id) {
				// The first close signals, then waits up to one second for a second close; if one
				// came, closes would be 2 and the test would fail.
				if (closes.incrementAndGet() == 1) {
					firstClose.countDown();
					try {
						secondClose.await(1, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				} else {
					secondClose.countDown();
				}
			}
			@Override
			public void startBeaming(String id, byte[] input, MetaData metaData, long timeToLive) {
			}
			@Override
			public void stopBeaming(String id) {
			}
			@Override
			public boolean isBeaming() {
				return false;
			}
			@Override
			public BraberaErrorCode getLastErrorCode(String id) {
				return BraberaErrorCode.NO_ERROR;
			}
			@Override
			public String getLastErrorMessage(String id) {
				return null;
			}
		};
		Intent intent = new Intent("com.brabera.service.BarcodeService").setPackage("com.brabera.barcodeService");
		// Replaces the binding installed by installService for the same intent.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("com.brabera.barcodeService", "Service"), service);
		BarcodeServiceStub stub = start("user_id");

		Thread binderThread = new Thread() {
			@Override
			public void run() {
				try {
					// A service error on a non-main thread, which leads the stub to close the
					// session.
					client[0].onBarcodeServiceConnectionError("Session lost", BraberaErrorCode.INVALID_SESSION_ID);
				} catch (RemoteException e) {
				}
			}
		};
		binderThread.start();
		// Waits until that close is under way, so that onStop runs while it is still blocked.
		firstClose.await();
		stub.onStop();
		binderThread.join();
		// Although both paths end the session, there is one close and one unbind.
		assertEquals(1, closes.get());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
