/*
 * Fetches the contact list through BaseTask.httpPost and parses the reply into ContactsInfo. A
 * transport error passes the response's exception to onError. A parse exception or null entity
 * becomes onError, result code -1 is sent to tokenInvalidListener only, and any other entity goes
 * to onSuccess. The key is the request tag that BaseTask.cancel matches.
 */
package com.ixvitec.icare.app.http;

import android.content.Context;

import com.ixvitec.icare.app.UrlConstants;
import com.ixvitec.icare.app.entity.ContactsInfo;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class TeamHttpTask extends BaseTask {

    public TeamHttpTask(Context context) {
        super(context);
    }

    /**
     * 获取联系人
     */
    public final void getContacts(String key,
                                    HashMap<String, String> params,
                                    final HttpResponseListener<ContactsInfo> responseListener) {
        // When offline, httpPost returns early and responseListener is never called.
        httpPost(key, UrlConstants.Team.URL_GET_FRIENDS, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // An HTTP success still depends on parseContacts to decide the outcome.
                        parseContacts(response.body(), responseListener);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (responseListener != null) {
                            responseListener.onError(response.getException());
                        }
                    }
                });
    }

    /**
     * 解析联系人
     */
    private void parseContacts(String response, final HttpResponseListener<ContactsInfo> responseListener) {
        // Checks run in order: null entity, then result code -1, then success.
        parseEntity(response, ContactsInfo.class, new ParserResultListener() {
            @Override
            public void onParseSuccess(Object object) {
                if (object != null) {
                    ContactsInfo contactsInfo = (ContactsInfo) object;
                    // On -1, tokenInvalid is called and the contacts listener gets no callback.
                    if (contactsInfo.getResultCode() == -1) {
                        if (tokenInvalidListener != null) {
                            tokenInvalidListener.tokenInvalid();
                        }
                        return;
                    }
                    if (responseListener != null) {
                        responseListener.onSuccess(contactsInfo);
                    }
                } else {
                    if (responseListener != null) {
                        // A null parse result is reported with no exception attached.
                        responseListener.onError(null);
                    }
                }
            }

            @Override
            public void onParseError(Exception e) {
                if (responseListener != null) {
                    responseListener.onError(e);
                }
            }
        });
    }

}
