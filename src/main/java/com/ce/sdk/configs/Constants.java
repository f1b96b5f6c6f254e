/*
 * Shared string and integer constants: HTTP header names and values, OAuth parameters, relative
 * URL templates with {name} placeholders, integer service identifiers, status strings, extra names
 * and broadcast action strings. None of it runs. A template becomes a usable path only once each
 * braced placeholder in it is replaced. Status and compatibility strings match only by exact,
 * case-sensitive value. Several KEY_ constants have the same text as the placeholders they fill,
 * and that shared text is what ties a template to its parameters.
 */
package com.ce.sdk.configs;

public interface Constants {

    String MY_PREF = "myPreference";
    String KEY_REQUEST_HEADER_AUTHORIZATION = "Authorization";
    /**
     * HTTP treats header names case-insensitively, so this upper-case name matches any other
     * casing of the same header.
     */
    String KEY_REQUEST_HEADER_CLIENT_ID = "CLIENTID";
    String KEY_REQUEST_HEADER_CONTENT_TYPE = "Content-Type";
    String KEY_REQUEST_HEADER_ACCEPT = "Accept";
    /**
     * This is the standard body type for OAuth 2.0 token requests, which send the grant types
     * defined below as form fields.
     */
    String VALUE_REQUEST_HEADER_CONTENT_TYPE_URL_ENCODED = "application/x-www-form-urlencoded";

    /**
     * An Authorization value is the scheme, one space, then the credentials, e.g. "Bearer abc123".
     * For Basic, the credentials are the Base64 of id:secret.
     */
    String KEY_REQUEST_HEADER_AUTHORIZATION_TOKEN_TYPE_BASIC = "Basic";
    String KEY_REQUEST_HEADER_AUTHORIZATION_TOKEN_TYPE_BEARER = "Bearer";

    /**
     * The space is already percent-encoded, so "read%20write" decodes to "read write". Passing it
     * through URLEncoder again would turn % into %25 and give read%2520write.
     */
    String OAUTH_SCOPE_READ_AND_WRITE = "read%20write";
    /**
     * These are the two standard OAuth 2.0 grant types: password exchanges user credentials for
     * tokens, and refresh_token trades a refresh token for a new access token.
     */
    String OAUTH_GRANT_TYPE_PASSWORD = "password";
    String OAUTH_GRANT_TYPE_REFRESH_TOKEN = "refresh_token";


    String PREFS_KEY_USER_COOKIE = "cookie";
    /**
     * Each user path needs {clientId}, and the account path also needs {userId}. For example,
     * clientId=7 and userId=42 turn the account path's tail into /clients/7/useraccounts/42.
     */
    String USER_SIGNIN_URL = "/incentivio-user-api/clients/{clientId}/users/login";
    String USER_SIGN_UP_URL = "/incentivio-user-domain/clients/{clientId}/useraccounts";
    String USER_ACCOUNT_MANAGEMENT_URL = "/incentivio-user-domain/clients/{clientId}/useraccounts/{userId}";
    String VALUE_REQUEST_HEADER_ACCEPT_JSON = "application/json";


    //match url for message service
    int MESSAGE_SERVICE = 1;
    /**
     * These names are the trailing segments of the message broadcast actions below; messages.new,
     * for instance, ends BROADCAST_ACTION_NEW_MESSAGES. mark.read and mark.delete have no
     * broadcast string of that form.
     */
    String ACTION_NEW_MSG = "messages.new";
    String ACTION_MESSAGE_DETAIL = "messages.details";
    String ACTION_READ_MSG = "messages.read";
    String ACTION_MARK_AS_READ = "messages.mark.read";
    String ACTION_DELETE = "messages.mark.delete";
    /**
     * A fixed batch size of five. The paged message templates below take their page size from a
     * {count} placeholder.
     */
    int MESSAGE_LOADING_LIMIT = 5;



    //url
    String NEW_MSG_URL = "/incentivio-connect-api/clients/{clientId}/users/{userId}/inappmessages?count={count}" +
            "&page={page}&sortby=updatedDate&sortdirection=DESC&status=UNDELIVERED&status=DELIVERED";

    /**
     * This differs from the new-message template only in its status filter. That template repeats
     * status for UNDELIVERED and DELIVERED, while this one asks only for READ. Both sort by
     * updatedDate, newest first.
     */
    String READ_MSG_URL = "/incentivio-connect-api/clients/{clientId}/users/{userId}/inappmessages?count={count}" +
            "&page={page}&sortby=updatedDate&sortdirection=DESC&status=READ";

