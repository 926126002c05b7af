/*
 * HTTP verbs a request can carry for its subclass to build.
 */
package com.selnobex.seagatemedia.business.service.webapi;

public enum HttpMethod {
    HEAD,
    GET,
    PUT,
    POST,
    PATCH,
    DELETE
}
