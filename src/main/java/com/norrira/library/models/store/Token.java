/*
 * Carries the token id and the device id the server issued as public fields; the two getters
 * return them unchanged.
 */
package com.norrira.library.models.store;

/**
 * The token the ad server issued to this device (androiddeviceinfo.do): its id, sent with each ad
 * request, and the device id (damid) the server gave.
 */
public class Token extends BaseJsonModel {

    public String tokenid;
    public String damid;

    public String getTokenidFromNorriraToken() {
        return tokenid;
    }

    public String getDamidFromNorriraToken() {
        return damid;
    }
}
