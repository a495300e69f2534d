package com.brabera.barcodeService.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.brabera.barcodeService.service.BarcodeListener;
import com.brabera.barcodeService.service.BarcodeService;
import com.brabera.barcodeService.service.MetaData;
import com.brabera.barcodeService.service.BraberaErrorCode;

/**
 * This class is a stub that wraps the AIDL calls to the service. This is intended to be a more user
 * friendly way to interact with all beaming that is needed.
 * <p>
 * If the service application is not installed or too old, the {@link BarcodeServiceListener} receives a
 * {@link BarcodeServiceException} whose {@link BarcodeServiceException#getRedirectUrl()} points to the download URL.
 * </p>
 * The stub has to be made aware of the parent Activity life cycle: onStart binds, onPause stops a running beam and
 * onStop unbinds. Below is an initialization example:
 * 
 * <pre>
 * &#64Override
 * public void onCreate(Bundle savedInstanceState) {
 * 	super.onCreate(savedInstanceState);
 * 	stub = new BarcodeServiceStub(this, &quot;user_id&quot;, true, listener);
 * }
 * </pre>
 * 
 * Below is an example of stub responding to the onStart callback:
 * 
 * <pre>
 * &#64Override
 * protected void onStart() {
 * 	super.onStart();
 * 	stub.onStart();
 * }
 * </pre>
 * 
 * Below is an example of stub responding to the onStop callback:
 * 
 * <pre>
 * &#64Override
 * protected void onStop() {
 * 	super.onStop();
 * 	stub.onStop();
 * }
 * </pre>
 * 
 * The detailed fields are explained below:
 * <li>{@link BarcodeServiceStub#isBeaming()}<br>
 * To determine if the beaming job is in progress</li><br> <li>{@link BarcodeServiceStub#isEnabled()}<br>
 * Determines if the beaming service is available</li><br> <li>{@link BarcodeServiceStub#startBeaming(byte[], MetaData, long)}<br>
 * Beams the given barcode</li><br> <li>{@link BarcodeServiceStub#stopBeaming()}<br>
 * Interrupts the beaming session</li><br>
 * <p>
 * The <code>userID</code> parameter is a unique string identifying the current user. It is passed to the service when
 * connecting.
 * </p>
 * <p>
 * The <code>trackLocation</code> parameter is passed to the service when connecting.
 * </p>
 * <p>
 * This class should be instantiated in the {@link android.app.Activity#onCreate} callback and set to null inside the
 * {@link android.app.Activity#onDestroy} callback.
 * </p>
 * 
 * @see BarcodeServiceException
 */
public class BarcodeServiceStub {
	/** Simple tag for logging */
	private static final String TAG = BarcodeServiceStub.class.getSimpleName();
	/** Minimum versionCode that we can accept to bind to */
	private static final int MIN_BSA_VERSIONCODE = 7;

	/** Minimum versionName that we can accept to bind to */
	private static final String MIN_BSA_VERSIONNAME = "1.06";

	/** Message reported when the installed service application is too old */
	private static final String COMPATIBILITY_ERROR = "This application requires Brabera Service Application with a minimum version of " + MIN_BSA_VERSIONNAME;

	/** Define logging here */
	private static final boolean DEBUG = true;

	/** The name of the system service */
	private static final String BARBEAM_SERVICE = "barbeam";

	/** Context used to look up packages and system services and to bind the service */
	private final Context ctx;

	/** object wrapping callbacks */
	private final BarcodeServiceListener stubListener;

	/** If the client wants tracking, as declared when it was constructed. */
	private final boolean trackLocation;

	/** ID of the user, as determined by the SDK client **/
	private final String userID;

	/** AIDL interface - used to make the communication with the service. This is entrypoint for interactions. */
	private BarcodeService service;

	/** Session ID received from the service on connect and sent with every call **/
	private String id;

	/** State variable to determine if we are bound to the service **/
	private boolean bound;

