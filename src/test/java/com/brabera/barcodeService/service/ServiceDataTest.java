/*
 * Checks the values sent to the service application: MetaData and BraberaErrorCode must read back
 * from a Parcel as written, and unknown or missing values map to OTHER and OTHER_ERROR. It also
 * checks which error codes give BarcodeServiceException a redirect URL.
 */
package com.brabera.barcodeService.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Parcel;

import com.brabera.barcodeService.client.BarcodeServiceException;

/** The data that crosses to the service application */
@RunWith(RobolectricTestRunner.class)
public class ServiceDataTest {
	/**
	 * Writes, rewinds to 0 and reads back; without the rewind, reading would start after the
	 * written data.
	 */
	private static MetaData throughParcel(MetaData metaData) {
		Parcel parcel = Parcel.obtain();
		metaData.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return MetaData.CREATOR.createFromParcel(parcel);
	}

	@Test
	public void metaDataSurvivesAParcel() {
		MetaData read = throughParcel(new MetaData("campaign-1", "Loyalty card", ProductType.GIFT_CARD));
		assertEquals("campaign-1", read.campaignId);
		assertEquals("Loyalty card", read.productName);
		assertEquals(ProductType.GIFT_CARD, read.productType);

		// A null productType reads back as OTHER.
		assertEquals(ProductType.OTHER, throughParcel(new MetaData("campaign-2", null, null)).productType);
	}

	@Test
	public void productTypeFromCode() {
		// "COUPON" maps to OFFER, while an unknown code or null maps to OTHER.
		assertEquals(ProductType.OFFER, ProductType.fromCode("COUPON"));
		assertEquals(ProductType.OTHER, ProductType.fromCode("voucher"));
		assertEquals(ProductType.OTHER, ProductType.fromCode(null));
	}

	@Test
	public void errorCodeSurvivesAParcelAndUnknownOrdinalsAreOtherError() {
		Parcel parcel = Parcel.obtain();
		BraberaErrorCode.BEAM_IN_PROGRESS.writeToParcel(parcel, 0);
		// An ordinal one past the last constant; both values are read in turn from the same
		// parcel.
		parcel.writeInt(BraberaErrorCode.values().length);
		parcel.setDataPosition(0);
		assertEquals(BraberaErrorCode.BEAM_IN_PROGRESS, BraberaErrorCode.CREATOR.createFromParcel(parcel));
		assertEquals(BraberaErrorCode.OTHER_ERROR, BraberaErrorCode.CREATOR.createFromParcel(parcel));
	}

	@Test
	public void redirectUrlOnlyForMissingOrIncompatibleService() {
		// Only SERVICE_NOT_INSTALLED and SERVICE_NOT_COMPATIBLE carry BRABERA_URL,
		// DEVICE_NOT_CAPABLE has none, and the constructor that takes only a message defaults to
		// OTHER_ERROR.
		assertEquals(BarcodeServiceException.BRABERA_URL, new BarcodeServiceException(BraberaErrorCode.SERVICE_NOT_INSTALLED).getRedirectUrl());
		assertEquals(BarcodeServiceException.BRABERA_URL, new BarcodeServiceException("old", BraberaErrorCode.SERVICE_NOT_COMPATIBLE).getRedirectUrl());
		assertNull(new BarcodeServiceException(BraberaErrorCode.DEVICE_NOT_CAPABLE).getRedirectUrl());
		assertEquals(BraberaErrorCode.OTHER_ERROR, new BarcodeServiceException("failed").getCode());
	}
}
