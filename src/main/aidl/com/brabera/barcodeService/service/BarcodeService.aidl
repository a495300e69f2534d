package com.brabera.barcodeService.service;

import com.brabera.barcodeService.service.BarcodeListener;
import com.brabera.barcodeService.service.BraberaErrorCode;
import com.brabera.barcodeService.service.MetaData;

/** The service application's interface, bound by intent action com.brabera.service.BarcodeService */
interface BarcodeService {
	void connect(String userID, boolean trackLocation, BarcodeListener listener);

	void startBeaming(String id, in byte[] input, in MetaData metaData, long timeToLive);

	void stopBeaming(String id);

	boolean isBeaming();

	BraberaErrorCode getLastErrorCode(String id);

	String getLastErrorMessage(String id);

	void close(String id);
}
