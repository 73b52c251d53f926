package com.ixvitec.icare.app.entity;

/**
 * The kind of a HomeItem; nothing reads it.
 */
public enum ItemType {
}
