/*
 * Gathers string values shared across the app: preference names, bundle and intent extra keys,
 * intent action and broadcast strings, and a few literal values such as gender labels, code
 * formats and a phone-number mask. They are static final fields with constant initializers, so
 * Java inlines each value into the classes that use it, and those classes must be recompiled after
 * a value changes. Changing a value also changes the string that is stored or passed, so data
 * already saved or sent under the old string would no longer be found.
 */
package com.ce.android.base.app.util;

/**
 * Common app level constants
 * 
 */
public interface Constants {

	public static final String MY_PREF = "myPreference";
	public static final String INCENTIVIO_URL = "http://www.loyaltyvendor.example";
	public static final String SOCIAL_MEDIA_NAME = "socialMediaName";
	public static final String SOCIAL_MEDIA_FACEBOOK = "Facebook";
	public static final String TITLE_KEY = "title";
	public static final String MESSAGE_KEY = "message";

	public static final String OFFER_CODE_KEY = "offer_code";

	public static final String OFFER_STATUS_KEY = "offer_status";

	/**
	 * These three values use mixed case, unlike the snake_case values around them; string lookups
	 * are case-sensitive, so the exact spelling must be kept.
	 */
	public static final String CARD_VIEW_KEY = "CARD";
	public static final String MESSAGE_ID_KEY = "MessageID";
	public static final String OFFER_ID_KEY = "OfferID";
	public static final String IS_REMEMBER_ME_KEY = "remember_me";
	public static final String PASSWORD_KEY = "password";
	public static final String IS_AUTOMATIC_SIGN_IN_KEY = "automatic_sign_in";

	public static final String DISTRIBUTED_OFFER_ID_KEY = "distributed_offer_id";

	public static final String DISTRIBUTED_MESSAGE_ID_KEY = "distributed_message_id";

	public static final String MESSAGE_CONTENT_KEY = "message_detail";
	public static final String MESSAGE_TITLE_KEY = "message_title";
	public static final String MESSAGE_DURATION_KEY = "message_duration";
	public static final String MESSAGE_IMAGE_KEY = "message_image";

	public static final String DEVICE_ID_KEY = "deviceId";
	public static final String DEVICE_UNIQUE_ID_KEY = "deviceUniqueId";

	public static final String CREDIT_CARD_DELETED_KEY = "credit_card_deleted_key";
	public static final String FROM_CHECKIN_RESULT = "from_checkin_result";

	public static final String MERCHANT_ID_KEY = "merchant_id";
	public static final String CODE_FORMAT_KEY = "code_format";
	/**
	 * The two code format values are upper-case literals, so a case-sensitive equals against them
	 * fails on lower-case input.
	 */
	public static final String CODE_FORMAT_QR = "QRCODE";
	public static final String CODE_FORMAT_BARCODE = "BARCODE";
	/**
	 * Ten digits in bracketed groups of three, three and four, with the parentheses, space and
	 * hyphen outside the brackets.
	 */
	public static final String PHONE_NUMBER_FORMAT = "([000]) [000]-[0000]";

	public static final String CHEK_IN_CODE_KEY = "checkInCode";

	public static final String POST_ID = "postId";
	public static final String PRODUCT_KEY = "product";
	/**
	 * Some values, such as this one and the store location ones, use dotted names instead of
	 * snake_case; only the exact string matters when it is looked up.
	 */
	public static final String POSITION = "checkin.result.position";
	public static final String KEY_USER_DETAILS_CACHE = "user_details_cache";
	public static final String CAME_FROM_VIEW = "cameFrom";
	public static final String CHECKING_RESULT = "checkingResult";
	public static final String MESSAGE_CHECKING_RESULT = "messageCheckingResult";

	public static final String LOCATION_LAT_KEY = "store.location.latitude";
	public static final String LOCATION_LNG_KEY = "store.location.longitude";
	public static final String LOCATION_TITLE_KEY = "store.location.name";
	public static final String STORE_KEY = "location.store";
	public static final String OFFER_KEY = "offer";
	public static final String GRATUITY_KEY = "gratuity_key";

	/**
	 * Gender labels are upper-case literals, so they are matched as exact strings.
	 */
	public static final String MALE_TEXT = "MALE";
	public static final String FEMALE_TEXT = "FEMALE";

	public static final String USERNAME_KEY = "username";

	public static final String IS_PUSH_NOTIFICATION_DATA_KEY = "is_push_notification_data";
	public static final String IS_BEACON_NOTIFICATION_DATA_KEY = "is_beacon_notification_data";
	public static final String REQUEST_TO_LOAD_HOME_FRAGMENT = "request_to_load_home_fragment";
	public static final String COMING_FROM_MENU_DRAWER_KEY = "coming_from_menu_drawer";
	
