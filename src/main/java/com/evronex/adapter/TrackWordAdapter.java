/*
 * Shows recited-word history from a cursor in track_item rows: the dictionary name cut to four
 * characters, the English and Chinese text, and the recited time. Tapping a row opens
 * DicUtil.showMoreInfo for the English word kept in that row's ViewHolder. bindView refreshes the
 * holder whenever the row is reused.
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
import com.evronex.util.DicUtil;

public class TrackWordAdapter extends CursorAdapter {

	private class ViewHolder {
		TextView tv_dicname;
		TextView tv_english;
		TextView tv_chinese;
		TextView tv_recitedtime;

		/**
		 * Copied from the cursor so the click handler does not need the cursor, which will have
		 * moved by then.
		 */
		String english;
	}

	private LayoutInflater inflater;
	/**
	 * Kept because the click listener needs a Context outside the bind calls.
	 */
	private Context context;

	public TrackWordAdapter(Context context, Cursor c) {
		super(context, c, false);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		String name = cursor.getString(cursor.getColumnIndex("name"));
		// "CET4Core" becomes "CET4", while a three-letter name stays whole. The name column must
		// not be null, since length() is called on it.
		name=name.length()<4?name:name.substring(0, 4);
		holder.tv_dicname.setText(name);
		holder.tv_english.setText(cursor.getString(cursor.getColumnIndex("english")));
		holder.tv_chinese.setText(cursor.getString(cursor.getColumnIndex("chinese")));
		holder.tv_recitedtime.setText(cursor.getString(cursor.getColumnIndex("recitedtime")));
		holder.english = cursor.getString(cursor.getColumnIndex("english"));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.track_item, null);
		ViewHolder holder = new ViewHolder();
		holder.tv_dicname = (TextView) view.findViewById(R.id.recordIndex);
		holder.tv_english = (TextView) view.findViewById(R.id.recordEnglish);
		holder.tv_chinese = (TextView) view.findViewById(R.id.recordChinese);
		holder.tv_recitedtime = (TextView) view.findViewById(R.id.recordTime);
		String name = cursor.getString(cursor.getColumnIndex("name"));
		name=name.length()<4?name:name.substring(0, 4);
		holder.tv_dicname.setText(name);
		holder.tv_english.setText(cursor.getString(cursor.getColumnIndex("english")));
		holder.tv_chinese.setText(cursor.getString(cursor.getColumnIndex("chinese")));
		holder.tv_recitedtime.setText(cursor.getString(cursor.getColumnIndex("recitedtime")));
		holder.english = cursor.getString(cursor.getColumnIndex("english"));
		// Attached only at creation. Because bindView refreshes holder.english, a recycled row
		// still opens its current word.
		view.setOnClickListener(onItemClickListener);
		// Both bindView and the click listener read the holder from this tag.
		view.setTag(holder);
		return view;
	}

	private View.OnClickListener onItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			DicUtil.showMoreInfo(context,holder.english);
		}
	};

}
