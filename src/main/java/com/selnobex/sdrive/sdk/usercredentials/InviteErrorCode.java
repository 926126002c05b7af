package com.selnobex.sdrive.sdk.usercredentials;

/**
 * List of possible errors when reading an invite
 */
public enum InviteErrorCode {
    /**
     *  Request was completed successfully
     */
    SIRC_NO_ERROR(0),
    /**
     *  Unknown error
     */
    SIRC_UNKNOWN_ERROR(1),
    /**
     *  No invite pending
     */
    SIRC_NO_INVITE_PENDING(2),
    /**
     *  Current credentials are not valid
     */
    SIRC_CREDENTIAL_NOT_VALID(3),
    /**
     *  Could not get the invite
     */
    SIRC_CONNECTION_ERROR(4),
    /**
     * The invite was read but the inviter is not certified.
     */
    SIRC_INVITER_NOT_CERTIFIED(5),
    /**
     * Can't decipher invitation
     */
    SIRC_CANT_DECIPHER_INVITE(6),
    /**
     * Invitation is malformed
     */
    SIRC_INVALID_FORMAT(7),
    /**
     * Too many try to get an invitation
     */
    SIRC_TOO_MANY_TRY(8),
    /**
     * The invite was read and the inviter is certified, but with an old NAS
     */
    SIRC_INVITER_CERTIFIED_WITH_OLD_NAS(9),;

    /**
     * Codes must stay unique, since fromCode returns the first enum whose code matches.
     */
    InviteErrorCode(int code) {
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
     * @return InviteErrorCode
     */
    public static InviteErrorCode fromCode(int code) {
        // Matches on the numeric code, not the ordinal, so enum entries can be reordered without
        // changing the mapping.
        for (InviteErrorCode enumValue : InviteErrorCode.values()) {
            if (enumValue.getCode() == code) {
                return enumValue;
            }
        }
        // Any code outside 0 to 9 becomes SIRC_UNKNOWN_ERROR instead of throwing. For example, a
        // native result of 10 maps here.
        return InviteErrorCode.SIRC_UNKNOWN_ERROR;
    }
}
