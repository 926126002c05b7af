package com.selnobex.sdrive.sdk.usercredentials;

/**
 * Result codes of the native credential calls. -1 is the fallback and 0 is success.
 */
public enum UserCredentialsErrorCode {

    /**
     * Unknown error
     */
    UCEC_UNKNOW_ERROR(-1),
    /**
     * No error
     */
    UCEC_NO_ERROR(0),

    /**
     * Cannot connect to server
     */
    UCEC_CONNECTION_ERROR(1),

    /**
     * Incorrect parameters
     */
    UCEC_INCORRECT_PARAMETER(2),

    /**
     * User already exist
     */
    UCEC_USER_ALREADY_EXIST(3),

    /**
     * Incorrect confirmation code
     */
    UCEC_INCORRECT_CONFIRMATION_CODE(4),

    /**
     * Uninitialized data
     */
    UCEC_DATA_UNINITIALIZED(5),

    /**
     * Invalid email
     */
    UCEC_INVALID_EMAIL(6),

    /**
     * User doesn't exist
     */
    UCEC_USER_DOESNT_EXIST(7),

    /**
     * Password doesn't match
     */
    UCEC_USER_PASSWORD_DONT_MATCH(8),

    /**
     * Out of date data
     */
    UCEC_DATA_OUT_OF_DATE(9),

    /**
     * Credentials not valid
     */
    UCEC_CREDENTIAL_NOT_VALID(10),

    /**
     * Cannot decipher data
     */
    UCEC_DECIPHER_DATA_ERROR(11),

    /**
     * Cannot cipher data
     */
    UCEC_CIPHER_DATA_ERROR(12),

    /**
     * User not confirmed
     */
    UCEC_USER_NOT_CONFIRMED(13),
    UCEC_NO_DATA_TO_RETURN(14),
    UCEC_CANT_GET_INFO_FROM_NAS(15),
    UCEC_CANT_SET_INFO_FROM_NAS(16),

    /**
     * Request Timeout
     */
    UCEC_REQUEST_TIMEOUT(17),

    /**
     * Validation error
     */
    UCEC_VALIDATE_ERROR(18),

    /**
     * Nothing needs to be done
     */
    UCEC_NO_NEED_TO_DO(19),

    /**
     * A non anonymous invite has to be used
     */
    UCEC_USE_NON_ANONYMOUS_INVITE(20),

    /**
     * Maximum number of users reached
     */
    UCEC_MAX_USER_REACHED(21),

    /**
     * The email domain is blocked
     */
    UCEC_BLOCKED_EMAIL_DOMAIN(22),

    /**
     * No current invite
     */
    UCEC_NO_CURRENT_INVITE(23),

    /**
     * Credential couldn't be initialized
     */
    UCEC_CREDENTIAL_NOT_INIT(24),;

    /**
     * Codes differ from ordinals by one because UCEC_UNKNOW_ERROR comes first: it has ordinal 0
     * and code -1, and UCEC_NO_ERROR has ordinal 1 and code 0. Always convert with getCode and
     * fromCode, never ordinal.
     */
    UserCredentialsErrorCode(int code) {
        this.code = code;
    }

    private int code;

    /**
     * Return the code value for the error
     *
     * @return code value
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Return the enum object for a given code value
     *
     * @param code code value we wish to get the enum
     * @return UserCredentialsErrorCode
     */
    public static UserCredentialsErrorCode fromCode(int code) {
        // Any code not listed, such as 25 or -2, maps to UCEC_UNKNOW_ERROR.
        for (UserCredentialsErrorCode enumValue : UserCredentialsErrorCode.values()) {
            if (enumValue.getCode() == code) {
                return enumValue;
            }
        }
        return UserCredentialsErrorCode.UCEC_UNKNOW_ERROR;
    }

}
