/*
 * Requests pending reports, completed reports, report details and report submission through
 * BaseTask.httpPost, and parses each reply into an entity. The pending and completed lists differ
 * only in URL and share parseReports. Every parser applies the same routing: a null entity goes to
 * onError(null), result code -1 goes to tokenInvalidListener alone, and anything else goes to
 * onSuccess. Transport failures skip parsing and pass the response's exception to onError. With no
 * network, httpPost returns early and none of these listeners is called.
 */
package com.ixvitec.icare.app.http;

import android.content.Context;

import com.ixvitec.icare.app.UrlConstants;
import com.ixvitec.icare.app.entity.ReportDetails;
import com.ixvitec.icare.app.entity.ReportList;
import com.ixvitec.icare.app.entity.ReportResultData;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class ReportHttpTask extends BaseTask {

    public ReportHttpTask(Context context) {
        super(context);
    }

    /**
     * 获取待测报告
     */
    public final void getPendingReports(String key,
                                  HashMap<String, String> params,
                                  final HttpResponseListener<ReportList> responseListener) {
        // The key is the request tag, so cancelling it through BaseTask.cancel covers this
        // request.
        httpPost(key, UrlConstants.Report.URL_PENDING_REPORT, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both report-list requests converge on parseReports, so a change there
                        // affects pending and completed lists alike.
                        parseReports(response.body(), responseListener);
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
     * 获取已测报告
     */
    public final void getCompletedReports(String key,
                                  HashMap<String, String> params,
                                  final HttpResponseListener<ReportList> responseListener) {
        // Identical to getPendingReports except for the URL, so both deliver a ReportList to the
        // same kind of listener.
        httpPost(key, UrlConstants.Report.URL_COMPLETED_REPORT, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Parsed with the same helper as the pending list; nothing in the handling
                        // separates the two results.
                        parseReports(response.body(), responseListener);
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
     * 获取报告详情
     */
    public final void getReportDetails(String key,
                                        HashMap<String, String> params,
                                        final HttpResponseListener<ReportDetails> responseListener) {
        // Follows the same pattern as the list calls, but the body is parsed into ReportDetails by
        // parseReportDetails.
        httpPost(key, UrlConstants.Report.URL_REPORT_DETAILS, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        parseReportDetails(response.body(), responseListener);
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
     * 解析体检报告列表
     */
    private void parseReports(String response, final HttpResponseListener<ReportList> responseListener) {
        // The null check comes first because the cast and getResultCode would throw on a null
        // entity.
        parseEntity(response, ReportList.class, new ParserResultListener() {
            @Override
            public void onParseSuccess(Object object) {
                if (object != null) {
                    ReportList reportList = (ReportList) object;
                    // A result code of -1 is handed only to tokenInvalidListener. The list caller
                    // then receives no callback at all.
                    if (reportList.getResultCode() == -1) {
                        if (tokenInvalidListener != null) {
                            tokenInvalidListener.tokenInvalid();
                        }
                        return;
                    }
                    if (responseListener != null) {
                        responseListener.onSuccess(reportList);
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

    /**
     * 解析体检报告详情
     */
    private void parseReportDetails(String response, final HttpResponseListener<ReportDetails> responseListener) {
        // Same order as parseReports: null entity, then result code -1, then success.
        parseEntity(response, ReportDetails.class, new ParserResultListener() {
            @Override
            public void onParseSuccess(Object object) {
                if (object != null) {
                    ReportDetails reportDetails = (ReportDetails) object;
                    // As in the other parsers, a -1 result leaves getReportDetails' listener
                    // without any callback.
                    if (reportDetails.getResultCode() == -1) {
                        if (tokenInvalidListener != null) {
                            tokenInvalidListener.tokenInvalid();
                        }
                        return;
                    }
                    if (responseListener != null) {

                        responseListener.onSuccess(reportDetails);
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

    /**
     * 提交报告
     */
    public final void submitReport(String key,
                             HashMap<String, String> params,
                             final HttpResponseListener<ReportResultData> responseListener) {

        // Submission uses the same request-and-parse structure as the fetch calls; the reply is
        // read as ReportResultData.
        httpPost(key, UrlConstants.Report.URL_SUBMIT_REPORT, params,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        parseReportSubmit(response.body(), responseListener);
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
     * Turns the submission reply into ReportResultData and applies the package's routing: null
     * goes to onError(null), -1 goes to tokenInvalid only, and anything else goes to onSuccess.
     */
    private void parseReportSubmit(String s, final HttpResponseListener<ReportResultData> responseListener) {
        parseEntity(s, ReportResultData.class, new ParserResultListener() {
            @Override
            public void onParseSuccess(Object object) {
                if (object != null) {
                    ReportResultData resultData = (ReportResultData) object;
                    // A submission answered with result code -1 reports neither success nor
                    // failure to the caller's listener.
                    if (resultData.getResultCode() == -1) {
                        if (tokenInvalidListener != null) {
                            tokenInvalidListener.tokenInvalid();
                        }
                        return;
                    }
                    if (responseListener != null) {
                        responseListener.onSuccess(resultData);
                    }
                } else {
                    if (responseListener != null) {
                        // The caller cannot tell a null parse result from other failures except by
                        // the null exception.
                        responseListener.onError(null);
                    }
                }
            }

            // Parse exceptions from the background step reach the caller's onError unchanged.
            @Override
            public void onParseError(Exception e) {
                if (responseListener != null) {
                    responseListener.onError(e);
                }
            }
        });
    }




}
