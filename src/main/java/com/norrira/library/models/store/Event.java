/*
 * One stored event record: its key, its app and its report state.
 */
package com.norrira.library.models.store;

/**
 * A stored event of an app; reportStatus 1 = pending, 2 = reported (LocalStore).
 */
public class Event extends BaseJsonModel {

    public String primaryId;
    public String appid;
    public int reportStatus;
}
