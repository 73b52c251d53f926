/*
 * Requests ads asynchronously from the supply endpoint and reports them to a caller's Handler.
 * load queues a task on HttpRequestQueue that builds a protobuf BidRequest from the stored token,
 * the position settings, app and device details and the network type, then posts it. The response
 * is parsed into a BidResponse and handed to deliverAds, which sends a message with what 1 for
 * success or 2 for failure and always a list of Adobj. A response code of 2 while retries remain
 * forces a token refresh and resends the same request with a rebuilt body.
 */
package com.norrira.library.images;

import android.os.Handler;
import android.os.Message;

import com.google.protobuf.InvalidProtocolBufferException;
import com.norrira.library.http.ApiUrls;
import com.norrira.library.http.HttpRequestQueue;
import com.norrira.library.models.rest.NorriraModels.Adobj;
import com.norrira.library.models.rest.NorriraModels.BidRequest;
import com.norrira.library.models.rest.NorriraModels.BidResponse;
import com.norrira.library.models.rest.NorriraModels.DamApp;
import com.norrira.library.models.rest.NorriraModels.DamDevice;
import com.norrira.library.models.rest.NorriraModels.DamPosition;
import com.norrira.library.models.rest.NorriraModels.NetworkType;
import com.norrira.library.models.store.Token;
import com.norrira.library.util.AppContext;
import com.norrira.library.util.DateFormats;
import com.norrira.library.util.DateUtils2;
import com.norrira.library.util.Logger;
import com.norrira.library.util.Scheduler;
import com.norrira.library.util.StringUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 *
 * 异步请求广告的封装类。
 *
 */
public class AdLoader {

    /**
     * The position settings are read each time a request is built, so the setters affect later
     * requests and also retries.
     */
    private int adMaxCount = 1;// 一次请求之中返回的广告个数
    private int width = 512;
    private int height = 512;

    /**
     * An empty id falls back to "1" when the request is built.
     */
    private String positionId = "1";
    private String pversion = "1.0";

    /**
     * new Handler() binds to the Looper of the constructing thread, so an AdLoader must be created
     * on a thread that has one.
     */
    private Handler handler = new Handler();

    private BidRequest buildBidRequest(){
        String damid = "";
        String tokenid = "";

        // Without a stored token, the token id and damid stay empty strings.
        Token token = TokenManager.getToken();
        if(token != null){
            tokenid = token.getTokenidFromNorriraToken();
            damid = token.getDamidFromNorriraToken();
        }

        DamPosition.Builder positionBuilder = DamPosition.newBuilder();
        DamPosition damposition = positionBuilder.setPositionid(StringUtils.isEmpty(positionId) ? "1" : positionId)
                .setWidth(width)
                .setHeight(height)
                .setAdmaxcount(adMaxCount)
                .setActiontype(1).setContenttype(0).build();

        DamApp damapp = AppInfoHolder.buildDamApp(AppContext.context);

        // The device description is copied with the damid from the token put in.
        DamDevice damdevice = DeviceInfo.getDamDevice(AppContext.context).toBuilder().setDamid(damid).build();

        // Only Wifi and the 2G, 3G and 4G cellular types map to a value; any other connection type
        // stays UNKNOWN.
        NetworkType networkType = NetworkType.UNKNOWN;

        if (DeviceInfo.getInstance().getNetworkType() == NetworkMonitor.ConnectionType.Wifi) {
            networkType = NetworkType.WIFI;
        } else if (DeviceInfo.getInstance().getNetworkType() == NetworkMonitor.ConnectionType.WWAN2G) {
            networkType = NetworkType.CELLULAR_NETWORK_2G;
        } else if (DeviceInfo.getInstance().getNetworkType() == NetworkMonitor.ConnectionType.WWAN3G) {
            networkType = NetworkType.CELLULAR_NETWORK_3G;
        } else if (DeviceInfo.getInstance().getNetworkType() == NetworkMonitor.ConnectionType.WWAN4G) {
            networkType = NetworkType.CELLULAR_NETWORK_4G;
        }

        // Each build gets a fresh request id and timestamp, so a retry carries new values rather
        // than those of the first attempt.
        return BidRequest.newBuilder().setPversion(pversion)
                .setReqid(UUID.randomUUID().toString())
                .setToken(tokenid)
                .setTime(DateUtils2.getTime(DateFormats.timestampFormat))
                .setPlatform("2")
                .setPosition(damposition)
                .setApp(damapp)
                .setDevice(damdevice)
                .setNetwork(networkType)
                .build();
    }

