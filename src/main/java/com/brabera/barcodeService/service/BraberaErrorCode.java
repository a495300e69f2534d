package com.brabera.barcodeService.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An enumerator that describes the basic kinds of errors
 */
public enum BraberaErrorCode implements Parcelable {
	/**
	 * Codes travel as ordinals, so new constants must go before OTHER_ERROR only at the end, never
	 * reordered, or both sides decode different codes.
	 */
	NO_ERROR, DEVICE_NOT_CAPABLE, SERVICE_NOT_INSTALLED, SERVICE_NOT_COMPATIBLE, SERVICE_NOT_INITIALIZED, /** -- Generic errors -- **/
	NETWORK_NOT_AVAILABLE, /** -- App Credentials errors: -- **/
	APP_CREDENTIALS_REVOKED, APP_CREDENTIALS_UNAUTHORIZED, /** -- Barcode Beaming Errors -- **/
	BEAM_NOT_STARTED, BEAM_IN_PROGRESS, BEAM_PLATFORM_ERROR, BEAM_SECURITY_ERROR, INVALID_SESSION_ID, /** -- Any other errors -- **/
	OTHER_ERROR;

	/** Creator that reads an error code from its ordinal in a Parcel */
	public static final Parcelable.Creator<BraberaErrorCode> CREATOR = new Parcelable.Creator<BraberaErrorCode>() {
		@Override
		public BraberaErrorCode[] newArray(int size) {
			return new BraberaErrorCode[size];
		}

		@Override
		public BraberaErrorCode createFromParcel(Parcel source) {
			return getErrorCode(source);
		}
	};

	public static BraberaErrorCode getErrorCode(Parcel source) {
		return getErrorCode(source.readInt());
	}

	public static BraberaErrorCode getErrorCode(int value) {
		BraberaErrorCode[] values = values();
		// Ordinals past the end, for example from a newer service, become OTHER_ERROR; a negative
		// value is not caught and throws.
		return value >= values.length ? OTHER_ERROR : values[value];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ordinal());
	}
}