    String MESSAGE_DETAIL_URL = "/incentivio-connect-api/clients/{clientId}/messages/{messageId}";

    /**
     * Unlike the message list templates, this path also needs {merchantId}, between {clientId} and
     * {userId}.
     */
    String MESSAGE_STATUS_UPDATE_URL = "/incentivio-connect-api/clients/{clientId}/merchants/{merchantId}/users/{userId}/updatemessagestatus";

    //cache catalog
    String CACHE_CATALOG_URL = "/cachedcatalogs?langCode={lang_code}&localDate={local_date}&clientId={client_id}&storeId={store_id}&includeChildElements={includeChildElements}&checksum={checksum}";


    //distributed offer
    int DISTRIBUTED_OFFER_SERVICE = 10;
    /**
     * Service identifiers in this file are plain ints. Across the file they take every value from
     * 1 to 22 except 13, and no two are equal, so they can serve as distinct switch case labels.
     */
    int EXPIRED_OFFERS_SERVICE = 6;
    int NEW_OFFERS_SERVICE = 4;
    int SAVED_OFFERS_SERVICE = 5;
    /**
     * The status parameter is repeated once per state to include; here that is six states, mixing
     * redeemed and expired ones. Filling count=10 and page=1 yields
     * ?count=10&hasoffercost=false&page=1&status=DISTRIBUTED_SYSTEM_REDEEMED and so on. All three
     * offer lists fix hasoffercost=false.
     */
    String EXPIRED_OFFERS_URL = "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false"
            + "&page={page}&status=DISTRIBUTED_SYSTEM_REDEEMED&status=SYSTEM_REDEEMED&status=SAVED_SYSTEM_REDEEMED&status=DISTRIBUTED_EXPIRED"
            + "&status=SAVED_EXPIRED&status=SAVED_USER_REDEEMED";
    String SAVED_OFFERS_URL = "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false"
            + "&page={page}&status=DISTRIBUTED_SAVED&status=SAVED";
    /**
     * This asks for both DISTRIBUTED and READ offers, so offers already read are part of this
     * list.
     */
    String NEW_OFFERS_URL = "/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false"
            + "&page={page}&status=DISTRIBUTED&status=READ";
    /**
     * Unlike the offer list templates, this path takes no {userId}; only {clientId} is
     * substituted.
     */
    String UPDATE_OFFER_STATUS_URL = "/incentivio-offers-api/clients/{clientId}/distributedoffers/changestatus";

    /**
     * This equals HTTP 200 OK only. In an exact comparison, other success codes such as 201 or 204
     * do not match it.
     */
    int SUCCESS_STATUS = 200;

    /**
     * KEY_COUNT, KEY_PAGE, KEY_USER_ID and KEY_CLIENT_ID have the same text as the {count},
     * {page}, {userId} and {clientId} placeholders used above.
     */
    String KEY_COUNT = "count";
    String KEY_PAGE = "page";
    String KEY_USER_ID = "userId";
    String KEY_CLIENT_ID = "clientId";
    String KEY_OFFER_ID = "offerId";
    String KEY_ACCOUNT_ID = "accountId";

    /** Distributed Offer  Service **/
    public String DIST_OFFER_STATUS_NEW = "NEW";
    /**
     * SAVED, READ and SYSTEM_REDEEMED also appear unchanged in the offer list queries. EXPIRED
     * appears there only as DISTRIBUTED_EXPIRED and SAVED_EXPIRED, and USER_REDEEMED only as
     * SAVED_USER_REDEEMED.
     */
    public String DIST_OFFER_STATUS_SAVED = "SAVED";
    public String DIST_OFFER_STATUS_READ = "READ";
    public String DIST_OFFER_STATUS_DELETED = "DELETED";
    public String DIST_OFFER_STATUS_USER_REDEEMED = "USER_REDEEMED";
    public String DIST_OFFER_STATUS_SYS_REDEEMED = "SYSTEM_REDEEMED";
    public String DIST_OFFER_STATUS_EXPIRED = "EXPIRED";

    //GROUP SERVICE
    String KEY_GROUP_ID = "group_id";
    /**
     * These snake_case keys are exactly the placeholder names in GROUP_URL, so each one names the
     * value that fills its brace.
     */
    String KEY_LOCAL_DATE = "local_date";
    String KEY_INCLUDE_CHILD_ELEMENTS = "include_child_elements";

