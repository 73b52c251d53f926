/*
 * Serializable holder pairing an ItemType value with a tagName string.
 */
package com.ixvitec.icare.app.entity;

import java.io.Serializable;

public class HomeItem implements Serializable {
    private ItemType itemType;
    private String tagName;
}
