/* Stand-in for spring-android 2.0's OkHttp3ClientHttpRequestFactory: a ClientHttpRequestFactory that sends each
 * request (any HttpMethod, PATCH too) through an okhttp3 OkHttpClient. */
package org.springframework.http.client;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Adapts an OkHttpClient to ClientHttpRequestFactory: each request buffers its body in memory,
 * then execute copies the method, URL, headers and body into an okhttp3 Request, runs it
 * synchronously and wraps the Response, whose headers are copied only on first access.
 */
public class OkHttp3ClientHttpRequestFactory implements ClientHttpRequestFactory {

    private OkHttpClient client;

    public OkHttp3ClientHttpRequestFactory(OkHttpClient client) {
        this.client = client;
    }

    public void setConnectTimeout(int millis) {
        client = client.newBuilder().connectTimeout(millis, TimeUnit.MILLISECONDS).build();
    }

    public void setReadTimeout(int millis) {
        client = client.newBuilder().readTimeout(millis, TimeUnit.MILLISECONDS).build();
    }

    public void setWriteTimeout(int millis) {
        client = client.newBuilder().writeTimeout(millis, TimeUnit.MILLISECONDS).build();
    }

    @Override
    public ClientHttpRequest createRequest(URI uri, HttpMethod method) {
        return new OkHttp3Request(client, uri, method);
    }

    private static class OkHttp3Request implements ClientHttpRequest {
        private final OkHttpClient client;
        private final URI uri;
        private final HttpMethod method;
        private final HttpHeaders headers = new HttpHeaders();
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();

        OkHttp3Request(OkHttpClient client, URI uri, HttpMethod method) {
            this.client = client;
            this.uri = uri;
            this.method = method;
        }

        public HttpMethod getMethod() { return method; }

        public URI getURI() { return uri; }

        public HttpHeaders getHeaders() { return headers; }

        public OutputStream getBody() { return body; }

        public ClientHttpResponse execute() throws IOException {
            byte[] content = body.toByteArray();
            MediaType type = headers.getContentType() != null ? MediaType.parse(headers.getContentType().toString()) : null;
            // POST, PUT and PATCH get a body even when none was written, because OkHttp's
            // Request.Builder.method rejects those methods with a null body.
            boolean needsBody = method == HttpMethod.POST || method == HttpMethod.PUT || method == HttpMethod.PATCH;
            RequestBody requestBody = content.length > 0 || needsBody ? RequestBody.create(type, content) : null;
            Request.Builder builder = new Request.Builder().url(uri.toURL()).method(method.name(), requestBody);
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                for (String value : header.getValue()) {
                    builder.addHeader(header.getKey(), value);
                }
            }
            return new OkHttp3Response(client.newCall(builder.build()).execute());
        }
    }

    private static class OkHttp3Response implements ClientHttpResponse {
        private final Response response;
        private HttpHeaders headers;

        OkHttp3Response(Response response) { this.response = response; }

        public HttpStatus getStatusCode() { return HttpStatus.valueOf(response.code()); }

        public int getRawStatusCode() { return response.code(); }

        public String getStatusText() { return response.message(); }

        public InputStream getBody() { return response.body().byteStream(); }

        public HttpHeaders getHeaders() {
            if (headers == null) {
                headers = new HttpHeaders();
                for (String name : response.headers().names()) {
                    for (String value : response.headers(name)) {
                        headers.add(name, value);
                    }
                }
            }
            return headers;
        }

        public void close() { response.close(); }
    }
}
