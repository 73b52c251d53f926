/*
 * Subclasses TBContactsFragment without adding or overriding anything.
 */
package com.ixvitec.icare.app.fragment;

import com.alibaba.mobileim.ui.contact.TBContactsFragment;

public class FriendsFragment extends TBContactsFragment {
}
