/*
 * Fetches a single group by id, optionally with its child elements, and returns it to listeners by
 * local broadcast. onHandleIntent reads the group id, the child-element flag and the request
 * identifier from the intent. It puts the group id in the URL path and the local date and flag in
 * the query string. After the call it sends one broadcast holding either the GroupResponse with
 * the identifier, or error details.
 */
package com.ce.sdk.core.services.mobilelist;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.util.CommonUtils;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Service class for Get group by group id api.
 */
public class GroupIntentService extends IntentService {

    private static final String TAG = GroupIntentService.class.getSimpleName();

    /**
     * Read as a long that defaults to 0, and echoed back only with successful responses.
     */
    public static final String REQUEST_IDENTIFIER_KEY = "request_identifier";

    public static final String INTENT_EXTRAS_KEY_GROUP_ID = "intent_extras_key_group_id";

    /**
     * Boolean extra that defaults to true when absent, so child elements are requested unless the
     * caller turns them off.
     */
    public static final String INTENT_EXTRAS_KEY_INCLUDE_CHILD_ELEMENTS = "intent_extras_key_include_child_elements";

    public GroupIntentService() {
        super(GroupIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
        String groupId = intent.getStringExtra(INTENT_EXTRAS_KEY_GROUP_ID);
        boolean includeChildElements = intent.getBooleanExtra(INTENT_EXTRAS_KEY_INCLUDE_CHILD_ELEMENTS, true);
        long requestKey = intent.getLongExtra(REQUEST_IDENTIFIER_KEY, 0);

        Log.d(TAG, "Request received to get group [" + groupId + "] " +
                "REQUEST_IDENTIFIER : [" + requestKey + "]");
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("group_id", groupId);
        // Sent as the literal text "true" or "false".
        urlParams.put("include_child_elements", String.valueOf(includeChildElements));
        urlParams.put("local_date", CommonUtils.generateLocalDate());

        // The group id fills a path segment and the other values fill the query string;
        // RestTemplate expands and encodes each placeholder from urlParams.
        final String url = SDKContext.getContextInstance().getBaseUrl()+SDKContext.getContextInstance().getBaseApiName()+"/groups/{group_id}" +
                "?localDate={local_date}&includeChildElements={include_child_elements}";
        Intent output = new Intent().setAction("com.incentivio.sdk.services.mobilelist.broadcast_group");
        try {
            ResponseEntity<GroupResponse> groupResponseEntity = restTemplate.getForEntity(url, GroupResponse.class, urlParams);
            Log.d(GroupIntentService.class.getSimpleName(), groupResponseEntity.toString());
            GroupResponse response = groupResponseEntity.getBody();
            output.putExtra("response", response);
            output.putExtra(REQUEST_IDENTIFIER_KEY, requestKey);
        } catch(IncentivioRestClientException ex) {
            output.putExtra("is_error", true);
            output.putExtra("incentivio_code", ex.getIncentivioCode());
            output.putExtra("incentivio_message", ex.getIncentivioMessage());
        }
        catch(Exception ex) {
            output.putExtra("is_error", true);
            output.putExtra("exception", ex.getMessage());
            output.putExtra("exception_code", ex.getLocalizedMessage());
        }
        // Sent whether the call succeeded or failed, so a listener always has a reply to inspect.
        LocalBroadcastManager.getInstance(this).sendBroadcast(output);
        Log.d(GroupIntentService.class.getSimpleName(), "Group response broadcast sent");
    }
}