    private BidResponse parseBidResponse(byte[] data){
        BidResponse response = null;

        // An empty body is left as null without parsing; a parse failure is logged and also yields
        // null.
        if(data.length != 0) {
            try {
                response = BidResponse.parseFrom(data);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    private void handleBidResponse(final Handler handler, final HttpRequestQueue.HttpRequest request){
        boolean success = false;

        if (request.error == null && request.success) {
            final BidResponse response = parseBidResponse(request.responseBody);
            if (response == null) {
                // There may be a parse exception error
                Logger.info("AdLoader [code : " + request.statusCode + "] get a null BidResponse");
                // A null response counts as success only for HTTP 204: a 204 with an empty body
                // delivers an empty list with what 1, while a 200 whose body fails to parse
                // delivers what 2.
                success = request.statusCode == HttpURLConnection.HTTP_NO_CONTENT;
                deliverAds(handler, null, success);
                return ;
            }

            // Code 2 marks an invalid token, and it leads to a refresh only while the request can
            // still be retried.
            if (response.getRespcode() == 2 && request.canRetry()) {
                // Invalid token, force refresh the token with same delay as retry
                Logger.info("Ad response is invalid token, force refresh token and retry again");
                TokenManager.refreshToken(AppContext.context, true, new TokenManager.TokenRefreshCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            // The retry waits the request's own retry delay and rebuilds the body,
                            // so the refreshed token is sent.
                            Scheduler.schedule(request.getRetryDelay(), new Runnable() {

                                @Override
                                public void run() {
                                    // regenerate new token for ad request
                                    request.requestBody = buildBidRequest().toByteArray();

                                    // retry again
                                    request.retry();
                                }

                            });

                            Logger.info("Force refresh token success, retry ad request after " + request.getRetryDelay() + "seconds");
                        } else {
                            // When the refresh fails nothing is retried, and the caller gets a
                            // failure with an empty list.
                            deliverAds(handler, null, false);
                            Logger.info("Force refresh token failed, make ad request failed");
                        }
                    }
                });

            } else {
                // Normal handling; an invalid token still answered once the retries are used up
                // is a failure
                success = response.getRespcode() != 2;
                deliverAds(handler, response.getAdobjsList(), success);
            }


        }else{
            // Transport errors and unsuccessful requests reach here with success still false.
            deliverAds(handler, null, success);
        }
    }

    /**
     * Sends at most one message per call and replaces a null list with an empty one, so the
     * receiver never finds null in obj; the log line is written even when there is no handler.
     */
    private void deliverAds(Handler handler, List<Adobj> ads, boolean success){
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = success ? 1 : 2;
            message.obj = ads == null ? new ArrayList<Adobj>() : ads;
            handler.sendMessage(message);
        }

        Logger.info("AdLoader got " + (ads == null ? "null" : ads.size()) + " ads, Yeah!");
    }

    private void requestAds(final Handler handler) {

        HttpRequestQueue httpRequestQueue = HttpRequestQueue.getInstance();
        // The body is built here inside the queued task, and the response callback passes back the
        // request itself so a retry can reuse it.
        httpRequestQueue.post(ApiUrls.getSupplyUrl(), buildBidRequest().toByteArray(), new HttpRequestQueue.ResponseCallback() {
            @Override
            public void onResponse(HttpRequestQueue.HttpRequest request) {
                handleBidResponse(handler, request);
            }
        });
    }

    public void setAdMaxCount(int adMaxCount) {
        this.adMaxCount = adMaxCount;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 发起对广告的异步请求，通过Handler获取响应结果。
     * 1表示请求广告成功，2表示请求广告失败。不管请求成功或失败，都会携带一个广告列表。没有结果以空的列表表示。
     */
    public void load(final Handler handler){
        // Nothing is built or sent on the caller's thread; the handler is only kept for the result
        // message.
        HttpRequestQueue.getInstance().enqueue(new Runnable() {
            @Override
            public void run() {
                requestAds(handler);
            }
        });
    }

    public void setPositionId(String positionId){
        this.positionId = positionId;
    }

    public void setPversion(String pversion) {
        this.pversion = pversion;
    }
}
