/*
 * Requests share information with a POST through BaseTask and parses the reply into ShareData. A
 * transport error passes the response's exception to onError, and a parse exception or null entity
 * also goes to onError. A result code of -1 is sent to tokenInvalidListener, but here that check
 * is nested inside the listener null check.
 */
package com.ixvitec.icare.app.http;

import android.content.Context;

import com.ixvitec.icare.app.UrlConstants;
import com.ixvitec.icare.app.entity.ShareData;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class ShareHttpTask extends BaseTask {

    public ShareHttpTask(Context context) {
        super(context);
    }

    /**
     * 获取分享信息
     */
    public final void getShareInfo(String key,
                               HashMap<String, String> params,
                               final HttpResponseListener<ShareData> responseListener) {
        // When no network is available, httpPost returns early and neither callback below runs.
        httpPost(key, UrlConstants.Share.URL_GET_SHARE_INFO, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        parseShare(response.body(), responseListener);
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
     * 解析分享数据
     */
    private void parseShare(String response, final HttpResponseListener<ShareData> responseListener) {
        // Cast and result-code handling both happen only after the null check below.
        parseEntity(response, ShareData.class, new ParserResultListener() {
            @Override
            public void onParseSuccess(Object object) {
                if (object != null) {
                    // Because the result-code check sits inside this branch, a null
                    // responseListener means a -1 result is not passed to tokenInvalidListener
                    // either.
                    if (responseListener != null) {
                        ShareData shareInfo = (ShareData) object;
                        if (shareInfo.getResultCode() == -1) {
                            if (tokenInvalidListener != null) {
                                tokenInvalidListener.tokenInvalid();
                            }
                            // After a -1 result the caller's listener receives no onSuccess or
                            // onError.
                            return;
                        }
                        responseListener.onSuccess(shareInfo);
                    }
                } else {
                    if (responseListener != null) {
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
