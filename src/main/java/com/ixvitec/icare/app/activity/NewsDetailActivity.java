/*
 * Shows one news article and its comments in a single ListView: the article is a non-selectable
 * header and the comments are the adapter rows. initData reads the id, user id and optional
 * thumbnail from the extras and builds both HTTP tasks with this screen as token and network
 * listener. It then requests the detail and the first page of comments. Every request carries the
 * id, UserID and UserToken from params(). Sending a comment disables the button until a reply,
 * error or network loss, and a successful send reloads the list.
 */
package com.ixvitec.icare.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.XTechApplication;
import com.ixvitec.icare.app.adapter.CommentAdapter;
import com.ixvitec.icare.app.entity.CommentAdd;
import com.ixvitec.icare.app.entity.CommentList;
import com.ixvitec.icare.app.entity.News;
import com.ixvitec.icare.app.entity.NewsInfo;
import com.ixvitec.icare.app.http.CommentHttpTask;
import com.ixvitec.icare.app.http.NewsHttpTask;
import com.ixvitec.icare.app.http.listener.HttpResponseListener;
import com.ixvitec.icare.app.http.listener.NetworkInstable;
import com.ixvitec.icare.app.http.listener.TokenInvalidListener;
import com.ixvitec.icare.app.util.FuzzyDateTimeFormatter;
import com.ixvitec.icare.app.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 资讯详情: the article (extra "id"), its comments, and a box to add one.
 */
public class NewsDetailActivity extends BaseActivity implements TokenInvalidListener, NetworkInstable {

    /**
     * Request tags; onDestroy uses them to cancel whatever is still pending.
     */
    private static final String TAG_DETAIL = "newsDetail";
    private static final String TAG_COMMENTS = "commentList";
    private static final String TAG_ADD_COMMENT = "addComment";

    private TextView tvTitle, tvInfo, tvContent, tvCommentEmpty;
    private ImageView ivImage;
    private EditText edtComment;
    private Button btnSend;
    private ListView listView;

    private CommentAdapter commentAdapter;
    private NewsHttpTask newsHttpTask;
    private CommentHttpTask commentHttpTask;

    private String id;
    private String userId;
    /**
     * Set from the extras; when present, it wins over the article's own thumbnail in showNews.
     */
    private String imageThumbnail;

    @Override
    protected void beforeSetContentView() {
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_news_detail;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.activity_news_detail_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintKbTwo();
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.activity_news_detail_lv);
        edtComment = (EditText) findViewById(R.id.activity_news_detail_comment_edt);
        btnSend = (Button) findViewById(R.id.activity_news_detail_send_btn);

        View header = LayoutInflater.from(this).inflate(R.layout.header_news_detail, listView, false);
        tvTitle = (TextView) header.findViewById(R.id.header_news_detail_title_tv);
        tvInfo = (TextView) header.findViewById(R.id.header_news_detail_info_tv);
        ivImage = (ImageView) header.findViewById(R.id.header_news_detail_image_iv);
        tvContent = (TextView) header.findViewById(R.id.header_news_detail_content_tv);
        tvCommentEmpty = (TextView) header.findViewById(R.id.header_news_detail_comment_empty_tv);
        // isSelectable false: the header scrolls with the comments but cannot be clicked or
        // selected.
        listView.addHeaderView(header, null, false);
        // Starts with no rows; getComments fills them.
        commentAdapter = new CommentAdapter(this, null);
        listView.setAdapter(commentAdapter);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (bundle != null) {
            id = bundle.getString("id");
            userId = bundle.getString("userId");
            imageThumbnail = bundle.getString("imageThumbnail");
        }
        // With no userId extra, the id comes from the logged-in user in MainActivity; with no user
        // either, userId stays empty.
        if (TextUtils.isEmpty(userId) && MainActivity.getUserInfo() != null) {
            userId = String.valueOf(MainActivity.getUserInfo().getData().getUserID());
        }
        // Shows the passed thumbnail at once, or hides the image until the detail arrives.
        showImage(imageThumbnail);

        newsHttpTask = new NewsHttpTask(this);
        newsHttpTask.setTokenInvalidListener(this);
        newsHttpTask.setNetworkInstable(this);
        commentHttpTask = new CommentHttpTask(this);
        commentHttpTask.setTokenInvalidListener(this);
        commentHttpTask.setNetworkInstable(this);

