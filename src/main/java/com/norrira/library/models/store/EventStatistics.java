/*
 * A stored event-statistics record that so far carries only its key.
 */
package com.norrira.library.models.store;

/**
 * Event statistics, stored under their primaryId (LocalStore).
 */
public class EventStatistics extends BaseJsonModel {

    public String primaryId;
}
