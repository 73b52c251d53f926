/*
 * Turns a list of Comment objects into list rows that show the avatar, user name, relative post
 * time and comment text. setList swaps the backing list and asks the view to redraw, and a null
 * list counts as empty. getView reuses recycled rows through a ViewHolder kept in each row's tag,
 * so the child views are looked up only once per inflated row.
 */
package com.ixvitec.icare.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.XTechApplication;
import com.ixvitec.icare.app.entity.Comment;
import com.ixvitec.icare.app.util.FuzzyDateTimeFormatter;
import com.ixvitec.icare.app.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater inflater;

    private List<Comment> list;

    public CommentAdapter(Context context, List<Comment> list) {
        mContext = context;
        // The caller's list is kept by reference, not copied.
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public void setList(List<Comment> list) {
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
        // The row id is simply the position.
        return list == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null) {
            // A recycled row already carries its holder in its tag, set when the row was first
            // inflated below.
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_item_comment, null);
            viewHolder.ivPicture = (CircleImageView) convertView.findViewById(R.id.adapter_comment_img_iv);
            viewHolder.tvUsername = (TextView) convertView.findViewById(R.id.adapter_comment_username_tv);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.adapter_comment_date_tv);
            viewHolder.tvComment = (TextView) convertView.findViewById(R.id.adapter_comment_title_tv);
            convertView.setTag(viewHolder);
        }

        // getView reads list without a null check; it relies on getCount returning 0 for a null
        // list, so no rows are requested.
        viewHolder.tvComment.setText(list.get(position).getArticlecomment());
        // The avatar URL is loaded by Universal Image Loader using the application's person
        // display options.
        ImageLoader.getInstance().displayImage(list.get(position).getFace(),
                viewHolder.ivPicture, XTechApplication.getApplication()
                        .getPersonDisplayImageOptions());
        viewHolder.tvUsername.setText(list.get(position).getUsername());
        // createtime is turned into a Date by Utils.toDate and then shown as a relative time such
        // as time-ago text.
        viewHolder.tvDate.setText(FuzzyDateTimeFormatter.getTimeAgo(mContext, Utils.toDate(list.get(position).getCreatetime())));

        return convertView;
    }

    static class ViewHolder {

        CircleImageView ivPicture;
        TextView tvUsername;
        TextView tvDate;
        TextView tvComment;
    }
}
