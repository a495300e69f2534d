package com.brabera.barcodeService.client;

import com.brabera.barcodeService.service.BraberaErrorCode;

/**
 * The class that represents an exception in the {@link BarcodeServiceStub} or {@link BarcodeServiceListener}. For
 * missing or incompatible service installations a redirect URL to the download page is provided.
 */
public class BarcodeServiceException extends Exception {
	/** The hardcoded URL to download the service application from */
	public static final String BRABERA_URL = "https://downloads.example/latest/";

	private static final long serialVersionUID = 1L;

	/** String to base this error with */
	private static final String GENERIC_MESSAGE = BarcodeServiceException.class.getSimpleName();

	/** Redirect URL to be optionally linked to convenience method in {@link #getRedirectUrl()} */
	private String redirectUrl;

	/** The error code that this was raised with */
	private final BraberaErrorCode code;

	/**
	 * Constructs the exception with the given message and {@link BraberaErrorCode#OTHER_ERROR}
	 * 
	 * @param detailMessage
	 *            The message to be associated
	 * @see BarcodeServiceException#BarcodeServiceException(String, BraberaErrorCode)
	 */
	public BarcodeServiceException(final String detailMessage) {
		// Messages built from a string alone always carry OTHER_ERROR, so they never get a
		// redirect URL.
		this(detailMessage, BraberaErrorCode.OTHER_ERROR);
	}

	/**
	 * Constructor that constructs a BarcodeServiceException with a generic Message and a given error code
	 * 
	 * @param code
	 *            The code to set, one of {@link BraberaErrorCode}
	 * @see BarcodeServiceException#BarcodeServiceException(String, BraberaErrorCode)
	 */
	public BarcodeServiceException(final BraberaErrorCode code) {
		// The message is just the simple class name, so callers must read getCode() to tell these
		// errors apart.
		this(GENERIC_MESSAGE, code);
	}

	/**
	 * Constructs the exception and links to the download URL if a "not installed" or "incompatible" code has been
	 * provided.
	 * 
	 * @param detailMessage
	 *            The message to be associated with the exception itself
	 * @param code
	 *            The error code to be associated with the exception
	 */
	public BarcodeServiceException(String detailMessage, BraberaErrorCode code) {
		super(detailMessage);
		this.code = code;

		// Only these two codes set a redirect; for every other code, including null, redirectUrl
		// stays null.
		if (this.code == BraberaErrorCode.SERVICE_NOT_COMPATIBLE || this.code == BraberaErrorCode.SERVICE_NOT_INSTALLED) {
			this.redirectUrl = BRABERA_URL;
		}
	}

	/**
	 * Accessor for the redirect URL
	 * 
	 * @return A String containing the download URL, or null if no redirect applies
	 * @see BarcodeServiceException#BRABERA_URL
	 */
	public String getRedirectUrl() {
		// Null unless the code was SERVICE_NOT_COMPATIBLE or SERVICE_NOT_INSTALLED at
		// construction.
		return redirectUrl;
	}

	/**
	 * Accessor for the {@link BraberaErrorCode} that was encountered.
	 * 
	 * @return The BraberaErrorCode that was set when the object was constructed.
	 */
	public BraberaErrorCode getCode() {
		return code;
	}
}