    //user profile
    int APP_CONTENT_SERVICE = 7;
    /**
     * The query string here is fixed; only {clientId} is substituted.
     */
    String UPLOAD_IMAGE = "/incentivio-mobile-api/clients/{clientId}/media?source=s3";

    //loyalty point
    String POINT_HISTORY_STATUS_EXPIRED = "EXPIRED";

    // extra Keys
    String EXTRA_USER_SIGN_IN = "signInRequestObject";
    String EXTRA_BROADCAST_USER_SIGN_IN = "INCSignInResponse";

    String EXTRA_USER_SIGN_UP = "signUpRequestObject";
    String EXTRA_BROADCAST_USER_SIGN_UP = "INCSignUpResponse";

    // OAUTH access code key access_code
    String KEY_ACCESS_CODE = "access_code";


    //broadcasts
    String BROADCAST_ACTION_NEW_MESSAGES = "com.incentivio.sdk.core.messages.new";
    String BROADCAST_ACTION_MESSAGE_DETAIL = "com.incentivio.sdk.core.messages.details";
    String BROADCAST_ACTION_READ_MESSAGES = "com.incentivio.sdk.core.messages.read";
    String BROADCAST_ACTION_MESSAGES_STATUS = "com.incentivio.sdk.core.messages.status";

    String BROADCAST_ACTION_SIGN_IN = "com.incentivio.sdk.core.user.broadcast_sign_in";
    String BROADCAST_ACTION_SIGN_UP = "com.incentivio.sdk.core.user.broadcast_sign_up";
    String BROADCAST_ACTION_EXPIRED_OFFERS = "com.incentivio.sdk.core.offers.broadcast_expired_offers";
    String BROADCAST_ACTION_NEW_OFFERS = "com.incentivio.sdk.core.offers.broadcast_read_offers";
    String BROADCAST_ACTION_GET_SAVED_OFFERS = "com.incentivio.sdk.core.offers.broadcast_get_saved_offers";
    String BROADCAST_ACTION_OFFER_STATUS_UPDATE = "com.incentivio.sdk.core.offers.broadcast_offer_status_update";
    String BROADCAST_ACTION_ORDER_OFFERS = "com.incentivio.sdk.core.order.broadcast_order_offers";
    String BROADCAST_ACTION_ORDER_OFFERS_APPLY = "com.incentivio.sdk.core.order.broadcast_order_offers_apply";
    String BROADCAST_ACTION_ORDER_OFFERS_REMOVE = "com.incentivio.sdk.core.order.broadcast_order_offers_remove";
    String BROADCAST_ACTION_ORDER_UPDATE = "com.incentivio.sdk.core.order.broadcast_order_update";


    String BROADCAST_ACTION_GET_USER_ACC_DETAILS = "com.incentivio.sdk.core.offers.broadcast_get_acc_details";
    String BROADCAST_ACTION_UPDATE_USER_ACC_DETAILS = "com.incentivio.sdk.core.offers.broadcast_update_acc_details";
    String BROADCAST_ACTION_UPDATE_USER_ACC_DETAILS_IMAGE = "com.incentivio.sdk.core.offers.broadcast_update_acc_details_image";

    //extras
    String EXTRA_SHARE_MESSAGE_REQUEST = "shareMessageRequest";
    /**
     * Extra names mix a dotted style, such as message.id, with camelCase, such as
     * offersRequestObject. The string used to store an extra must match the one used to read it
     * exactly.
     */
    String EXTRA_MERCHANT_ID = "message.merchant.id";
    String EXTRA_MESSAGES = "messages";
    String EXTRA_MESSAGE_ID = "message.id";

    String EXTRA_USER_ID = "user.id";

    /**
     * This has the same value as EXTRA_OFFERS, so both names address one extra, and a value stored
     * under either is read back under the other.
     */
    String EXTRA_OFFERS_URL = "offersRequestObject";
    String EXTRA_OFFERS_TYPE = "offerType";
    String EXTRA_OFFERS = "offersRequestObject";
    String EXTRA_USER_MANAGEMENT = "userManagementRequestObject";


    //loyalty point service
    int POINT_SERVICE = 2;


    String KEY_SDK_VERSION = "sdkversion";
    String KEY_PLATFORM = "platform";

