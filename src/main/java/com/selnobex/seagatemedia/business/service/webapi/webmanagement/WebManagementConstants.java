/*
 * Holds the shared strings for the web-management calls: protocol, endpoint paths, query parameter
 * names and cookie header names.
 */
package com.selnobex.seagatemedia.business.service.webapi.webmanagement;

public class WebManagementConstants {

    public static final String PROTOCOL_HTTPS = "https";

    public static final String AUTHORITY = "nas-portal.example";
    /**
     * Has no leading slash or trailing "?", so AuthenticationApiConsumer appends its "?UID=..."
     * suffix directly.
     */
    public static final String ENDPOINT_GET_TOKEN = "frontend/api/v1/sma/getToken";
    public static final String ENDPOINT_GO_TO_NAS = "frontend/api/v1/sma/goToNas";
    public static final String ENDPOINT_FILE_BROWSER_APP = "apps/filebrowser";
    public static final String ENDPOINT_FILE_BROWSER_APP_INFO = "apps/filebrowser/info";
    public static final String PARAM_USER_ID = "UID";
    public static final String PARAM_DEVICE_GLOBAL_ID = "PUID";
    public static final String PARAM_SIGNATURE = "SIG";
    public static final String DATA_RESPONSE_PARAM = "data";
    public static final String COOKIE_RESPONSE_HEADER_PARAM = "Set-Cookie";
    public static final String COOKIE_RESPONSE_HEADER_VALUE_KEY = "AWSALB";
    public static final String COOKIE_HEADER_PARAM = "Cookie";
    /**
     * Unlike the other PARAM_ values, this carries key and value together, ready to append as one
     * pair.
     */
    public static final String PARAM_BYPASS_LAN_CONNECTION = "bypassLanConnection=true";
}
