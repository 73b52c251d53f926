// Stands in for the IM SDK (com.alibaba.mobileim), which is not served: a plain in-process version.
package com.alibaba.mobileim.kit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.mobileim.UserContext;
import com.alibaba.mobileim.YWSDK;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the conversations of the user named by the "user_context" argument, one row each with the
 * latest content and the unread count; refreshed when the unread total changes.
 */
public class TBConversationFragment extends Fragment implements IYWConversationUnreadChangeListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IYWConversationService service;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UserContext user = (UserContext) getArguments().getSerializable("user_context");
        service = YWSDK.getIMKit(user.getUserId(), user.getAppKey()).getConversationService();
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        refresh();
        service.addTotalUnreadChangeListener(this);
        return list;
    }

    @Override
    public void onDestroyView() {
        service.removeTotalUnreadChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onUnreadChange() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    private void refresh() {
        List<String> rows = new ArrayList<String>();
        for (YWConversation c : service.getConversationList()) {
            String latest = c.getLatestContent() == null ? "" : c.getLatestContent();
            String unread = c.getUnreadCount() > 0 ? " (" + c.getUnreadCount() + ")" : "";
            rows.add(c.getConversationId() + ": " + latest + unread);
        }
        adapter.clear();
        adapter.addAll(rows);
    }
}