    //order url
    String CREATE_ORDER_UPDATE_URL = "/incentivio-mobile-api/orders/";
    /**
     * Order, location, catalog and group paths carry no service prefix, unlike the user, message
     * and offer paths, so the rest of the request address comes from elsewhere.
     */
    String CREATE_ORDER_URL = "/orders";
    String ADD_ORDER_ITEM_URL = "/orders/{order_id}/orderitems?languageCode={languageCode}";
    String ORDER_ITEMS_UPDATE_URL = "/orders/{order_id}/updateorderitems";
    /**
     * This path needs both {order_id} and {item_id}. ORDER_DELETE_URL and VIEW_ORDER_URL below
     * share one path template.
     */
    String ORDER_ITEM_DELETE_URL = "/orders/{order_id}/orderitems/{item_id}";
    String CALCULATE_ORDER_TOTAL_URL = "/orders/{order_id}/calculatetotal";
    String DELETE_STATUS = "DELETED";
    String ORDER_DELETE_URL = "/orders/{order_id}";
    String VIEW_ORDER_URL = "/orders/{order_id}";
    String ORDER_OFFERS_URL = "/incentivio-mobile-api/orderoffers";
    /**
     * Apply and remove are separate paths under one order, while ORDER_OFFERS_URL above has no
     * placeholder at all.
     */
    String ORDER_OFFERS_APPLY_URL = "/incentivio-mobile-api/orders/{order_id}/applydiscount";
    String ORDER_OFFERS_REMOVE_URL = "/incentivio-mobile-api/orders/{order_id}/removediscount";

    //Keys
    String KEY_LANGUAGE_CODE = "languageCode";
    /**
     * The value orderID is not the {order_id} placeholder name; that name is KEY_ORDER_ID below.
     */
    String KEY_ORDERID = "orderID";
    /**
     * These compound statuses appear verbatim in the offer list queries: DISTRIBUTED_SAVED in the
     * saved list and SAVED_USER_REDEEMED in the expired list.
     */
    String DISTRIBUTED_SAVED_STATUS = "DISTRIBUTED_SAVED";
    String SAVED_USER_REDEEMED_STATUS = "SAVED_USER_REDEEMED";

    // order
    String KEY_LANG_CODE = "lang_code";
    String KEY_ORDER_ID = "order_id";
    String KEY_STORE_ID = "store_id";

    /**
     * These order broadcasts use a services.order prefix, unlike the core order actions above.
     * BROADCAST_ACTION_ORDER_ITEMS_UPDATE ends in .update and is a different string from
     * BROADCAST_ACTION_ORDER_UPDATE.
     */
    String BROADCAST_ACTION_ORDER_CREATE = "com.incentivio.sdk.services.order.create";
    String BROADCAST_ACTION_ORDER_ADD_ITEM = "com.incentivio.sdk.services.order.add_item";
    String BROADCAST_ACTION_ORDER_DELETE_ITEM = "com.incentivio.sdk.services.order.delete_item";
    String BROADCAST_ACTION_ORDER_DELETE = "com.incentivio.sdk.services.order.delete";
    String BROADCAST_ACTION_ORDER_VIEW = "com.incentivio.sdk.services.order.view";
    String BROADCAST_ACTION_ORDER_ITEMS_UPDATE = "com.incentivio.sdk.services.order.update";
    String BROADCAST_ACTION_ORDER_TOTAL_CALCULATE = "com.incentivio.sdk.services.order.total";
    String BROADCAST_ACTION_ORDER_HISTORY = "com.incentivio.sdk.services.order.history";


    // GCM Device Register
    int GCM_DEVICE_REGISTER_SERVICE = 11;
    int GCM_DEVICE_UNREGISTER_SERVICE = 12;


    String BROADCAST_ACTION_DEVICE_REGISTER = "com.incentivio.sdk.services.devicemanager.broadcast_device_register";
    String BROADCAST_ACTION_DEVICE_UNREGISTER = "com.incentivio.sdk.services.devicemanager.broadcast_device_unregister";
    /**
     * This differs from DEVICE_TYPE only by its capital A, so a case-sensitive equals treats
     * "Android" and "android" as different values.
     */
    String PLATFORM_NAME_ANDROID = "Android";
    String EXTRA_DEVICE_REGISTER = "deviceRegisterRequestObject";
    String KEY_DEVICE_ID = "deviceId";

    //map
    String LOCALTION_URL = "/locations?count={count}&latitude={latitude}&longitude={longitude}&page={page}&radius={radius}&sortby=title&sortdirection=DESC&langCode={lang_code}";


    //order history