	/** callback handlers for handling AIDL binder */
	private BarcodeListener serviceListener = new BarcodeListener.Stub() {
		@Override
		public void onBeamingStopped(String id, long timestamp) throws RemoteException {
			Log.d(TAG, "BarcodeListener.onBeamingStopped");
			stubListener.onBeamingStopped(id, timestamp);
		}

		@Override
		public void onBeamingStarted(String id, long timestamp) throws RemoteException {
			Log.d(TAG, "BarcodeListener.onBeamingStarted");
			// A zero start time from the service is replaced with the local clock, so listeners
			// always get a nonzero timestamp.
			stubListener.onBeamingStarted(id, timestamp == 0 ? System.currentTimeMillis() : timestamp);
		}

		@Override
		public void onBeamingError(String message, BraberaErrorCode code) throws RemoteException {
			Log.d(TAG, "BarcodeListener.onBeamingError: message=" + message + ", code=" + code);
			// Service errors are wrapped so the listener can read the code and, for install
			// problems, a redirect URL.
			stubListener.onBeamingError(new BarcodeServiceException(message, code));
		}

		@Override
		public void onBarcodeServiceConnect(String id) throws RemoteException {
			Log.d(TAG, "BarcodeListener.onBarcodeServiceConnect: id = " + id);
			// The connect reply can arrive after onStop has unbound; dropping it then keeps a
			// stale session id from being stored and a connected event from firing on a stopped
			// client. The reply comes on a binder thread, so the check and the store hold the lock
			// that unbind takes on the main thread.
			synchronized (BarcodeServiceStub.this) {
				if (service == null || !bound) {
					Log.d(TAG, "BarcodeListener.onBarcodeServiceConnect: client has already disconnected");
				} else {
					// This id must be stored before any beaming call, since every service call passes
					// it.
					BarcodeServiceStub.this.id = id;
					stubListener.onServiceConnected();
				}
			}
		}

		@Override
		public void onBarcodeServiceConnectionError(String message, BraberaErrorCode code) throws RemoteException {
			Log.d(TAG, "BarcodeListener.onBarcodeServiceConnectionError: message=" + message + ", code=" + code);
			// A late error after unbinding is ignored so the listener is not told twice and unbind
			// is not repeated. The error comes on a binder thread, so it holds the lock that an
			// onStop on the main thread takes in unbind.
			synchronized (BarcodeServiceStub.this) {
				if (service == null || !bound) {
					Log.d(TAG, "BarcodeListener.onBarcodeServiceConnectionError: client has already disconnected");
				} else {
					stubListener.onServiceConnectionException(new BarcodeServiceException(message, code));
					// The session is unusable after a connection error, so the binding is released
					// right away.
					unbind();
				}
			}
		}
	};

	/**
	 * Convenience method to query the last error from the service and report it through
	 * {@link BarcodeServiceListener#onBeamingError(Exception)}
	 * 
	 * @throws RemoteException
	 *             When the service call fails
	 */
	private void checkError() throws RemoteException {
		// Beaming calls report failure through the service's last error rather than by throwing,
		// so this runs after each call.
		BraberaErrorCode code = service.getLastErrorCode(id);
		if (code != BraberaErrorCode.NO_ERROR) {
			stubListener.onBeamingError(new BarcodeServiceException(service.getLastErrorMessage(id), code));
		}
	}

