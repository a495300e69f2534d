package com.brabera.barcodeService.service;

import com.brabera.barcodeService.service.BraberaErrorCode;

/** Callbacks from the service application to the client that connected */
interface BarcodeListener {
	void onBarcodeServiceConnect(String id);

	void onBarcodeServiceConnectionError(String message, in BraberaErrorCode code);

	void onBeamingStarted(String id, long timestamp);

	void onBeamingStopped(String id, long timestamp);

	void onBeamingError(String message, in BraberaErrorCode code);
}
