package com.ce.sdk.configs;

import com.ce.sdk.domain.imageutil.GIFImageResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide SDK configuration and session. The fields are read on the intent services' worker
 * threads, so they are volatile and the GIF image cache is a concurrent map.
 */
public class SDKContext {

    private static final SDKContext CONTEXT_INSTANCE = new SDKContext();

    private volatile String baseUrl;
    /**
     * Path of the mobile API under the base URL; the services add it to most endpoints.
     */
    private volatile String baseApiName = "/incentivio-mobile-api";
    private volatile String clientId;
    private volatile String clientSecret;
    private volatile String accessToken;
    private volatile String accountID;
    private volatile String languageCode;
    private volatile boolean multiLanguageSupport;
    private final Map<String, GIFImageResponse> gifImageMap = new ConcurrentHashMap<>();

    private SDKContext () {
    }

    public static SDKContext getContextInstance () {
        return CONTEXT_INSTANCE;
    }

    public String getBaseUrl () {
        return baseUrl;
    }

    public void setBaseUrl (String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseApiName () {
        return baseApiName;
    }

    public String getClientId () {
        return clientId;
    }

    public void setClientId (String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret () {
        return clientSecret;
    }

    public void setClientSecret (String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getAccessToken () {
        return accessToken;
    }

    public void setAccessToken (String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccountID () {
        return accountID;
    }

    public void setAccountID (String accountID) {
        this.accountID = accountID;
    }

    public String getLanguageCode () {
        return languageCode;
    }

    public void setLanguageCode (String languageCode) {
        this.languageCode = languageCode;
    }

    public boolean isMultiLanguageSupport () {
        return multiLanguageSupport;
    }

    public void setMultiLanguageSupport (boolean multiLanguageSupport) {
        this.multiLanguageSupport = multiLanguageSupport;
    }

    /**
     * GIF images already downloaded, keyed by image id.
     */
    public Map<String, GIFImageResponse> getGifImageMap () {
        return gifImageMap;
    }

    /**
     * Forgets the signed-in user's token and account.
     */
    public void clearAuthenticationSession () {
        accessToken = null;
        accountID = null;
    }
}
