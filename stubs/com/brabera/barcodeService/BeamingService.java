package com.brabera.barcodeService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.brabera.barcodeService.service.BarcodeListener;
import com.brabera.barcodeService.service.BarcodeService;
import com.brabera.barcodeService.service.BraberaErrorCode;
import com.brabera.barcodeService.service.MetaData;

/**
 * Stand-in for the separate service application (package com.brabera.barcodeService, intent action
 * com.brabera.service.BarcodeService), so that the client library can be run here. It keeps sessions and one timed
 * beam at a time in memory and reports to each session's {@link BarcodeListener}; it drives no beaming hardware.
 */
public class BeamingService extends Service {
	/** Simple tag for logging */
	private static final String TAG = BeamingService.class.getSimpleName();

	/** One connected client: its callback and the error of its last call */
	private static class Session {
		final BarcodeListener listener;
		BraberaErrorCode lastErrorCode = BraberaErrorCode.NO_ERROR;
		String lastErrorMessage;

		Session(BarcodeListener listener) {
			this.listener = listener;
		}

		void setLastError(BraberaErrorCode code, String message) {
			lastErrorCode = code;
			lastErrorMessage = message;
		}
	}

	/** Sessions by their id */
	private final Map<String, Session> sessions = new HashMap<String, Session>();

	/** Ends the running beam when its time to live is over */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Id of the session whose beam runs, or null */
	private String beamingId;

	private final Runnable beamTimeout = new Runnable() {
		@Override
		public void run() {
			try {
				endBeam();
			} catch (RemoteException e) {
				Log.w(TAG, "endBeam: " + e, e);
			}
		}
	};

	private void endBeam() throws RemoteException {
		handler.removeCallbacks(beamTimeout);
		Session session = sessions.get(beamingId);
		String id = beamingId;
		beamingId = null;
		session.listener.onBeamingStopped(id, System.currentTimeMillis());
	}

	private final BarcodeService.Stub binder = new BarcodeService.Stub() {
		@Override
		public void connect(String userID, boolean trackLocation, BarcodeListener listener) throws RemoteException {
			if (TextUtils.isEmpty(userID)) {
				listener.onBarcodeServiceConnectionError("No user id given", BraberaErrorCode.APP_CREDENTIALS_UNAUTHORIZED);
				return;
			}
			String id = UUID.randomUUID().toString();
			sessions.put(id, new Session(listener));
			listener.onBarcodeServiceConnect(id);
		}

		@Override
		public void startBeaming(String id, byte[] input, MetaData metaData, long timeToLive) throws RemoteException {
			Session session = sessions.get(id);
			if (session == null) {
				return;
			}
			if (beamingId != null) {
				session.setLastError(BraberaErrorCode.BEAM_IN_PROGRESS, "A beam is already running");
				return;
			}
			session.setLastError(BraberaErrorCode.NO_ERROR, null);
			Log.d(TAG, "startBeaming: " + input.length + " bytes, " + metaData + ", for " + timeToLive + " ms");
			beamingId = id;
			handler.postDelayed(beamTimeout, timeToLive);
			session.listener.onBeamingStarted(id, System.currentTimeMillis());
		}

		@Override
		public void stopBeaming(String id) throws RemoteException {
			Session session = sessions.get(id);
			if (session == null) {
				return;
			}
			if (!id.equals(beamingId)) {
				session.setLastError(BraberaErrorCode.BEAM_NOT_STARTED, "No beam of this session is running");
				return;
			}
			session.setLastError(BraberaErrorCode.NO_ERROR, null);
			endBeam();
		}

		@Override
		public boolean isBeaming() {
			return beamingId != null;
		}

		@Override
		public BraberaErrorCode getLastErrorCode(String id) {
			Session session = sessions.get(id);
			return session == null ? BraberaErrorCode.INVALID_SESSION_ID : session.lastErrorCode;
		}

		@Override
		public String getLastErrorMessage(String id) {
			Session session = sessions.get(id);
			return session == null ? "Unknown session id " + id : session.lastErrorMessage;
		}

		@Override
		public void close(String id) throws RemoteException {
			if (id != null && id.equals(beamingId)) {
				endBeam();
			}
			sessions.remove(id);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
