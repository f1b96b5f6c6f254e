/*
 * Names the kinds of text views used in the app as the constants of a single enum.
 */
package com.ce.android.base.app.util;

public class TextViewUtils {

    public enum TextViewTypes {
        ACTION_BAR, TITLE, SHORT_DESCRIPTION, LONG_DESCRIPTION, NAVIGATION_DRAWER, NAVIGATION_DRAWER_HEADER, LABELS, BOTTOM_TAB_MENU, EDIT_TEXT, BUTTON, LINKS, PRICE, PAST_ORDER_HEADER, CHECKOUT_LAYOUT, LABELS_ITALIC, LOYALTY_CARD_ID
    }

}
