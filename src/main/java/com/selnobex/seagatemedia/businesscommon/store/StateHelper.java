package com.selnobex.seagatemedia.businesscommon.store;

/**
 * Helpers for integer states and bit flags.
 */
public class StateHelper {

    public static final int STATE_NOT_INITIALIZED = 0;
    public static final int STATE_INITIALIZED = 1;

    /**
     * Check if current status has at least requested status.
     * @param currentStatus
     * @param requestedStatus
     * @throws IllegalStateException if current status is less then required status.
     */
    public static void checkHasState(int currentStatus, int requestedStatus) {

        // The exception is created on every call, even when the check passes.
        checkHasState(currentStatus, requestedStatus,
                new IllegalStateException("Minimum Required State: " + requestedStatus));
    }

    /**
     * Check if current status has at least requested status.
     * @param currentStatus
     * @param requestedStatus
     * @param exception       exception to be thrown if current status is less then required status.
     */
    public static void checkHasState(int currentStatus, int requestedStatus,
            RuntimeException exception) {
        // This is an ordered comparison: any status at or above the requested one passes. For
        // example, STATE_INITIALIZED satisfies STATE_NOT_INITIALIZED.
        if (hasState(currentStatus, requestedStatus) == false) {
            throw exception;
        }
    }

    /**
     * Check if current status matches requested status.
     * @param currentStatus
     * @param requestedStatus
     * @throws IllegalStateException if current status does not match required status.
     */
    public static void checkState(int currentStatus, int requestedStatus) {
        checkState(currentStatus, requestedStatus,
                new IllegalStateException("Required State: " + requestedStatus));
    }

    /**
     * Check if current status matches requested status.
     * @param currentStatus
     * @param requestedStatus
     * @param exception       exception to be thrown if current status does not match required status.
     */
    public static void checkState(int currentStatus, int requestedStatus,
            RuntimeException exception) {
        // Only an exact match passes; a higher state fails here.
        if (currentStatus != requestedStatus) {
            throw exception;
        }
    }

    /**
     * Check if current status is not at forbidden status.
     * @param currentStatus
     * @param requestedStatus
     * @throws IllegalStateException if current status is forbidden.
     */
    public static void checkNotState(int currentStatus, int requestedStatus) {
        checkNotState(currentStatus, requestedStatus,
                new IllegalStateException("Illegal State: " + requestedStatus));
    }

    /**
     * Check if current status is not at forbidden status.
     * @param currentStatus
     * @param requestedStatus
     * @param exception       exception to be thrown if current status is the forbidden status.
     */
    public static void checkNotState(int currentStatus, int requestedStatus,
            RuntimeException exception) {
        if (currentStatus == requestedStatus) {
            throw exception;
        }
    }

    /**
     * Check if bit mask includes given flags.
     * @param flags
     * @param flagsToCheck
     * @return return true if all flagsToCheck are set in flags.
     */
    public static boolean hasFlags(int flags, int... flagsToCheck) {
        // All requested bits are merged into one mask, so every one of them must be set. Flags
        // 0b0110 checked with 0b0010 and 0b0100 gives true; adding 0b1000 gives false. With no
        // flags to check the mask is 0, so the result is always true.
        int flag = 0;
        for (int f : flagsToCheck) {
            flag |= f;
        }
        return (flags & flag) == flag;
    }

    /**
     * Set flags.
     * @param flags
     * @param flagsToSet
     * @return new bit mask with flagsToSet set.
     */
    public static int setFlags(int flags, int... flagsToSet) {
        // For example, setFlags(0b0001, 0b0100) returns 0b0101. Bits already set stay set.
        int newFlags = flags;
        for (int bit : flagsToSet) {
            newFlags |= bit;
        }
        return newFlags;
    }

    /**
     * Removes status bits from mask.
     * @param status
     * @param bit
     * @return new bit mask without the given bits.
     */
    public static int removeFlags(int status, int... bit) {
        // For example, removeFlags(0b0111, 0b0010) returns 0b0101. Bits that were not set are
        // unaffected.
        int newStatus = status;
        for (int b : bit) {
            newStatus &= ~b;
        }
        return newStatus;
    }

    /**
     * Checks if flag is set in new status and was not present in old status.
     * @param oldStatus
     * @param newStatus
     * @param bit       of interest
     * @return true if status contains flag and oldStatus does not
     */
    public static boolean flagsSet(int oldStatus, int newStatus, int bit) {
        // If bit holds several bits, this is true only when all of them are set now and not all
        // were set before.
        return hasFlags(oldStatus, bit) == false && hasFlags(newStatus, bit);
    }

    /**
     * Checks if flag is removed in new status and was present in old status.
     * @param oldStatus
     * @param newStatus
     * @param bit       of interest
     * @return true if old status contains flag and new status does not
     */
    public static boolean flagsRemoved(int oldStatus, int newStatus, int bit) {
        return hasFlags(oldStatus, bit) && hasFlags(newStatus, bit) == false;
    }

    /**
     * Checks if status is equal or greater then required status.
     * @param status
     * @param state
     * @return true if status level is equal or greater then required state.
     */
    public static boolean hasState(int status, int state) {
        // A plain numeric comparison, so it is meaningful only while states are numbered in
        // increasing order.
        return status >= state;
    }
}
