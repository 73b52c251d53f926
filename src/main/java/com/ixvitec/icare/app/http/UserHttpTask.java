/*
 * Wraps the user account endpoints as asynchronous OkGo requests that report back through an
 * HttpResponseListener<UserInfo>. Each public method posts the caller's params through the
 * inherited httpPost, except uploadAvatar, which builds its own multipart request. Every success
 * body goes through parseUser, which turns the JSON into a UserInfo with the inherited
 * parseEntity. A result code of -1 is sent to the inherited tokenInvalidListener instead of to the
 * caller. Transport failures hand OkGo's exception straight to the caller's onError, and the tag
 * passed to each call marks the request in OkGo.
 */
package com.ixvitec.icare.app.http;

import android.content.Context;

import com.ixvitec.icare.app.UrlConstants;
import com.ixvitec.icare.app.entity.UserInfo;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.HashMap;

public class UserHttpTask extends BaseTask {

    public UserHttpTask(Context context) {
        super(context);
    }

    /**
     * 登录
     */
    public final void login(String tag, HashMap<String, String> params,
                            final HttpResponseListener<UserInfo> responseListener) {
        // Every public request shares this routing: a body that arrives goes to parseUser, and a
        // failed request goes to the listener's onError.
        httpPost(tag, "https://api.service.example/usr/login", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                parseUser(response.body(), responseListener);
            }

            @Override
            public void onError(Response<String> response) {
                // super.onError runs before the listener so that OkGo's default error handling
                // still happens.
                super.onError(response);
                if (null != responseListener) {
                    // getException() holds the network or server error, which the listener
                    // receives as a Throwable.
                    responseListener.onError(response.getException());
                }
            }
        });
    }

    /**
     * 注册
     */
    public final void register(String tag, HashMap<String, String> params,
                               final HttpResponseListener<UserInfo> responseListener) {
        // Registration uses the same success and error routing as login.
        httpPost(tag, "https://api.service.example/usr/reg", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                parseUser(response.body(), responseListener);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != responseListener) {
                    responseListener.onError(response.getException());
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    public final void getUserInfo(String tag, HashMap<String, String> params,
                                  final HttpResponseListener<UserInfo> responseListener) {
        httpPost(tag, "https://api.service.example/my/info", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                parseUser(response.body(), responseListener);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != responseListener) {
                    responseListener.onError(response.getException());
                }
            }
        });
    }

    /**
     * 修改密码
     */
    public final void changePassword(String tag, HashMap<String, String> params,
                                     final HttpResponseListener<UserInfo> responseListener) {
        // The response is parsed as a UserInfo here too, so a -1 code still triggers tokenInvalid.
        httpPost(tag, "https://api.service.example/usr/changepwd", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                parseUser(response.body(), responseListener);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != responseListener) {
                    responseListener.onError(response.getException());
                }
            }
        });
    }

    /**
     * Shared success handler that chooses one of four outcomes. A parse failure calls
     * listener.onError(e). A null result calls listener.onError(null), so callers must accept a
     * null Throwable. Result code -1 calls tokenInvalidListener.tokenInvalid(), and
     * responseListener receives neither callback. Any other result calls listener.onSuccess. When
     * responseListener is null, a parsed result is dropped before its code is read, so the -1
     * check only runs for callers that pass a listener.
     */
    private final void parseUser(String json,
                                 final HttpResponseListener<UserInfo> responseListener) {
        parseEntity(json, UserInfo.class, new ParserResultListener() {
            @Override
            public void onParseSuccess(Object object) {
                if (null != object) {
                    if (null != responseListener) {
                        // The cast relies on parseEntity returning an instance of the class it was
                        // given, UserInfo.class.
                        UserInfo userInfo = (UserInfo) object;
                        if (userInfo.getResultCode() == -1) {
                            // tokenInvalidListener is inherited and may be unset; in that case a
                            // -1 result produces no callback at all.
                            if (tokenInvalidListener != null) {
                                tokenInvalidListener.tokenInvalid();
                            }
                        } else {
                            responseListener.onSuccess(userInfo);
                        }
                    }
                } else {
                    if (null != responseListener) {
                        responseListener.onError(null);
                    }
                }
            }

            @Override
            public void onParseError(Exception e) {
                if (null != responseListener) {
                    responseListener.onError(e);
                }
            }
        });
    }

    /**
     * 重置密码
     */
    public final void resetPassword(String tag, HashMap<String, String> params,
                                    final HttpResponseListener<UserInfo> responseListener) {
        httpPost(tag, "https://api.service.example/usr/repwd", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                parseUser(response.body(), responseListener);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != responseListener) {
                    responseListener.onError(response.getException());
                }
            }
        });
    }

    /**
     * 修改用户信息
     */
    public final void updateUserInfo(String tag, HashMap<String, String> params,
                                     final HttpResponseListener<UserInfo> responseListener) {
        httpPost(tag, "https://api.service.example/my/mod_Info", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                parseUser(response.body(), responseListener);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (null != responseListener) {
                    responseListener.onError(response.getException());
                }
            }
        });
    }

    /**
     * 上传头像
     */
    public final void uploadAvatar(String tag, String token, File file, final HttpResponseListener<UserInfo> responseListener) {
        // Built directly with OkGo rather than through httpPost because the avatar is sent as a
        // multipart file part, with the token as a form field beside it. The reply is parsed like
        // every other call here.
        OkGo.<String>post("https://api.service.example/my/Face_image")
                .tag(tag)
                .isMultipart(true)
                .params(UrlConstants.User.KEY_AVATAR, file)
                .params(UrlConstants.User.KEY_TOKEN, token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        parseUser(response.body(), responseListener);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (null != responseListener) {
                            responseListener.onError(response.getException());
                        }
                    }
                });
    }

}
