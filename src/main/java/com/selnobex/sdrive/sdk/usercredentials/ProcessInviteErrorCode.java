package com.selnobex.sdrive.sdk.usercredentials;

/**
 * List of possible errors for the process of an invite
 *
 */
public enum ProcessInviteErrorCode {
    /**
     *  Invite had been process successfully
     */
    PIEC_NO_ERROR(0),
    /**
     *  Invitation has expired
     */
    PIEC_INIVITATION_HAS_EXPIRED(1),
    /**
     *  Can't reach NAS
     */
    PIEC_CANT_REACH_NAS(2),
    /**
     *  Unknown error
     */
    PIEC_UNKNOWN_ERROR(3),
    /**
     *  Credential error
     */
    PIEC_CRED_ERROR(4),
    /**
     * A password is required to accept the invite
     */
    PIEC_NEED_PASSWORD(5),
    /**
     * The specified username is already used on your phone
     */
    PIEC_LOCAL_USERNAME_ALREADY_EXIST(6),;

    /**
     * Codes are the integers returned by native invite processing and must stay unique.
     */
    ProcessInviteErrorCode(int code) {
        this.code = code;
    }

    private int code;

    /**
     * Return the code value for the error
     * @return code value
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Return the enum object for a given code value
     * @param code code value we wish to get the enum
     * @return ProcessInviteErrorCode
     */
    public static ProcessInviteErrorCode fromCode(int code) {
        for (ProcessInviteErrorCode enumValue : ProcessInviteErrorCode.values()) {
            if (enumValue.getCode() == code) {
                return enumValue;
            }
        }
        // Codes outside 0 to 6 fall back to PIEC_UNKNOWN_ERROR, which is also code 3. Callers
        // cannot tell an unmapped code from a reported unknown error.
        return ProcessInviteErrorCode.PIEC_UNKNOWN_ERROR;
    }
}
