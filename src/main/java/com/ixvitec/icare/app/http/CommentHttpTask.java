/*
 * Fetches the comment list and posts new comments through BaseTask.httpPost, then parses each
 * reply into CommentList or CommentAdd. A transport error goes straight to the caller's onError
 * with the response's exception. A parsed entity with result code -1 goes only to the inherited
 * tokenInvalidListener, a null entity becomes onError(null), and any other entity goes to
 * onSuccess. The key passed to each method becomes the request tag used by BaseTask.cancel.
 */
package com.ixvitec.icare.app.http;

import android.content.Context;

import com.ixvitec.icare.app.UrlConstants;
import com.ixvitec.icare.app.entity.CommentAdd;
import com.ixvitec.icare.app.entity.CommentList;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class CommentHttpTask extends BaseTask{

    public CommentHttpTask(Context context) {
        super(context);
    }
    /**
     * 获取评论列表
     */
    public final void getCommentList(String key,
                                    HashMap<String, String> params,
                                    final HttpResponseListener<CommentList> responseListener) {
        // When no network is available, httpPost returns early, so neither callback below runs and
        // responseListener is never called.
        httpPost(key, UrlConstants.Comment.URL_COMMENT_LIST, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Reaching here only means a body arrived. parseCommentList still decides
                        // between success, the token path and an error.
                        parseCommentList(response.body(), responseListener);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (responseListener != null) {
                            // getException() carries the transport failure. The same listener can
                            // also receive null from the parse path, so its onError must accept a
                            // null argument.
                            responseListener.onError(response.getException());
                        }
                    }
                });
    }

    /**
     * Same request-and-parse flow as getCommentList, but the handling of the parsed CommentAdd is
     * written inline rather than in a helper.
     */
    public final void addComment(String key,
                                     HashMap<String, String> params,
                                     final HttpResponseListener<CommentAdd> responseListener) {
        httpPost(key, UrlConstants.Comment.URL_COMMENT_ADD, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        parseEntity(response.body(), CommentAdd.class, new ParserResultListener() {
                            @Override
                            public void onParseSuccess(Object object) {
                                if (object != null) {
                                    CommentAdd comment = (CommentAdd) object;
                                    // A result code of -1 stops here, and responseListener gets
                                    // neither onSuccess nor onError. A caller waiting on it must
                                    // therefore rely on tokenInvalidListener to learn the outcome.
                                    if (comment.getResultCode() == -1) {
                                        if (tokenInvalidListener != null) {
                                            tokenInvalidListener.tokenInvalid();
                                        }
                                        return;
                                    }
                                    if (responseListener != null) {
                                        responseListener.onSuccess(comment);
                                    }
                                } else {
                                    if (responseListener != null) {
                                        // A null parse result is reported as an error carrying no
                                        // exception.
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
     * 解析评论列表
     */
    private void parseCommentList(String response, final HttpResponseListener<CommentList> responseListener) {
        // Checks run in this order: null result, then result code -1, then success. For example, a
        // reply parsed with result code -1 calls tokenInvalid and returns, and responseListener is
        // never called.
        parseEntity(response, CommentList.class, new ParserResultListener() {
            @Override
            public void onParseSuccess(Object object) {
                if (object != null) {
                    CommentList commentList = (CommentList) object;
                    if (commentList.getResultCode() == -1) {
                        if (tokenInvalidListener != null) {
                            tokenInvalidListener.tokenInvalid();
                        }
                        return;
                    }
                    if (responseListener != null) {
                        responseListener.onSuccess(commentList);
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
