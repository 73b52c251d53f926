/*
 * Shows one IM user's tribe names in a plain list. onCreateView reads the user from the
 * "user_context" argument and sets up an empty adapter, and onStart, which runs after it, fills
 * that adapter from the user's kit. The list is therefore read anew every time the fragment
 * starts.
 */
package com.ixvitec.icare.app.taobao.openimui.demo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.mobileim.UserContext;
import com.alibaba.mobileim.YWSDK;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tribes of the user given as the "user_context" argument, read again each time it starts
 * (TeamFragment's pages are started, but only the last one is resumed).
 */
public class TribeFragment extends Fragment {
    private ArrayAdapter<String> adapter;
    private UserContext userContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must not be null and the "user_context" value must be a UserContext, or
        // this line throws.
        userContext = (UserContext) getArguments().getSerializable("user_context");
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        List<String> names = new ArrayList<String>();
        // The kit is looked up by the user's id and app key on each start, so the tribes are those
        // of the user in the arguments, not of the current login.
        for (YWTribe tribe : YWSDK.getIMKit(userContext.getUserId(), userContext.getAppKey())
                .getTribeService().getAllTribes()) {
            names.add(tribe.getTribeName());
        }
        // Clearing before adding replaces the whole list, so a tribe gone since the last start
        // disappears.
        adapter.clear();
        adapter.addAll(names);
    }
}
