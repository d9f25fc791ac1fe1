/*
 * Binds cursor rows of per-dictionary statistics to track_dic_rate_item views: name, records, rate
 * as a percentage, times and sum. newView inflates a row, caches its subviews in a ViewHolder tag
 * and fills them. bindView refills those cached views whenever a row is reused. Both read the same
 * columns by name and substitute "0" for null records, rate and times.
 */
package com.evronex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.evronex.R;

import java.text.DecimalFormat;
import java.text.ParseException;

public class TrackDicRateAdapter extends CursorAdapter {

	private class ViewHolder {
		TextView tv_dicname;
		TextView tv_records;
		TextView tv_rate;
		TextView tv_times;
		TextView tv_sum;
	}

	private LayoutInflater inflater;

	public TrackDicRateAdapter(Context context, Cursor c) {
		// false turns off automatic requery when the cursor's content changes.
		super(context, c, false);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.tv_dicname.setText("" + cursor.getString(cursor.getColumnIndex("name")));
		String records = cursor.getString(cursor.getColumnIndex("records"));
		if (records == null)
			records = "0";
		holder.tv_records.setText(records);
		String rate = cursor.getString(cursor.getColumnIndex("rate"));
		if (rate == null)
			rate = "0";
		try {
			// df parses the string using the default locale's symbols. format multiplies by 100
			// and appends a percent sign with up to two decimals, so "0.4567" becomes "45.67%" and
			// "0.5" becomes "50%". If parsing fails, the raw string is shown.
			DecimalFormat format = new DecimalFormat("##.##%");
			DecimalFormat df = new DecimalFormat();
			rate = format.format(df.parse(rate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.tv_rate.setText(rate);
		String times = cursor.getString(cursor.getColumnIndex("times"));
		if (times == null)
			times = "0";
		holder.tv_times.setText(times);
		holder.tv_sum.setText("" + cursor.getString(cursor.getColumnIndex("sum")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.track_dic_rate_item, null);
		ViewHolder holder = new ViewHolder();
		holder.tv_dicname = (TextView) view.findViewById(R.id.recordDicName);
		holder.tv_records = (TextView) view.findViewById(R.id.recordDicRecords);
		holder.tv_rate = (TextView) view.findViewById(R.id.recordDicRate);
		holder.tv_times = (TextView) view.findViewById(R.id.recordDicTimes);
		holder.tv_sum = (TextView) view.findViewById(R.id.recordDicSum);
		// CursorAdapter calls bindView right after newView, so these values are written again at
		// once.
		holder.tv_dicname.setText("" + cursor.getString(cursor.getColumnIndex("name")));
		String records = cursor.getString(cursor.getColumnIndex("records"));
		if (records == null)
			records = "0";
		holder.tv_records.setText(records);
		String rate = cursor.getString(cursor.getColumnIndex("rate"));
		if (rate == null)
			rate = "0";
		try {
			DecimalFormat format = new DecimalFormat("##.##%");
			DecimalFormat df = new DecimalFormat();
			rate = format.format(df.parse(rate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		holder.tv_rate.setText(rate);
		String times = cursor.getString(cursor.getColumnIndex("times"));
		if (times == null)
			times = "0";
		holder.tv_times.setText(times);
		holder.tv_sum.setText("" + cursor.getString(cursor.getColumnIndex("sum")));
		// The tag must be set here, because bindView reads the holder from it.
		view.setTag(holder);
		return view;
	}

}
