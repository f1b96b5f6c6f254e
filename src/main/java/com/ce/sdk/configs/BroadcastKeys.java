/*
 * Fixed string keys that hold no behaviour of their own. The first group covers outcome and error
 * entries, and the second covers the response of each operation. As interface fields they are
 * implicitly public, static and final, so every class that uses them shares one value per name.
 * All eighteen values differ.
 */
package com.ce.sdk.configs;

public interface BroadcastKeys {

    String IS_SUCCESS_KEY = "is_success";
    String IS_ERROR_KEY = "is_error";
    String RESPONSE_KEY = "response";
    String INCENTIVIO_MESSAGE_KEY = "incentivio_message";
    String EXCEPTION_MESSAGE_KEY = "exception";
    String EXCEPTION_lOCALIZED_MESSAGE_KEY = "exception_code";
    String INCENTIVIO_CODE_KEY = "incentivio_code";

    String PROFILE_IMAGE_RESPONSE_KEY = "profile_image_response";
    String USER_MANAGEMENT_RESPONSE_KEY = "user_management_response";
    String ORDER_OFFER_APPLY_RESPONSE_KEY = "order_offer_apply_response";
    String ORDER_OFFER_REMOVE_RESPONSE_KEY = "order_offer_remove_response";
    String SURVEY_RESPONSE_KEY = "request_survey_response";

    String CARD_LIST_RESPONSE_KEY = "card_list_response";
    String CARD_ADD_RESPONSE_KEY = "card_add_response";
    String CARD_DELETE_RESPONSE_KEY = "card_delete_response";
    String ORDER_OFFER_RESPONSE_KEY = "order_offer_response";
    String OFFER_RESPONSE_KEY = "offer_response";
    String ORDER_UPDATE_RESPONSE_KEY = "order_update_response";
}
