/*
 * Common marker type that lets one field hold any firmware enum constant.
 */
package com.selnobex.seagatemedia.business.firmware;

public interface FirmwareFamily {
}