    String BROADCAST_ACTION_ORDER_LOCATION = "com.incentivio.sdk.services.order.location";
    String ORDER_HISTORY_URL = "/orders-history?*";
    /**
     * This is the paged form; ORDER_HISTORY_URL above has neither {count} nor {page}.
     */
    String ORDER_HISTORY_WITH_PAGING_URL = "/orders-history?count={count}&page={page}";

    //calaog
    String CATALOG_URL = "/catalogs?langCode={lang_code}&localDate={local_date}&clientId={client_id}&storeIds={store_id}";

    //gif image
    int GIF_IMAGE_SERVICE = 3;

    //currier order payment
    String KEY_DISTRIBUTED_OFFER_ID = "distributedOfferId";
    String KEY_DISTRIBUTED_OFFER_CODE = "distributedOfferCode";

    /**
     * These match the {latitude} and {longitude} placeholders of LOCALTION_URL. The availability
     * and radius templates use {lat} and {lon}, which these keys do not name.
     */
    String KEY_LATITUDE = "latitude";
    String KEY_LONGITUDE = "longitude";
    String KEY_RADIUS = "radius";

    String KEY_DISTRIBUTED_MESSAGE_ID = "distributedMessageId";


    //group

    int GROUP_SERVICE = 18;
    String GROUP_URL = "/groups/{group_id}?localDate={local_date}&includeChildElements={include_child_elements}";


    String DEVICE_TYPE = "android";
    /**
     * Register and unregister share one path template with {clientId}, {userId} and {deviceId}.
     * KEY_DEVICE_ID has the same text as the last placeholder.
     */
    String DEVICE_REGISTER_URL = "/incentivio-user-api/clients/{clientId}/users/{userId}/devices/{deviceId}";
    String DEVICE_UNREGISTER_URL = "/incentivio-user-api/clients/{clientId}/users/{userId}/devices/{deviceId}";

    /**
     * This takes {store_id} in the path and coordinates in {lat} and {lon};
     * CHECK_WITHIN_DELIVERY_RADIUS_URL has the same shape.
     */
    String ORDER_AVAILABILITY_URL = "/locations/{store_id}/orderavailability?lat={lat}&lon={lon}";
    String ORDER_PAYMENT_URL = "/orders/{order_id}/makepayment";
    String BROADCAST_ACTION_ORDER_AVAILABILITY = "com.incentivio.sdk.services.order.availability";

    String BROADCAST_ACTION_ORDER_MAKE_PAYMENT="com.incentivio.sdk.services.order.make_payment";
    String BROADCAST_ACTION_COPY_ORDER = "com.incentivio.sdk.services.order.copy";


    //copy order

    int COPY_ORDER_SERVICE = 21;


    //check in
    String BROADCAST_ACTION_CHECK_IN = "com.incentivio.sdk.services.checkin.broadcast_check_in";
    String EXTRA_CHECK_IN = "checkInRequestObject";
    /**
     * Only {clientId} is substituted; no user id appears in this path.
     */
    String CHECK_IN_URL = "/incentivio-offers-api/clients/{clientId}/distributeactivitybasedcontent";
    String KEY_SURVEY_ID = "surveyID";
     // Survey
    int SURVEY_SERVICE = 19;
    int SURVEY_SUBMIT_SERVICE = 20;
    int ACTIVITY_BASED_CONTENT_SERVICE = 9;
    int DISTRIBUTED_MSG_SERVICE = 8;
    int DISTRIBUTED_OFFER_REDEEM_SERVICE = 15;
    int AUTHENTICATION_SERVICE = 16;
    int STORES_SERVICE = 17;
    int BEACON_DETECTOR_SERVICE = 22;
    int APP_COMPATIBILITY_SERVICE = 14;


    // profile image upload
    String BROADCAST_ACTION_PROFILE_IMAGE_UPLOAD="com.ce.sdk.domain.user.broadcast_profile_image_upload";
    String BROADCAST_ACTION_CARD_ADD="com.ce.sdk.domain.payment.broadcast_card_add";
    String BROADCAST_ACTION_CARD_DELETE="com.ce.sdk.domain.payment.broadcast_card_delete";
    String BROADCAST_ACTION_CARD_LIST="com.ce.sdk.domain.payment.broadcast_card_list";


