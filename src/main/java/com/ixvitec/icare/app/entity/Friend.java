package com.ixvitec.icare.app.entity;

import java.io.Serializable;

/**
 * One entry of a team's user list (Contacts); nothing reads its contents.
 */
public class Friend implements Serializable {
}
