/*
 * Base class for the app's HTTP request classes. Subclasses call httpPost or httpGet with a tag
 * key, a URL, optional params and an OkGo callback. The request is sent only when NetWorkUtil
 * reports a network; otherwise the optional NetworkInstable listener is told and the callback
 * never runs. parseEntity turns response bodies into entity objects by running fastjson as
 * background work through AsyncTasks and reporting back through ParserResultListener. reLogin
 * builds a login request from the stored username and password and feeds the reply through the
 * same parse path.
 */
package com.ixvitec.icare.app.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ixvitec.icare.app.UrlConstants;
import com.ixvitec.icare.app.XTechApplication;
import com.ixvitec.icare.app.asynctask.AsyncTasks;
import com.ixvitec.icare.app.asynctask.BackgroundWork;
import com.ixvitec.icare.app.asynctask.CompletionListener;
import com.ixvitec.icare.app.entity.UserInfo;
import com.ixvitec.icare.app.http.listener.NetworkInstable;
import com.ixvitec.icare.app.http.listener.ReLoginListener;
import com.ixvitec.icare.app.http.listener.TokenInvalidListener;
import com.ixvitec.icare.app.util.NetWorkUtil;
import com.ixvitec.icare.app.util.UserPreferences;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class BaseTask {
    /**
     * Optional. It is told when a request is dropped because no network is available; when it is
     * null, an offline request ends silently with no callback of any kind.
     */
    private NetworkInstable          networkInstable;
    /**
     * Protected so that subclass parsers can report an entity whose result code is -1. When it is
     * null, such replies are dropped and no listener hears about them.
     */
    protected TokenInvalidListener       tokenInvalidListener;
    /**
     * Taken from the application when the task is built. cancel uses this instance to drop
     * requests by tag, and getOkGo exposes it to subclasses.
     */
    protected       OkGo     okGo = XTechApplication.getApplication().getHttp();
    /**
     * Used only for the connectivity check and for reading the stored credentials in reLogin.
     */
    private Context mContext;
    public BaseTask(Context context){
        mContext = context;
    }

    public void setNetworkInstable(NetworkInstable networkInstable) {
		this.networkInstable = networkInstable;
	}

    public void setTokenInvalidListener(TokenInvalidListener tokenInvalidListener){
        this.tokenInvalidListener = tokenInvalidListener;
    }

    protected final void httpPost(String key, String url, AbsCallback callback) {
        httpPost(key, url, null, callback);
    }

    /**
     * Checks connectivity first. When offline it returns before a request is built, so callback is
     * never invoked and the only signal is networkInstable. The key becomes the request tag that
     * cancel later matches.
     */
    protected final void httpPost(String key, String url, HashMap<String, String> params,AbsCallback callback) {
        if(!NetWorkUtil.isNetworkAvailable(mContext)){
            if (networkInstable != null) {
                networkInstable.networkInstable();
            }
            return;
        }
        OkGo.post(url).tag(key).params(params)
                .execute(callback);
    }

	protected final void httpGet(String key, String url, AbsCallback callback) {
		httpGet(key, url, null, callback);
	}

	/**
	 * Same flow as httpPost, but issued as a GET. When offline it returns early in the same way,
	 * leaving the callback uncalled.
	 */
	protected final void httpGet(String key, String url, HashMap<String, String> params,
                                 AbsCallback callback) {
        if(!NetWorkUtil.isNetworkAvailable(mContext)){
            if (networkInstable != null) {
                networkInstable.networkInstable();
            }
            return;
        }
        OkGo.get(url).tag(key).params(params)
                .execute(callback);
	}

	/**
	 * Cancels the pending requests whose tag equals key on the shared OkGo instance. For example,
	 * cancel("relogin") targets a reLogin call.
	 */
	public final void cancel(final String key) {
		okGo.cancelTag(key);
	}

	/**
	 * Cancels each key in turn. A null array throws NullPointerException from the loop itself.
	 */
	public final void cancel(final String[] keys) {
		for (String key : keys) {
			cancel(key);
		}
	}

    /**
     * Parses response into an instance of clazz off the calling path. The resulting object goes to
     * onParseSuccess, and any exception the parser throws goes to onParseError. The object may be
     * null, which every caller here treats as a failure. resultListener is invoked without a null
     * check, so it must not be null.
     */
    protected final void parseEntity(final String response, final Class<?> clazz,
                                    final ParserResultListener resultListener) {
        AsyncTasks.executeInBackground(new BackgroundWork<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                return JSON.parseObject(response, clazz);
            }
        }, new CompletionListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                resultListener.onParseSuccess(object);
            }

            @Override
            public void onError(Exception e) {
                resultListener.onParseError(e);
            }
        });
    }

	/**
	 * 探测重新登录
	 */
	public final void reLogin(final ReLoginListener<UserInfo> loginListener) {
		try {
			String phone =UserPreferences.getUsername(mContext);
			String password = UserPreferences.getUserPassword(mContext);
			HashMap<String, String> params = new HashMap<String, String>(2);
			params.put(UrlConstants.Login.KEY_USERNAME, phone);
			params.put(UrlConstants.Login.KEY_PASSWORD, password);
			// Sent under the fixed tag "relogin". When there is no network, nothing below runs and
			// loginListener receives neither success nor failed.
			httpPost("relogin", UrlConstants.Login.URL, params, new StringCallback() {
				@Override
				public void onSuccess(Response<String> response) {
                    // An HTTP success only means a body arrived; parseUser still decides between
                    // success and failed from the parsed content.
                    parseUser(response.body(),loginListener);
				}

				@Override
				public void onError(Response<String> response) {
					// Lets StringCallback's own error handling run before the listener is told.
					super.onError(response);
					if (loginListener != null) {
						loginListener.failed();
					}
				}
			});
		} catch (Exception e) {
		}
	}
	/**
	 * 解析User
	 */
	private void parseUser(String response, final ReLoginListener<UserInfo> responseListener) {
        // Unlike the subclass parsers, this checks no result code. Any non-null UserInfo counts as
        // success, while a null result or a parse exception both become failed.
        parseEntity(response,UserInfo.class,new ParserResultListener() {
            @Override
            public void onParseSuccess(Object object) {
                if(object == null){
                    if (responseListener != null) {
                        responseListener.failed();
                    }
                }else {
                    if (responseListener != null) {
                        responseListener.success((UserInfo) object);
                    }
                }
            }

            @Override
            public void onParseError(Exception e) {
                if (responseListener != null) {
                    responseListener.failed();
                }
            }
        });
	}


    protected final OkGo getOkGo(){
        return okGo;
    }

    /**
     * Callback pair for parseEntity, with exactly one method called per parse. The object is typed
     * only as Object, so each caller casts it to the class it passed in.
     */
    public interface ParserResultListener {
        /**
         * 解析成功
         */
        void onParseSuccess(Object object);

        /**
         * 解析错误
         */
        void onParseError(Exception e);
    }
}
