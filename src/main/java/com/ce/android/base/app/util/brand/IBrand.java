package com.ce.android.base.app.util.brand;

/**
 * Contract between the root brand project and the application: the brand hands its
 * properties to the application, which reads them back through getBrand.
 */
public interface IBrand
{
	IBrandProperties getBrand();

	void setBrand(IBrandProperties brandProperties);
}