    /**
     * These are four compatibility states matched as exact strings. NONE is a word of its own, not
     * an empty value.
     */
    String APP_COMPATIBILITY_COMPATIBLE = "COMPATIBLE";
    String APP_COMPATIBILITY_UPGRADE_RECOMMENDED = "UPGRADE_RECOMMENDED";
    String APP_COMPATIBILITY_UPGRADE_REQUIRED = "UPGRADE_REQUIRED";
    String APP_COMPATIBILITY_NONE = "NONE";

    String CREDIT_CARD_URL = "/incentivio-mobile-api/paymentinstruments";
    /**
     * {paymentinstrumentid} is written all in lower case, so the value filling it must be matched
     * to that exact spelling.
     */
    String CREDIT_CARD_ACTIONS_URL = "/incentivio-mobile-api/paymentinstruments/{paymentinstrumentid}";


    /**
     * Together these are the type and subtype of application/json, the value of
     * VALUE_REQUEST_HEADER_ACCEPT_JSON.
     */
    String TEXT_JSON = "json";
    String TEXT_APPLICATION = "application";


    //Check within radius

    String CHECK_WITHIN_DELIVERY_RADIUS_URL         = "/locations/{store_id}/withindeliveryradius?lat={lat}&lon={lon}";
    String BROADCAST_ACTION_WITHIN_DELIVERY_RADIUS = "com.incentivio.sdk.services.order.location.within.radius";


    // incentivio catalog
    String BROADCAST_ACTION_CHECK_CATALOG="com.incentivio.sdk.services.mobilelist.broadcast_catalog";
    String BROADCAST_ACTION_CHECK_CACHE_CATALOG="com.incentivio.sdk.services.mobilelist.broadcast_cache_catalog";
    String BROADCAST_ACTION_CHECK_GROUP="com.incentivio.sdk.services.mobilelist.broadcast_group";
    String BROADCAST_ACTION_RETRIEVE_ERROR_MESSAGE="com.ce.sdk.services.language.broadcast_error_messages";
    /**
     * Like CACHE_CATALOG_URL, this takes a {checksum}, together with {clientId} in the path. The
     * cached catalog template uses {includeChildElements} in camelCase, not the
     * include_child_elements key.
     */
    String ERROR_MESSAGE_URL="/incentivio-mobile-api/appdisplaymessage/{clientId}?checksum={checksum}";


    /**
     * READ, NEW and DELETED have the same values as the offer status constants, so a bare string
     * cannot tell a message status from an offer status.
     */
    String DIST_MESSAGE_STATUS_READ = "READ";
    String DIST_MESSAGE_STATUS_NEW = "NEW";
    String DIST_MESSAGE_STATUS_DELETED = "DELETED";

    String DIST_MESSAGE_TYPE_REFERRAL = "REFERRAL";
    String DIST_MESSAGE_TYPE_PRIVATE = "PRIVATE";

    /**
     * Each event name is a category, a colon and a suffix. The same three suffixes, fb, tw and
     * goog, appear in both the product_share and socialmedia categories.
     */
    String ACTIVITY_BASED_EVENT_NAME_PS_FB = "product_share:fb";
    String ACTIVITY_BASED_EVENT_NAME_PS_TWITTER = "product_share:tw";
    String ACTIVITY_BASED_EVENT_NAME_PS_GOOGLE_PLUS = "product_share:goog";
    String ACTIVITY_BASED_EVENT_NAME_SM_FB = "socialmedia:fb";
    String ACTIVITY_BASED_EVENT_NAME_SM_TWITTER = "socialmedia:tw";
    String ACTIVITY_BASED_EVENT_NAME_SM_GOOGLE_PLUS = "socialmedia:goog";

    String ACTIVITY_BASED_EVENT_NAME_CHECK_IN = "check-in";

    /**
     * Four of these prefixes are three upper-case letters, but extid is lower case and five
     * letters long, so code cannot assume a fixed prefix length.
     */
    String ACTIVITY_BASED_EVENT_VALUE_PREFIX_MSG = "MSG";
    String ACTIVITY_BASED_EVENT_VALUE_PREFIX_OFFER_LOYALTY = "LOF";
    String ACTIVITY_BASED_EVENT_VALUE_PREFIX_OFFER_NON_LOYALTY = "OFF";
    String ACTIVITY_BASED_EVENT_VALUE_PREFIX_PRODUCT_ID = "PRO";
    String ACTIVITY_BASED_EVENT_VALUE_PREFIX_EXTERNAL_ID = "extid";

    /**
     * This is a third message type string, alongside REFERRAL and PRIVATE.
     */
    String DIST_MESSAGE_TYPE_SHAREABLE = "SHAREABLE";
}
