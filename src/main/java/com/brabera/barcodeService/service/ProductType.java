package com.brabera.barcodeService.service;

import java.util.Locale;

/**
 * Describes the types of products that can be used by the client.
 */
public enum ProductType {
	/**
	 * These codes are matched in lowercase by fromCode, so each must stay lowercase.
	 */
	MEMBER_CARD("member"), OFFER("coupon"), GIFT_CARD("gift"), PAYMENT("payment"), OTHER("other");

	/** Code that associates a product type with the backend. */
	public final String code;

	private ProductType(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}

	/**
	 * Convenience method to translate the code for the product type to the enumerated type
	 * 
	 * @param code
	 *            String representation of the type of product
	 * @return The ProductType that corresponds to the code if one exists, otherwise returns OTHER if not
	 */
	public static ProductType fromCode(String code) {
		if (code != null) {
			// Locale.US keeps the lowering stable under locales whose case rules differ, so
			// "MEMBER" still matches "member".
			code = code.toLowerCase(Locale.US);
			for (ProductType pt : values()) {
				if (pt.code.equals(code)) {
					return pt;
				}
			}
		}

		// Null and unmatched codes both fall back to OTHER, so this never returns null.
		return OTHER;
	}
}
