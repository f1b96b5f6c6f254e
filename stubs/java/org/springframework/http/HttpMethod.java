/* Stand-in for spring-android 2.0's org.springframework.http.HttpMethod: the served 1.0.1 enum (same constants in
 * the same order) plus PATCH, which OkHttp3ClientHttpRequestFactory sends. */
package org.springframework.http;

public enum HttpMethod {
    GET, POST, HEAD, OPTIONS, PUT, DELETE, TRACE, PATCH
}