        // Both requests go out together, so their replies can arrive in either order.
        getNewsDetail();
        getComments();
    }

    private HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("UserID", userId);
        // With no logged-in user, the token is sent as a null value.
        params.put("UserToken", MainActivity.getUserInfo() != null ? MainActivity.getUserInfo().getData().getUserToken() : null);
        return params;
    }

    private void getNewsDetail() {
        newsHttpTask.getNewsDetail(TAG_DETAIL, params(), new HttpResponseListener<NewsInfo>() {
            @Override
            public void onSuccess(NewsInfo result) {
                if (result != null && result.getResultCode() == 1 && result.getData() != null) {
                    showNews(result.getData());
                } else {
                    // A reply without code 1 or data shows the server's message, or the disconnect
                    // text when there is none.
                    showShortToast(result != null && result.getResultMessage() != null ? result.getResultMessage() : getString(R.string.disconnect_server));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                showShortToast(getString(R.string.disconnect_server));
            }
        });
    }

    private void showNews(News news) {
        tvTitle.setText(news.getTitle());
        // posttime is preferred, and addTime is used only when it is null.
        String time = news.getPosttime() == null ? news.getAddTime() : news.getPosttime();
        String info = news.getViewcnt() + "阅读  " + news.getComent() + "评论";
        // A time that Utils.toDate or the formatter cannot handle leaves the info line without the
        // relative time instead of failing the whole display.
        try {
            info += "  " + FuzzyDateTimeFormatter.getTimeAgo(this, Utils.toDate(time));
        } catch (Exception e) {
        }
        tvInfo.setText(info);
        tvContent.setText(news.getContent());
        // Only used when no thumbnail came with the extras, so a passed image is never replaced.
        if (TextUtils.isEmpty(imageThumbnail)) {
            showImage(news.getThumbnail());
        }
    }

    /** The article's first picture ('|'-separated thumbnails), or none. */
    private void showImage(String thumbnail) {
        // Takes the part before the first '|', e.g. "a.jpg|b.jpg" shows a.jpg; a null, empty or
        // leading-'|' string hides the view.
        String first = TextUtils.isEmpty(thumbnail) ? null : thumbnail.split("\\|")[0];
        if (TextUtils.isEmpty(first)) {
            ivImage.setVisibility(View.GONE);
        } else {
            ivImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(first, ivImage, XTechApplication.getApplication().getDisplayImageOptions());
        }
    }

    private void getComments() {
        HashMap<String, String> params = params();
        // Only page 1 is ever requested here.
        params.put("page", "1");
        commentHttpTask.getCommentList(TAG_COMMENTS, params, new HttpResponseListener<CommentList>() {
            @Override
            public void onSuccess(CommentList result) {
                // A missing or empty list is handled like a failed reply: the empty label shows
                // and the adapter is cleared.
                if (result != null && result.getResultCode() == 1 && result.getData() != null
                        && result.getData().getCommentlist() != null && !result.getData().getCommentlist().isEmpty()) {
                    tvCommentEmpty.setVisibility(View.GONE);
                    commentAdapter.setList(result.getData().getCommentlist());
                } else {
                    tvCommentEmpty.setVisibility(View.VISIBLE);
                    commentAdapter.setList(null);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On error the empty label shows, but rows already in the adapter are kept.
                tvCommentEmpty.setVisibility(View.VISIBLE);
            }
        });
    }

    private void addComment() {
        final String comment = edtComment.getText().toString();
        // Whitespace-only input counts as empty, and the trimmed text is what gets sent.
        if (TextUtils.isEmpty(comment) || comment.trim().length() == 0) {
            showShortToast("请输入评论内容");
            return;
        }
        // Disabled to block a second send; onSuccess, onError and networkInstable each enable it
        // again.
        btnSend.setEnabled(false);
        HashMap<String, String> params = params();
        params.put("comment", comment.trim());
        commentHttpTask.addComment(TAG_ADD_COMMENT, params, new HttpResponseListener<CommentAdd>() {
            @Override
            public void onSuccess(CommentAdd result) {
                btnSend.setEnabled(true);
                if (result != null && result.getResultCode() == 1) {
                    showShortToast("评论成功");
                    edtComment.setText(null);
                    hintKbTwo();
                    // Reloads page 1 so the new comment appears in the list.
                    getComments();
                } else {
                    showShortToast(result != null && result.getResultMessage() != null ? result.getResultMessage() : "评论失败");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                btnSend.setEnabled(true);
                showShortToast(getString(R.string.disconnect_server));
            }
        });
    }

    @Override
    public void networkInstable() {
        btnSend.setEnabled(true);
        showShortToast(getString(R.string.netword_is_not_connectted));
    }

    @Override
    public void tokenInvalid() {
        tokenInvalidAction(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request this screen may still have pending, by tag.
        newsHttpTask.cancel(TAG_DETAIL);
        commentHttpTask.cancel(new String[]{TAG_COMMENTS, TAG_ADD_COMMENT});
    }
}
