/*
 * Shows stored Exam records as numbered rows with their date and whether the report has been
 * submitted. setData replaces the list and redraws, and a null list shows no rows. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.ixvitec.icare.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.util.Utils;
import com.ixvitec.icare.app.util.physicalexamination.entity.Exam;

import java.util.List;

public class ExamHistoryAdapter extends BaseAdapter {
    private Context mContext;

    private List<Exam> list;

    private LayoutInflater inflater;

    public ExamHistoryAdapter(Context context, List<Exam> list) {
        this.list = list;
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in a new list by reference and notifies the view to rebuild the visible rows.
     */
    public void setData(List<Exam> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list == null ? null : list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return list == null ? 0 : i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_exam_history, null);
            viewHolder.tvText = (TextView) view.findViewById(R.id.adapter_exam_history_text_tv);
            viewHolder.tvStatus = (TextView) view.findViewById(R.id.adapter_exam_history_status_tv);
            view.setTag(viewHolder);
        }
        // Numbering starts at 1, so the item at position 0 reads 体检1 followed by its formatted
        // date.
        viewHolder.tvText.setText("体检" + String.valueOf(i + 1) + "  " + Utils.getDate(list.get(i).getDate()));
        // The flag is set by VisualTestResultActivity after a successful upload. Unsubmitted rows
        // are orange and submitted rows are cyan, and both colors are reset on every bind because
        // rows are recycled.
        if (!list.get(i).isReport()) {
            viewHolder.tvStatus.setText("未提交");
            viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.orange));
        } else {
            viewHolder.tvStatus.setText("已提交");
            viewHolder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.cyan));
        }
        return view;
    }

    class ViewHolder {
        TextView tvText;

        TextView tvStatus;
    }
}
