/*
 * Subclasses TBConversationFragment without adding or overriding anything.
 */
package com.ixvitec.icare.app.fragment;

import com.alibaba.mobileim.kit.TBConversationFragment;

public class ConversationListFragment extends TBConversationFragment {
}
