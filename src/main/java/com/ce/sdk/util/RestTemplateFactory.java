/*
 * Builds Spring RestTemplates backed by OkHttp with TLSSocketFactory, the platform default X509
 * trust manager, a shared converter list, timeouts from IncentivioApplicationConfig and
 * CustomResponseErrorHandler. The two variants differ in their interceptor. The unauthenticated
 * one adds a CLIENT-ID header and is rebuilt on every call. The authenticated one adds a Bearer
 * token to most requests and is built once, then cached in REST_TEMPLATE. Both interceptors read
 * SDKContext when each request is sent, not when the template is built.
 */
package com.ce.sdk.util;

import android.util.Log;

import com.ce.sdk.configs.IncentivioApplicationConfig;
import com.ce.sdk.configs.SDKContext;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.OkHttp3ClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RestTemplateFactory {
    /**
     * Cached authenticated template; it is set only inside the synchronized getAuthRestTemplate
     * and never cleared here.
     */
    private static RestTemplate REST_TEMPLATE;
    private static final String TAG = RestTemplateFactory.class.getSimpleName();
    
    /**
     * RestTemplate instance which does not need authorization
     */

    public static RestTemplate getRestTemplateForUnAuthEndPoints(){
        RestTemplate restTemplate = new RestTemplate();
        // RestTemplate uses the first converter that accepts a type. BitMapMessageConverter
        // accepts a Bitmap of any media type, so it must stay last.
        List<HttpMessageConverter<?>> messageConverters = new ArrayList<>();
        messageConverters.add(new FormHttpMessageConverter());
        messageConverters.add(new StringHttpMessageConverter());
        messageConverters.add(new MappingJackson2HttpMessageConverter());
        messageConverters.add(new BitMapMessageConverter());
        restTemplate.setMessageConverters(messageConverters);

        // The socket factory and trust manager come from the helpers below; either one is null if
        // its setup hit a caught checked exception.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder().sslSocketFactory(getSSLSocketFactory(), getTrustManager());
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        OkHttp3ClientHttpRequestFactory okHttp3ClientHttpRequestFactory = new OkHttp3ClientHttpRequestFactory(okHttpClient);

        // A single configured value, HTTP_CONNECTION_TIME_OUT, sets the connect, read and write
        // timeouts alike.
        okHttp3ClientHttpRequestFactory.setConnectTimeout(IncentivioApplicationConfig.getInstance().HTTP_CONNECTION_TIME_OUT);
        okHttp3ClientHttpRequestFactory.setReadTimeout(IncentivioApplicationConfig.getInstance().HTTP_CONNECTION_TIME_OUT);
        okHttp3ClientHttpRequestFactory.setWriteTimeout(IncentivioApplicationConfig.getInstance().HTTP_CONNECTION_TIME_OUT);
        restTemplate.setRequestFactory(okHttp3ClientHttpRequestFactory);
        // Error responses surface as IncentivioRestClientException thrown by
        // CustomResponseErrorHandler.
        restTemplate.setErrorHandler(new CustomResponseErrorHandler());

        ArrayList<ClientHttpRequestInterceptor> interceptor = new ArrayList<>();
        interceptor.add(new ClientHttpRequestInterceptor() {
            @Override
            public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
                // The client id is looked up on every request, so a template built earlier still
                // sends the current value; add() appends rather than replaces.
                request.getHeaders().add("CLIENT-ID", SDKContext.getContextInstance().getClientId());
                return execution.execute(request, body);
            }
        });
        restTemplate.setInterceptors(interceptor);

        return restTemplate;
    }

    /**
     * Initializing TrustManagerFactory with a null KeyStore selects the platform's default trusted
     * certificates; the result is paired with TLSSocketFactory in the OkHttp builder.
     */
    private static X509TrustManager getTrustManager(){
        X509TrustManager x509TrustManager = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Anything other than exactly one X509TrustManager throws IllegalStateException. It is
            // unchecked and not caught below, so it propagates out of both template builders,
            // while the two checked exceptions only leave null.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            x509TrustManager = (X509TrustManager) trustManagers[0];
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "[getTrustManager]No Such Algorithm Exception: " + e.getMessage());
            e.printStackTrace();
        } catch (KeyStoreException e) {
            Log.d(TAG, "[getTrustManager]Key Store Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return x509TrustManager;
    }

    /**
     * Returns null, after logging, when the TLSSocketFactory constructor throws either checked
     * exception.
     */
    private static SSLSocketFactory getSSLSocketFactory(){
        try {
            return new TLSSocketFactory();
        } catch (KeyManagementException kme) {
            Log.d(TAG, "[getSSLSocketFactory]Key Management Exception: " + kme);
        } catch (NoSuchAlgorithmException nsae) {
            Log.d(TAG, "[getSSLSocketFactory]No Such Algorithm Exception: " + nsae);
        }
        return null;
    }

    /**
     * RestTemplate with auth tokens to access secured REST-Endpoints
     */
    public static synchronized RestTemplate getAuthRestTemplate() {
        // With the method synchronized, concurrent first callers share one instance; later calls
        // return it unchanged, so config changes made after the first call never reach it.
        if (REST_TEMPLATE != null) return REST_TEMPLATE;
        RestTemplate restTemplate = new RestTemplate();

        List<HttpMessageConverter<?>> messageConverters = new ArrayList<>();
        messageConverters.add(new FormHttpMessageConverter());
        messageConverters.add(new StringHttpMessageConverter());
        messageConverters.add(new MappingJackson2HttpMessageConverter());
        messageConverters.add(new BitMapMessageConverter());
        restTemplate.setMessageConverters(messageConverters);

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder().sslSocketFactory(getSSLSocketFactory(), getTrustManager());        
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        
        OkHttp3ClientHttpRequestFactory okHttp3ClientHttpRequestFactory = new OkHttp3ClientHttpRequestFactory(okHttpClient);

        okHttp3ClientHttpRequestFactory.setConnectTimeout(IncentivioApplicationConfig.getInstance().HTTP_CONNECTION_TIME_OUT);
        okHttp3ClientHttpRequestFactory.setReadTimeout(IncentivioApplicationConfig.getInstance().HTTP_CONNECTION_TIME_OUT);
        okHttp3ClientHttpRequestFactory.setWriteTimeout(IncentivioApplicationConfig.getInstance().HTTP_CONNECTION_TIME_OUT);
        restTemplate.setRequestFactory(okHttp3ClientHttpRequestFactory);
        restTemplate.setErrorHandler(new CustomResponseErrorHandler());

        ArrayList<ClientHttpRequestInterceptor> interceptor = new ArrayList<>();
        interceptor.add(new ClientHttpRequestInterceptor() {
            @Override
            public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
                // The token is read per request, so the cached template follows token changes. No
                // Authorization header is added when the token is null or the URI contains
                // oauth/token, /stores, /appcompatibility or /locations; for example, a URL ending
                // in /stores/12/menu matches by substring and goes out without it.
                if (SDKContext.getContextInstance().getAccessToken() != null && !request.getURI().toString().contains("oauth/token")
                        && !request.getURI().toString().contains("/stores") && !request.getURI().toString().contains("/appcompatibility") && !request.getURI().toString().contains("/locations")) {
	                request.getHeaders().add("Authorization", "Bearer " + SDKContext.getContextInstance().getAccessToken());
                }
                return execution.execute(request, body);
            }
        });
        restTemplate.setInterceptors(interceptor);
        // Fills the cache and returns that same instance in one step.
        return REST_TEMPLATE = restTemplate;
    }

}
