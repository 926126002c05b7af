/*
 * Lists the receiver kinds as plain constants: none, Chromecast and LG.
 */
package com.selnobex.seagatemedia.business.service;

public enum ReceiverType {
    NONE, CHROMECAST, LG;
}