	/** The service connection for creating a binding from this service */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.d(TAG, "ServiceConnection.onServiceConnected: name=" + name + ", binder=" + binder);
			try {
				service = BarcodeService.Stub.asInterface(binder);
				Log.d(TAG, "ServiceConnection.onServiceConnected: service=" + service);
				// The session id comes back later through onBarcodeServiceConnect, not from this
				// call.
				service.connect(userID, trackLocation, serviceListener);
			} catch (Exception e) {
				Log.w(TAG, "ServiceConnection.onServiceConnected: exception=" + e, e);
				stubListener.onServiceConnectionException(e);
				// Any failure here, including a RemoteException from connect, tears the binding
				// down so a later onStart can retry.
				unbind();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "ServiceConnection.onServiceDisconnected: name=" + name);
			// The binding itself stays registered; the system may reconnect, so bound is left as
			// is.
			service = null;
			id = null;
			stubListener.onServiceDisconnected();
		}
	};

	/**
	 * Constructor that sets internal fields. This constructor should be instantiated in
	 * {@link android.app.Activity#onCreate}
	 * 
	 * @param ctx
	 *            The context to bind the service to
	 * @param userID
	 *            The unique user ID for the registered user.
	 * @param trackLocation
	 *            If the client is allowing for tracking
	 * @param listener
	 *            The handler that receives the responses from the service
	 */
	public BarcodeServiceStub(Context ctx, String userID, boolean trackLocation, BarcodeServiceListener listener) throws NullPointerException {
		// All three are needed later without checks; failing here is earlier than a null on a
		// callback.
		if (listener == null || userID == null || ctx == null) {
			throw new NullPointerException();
		}
		this.ctx = ctx;
		this.userID = userID;
		this.trackLocation = trackLocation;
		stubListener = listener;
	}

	/**
	 * binds when a .onStart() is called in the parent object
	 * 
	 * @throws SecurityException
	 *             If binding to the service is not permitted
	 */
	public void onStart() throws SecurityException {
		bind();
	}

	/**
	 * Stops a running beam when a .onPause() is called in the parent object.
	 * 
	 * @throws RemoteException
	 *             When the service call fails
	 */
	public void onPause() throws RemoteException {
		// isEnabled is checked first so isBeaming does not report a false result for a
		// disconnected stub.
		if (isEnabled() && isBeaming()) {
			stopBeaming();
		}
	}

	/**
	 * unbinds from service when a .onStop() is called in the parent object.
	 */
	public void onStop() {
		unbind();
	}

	/**
	 * To check if we are connected to the BarcodeService.
	 * 
	 * @return boolean indicating if we are ready to start beaming.
	 */
	public boolean isEnabled() {
		if (service != null) {
			return true;
		}
		return false;
	}

	/**
	 * To start a beam of info.
	 * 
	 * @param input
	 *            byte array to be used to encode the barcode.
	 * @param metaData
	 *            data structure describing campaign specifics.
	 * @param timeToLive
	 *            duration of the beam.
	 * @throws RemoteException
	 *             When the service call fails
	 */
	public void startBeaming(byte[] input, MetaData metaData, long timeToLive) throws RemoteException {
		if (DEBUG) {
			Log.d(TAG, "startBeaming()");
		}
		if (service != null) {
			// The session id can still be null here if the connect reply has not arrived yet.
			service.startBeaming(id, input, metaData, timeToLive);
			checkError();
		} else {
			// Calls made before the service is connected are reported to the listener instead of
			// throwing.
			stubListener.onServiceConnectionException(new BarcodeServiceException(BraberaErrorCode.SERVICE_NOT_INITIALIZED));
		}
	}

	/**
	 * To stop beaming, if possible.
	 * 
	 * @throws RemoteException
	 *             When the service call fails
	 */
	public void stopBeaming() throws RemoteException {
		if (DEBUG) {
			Log.d(TAG, "stopBeaming()");
		}
		if (service != null) {
			service.stopBeaming(id);
			checkError();
		} else {
			stubListener.onServiceConnectionException(new BarcodeServiceException(BraberaErrorCode.SERVICE_NOT_INITIALIZED));
		}
	}

	/**
	 * To check if we are currently beaming
	 * 
	 * @return boolean indicating if we are beaming.
	 * @throws RemoteException
	 *             When the service call fails
	 */

	public boolean isBeaming() throws RemoteException {
		if (DEBUG) {
			Log.d(TAG, "isBeaming()");
		}
		if (service != null) {
			if (service.isBeaming()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tries to bind to the BarcodeService. If the installed service is too old, the device lacks the beaming system
	 * service or binding fails, the listener is notified instead.
	 * 
	 * @throws SecurityException
	 *             If binding to the service is not permitted
	 */
	private void bind() throws SecurityException {
		if (DEBUG) {
			Log.d(TAG, "bind()");
		}
		// Guards against binding twice when onStart runs while already connected.
		if (service != null) {
			return;
		}

		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo("com.brabera.barcodeService", PackageManager.GET_META_DATA);
			if (DEBUG) {
				Log.d(TAG, "bind: versionCode = " + info.versionCode + ", versionName = " + info.versionName);
			}

			// A version older than MIN_BSA_VERSIONCODE is rejected before binding so its interface
			// is never called.
			if (info.versionCode < MIN_BSA_VERSIONCODE) {
				/* Installed service is too old */
				stubListener.onServiceConnectionException(new BarcodeServiceException(COMPATIBILITY_ERROR, BraberaErrorCode.SERVICE_NOT_COMPATIBLE));
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			if (DEBUG) {
				Log.d(TAG, "" + e);
			}
		}

		/* The device has to provide the beaming system service */
		try {
			Object brabera = ctx.getSystemService(BARBEAM_SERVICE);
			// Without the beaming system service the device cannot beam, so binding is skipped.
			if (brabera == null) {
				stubListener.onServiceConnectionException(new BarcodeServiceException(null, BraberaErrorCode.DEVICE_NOT_CAPABLE));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent i = new Intent("com.brabera.service.BarcodeService");
		// Setting the package makes the intent explicit, so only that application's service can be
		// bound.
		i.setPackage("com.brabera.barcodeService");
		bound = ctx.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		if (DEBUG) {
			Log.d(TAG, "bind(): " + bound);
		}
		if (!bound) {
			// A failed bind still has to be unregistered, since the system keeps the connection
			// otherwise.
			ctx.unbindService(serviceConnection);
			/* Binding failed, the service is treated as not installed */
			stubListener.onServiceConnectionException(new BarcodeServiceException(BraberaErrorCode.SERVICE_NOT_INSTALLED));
		}
	}

	/**
	 * Closes the session and unbinds from the BarcodeService, clearing the connection fields
	 */
	private synchronized void unbind() {
		if (service != null) {
			try {
				// The session is closed before unbinding so the service can release it while still
				// reachable.
				service.close(id);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			service = null;
			id = null;
		}
		// bound is cleared before unbindService so a repeated call cannot unbind twice.
		if (bound) {
			bound = false;
			ctx.unbindService(serviceConnection);
		}
	}
}