	public static final String IS_AUTO_SIGN_IN_SKIP_KEY = "is_auto_sign_in_skip";
	
	public static final String KEY_EMPLOYEE_ATTRIBUTE = "EMPLOYEE";
	
	public static final String IS_SAVED_OFFER_KEY = "is_saved_offer";
	
	public static final String IS_EXPIRED_OFFER_KEY = "is_expired_offer";

	public static final String IS_AUTHENTICATION_ALERT_DIALOG_SHOWN = "authentication_alert_shown";
	
	public static final String IS_NOTIFICATION_LOAD_ON_MESSAGE_FRG = "is_notification_load_on_message_fragment";
	
	/**
	 * Each intent extra value carries the intent_extra_ prefix, which keeps it apart from the
	 * shorter keys above when both go into the same Bundle.
	 */
	public static final String INTENT_EXTRA_STORE_HAS_ORDER_CAPABILITY = "intent_extra_store_has_order_capability";
	
	public static final String INTENT_EXTRA_STORE_MENU_BUTTON_AVAILABLE = "intent_extra_store_menu_button_available";
	
	public static final String INTENT_EXTRA_STORE_IS_REORDER = "intent_extra_store_is_reorder";
	
	public static final String INTENT_EXTRA_STORE_EDIT_ORDER_ITEM = "intent_extra_store_edit_order_item";
	
	public static final String INTENT_EXTRA_STORE_REORDER_ITEM = "intent_extra_store_reorder_item";
	
	public static final String INTENT_EXTRA_STORE_IS_REORDER_WITH_NEW_ORDER = "intent_extra_store_is_reorder_with_new_order";
	
	public static final String INTENT_EXTRA_CACHE_CATALOG_ID = "intent_extra_cache_catalog_id";
	
	public static final String INTENT_EXTRA_CATALOG_RESPONSE = "intent_extra_catalog_response";
	
	public static final String INTENT_EXTRA_STORE_GROUP_ID = "intent_extra_store_group_id";
	
	public static final String INTENT_EXTRA_CHANGE_PICKUP_TIME = "intent_extra_change_pickup_time";
	
	public static final String INTENT_EXTRA_STORE_FRAGMENT_IS_TYPE_MENU = "intent_extra_store_fragment_is_type_menu";
	
	/**
	 * Android matches intent actions as exact strings, so an intent filter must declare these full
	 * dotted values character for character.
	 */
	public static final String INTENT_ACTION_OPEN_ORDERS_TAB_ACTIVITY = "com.ce.android.base.app.activity.OrdersTab";
	
	public static final String INTENT_ACTION_OPEN_GROUP_LISTING_ACTIVITY = "com.ce.android.base.app.activity.GroupListing";
	
	public static final String  INTENT_EXTRA_STORE_SELECTED_GROUP_MAX_ITEM_SELECTIONS= "intent_extra_store_selected_group_max_item_selections";
	
	public static final String  INTENT_EXTRA_STORE_SELECTED_GROUP_ITEM_OPTIONS = "intent_extra_store_selected_group_item_options";
	
	public static final String  INTENT_EXTRA_STORE_SELECTED_GROUP_ITEM = "intent_extra_store_selected_group_item";
	
	public static final String  INTENT_EXTRA_STORE_SELECTED_GROUP_ID = "intent_extra_store_selected_group_id";
	
	public static final String PREF_KEY_DONT_SHOW_LOCATION_ENABLE_POPUP = "dont_show_location_enable_popup";
	
	/**
	 * A sender and a receiver of this broadcast must use this exact value for the action to match.
	 */
	public static final String BROADCAST_ACTION_UNTAPPD_LOGOUT= "com.insentivio.untappd.CUSTOM_LOGOUT_INTENT";
	
	
	/**
	 * This is the only numeric constant in the interface; every other value is a String.
	 */
	public static final int TITLE_RIGHT_PADDING = 80;

	/**
	 * These values name the stored push-registration flags, the device id store and the user
	 * cookie, so renaming any of them strands data saved under the old string.
	 */
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	public static final String DEVIDE_ID_PREFS_NAME = "DeviceIdStore";
	public static final String GCM_REGISTERED_WITH_SERVER = "gcmRegisteredWithServer";
	public static final String PREFS_KEY_USER_COOKIE = "cookie";
	public static final String PREFS_KEY_USER_GCM_DEVICEID = "gcmDeviceId";
	public static final String PREFS_KEY_GCM_ENABLE_USER_PREFERENCE = "isGCMEnabled";

}
