/*
 * Maps the numeric error codes that the drive's API returns in a JSON reply to enum constants. A
 * static map built once from every constant lets fromCode find a constant by its number, whatever
 * the declaration order. fromJson reads the "code" field, looks it up and copies the optional
 * "message" text onto that constant. Callers get null for a reply without a code or with a number
 * no constant declares.
 */
package com.selnobex.seagatemedia.data.request;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ApiErrorCode {
    INCREMENT_FILE_VIEW_FAILED(50),
    CHANGE_SSID_FAILED(51),
    CHANGE_PASSWORD_FAILED(52),
    REBOOT_FAILED(53),
    SHUTDOWN_FAILED(54),

    INVALID_PASSWORD(60),
    INVALID_SSID(61),
    GET_SSID_FAILED(62),

    GET_SERVICE_STATUS_FAILED(70),
    DISABLE_SATELLITE_ENCRYPTION_FAILED(71),
    FACTORY_RESTORE_FAILED(72),

    FILE_WITH_SAME_NAME(75),
    UPLOAD_FAILED(76),

    PLAYLIST_OPERATION_FAILED(97),
    PLAYLIST_WITH_SAME_NAME(95),
    PLAYLIST_ALTERED_BY_ANOTHER_USER(85),
    PLAYLIST_INVALID_INPUT(96),
    NO_PERMISSION_FOR_OPERATION(84),

    RENAME_INVALID_PLAYLIST_URL(121),
    EDIT_INVALID_PLAYLIST_URL(122),

    GET_MAX_CLIENT_FAILED(130),
    SET_MAX_CLIENT_FAILED(131),
    CLIENT_PARAMETER_MISSING(132),
    SET_MAX_CLIENT_VALUE_FAILED(133),

    // metadata related
    PHOTO_ALBUM_NAME_NOT_PROVIDED(204),
    VIDEO_GENRE_NOT_PROVIDED(211),
    YEAR_NOT_PROVIDED(212),
    DIRECTOR_NOT_PROVIDED(213),
    DATE_NOT_PROVIDED(202),

    DATABASE_NOT_INITIALIZED(80),
    DATABASE_QUERY_FAILED(81),
    HDD_NOT_MOUNTED_YET(82),

    NO_NETWORK_IN_RANGE(101),
    NETWORKS_SCAN_ERROR(102),
    NO_SSID_TO_GET_PASSWORD(103),
    NO_SSID_TO_JOIN(104),
    PASSWORD_NOT_PROVIDED(105),
    NO_ENCRYPTION_TO_JOIN_NETWORK(106),
    NO_SSID_TO_FORGET(107),
    SWITCH_TO_AP_FAILED(108),
    GET_CONNECTED_NETWORK_FAILED(109),
    NO_SSID_TO_FORGET_PREF(110),
    NO_SSID_TO_ADD_PREF(120),
    NO_SSID_TO_CHECK_PREF(140),
    NO_SSID_TO_CHECK_NET_DETAILS(141),
    NO_SSID_TO_SET_NET_DETAILS(142),
    GET_NO_SUCH_NET_IN_LIST(143),
    SET_NO_SUCH_NET_IN_LIST(144),
    SECURE_ARG_MISSING_INVALID(146),
    NET_DETAILS_CHANGED_BY_OTHERS(150),
    NET_DETAILS_COULD_NOT_BE_SET(151),

    // Telemetry
    SET_TELEMETRY_PARAM_MISSING(111),
    SET_TELEMETRY_PARAM_0_OR_1(112),
    TELEMETRY_IS_OFF(113),

    START_STOP_IN_PROGRESS(147),
    INVALID_STATUS_PARAM(148),
    MISSING_STATUS_PARAM(149),
    FAIL_TO_SET_GSTD_STATUS(152),

    PERMISSION_PARAM_NULL(153),
    VALUE_OF_PERMISSION_1_OR_0(154),

    SETTING_DOWNLOAD_AND_PLAY_FAILED(666),
    INVALID_SECURITY_PARAM(151),
    FAILED_PROVIDE_VALID_CHANNEL(156),
    
    MINI_DLNA_NOT_STARTED(251),
    MINI_DLNA_NOT_STOPPED(252),
    BONJOUR_NOT_STARTED(253),
    BONJOUR_NOT_STOPPED(254),

    // Firmware file upload / status
    INVALID_FW_IMAGE_UPLOADED(301),
    FW_IMAGE_ALREADY_EXISTS(302),
    ANOTHER_FW_UPLOAD_IN_PROGRESS(304),
    FW_IMAGE_CORRUPTED(305),
    FW_UPLOAD_FAILED(306),
    FW_UPGRADE_FAILED(307),
    FW_NAME_NOT_PROVIDED(308),
    FW_FILE_NOT_EXISTS_ON_HDD(309),
    INVALID_FW_FILE(310),

    URL_PARAM_MISSING(379),

    // Dropbox related
    COULD_NOT_CONNECT_TO_DROPBOX(601),
    OWNER_ID_NOT_GIVEN(600),
    NO_DROPBOX_ACCOUNT_LINKED(602),
    SYNCHRONIZATION_ALREADY_IN_PROGRESS(603),
    INVALID_URL(605),
    REMOVED_APP_FROM_DROPBOX(606),
    NO_SELECTION_MADE_YET(608),
    SYNC_STARTED_WITH_ALL_FOLDERS(609),
    DROPBOX_SYNC_ALREADY_STOPPED(610),
    // Cloud related
    CLOUD_COULD_NOT_CONNECT_TO_INTERNET(611),
    NO_CLOUD_ACCOUNT_LINKED(612),
    SYNC_FOLDER_INVALID_URL(615),
    SYNC_IS_ALREADY_STOPPED(620),

    SCANNER_NOT_RUNNING(700),
    FAILED_TO_GET_BATTERY_STATUS(701),

    // Security related
    SECURITY_ARGUMENT_INVALID(801),
    FAILED_TO_ENABLE_NETWORK_SECURITY(802),
    FAILED_TO_DISABLE_NETWORK_SECURITY(803),
    NETWORK_SECURITY_CHANGED_BY_OTHER_PROCESS(804),

    INVALID_INPUT(904),
    INVALID_URL_OR_NAME(905),
    SYSTEM_ERROR(906),
    NAME_ALREADY_EXIST(907),

    /**
     * ApiResponse treats this code as a service outage and also assigns it to replies that carry
     * only an "error" field.
     */
    SMS_VIA_TAPPIN_UNAVAILABLE(5003);

    /**
     * Numeric value the drive sends in the "code" field; it is the key of ERROR_BY_CODE.
     */
    private int code;
    /**
     * Stored on the shared constant itself, so it holds the text of the most recent reply that
     * carried this code with a "message". A reply without one leaves the earlier text in place,
     * and it is null until the first such reply.
     */
    private String message;

    ApiErrorCode(int code) {
        this.code = code;
    }

    /**
     * Filled once when the enum class initializes; lookups never change it.
     */
    private static final Map<Integer, ApiErrorCode> ERROR_BY_CODE = new HashMap<>();
    static {
        // EnumSet.allOf iterates in declaration order, so when two constants share a number the
        // later one replaces the earlier in the map.
        for (ApiErrorCode errorCode : EnumSet.allOf(ApiErrorCode.class)) {
            ERROR_BY_CODE.put(errorCode.getCode(), errorCode);
        }
    }

    /**
     * Returns null for numbers no constant declares, for example fromCode(999).
     */
    public static ApiErrorCode fromCode(int code) {
        return ERROR_BY_CODE.get(code);
    }

    /**
     * For {"code":81,"message":"busy"} this returns DATABASE_QUERY_FAILED with its message set to
     * "busy". It returns null without a "code" field, with an unknown number, or when Gson throws
     * JsonParseException.
     */
    public static ApiErrorCode fromJson(JsonObject json) {
        try {
            if (json.has("code")) {
                ApiErrorCode errorCode = ApiErrorCode.fromCode(json.getAsJsonPrimitive("code").getAsInt());
                // Only a recognized code gets the message, since otherwise there is no constant to
                // hold it.
                if (null != errorCode) {
                    if (json.has("message")) {
                        errorCode.message = json.getAsJsonPrimitive("message").getAsString();
                    }
                }
                return errorCode;
            }
        } catch (JsonParseException e) {
            // do nothing
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
