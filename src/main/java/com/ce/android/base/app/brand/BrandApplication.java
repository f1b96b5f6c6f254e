package com.ce.android.base.app.brand;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.util.brand.BrandProperties;
import com.ce.android.base.app.util.brand.IBrandProperties;

/**
 * The brand's application: it sets its brand before IncentivioAplication.onCreate reads it.
 * The brand keeps the BrandProperties defaults and gives what a brand must give: the base URL,
 * client id and secret, read from the system properties brand.baseUrl, brand.clientId and
 * brand.clientSecret, which a run points at its API server.
 */
public class BrandApplication extends IncentivioAplication {

	public static class Brand extends BrandProperties {

		@Override
		public String getBaseURL() {
			return System.getProperty("brand.baseUrl", "http://127.0.0.1:8089");
		}

		@Override
		public String getClientID() {
			return System.getProperty("brand.clientId", "base-app");
		}

		@Override
		public String getClientSecret() {
			return System.getProperty("brand.clientSecret", "base-app-secret");
		}
	}

	@Override
	public void onCreate() {
		setBrand(createBrand());
		super.onCreate();
	}

	/**
	 * @return the brand's properties; a brand with other switches overrides this.
	 */
	protected IBrandProperties createBrand() {
		return new Brand();
	}
}
