/*
 * An Activity that beams one fixed member-card barcode through a BarcodeServiceStub. The stub is
 * made in onCreate, and onStart, onPause and onStop are passed on to it in the Activity's own
 * lifecycle order. Beaming begins only once the listener hears onServiceConnected, and it lasts
 * TIME_TO_LIVE ms; every other callback only logs.
 */
package com.brabera.barcodeService.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.brabera.barcodeService.client.BarcodeServiceListener;
import com.brabera.barcodeService.client.BarcodeServiceStub;
import com.brabera.barcodeService.service.MetaData;
import com.brabera.barcodeService.service.ProductType;

/** An app's Activity that beams one member card barcode once the stub has connected */
public class BeamActivity extends Activity {
	private static final String TAG = BeamActivity.class.getSimpleName();

	/** How long the barcode is beamed, in ms */
	public static final long TIME_TO_LIVE = 3000;

	/**
	 * Set in onCreate; the listener reads this field only when a callback runs, and that happens
	 * after onStart has bound the service.
	 */
	private BarcodeServiceStub stub;

	private final BarcodeServiceListener listener = new BarcodeServiceListener() {
		@Override
		public void onServiceConnected() {
			Log.i(TAG, "connected, beaming for " + TIME_TO_LIVE + " ms");
			try {
				// The ten ASCII digits give 10 bytes; a failed remote call is logged and no beam
				// starts.
				stub.startBeaming("0123456789".getBytes(), new MetaData("spring-campaign", "Member card", ProductType.MEMBER_CARD), TIME_TO_LIVE);
			} catch (RemoteException e) {
				Log.e(TAG, "startBeaming failed", e);
			}
		}

		@Override
		public void onBeamingStarted(String id, long timestamp) {
			Log.i(TAG, "beaming started: id=" + id + ", time=" + timestamp);
		}

		@Override
		public void onBeamingStopped(String id, long timestamp) {
			Log.i(TAG, "beaming stopped: id=" + id + ", time=" + timestamp);
		}

		@Override
		public void onBeamingError(Exception exception) {
			Log.i(TAG, "beaming error: " + exception);
		}

		@Override
		public void onServiceConnectionException(Exception exception) {
			Log.i(TAG, "connection error: " + exception);
		}

		@Override
		public void onServiceDisconnected() {
			Log.i(TAG, "disconnected");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user id must not be empty: with "" the service refuses the connection with
		// APP_CREDENTIALS_UNAUTHORIZED.
		stub = new BarcodeServiceStub(this, "user_id", true, listener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		stub.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// A beam that is still running is stopped here, so it does not outlive the visible
			// Activity.
			stub.onPause();
		} catch (RemoteException e) {
			Log.e(TAG, "onPause failed", e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the session, which also ends any beam, and unbinds from the service.
		stub.onStop();
	}
}
