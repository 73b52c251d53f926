/*
 * Shows a list of health check reports as rows with a date, a circular percent view driven by BMI,
 * blood pressure, blood oxygen, blood sugar, blood viscosity and heart rate, plus an optional
 * recommendation block. setList swaps the backing list and asks the list view to redraw. getView
 * reuses recycled rows through a ViewHolder kept in each row's tag, so the child views are looked
 * up only once per inflated row.
 */
package com.ixvitec.icare.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.entity.Report;
import com.ixvitec.icare.app.util.physicalexamination.Util;
import com.ixvitec.icare.app.widget.imageview.CirclePercentView;

import java.util.List;

public class ReportAdapter extends BaseAdapter {
	private List<Report> list;
	private LayoutInflater inflater;

	public ReportAdapter(Context context, List<Report> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<Report> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows until a list is supplied.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable when the list is replaced.
		return list == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder in the tag set below, so the lookups are
		// skipped for it.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_item_report, null);
			holder.circlePercentView = (CirclePercentView) convertView
					.findViewById(R.id.adapter_report_circleView);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.adapter_report_date_tv);
			holder.tvBloodPressure = (TextView) convertView
					.findViewById(R.id.adapter_report_blood_pressure_tv);
			holder.tvBloodOx = (TextView) convertView
					.findViewById(R.id.adapter_report_blood_ox_tv);
			holder.tvBloodSugar = (TextView) convertView
					.findViewById(R.id.adapter_report_blood_sugar_tv);
			holder.tvBloodViscosity = (TextView) convertView
					.findViewById(R.id.adapter_report_blood_viscosity_tv);
			holder.tvHeartRate = (TextView) convertView
					.findViewById(R.id.adapter_report_heart_rate_tv);
			holder.tvTuijian = (TextView) convertView
					.findViewById(R.id.adapter_report_tuijian_tv);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.adapter_report_description_tv);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.adapter_report_layout);
			convertView.setTag(holder);
		}
		holder.tvDate.setText(list.get(position).getL_chk_time());
		// The integer BMI is used directly as the circle's percent value.
		int percent = list.get(position).getL_BMI();
		holder.circlePercentView.setPercent(percent);
		holder.tvHeartRate.setText(list.get(position).getL_heartRate());
		// TextUtils.isEmpty is true for both null and an empty string, so a missing viscosity
		// becomes 0 before formatting, since Double.valueOf would throw on it.
		holder.tvBloodViscosity
				.setText(String
						.valueOf(Util.doubleFormat(Double
								.valueOf(TextUtils.isEmpty(list.get(position)
										.getL_Bloodviscosity()) ? "0" : list
										.get(position).getL_Bloodviscosity()))));
		holder.tvBloodSugar.setText(list.get(position).getL_BloodSugger());
		holder.tvBloodOx.setText(list.get(position).getL_BloodOx());
		// High and low pressure are joined with a slash, for example 120 and 80 give "120/80".
		holder.tvBloodPressure.setText(list.get(position).getH_bloodpresure()
				+ "/" + list.get(position).getL_bloodpresure());
		// Visibility is set in both branches because rows are recycled, and a row hidden for one
		// report would otherwise stay hidden for the next.
		if (TextUtils.isEmpty(list.get(position).getTuijian())) {
			holder.layout.setVisibility(View.GONE);
		} else {
			holder.layout.setVisibility(View.VISIBLE);
			holder.tvTuijian.setText(list.get(position).getTuijian());
			holder.tvDescription
					.setText(list.get(position).getDiscription());
		}
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row so that getView can fill them without searching
	 * the layout again.
	 */
	static class ViewHolder {
		TextView tvBloodPressure, tvHeartRate, tvBloodSugar, tvBloodOx,
				tvBloodViscosity, tvDate, tvTuijian, tvDescription;
		LinearLayout layout;
		CirclePercentView circlePercentView;
	}

}
