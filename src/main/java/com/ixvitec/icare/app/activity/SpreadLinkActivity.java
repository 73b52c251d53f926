/*
 * Shows a user's referral page: the referrer's name and phone from the launching intent, a QR code
 * image loaded for that user id, and a logo. At the same time it asks ShareHttpTask for share
 * info. The share button stays disabled until that request returns data, so its click handler can
 * read shareData. Loaded images are also written to storage through Utils.saveImg. The loading
 * dialog is closed by the share-info response, by a failed or cancelled logo load, or by any
 * exception during setup.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.UrlConstants;
import com.ixvitec.icare.app.entity.ShareData;
import com.ixvitec.icare.app.http.ShareHttpTask;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.ixvitec.icare.app.http.listener.NetworkInstable;
import com.ixvitec.icare.app.http.listener.TokenInvalidListener;
import com.ixvitec.icare.app.util.ActivityManager;
import com.ixvitec.icare.app.util.ToastUtil;
import com.ixvitec.icare.app.util.Utils;
import com.ixvitec.icare.app.widget.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;

public class SpreadLinkActivity extends BaseActivity implements NetworkInstable, TokenInvalidListener {
    private ImageView ivQrCode;
    private Button btnSpread;
    private LoadingDialog loadingDialog;
    /**
     * Taken from the "userId" extra; it builds the QR image address, the saved QR file name and
     * the share id parameter.
     */
    private String userId;
    private TextView tvReferral;
    private TextView tvReferralPhone;
    private ShareHttpTask shareHttpTask;
    /**
     * Set only by a successful share-info response with non-null data, at the same point the
     * button is enabled, so clicks never see it null.
     */
    private ShareData shareData;
    private ImageView ivShareIcon;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_spread_link;
    }

    @Override
    protected void beforeSetContentView() {

    }

    @Override
    protected void initViews() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("推广链接");
        actionBar.setDisplayHomeAsUpEnabled(true);
        ivShareIcon = (ImageView) findViewById(R.id.activity_spread_icon_iv);
        ivQrCode = (ImageView) findViewById(R.id.activity_spread_qrcode_iv);
        btnSpread = (Button) findViewById(R.id.activity_spread_btn);
        tvReferral = (TextView) findViewById(R.id.activity_spread_referral_tv);
        tvReferralPhone = (TextView) findViewById(R.id.activity_spread_referral_phone_tv);
        // Disabled up front so the share button cannot be tapped before shareData has loaded.
        btnSpread.setClickable(false);
        btnSpread.setEnabled(false);

        loadingDialog = new LoadingDialog(this, "正在加载，请稍后");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);

    }

    @Override
    protected void initData() {
        shareHttpTask = new ShareHttpTask(this);
        shareHttpTask.setNetworkInstable(this);
        shareHttpTask.setTokenInvalidListener(this);
        // Any exception during setup closes the dialog and shows the share-failed toast. Examples
        // are a launch without extras, where getExtras returns null, or a missing user in
        // MainActivity.getUserInfo.
        try {
            loadingDialog.show();
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            userId = bundle.getString("userId");
            tvReferral.setText("推荐人：" + bundle.getString("userName"));
            tvReferralPhone.setText("电话：" + bundle.getString("userPhone"));
            // The QR image address ends in the user id. Once loaded, the image is saved as
            // "qrcode" plus that id under "yunHealth/share".
            ImageLoader.getInstance().displayImage("http://api.share.example/wx/img/" + userId, ivQrCode, getXTechApplication().getDisplayImageOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Utils.saveImg(loadedImage, "qrcode" + userId, "yunHealth/share");
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            ImageLoader.getInstance().displayImage("http://user.share.example/Content/assets/images/logo.png", ivShareIcon, getXTechApplication().getDisplayImageOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                // A failed or cancelled logo load closes the dialog even if share info is still
                // pending.
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Saved under the fixed name "shareIcon", unlike the per-user QR file.
                    Utils.saveImg(loadedImage, "shareIcon", "yunHealth/share");
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loadingDialog.dismiss();
                }
            });
            HashMap<String, String> params = new HashMap<>();
            // The token comes from the static user info held by MainActivity; the type id is fixed
            // at "1" and the share id is the target user.
            params.put(UrlConstants.Share.KEY_TOKEN, MainActivity.getUserInfo().getData().getUserToken());
            params.put(UrlConstants.Share.KEY_TYPE_ID, "1");
            params.put(UrlConstants.Share.KEY_SHARE_ID, userId);
            // The request tag "getShareInfo" matches the one cancelled in onDestroy.
            shareHttpTask.getShareInfo("getShareInfo", params, new HttpResponseListener<ShareData>() {
                @Override
                public void onSuccess(ShareData object) {
                    // Both the wrapper and its data must be non-null; otherwise the button stays
                    // disabled and a failure toast shows.
                    if (object != null && object.getData() != null) {
                        shareData = object;
                        btnSpread.setClickable(true);
                        btnSpread.setEnabled(true);
                        loadingDialog.dismiss();
                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.showShortMessage(SpreadLinkActivity.this, "分享失败，请稍后重试");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loadingDialog.dismiss();
                    ToastUtil.showShortMessage(SpreadLinkActivity.this, "分享失败，请稍后重试");
                }
            });
            btnSpread.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the title, then the server's mark text, or a built-in default
                    // description when mark is null. The share URL appears twice, along with the
                    // cover image, two empty strings and a fixed site address as the last
                    // argument.
                    Utils.showShare(SpreadLinkActivity.this,
                            shareData.getData().getTitle(),
                            shareData.getData().getMark() == null ? "\u4e91\u5065\u6570\u662f\u4e00\u6b3e\u957f\u671f\u5065\u5eb7\u6570\u636e\u76d1\u63a7\u8f6f\u4ef6\uff0c\u4e91\u5065\u6570\u80fd\u76f4\u63a5\u7528\u624b\u673a\u6d4b\u91cf\u7528\u6237\u7684\u8840\u538b\u3001\u5fc3\u7387\u3001\u89c6\u529b\u3001\u542c\u529b\u3001\u80ba\u6d3b\u91cf\u3001\u5fc3\u7406\u6307\u6570\u3001\u8272\u76f2\u7b49\u8eab\u4f53\u6570\u636e\uff0c\u5e76\u63d0\u4f9b\u6709\u9488\u5bf9\u6027\u7684\u53ef\u4ea4\u4e92\u7684\u5065\u5eb7\u65b9\u6848\u3002\u7edf\u8ba1\u7528\u6237\u6bcf\u5929\u7684\u5065\u5eb7\u6570\u636e\uff0c\u7ed9\u51fa\u7edf\u8ba1\u548c\u8d8b\u52bf\u5206\u6790\u3002\u57fa\u4e8e\u7528\u6237\u7684\u5065\u5eb7\u6570\u636e\u53ca\u5176\u5065\u5eb7\u6570\u636e\u7684\u53d8\u5316\u8d8b\u52bf\uff0c\u7ed9\u7528\u6237\u63d0\u4f9b\u5065\u5eb7\u8b66\u62a5\u670d\u52a1\uff0c\u5e76\u901a\u8fc7\u957f\u671f\u6570\u636e\u91c7\u96c6\uff0c\u5efa\u7acb\u4eba\u4f53\u5065\u5eb7\u53d1\u5c55\u8d8b\u52bf\u5206\u6790\uff0c\u8fbe\u5230\u771f\u6b63\u7684\u5927\u5065\u5eb7\u76d1\u63a7" : shareData.getData().getMark(),
                            shareData.getData().getShareUrl(),
                            shareData.getData().getCover(), "", "",
                            shareData.getData().getShareUrl(), "http://api.share.example");
                }
            });
        } catch (Exception e) {
            loadingDialog.dismiss();
            ToastUtil.showShortMessage(SpreadLinkActivity.this, "分享失败，请稍后重试");
        }
    }

    @Override
    public void networkInstable() {

        // Network trouble only shows a toast; the loading dialog is left as it is.
        showShortToast(getString(R.string.disconnect_server));

    }

    @Override
    public void tokenInvalid() {
        tokenInvalidAction(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels by the same tag used for getShareInfo.
        shareHttpTask.cancel("getShareInfo");
        ActivityManager.finishActivity(this);
    }
}
