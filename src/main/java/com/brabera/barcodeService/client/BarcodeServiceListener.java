package com.brabera.barcodeService.client;

/**
 * This interface specifies methods that are implemented by the client to respond to events from the service.
 * <p>
 * The methods {@link BarcodeServiceListener#onServiceConnected()},
 * {@link BarcodeServiceListener#onServiceConnectionException(Exception)}, and
 * {@link BarcodeServiceListener#onServiceDisconnected()} are invoked for connection events of the
 * {@link BarcodeServiceStub}. The remaining methods are invoked by the {@link BarcodeListener} callback, which is
 * attached to the {@link BarcodeService} when the {@link BarcodeServiceStub} connects.
 */
public interface BarcodeServiceListener {
	/**
	 * Invoked when a beaming transaction has finished.
	 * 
	 * @param id
	 *            unique identifier for the beaming transaction.
	 * @param timestamp
	 *            the end time of the beaming.
	 */
	public void onBeamingStopped(String id, long timestamp);

	/**
	 * Invoked when the beaming has started.
	 * 
	 * @param id
	 *            the unique identifier for this transaction.
	 * @param timestamp
	 *            the start time.
	 */
	public void onBeamingStarted(String id, long timestamp);

	/**
	 * Invoked when the stub has connected to the beaming service.
	 */
	public void onServiceConnected();

	/**
	 * Invoked when there was a problem connecting to the service.
	 * 
	 * @param exception
	 *            the exception that happened.
	 */
	public void onServiceConnectionException(Exception exception);

	/**
	 * Invoked when the service has disconnected. This will be called from {@link ServiceConnection#onServiceDisconnected}.
	 */
	public void onServiceDisconnected();

	/**
	 * Invoked when there was an error during the beaming process. These can be inspected with the
	 * {@link BarcodeServiceException#getCode()} method.
	 * 
	 * @param exception
	 *            The exception encountered during beaming.
	 */
	public void onBeamingError(Exception exception);

}
