package com.ce.android.base.app.model;

/**
 * Drawable resources a brand gives for its custom action bar: left and right buttons and the
 * center logo.
 */
public class CustomActionBarResource {

	private int actionLeftImageResource;
	private int actionRightImageResource;
	private int actionCenterImageResource;

	public CustomActionBarResource(int actionLeftImageResource, int actionRightImageResource, int actionCenterImageResource) {
		this.actionLeftImageResource = actionLeftImageResource;
		this.actionRightImageResource = actionRightImageResource;
		this.actionCenterImageResource = actionCenterImageResource;
	}

	public int getActionLeftImageResource() {
		return actionLeftImageResource;
	}

	public int getActionRightImageResource() {
		return actionRightImageResource;
	}

	public int getActionCenterImageResource() {
		return actionCenterImageResource;
	}
}
