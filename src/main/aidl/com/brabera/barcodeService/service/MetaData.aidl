package com.brabera.barcodeService.service;

parcelable MetaData;
