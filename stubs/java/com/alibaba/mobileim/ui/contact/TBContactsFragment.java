// Stands in for the IM SDK (com.alibaba.mobileim), which is not served: a plain in-process version.
package com.alibaba.mobileim.ui.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.mobileim.UserContext;
import com.alibaba.mobileim.YWSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Lists the contacts of the user named by the "user_context" argument, one row each. */
public class TBContactsFragment extends Fragment {
    private ArrayAdapter<String> adapter;
    private UserContext user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        user = (UserContext) getArguments().getSerializable("user_context");
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        List<String> rows = new ArrayList<String>();
        for (Map.Entry<String, String> e : YWSDK.getIMKit(user.getUserId(), user.getAppKey()).getContacts().entrySet()) {
            rows.add(e.getValue() + " (" + e.getKey() + ")");
        }
        adapter.clear();
        adapter.addAll(rows);
    }
}
