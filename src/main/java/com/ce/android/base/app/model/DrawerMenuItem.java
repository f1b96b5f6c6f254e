/*
 * Holds one drawer row: its title, icon resource, optional profile URL and row type. The type
 * defaults to TYPE_ITEM until setItemType changes it.
 */
package com.ce.android.base.app.model;

/**
 * A row of the navigation drawer: a header, a menu item or the user's profile.
 */
public class DrawerMenuItem {

	public enum DrawerMenuItemType {
		TYPE_HEADER, TYPE_ITEM, TYPE_PROFILE
	}

	private String menuTitle;
	private int imageResourceID;
	/**
	 * Set only through setProfileUrl; it stays null for rows that never get one.
	 */
	private String profileUrl;
	/**
	 * Header and profile rows must call setItemType after construction.
	 */
	private DrawerMenuItemType itemType = DrawerMenuItemType.TYPE_ITEM;

	public DrawerMenuItem(String menuTitle, int imageResourceID) {
		this.menuTitle = menuTitle;
		this.imageResourceID = imageResourceID;
	}

	public String getMenuTitle() {
		return menuTitle;
	}

	public void setMenuTitle(String menuTitle) {
		this.menuTitle = menuTitle;
	}

	public int getImageResourceID() {
		return imageResourceID;
	}

	public String getProfileUrl() {
		return profileUrl;
	}

	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	public DrawerMenuItemType getItemType() {
		return itemType;
	}

	public void setItemType(DrawerMenuItemType itemType) {
		this.itemType = itemType;
	}
}
