package com.brabera.barcodeService.service;

parcelable BraberaErrorCode;
