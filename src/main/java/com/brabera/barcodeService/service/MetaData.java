/*
 * Carries one beam's campaign id, product name and product type across Android IPC as a
 * Parcelable. The Parcel constructor reads the three strings in the same order that writeToParcel
 * writes them, with the product type sent as its code string.
 */
package com.brabera.barcodeService.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes one beam of barcode data.
 */
public class MetaData implements Parcelable {
	/** campaign ID for the beam */
	public String campaignId;
	/** product name for the beam */
	public String productName;
	/** categorization of the product type */
	public ProductType productType;

	public static final Parcelable.Creator<MetaData> CREATOR = new Parcelable.Creator<MetaData>() {
		@Override
		public MetaData[] newArray(int size) {
			return new MetaData[size];
		}

		@Override
		public MetaData createFromParcel(Parcel source) {
			return new MetaData(source);
		}
	};

	public MetaData(Parcel in) {
		super();

		campaignId = in.readString();
		productName = in.readString();

		// fromCode turns a null or unknown code into OTHER, so a null productType comes back as
		// OTHER, not null.
		productType = ProductType.fromCode(in.readString());
	}

	public MetaData(String campaignId, String productName, ProductType productType) {
		this.campaignId = campaignId;
		this.productName = productName;
		this.productType = productType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(campaignId);
		dest.writeString(productName);
		// Writes the code rather than the enum name so fromCode can match it; GIFT_CARD travels as
		// "gift".
		dest.writeString(productType == null ? null : productType.code);
	}

	@Override
	public String toString() {
		return "Campaign Id = " + campaignId + ", Product Name = " + productName + ", Product Type = " + productType;
	}
}
