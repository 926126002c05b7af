package com.selnobex.seagatemedia.uicommon.display;

/**
 * Login status.
 */
public enum LoginStatus {
    /* No credentials are available. */
    NO_CREDENTIALS,

    /* The user is signed out. */
    SIGNED_OUT,

    /* The credentials are valid. */
    VALID_CREDENTIALS,

    /* The credentials are invalid. */
    INVALID_CREDENTIALS,

    /* The request timed out. */
    REQUEST_TIMEOUT,

    /* Other error. */
    OTHER_ERROR,

    /* Account not confirmed. */
    ACCOUNT_NOT_CONFIRMED
}
