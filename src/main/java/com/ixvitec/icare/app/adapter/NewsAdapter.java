/*
 * Renders News items as list rows whose layout depends on the article type: one thumbnail on the
 * right, a row of three, a large slide image with a count, or a video tile. getView first hides
 * every optional section, then shows only the one the item's type needs. It then fills in the
 * title, view count, comment count and relative time, which all types share. setList swaps the
 * backing list by reference, and a null list counts as empty.
 */
package com.ixvitec.icare.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.XTechApplication;
import com.ixvitec.icare.app.entity.News;
import com.ixvitec.icare.app.util.FuzzyDateTimeFormatter;
import com.ixvitec.icare.app.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<News> list;

    private Context mContext;

    public NewsAdapter(Context context, List<News> list) {
        mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public void setList(List<News> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_news, null);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.viewFill = convertView.findViewById(R.id.viewFill);
            viewHolder.llCenterImg = (LinearLayout) convertView.findViewById(R.id.llCenterImg);
            viewHolder.ivCenterImg1 = (ImageView) convertView.findViewById(R.id.ivCenterImg1);
            viewHolder.ivCenterImg2 = (ImageView) convertView.findViewById(R.id.ivCenterImg2);
            viewHolder.ivCenterImg3 = (ImageView) convertView.findViewById(R.id.ivCenterImg3);
            viewHolder.rlBigImg = (RelativeLayout) convertView.findViewById(R.id.rlBigImg);
            viewHolder.ivBigImg = (ImageView) convertView.findViewById(R.id.ivBigImg);
            viewHolder.llImgCount = (LinearLayout) convertView.findViewById(R.id.llImgCount);
            viewHolder.tvImgCount = (TextView) convertView.findViewById(R.id.tvImgCount);
            viewHolder.tvAuthorName = (TextView) convertView.findViewById(R.id.tvAuthorName);
            viewHolder.tvCommentCount = (TextView) convertView.findViewById(R.id.tvCommentCount);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.rlRightImg = (RelativeLayout) convertView.findViewById(R.id.rlRightImg);
            viewHolder.ivRightImg = (ImageView) convertView.findViewById(R.id.ivRightImg1);
            viewHolder.llVideo = (LinearLayout) convertView.findViewById(R.id.llVideo);
            viewHolder.tvDuration = (TextView) convertView.findViewById(R.id.tvDuration);
            convertView.setTag(viewHolder);
        }
        // Recycled rows keep the visibility set for their previous item, so every optional section
        // is hidden before the current type turns its own back on.
        viewHolder.viewFill.setVisibility(View.GONE);
        viewHolder.llCenterImg.setVisibility(View.GONE);
        viewHolder.rlBigImg.setVisibility(View.GONE);
        viewHolder.llVideo.setVisibility(View.GONE);
        viewHolder.rlRightImg.setVisibility(View.GONE);
        News tmpnew = list.get(position);
        // For type 0, the number of thumbnail URLs picks the layout: none gives text only, one or
        // two give a right-hand image, and three or more give the centre row.
        if (tmpnew.getArtType() == 0) {
            // The thumbnail holds URLs joined by "|", escaped because split takes a regex. A
            // string made only of separators splits to length 0, while an empty string gives one
            // empty entry; neither shows an image.
            String[] thumbl = list.get(position).getThumbnail().split("\\|");
            viewHolder.tvTitle.setText(list.get(position).getTitle());
            if (thumbl == null || thumbl.length == 0 || thumbl[0].isEmpty()) {
                //do nothing
            } else if (thumbl.length < 3) {
                //One image right aligned
                viewHolder.rlRightImg.setVisibility(View.VISIBLE);
                viewHolder.viewFill.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(thumbl[0],
                        viewHolder.ivRightImg, XTechApplication.getApplication()
                                .getDisplayImageOptions());
            } else if (thumbl.length >= 3) {
                viewHolder.llCenterImg.setVisibility(View.VISIBLE);
                try {
                    ImageLoader.getInstance().displayImage(thumbl[0],
                            viewHolder.ivCenterImg1, XTechApplication.getApplication()
                                    .getDisplayImageOptions());
                    ImageLoader.getInstance().displayImage(thumbl[1],
                            viewHolder.ivCenterImg2, XTechApplication.getApplication()
                                    .getDisplayImageOptions());
                    ImageLoader.getInstance().displayImage(thumbl[2],
                            viewHolder.ivCenterImg3, XTechApplication.getApplication()
                                    .getDisplayImageOptions());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (tmpnew.getArtType() == 1) {
            //slide image
            String[] thumbl = list.get(position).getThumbnail().split("\\|");
            // A length of 0 only occurs when the thumbnail holds nothing but separators; in that
            // case the whole thumbnail string is passed as the image URL.
            if (thumbl.length == 0) {
                //one image
                ImageLoader.getInstance().displayImage(tmpnew.getThumbnail(),
                        viewHolder.ivRightImg, XTechApplication.getApplication()
                                .getDisplayImageOptions());
                viewHolder.rlRightImg.setVisibility(View.VISIBLE);
                viewHolder.viewFill.setVisibility(View.VISIBLE);
            } else {
                ImageLoader.getInstance().displayImage(thumbl[0],
                        viewHolder.ivBigImg, XTechApplication.getApplication()
                                .getDisplayImageOptions());
                viewHolder.rlBigImg.setVisibility(View.VISIBLE);
                // The count label uses the number of split entries, so "a|b|c" reads 3图.
                viewHolder.tvImgCount.setText(thumbl.length + "图");
            }

        } else if (tmpnew.getArtType() == 2) {
            //one image video
            String[] thumbl = list.get(position).getThumbnail().split("\\|");
            ImageLoader.getInstance().displayImage(thumbl[0],
                    viewHolder.ivRightImg, XTechApplication.getApplication()
                            .getDisplayImageOptions());
            viewHolder.rlRightImg.setVisibility(View.VISIBLE);
            viewHolder.viewFill.setVisibility(View.VISIBLE);
            viewHolder.llVideo.setVisibility(View.VISIBLE);
            viewHolder.tvDuration.setText("" + tmpnew.getViewcnt());
        } else if (tmpnew.getArtType() == 3) {
        }
        // The title is set here for every type, including type 0, which also set it above.
        viewHolder.tvTitle.setText(tmpnew.getTitle());
        viewHolder.tvAuthorName.setText(tmpnew.getViewcnt() + "阅读");
        viewHolder.tvCommentCount.setText(tmpnew.getComent() + "评论");
        try {
            // The post time is used when present, otherwise the add time. Any exception while
            // parsing or formatting leaves the time blank instead of failing the row.
            viewHolder.tvTime.setText(FuzzyDateTimeFormatter.getTimeAgo(mContext, Utils.toDate(tmpnew.getPosttime() == null ? tmpnew.getAddTime() : tmpnew.getPosttime())));
        } catch (Exception e) {
            viewHolder.tvTime.setText("");
        }

        return convertView;
    }

    /**
     * Holds the child views of one inflated row, so later binds skip findViewById.
     */
    static class ViewHolder {
        View viewFill;
        TextView tvTitle;
        LinearLayout llCenterImg;
        ImageView ivCenterImg1;
        ImageView ivCenterImg2;
        ImageView ivCenterImg3;

        RelativeLayout rlBigImg;
        ImageView ivBigImg;
        LinearLayout llImgCount;
        TextView tvImgCount;

        TextView tvAuthorName;
        TextView tvCommentCount;
        TextView tvTime;

        RelativeLayout rlRightImg;
        ImageView ivRightImg;

        LinearLayout llVideo;
        TextView tvDuration;
    }
}
