/*
 * Single-constant family stored while no firmware is detected.
 */
package com.selnobex.seagatemedia.business.firmware;

public enum UnsetFamily implements FirmwareFamily {
    NOT_SET
}
