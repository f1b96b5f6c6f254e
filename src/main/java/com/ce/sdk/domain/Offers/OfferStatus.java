/*
 * Three offer states, whose toString returns the lowercase word, for example SAVED returns
 * "saved".
 */
package com.ce.sdk.domain.Offers;

public enum OfferStatus {

	READ, SAVED, EXPIRED;

	@Override
	public String toString() {
		String status = null;
		switch (this) {
 
		case READ:
			status = "read";
			break;
		case SAVED:
			status = "saved";
			break;
		case EXPIRED:
			status = "expired";
			break;
		}
		return status;
	}
}
