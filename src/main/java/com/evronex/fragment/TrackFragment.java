/*
 * Shows a study-history screen backed by the SQLite word tables. A radio group switches among four
 * views: all recited words, words whose wrongdate is later than their rightdate, per-day totals,
 * and a per-dictionary completion table. A popup also offers a keyword filter. Every view replaces
 * the one shared recordCursor, closing the previous cursor first, and rebuilds the summary rows in
 * recordReport above the list. onCreate sets db and width before any view is built, and onResume
 * shows all records. The per-dictionary query runs on a worker thread and hands its cursor to the
 * main-thread handler through message 601.
 */
package com.evronex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.R;
import com.evronex.activity.MainActivity;
import com.evronex.adapter.TrackDicRateAdapter;
import com.evronex.adapter.TrackWordAdapter;
import com.evronex.database.SQLite;
import com.evronex.util.RecordUtil;
import com.umeng.analytics.MobclickAgent;
import com.util.ProgressDialogUtil;

@SuppressLint("InflateParams")
public class TrackFragment extends Fragment implements Constant {

	/**
	 * The view binder compares its column index against these, so they must match where rdate,
	 * rnum and rtime sit in the dailyrecords table, which is queried with all of its columns.
	 */
	private static final int DAILYRECORD_DATE = 1;
	private static final int DAILYRECORD_NUM = 2;
	private static final int DAILYRECORD_TIME = 3;

	private RadioGroup showRecordRadioGroup;
	/**
	 * Holds the last handled radio id; starting at 0 means the first real check always differs and
	 * loads its view.
	 */
	private int checkIndex = 0;

	private ListView recordlist;

	private CursorAdapter adapter;

	private LinearLayout recordReport;

	/**
	 * The single open result set for whichever view is showing; each show method closes it before
	 * querying again, and onPause closes it too.
	 */
	private Cursor recordCursor;
	private SQLiteDatabase db;
	/**
	 * Screen width from MainActivity; Header splits it into column widths of 2, 7, 9 and 2
	 * twentieths.
	 */
	private int width;

	private PopupWindow selectPopupWindow;
	private Button selectButton;
	private EditText selectText;
	private LayoutInflater inflater;

	/**
	 * Refreshed from RecordUtil each time the all-records view is built, then shown in its first
	 * summary row.
	 */
	private int todayRecord = 0;
	private int todayTime = 0;
	private SQLite dbhepler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because initView and showDicRateRecords inflate more layouts after this call
		// returns.
		this.inflater = inflater;
		View rootView = inflater.inflate(R.layout.frag_track, container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		recordlist = (ListView) rootView.findViewById(R.id.recordlist);
		recordReport = (LinearLayout) rootView.findViewById(R.id.recordReport);
		showRecordRadioGroup = (RadioGroup) rootView
				.findViewById(R.id.recordRadioButton);
		// The empty view is inserted into the list's own parent so it has a place in the layout;
		// ListView then shows it whenever its adapter is null or empty, which the no-records
		// branches rely on.
		ViewGroup parentView = (ViewGroup) recordlist.getParent();

		View emptyView = inflater.inflate(R.layout.track_empty_view, null);
		parentView.addView(emptyView, 2);
		recordlist.setEmptyView(emptyView);

		initSelectPopupWindow();
		rootView.findViewById(R.id.selectRecordButton).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectPopupWindow.showAsDropDown(v);

					}
				});
		showRecordRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						// Skips repeated ids. After a filter, clearCheck delivers -1, which is
						// stored here and then stops at the null lookup below, so tapping the
						// previously chosen button loads its view again.
						if (checkIndex != checkedId) {
							checkIndex = checkedId;
							// Three full turns about the button's centre over 1000 ms.
							Animation animation = new RotateAnimation(0, 360
									* 3, Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							animation.setDuration(1000);
							// A cleared group reports -1, for which no child view exists.
							if (group.findViewById(checkedId) == null) {
								return;
							}
							group.findViewById(checkedId).startAnimation(
									animation);
							switch (checkedId) {
							case R.id.recordAllButton:
								showAllRecords();
								break;
							case R.id.recordWrongButton:
								showWrongRecords();
								break;
							case R.id.recordDailyButton:
								showDailyRecords();
								break;
							case R.id.recordRateButton:
								showDicRateRecords();
							default:
								break;
							}
						}

					}
				});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		width = MainActivity.getDeviceWidth();
		dbhepler = CET.getSqLite();
		db = dbhepler.getReadableDatabase();
		todayRecord = RecordUtil.getTodayRecord();
	}

	@Override
	public void onPause() {

		// When the group is not already on "all", this check runs showAllRecords through the
		// listener. In onResume the same check is then a no-op, so that view is not loaded twice.
		showRecordRadioGroup.check(R.id.recordAllButton);
		super.onPause();
		MobclickAgent.onPageEnd("track");

		// Dropping the adapter as well forces the next view to build a new one instead of reusing
		// one bound to the closed cursor.
		if (recordCursor != null) {
			recordCursor.close();
			recordCursor = null;
			adapter = null;
		}

	}

	/**
	 * Header row for the daily view: three equal-weight centred captions for date, record count
	 * and time in seconds, matching the three bound columns.
	 */
	class DailyRecordsLinearLayout extends LinearLayout {
		public DailyRecordsLinearLayout(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));

			TextView date = new TextView(context);
			date.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			date.setText("日期");
			date.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(date);

			TextView num = new TextView(context);
			num.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			num.setText("记录数");
			num.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(num);

			TextView time = new TextView(context);
			time.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			time.setText("用时(秒)");
			time.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(time);

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		showAllRecords();
		MobclickAgent.onPageStart("track");
		showRecordRadioGroup.check(R.id.recordAllButton);
	}

	/**
	 * Binds rdate, rnum and rtime to the three TextViews of track_daily_item. The binder formats
	 * date and time and leaves the count to the adapter's default text binding.
	 */
	private void showDailyRecords() {
		recordReport.removeAllViews();

		recordReport.addView(new DailyRecordsLinearLayout(getActivity()));

		if (recordCursor != null) {
			recordCursor.close();
			recordCursor = null;
		}
		if (recordCursor == null) {
			recordCursor = db.query("dailyrecords", null, null,
					null, null, null, null);
		}

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(),
				R.layout.track_daily_item, recordCursor, new String[] { "rdate",
						"rnum", "rtime" }, new int[] { R.id.recordDailyDate,
						R.id.recordDailyNum, R.id.recordDailyTime });
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {
				// Returning false makes SimpleCursorAdapter bind the column as plain text itself;
				// true means the binder already set the view.
				boolean flag = true;
				TextView textView = (TextView) view;
				switch (columnIndex) {
				case DAILYRECORD_DATE:
					int date = cursor.getInt(columnIndex);
					// rdate is the six-digit yyMMdd integer RecordUtil writes, so the year shows
					// two digits. formatDate splits it as date/10000, the middle two digits, and
					// the last two.
					textView.setText(formatDate(date));
					break;
				case DAILYRECORD_NUM:
					flag = false;
					break;
				case DAILYRECORD_TIME:
					// A null rtime falls back to default binding instead of formatting a zero.
					if (cursor.isNull(columnIndex) == true) {

						flag = false;
						break;
					}
					int time = cursor.getInt(columnIndex);
					textView.setText(formatTime(time));
					break;
				default:
					flag = false;
					break;
				}
				return flag;
			}
		});

		recordlist.setAdapter(adapter);

	}

	/**
	 * The keyword is matched with LIKE against dictionary display name, English and Chinese, and
	 * is also compared with recitedtime. Only rows with recitedtime above 0 are eligible. A
	 * keyword that strips to nothing becomes LIKE '%%', which matches every row whose text columns
	 * are non-null.
	 */
	private void showSelectRecords(String keyWord) {

		recordReport.removeAllViews();

		// The warning appears only for non-empty input containing other characters; the query
		// still runs on the stripped text, so "ab-c" searches for "abc".
		if (!(keyWord.matches("[a-zA-Z0-9\\u4e00-\\u9fa5]+")) && keyWord.length()>0) {
			Toast.makeText(getActivity(), "筛选只支持中英文和数字", Toast.LENGTH_SHORT)
					.show();
		}
		// only letters, digits and CJK characters reach the query
		keyWord = keyWord.replaceAll("[^a-zA-Z0-9\\u4e00-\\u9fa5]", "");
		if (recordCursor != null) {
			recordCursor.close();
			recordCursor = null;
			adapter = null;
		}
		if (recordCursor == null) {
			String sql = "SELECT\n" + "dic._id," + "\ndic.english,"
					+ "\ndic.chinese," + "\ndic.dicname,"
					+ "\ndic.wordindex," + "\ndic.recitedtime,"
					+ "\ndic.rightdate," + "\ndic.wrongdate,"
					+ "\ndic.type," + "\ndiclist.dicName AS name\n"
					+ "FROM\n"
					+ "dic\n"
					+ "INNER JOIN diclist ON dic.dicname = diclist.name\n"
					+ "WHERE\n" + "recitedtime>0 and ("
					+ " diclist.dicName like '%"+keyWord+"%'"
					+ " or english like '%"+keyWord+"%'"
					+ " or chinese like '%"+keyWord+"%'"
					+ " or recitedtime >= '"+keyWord+"')";
			recordCursor = db.rawQuery(sql, null);
			// With matches, a count row is shown. Without matches, a "no records" row is shown and
			// the adapter is set to null, which brings up the empty view.
			if (recordCursor.getCount() > 0) {
				if (adapter == null) {
					adapter = new TrackWordAdapter(getActivity(), recordCursor);
				} else {
					adapter.changeCursor(recordCursor);
				}

				recordlist.setAdapter(adapter);
				Header showAmount = new Header(getActivity(), 0, "符合筛选记录数",
						"\t\t" + recordCursor.getCount()+" ", 0);

				recordReport.addView(showAmount, 0);
			} else {
				Header noneRecord = new Header(getActivity(), 0, "", "暂无记录", 0);

				recordReport.addView(noneRecord);
				recordlist.setAdapter(null);
			}
		}
		// A filtered list belongs to no radio button; clearing sends -1 to the listener and resets
		// checkIndex.
		showRecordRadioGroup.clearCheck();
	}

	/**
	 * Lists words whose last wrong date is later than their last right date, with a count row on
	 * top or a "no records" row when none match.
	 */
	private void showWrongRecords() {
		recordReport.removeAllViews();
		if (recordCursor != null) {
			recordCursor.close();
			recordCursor = null;
			adapter = null;
		}
		if (recordCursor == null) {
			String sql = "SELECT\n" + "dic._id," + "\ndic.english,"
					+ "\ndic.chinese," + "\ndic.dicname,"
					+ "\ndic.wordindex," + "\ndic.recitedtime,"
					+ "\ndic.rightdate," + "\ndic.wrongdate,"
					+ "\ndic.type," + "\ndiclist.dicName AS name\n"
					+ "FROM\n"
					+ "dic\n"
					+ "INNER JOIN diclist ON dic.dicname = diclist.name\n"
					+ "WHERE\n" + "dic.wrongdate > dic.rightdate";
			recordCursor = db.rawQuery(sql, null);
			if (recordCursor.getCount() > 0) {
				if (adapter == null) {
					adapter = new TrackWordAdapter(getActivity(), recordCursor);
				} else {
					adapter.changeCursor(recordCursor);
				}

				recordlist.setAdapter(adapter);
				Header showAmount = new Header(getActivity(), 0, "错词数",
						"\t\t" + recordCursor.getCount()+" ", 0);

				recordReport.addView(showAmount, 0);
			} else {
				Header noneRecord = new Header(getActivity(), 0, "", "暂无记录", 0);

				recordReport.addView(noneRecord);
				recordlist.setAdapter(null);
			}
		}

	}

	/**
	 * Fills the list with every word recited at least once and builds two summary rows: overall
	 * totals and today's totals.
	 */
	private void showAllRecords() {
		recordReport.removeAllViews();
		if (recordCursor != null) {
			recordCursor.close();
			recordCursor = null;
			adapter = null;
		}
		if (recordCursor == null) {
			String sql = "SELECT\n" + "dic._id," + "\ndic.english,"
					+ "\ndic.chinese," + "\ndic.dicname,"
					+ "\ndic.wordindex," + "\ndic.recitedtime,"
					+ "\ndic.rightdate," + "\ndic.wrongdate,"
					+ "\ndic.type," + "\ndiclist.dicName AS name\n"
					+ "FROM\n"
					+ "dic\n"
					+ "INNER JOIN diclist ON dic.dicname = diclist.name\n"
					+ "WHERE\n" + "dic.recitedtime > 0";
			recordCursor = db.rawQuery(sql, null);

		}
		if (adapter == null) {
			adapter = new TrackWordAdapter(getActivity(), recordCursor);

		} else {
			adapter.changeCursor(recordCursor);
		}

		recordlist.setAdapter(adapter);

		// The time total sums recitedtime over the whole dic table, while the item count below
		// counts only rows with recitedtime above 0.
		Cursor sumcur = CET.getSqLite().getReadableDatabase().rawQuery(
				"select sum(recitedtime) from dic", null);
		int totalTime = 0;
		if (sumcur.moveToFirst()) {
			totalTime = sumcur.getInt(0);

		}
		Cursor recitedCursor = CET.getSqLite().getReadableDatabase().query("dic", null,
				"recitedtime > 0", null, null, null, null);
		int items = recitedCursor.getCount();

		// Index 0 leaves the first column blank; totalTime goes in the last column and is shown
		// unless it is 0.
		Header showAmount = new Header(getActivity(), 0, "总记录数", items + " ",
				totalTime);
		recordReport.addView(showAmount, 0);

		sumcur.close();
		recitedCursor.close();
		todayRecord = RecordUtil.getTodayRecord();
		todayTime = RecordUtil.getTodayTime();

		// todayTime is in seconds, so 125 shows as "2 分 5 秒".
		Header todayHeader = new Header(getActivity(), 0, "今日记录", todayRecord + "个单词    \n"
				+ (todayTime / 60) + " 分 " + (todayTime % 60) + " 秒  ", 0);
		// Inserting at index 0 after the totals row puts today's row above it.
		recordReport.addView(todayHeader, 0);
		recordlist.setAdapter(adapter);

	}

	/**
	 * Example: 150308 gives year 15, month 3, day 8, and leading zeros are dropped in the output.
	 */
	private String formatDate(int date) {
		String out = "";
		int year = date / 10000;
		int month = (date % 10000) / 100;
		int day = date % 100;
		out += year + "年" + month + "月" + day + "日";
		return out;
	}

	/**
	 * Zero hour and minute parts are omitted but seconds always appear: 3725 gives "1小时2分5秒", 3605
	 * gives "1小时5秒", and 0 gives "0秒".
	 */
	private String formatTime(int time) {
		String out = "";
		int hour = time / 3600;
		int min = (time % 3600) / 60;
		int sec = time % 60;
		if (hour != 0) {
			out += hour + "小时";
		}
		if (min != 0) {
			out += min + "分";
		}
		out += sec + "秒";
		return out;
	}

	/**
	 * The popup is built in code from an EditText over a button. Being focusable lets the field
	 * take keyboard input. Outside touch plus a background drawable lets a tap outside dismiss it,
	 * and dismissal clears the text so the next opening starts empty.
	 */
	private void initSelectPopupWindow() {

		LinearLayout popupLayout = new LinearLayout(getActivity());
		selectPopupWindow = new PopupWindow(popupLayout);
		selectPopupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		selectPopupWindow.setFocusable(true);
		selectPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				selectText.setText("");
			}
		});
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		popupLayout.setOrientation(LinearLayout.VERTICAL);
		popupLayout.setBackgroundResource(R.drawable.bg_flash_6);
		popupLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		selectText = new EditText(getActivity());
		selectText.setHint("请输入筛选内容\n（词典，中英文，次数）");
		selectText.setGravity(Gravity.CENTER);
		popupLayout.addView(selectText, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		selectText.setMaxEms(13);

		selectButton = new Button(getActivity());
		selectButton.setText(R.string.select);
		selectButton.setBackgroundResource(R.drawable.btn_start);
		selectButton.setPadding(30, 10, 30, 10);
		popupLayout.addView(selectButton, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		selectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The filter reads the text before dismiss runs, because the dismiss listener
				// clears the field.
				showSelectRecords(selectText.getText().toString());
				selectPopupWindow.dismiss();
			}

		});
	}

	/**
	 * Shows a caption row inflated from the same item layout the rate adapter uses, then empties
	 * the list. It starts a progress dialog and runs the grouped query off the main thread.
	 */
	private void showDicRateRecords() {
		@SuppressLint("InflateParams")
		LinearLayout headerLayout = (LinearLayout) inflater.inflate(
				R.layout.track_dic_rate_item, null);
		TextView dicName = (TextView) headerLayout
				.findViewById(R.id.recordDicName);
		dicName.setText("词库");
		TextView dicReord = (TextView) headerLayout
				.findViewById(R.id.recordDicRecords);
		dicReord.setText("记");
		TextView dicTimes = (TextView) headerLayout
				.findViewById(R.id.recordDicTimes);
		dicTimes.setText("总");
		TextView dicRate = (TextView) headerLayout
				.findViewById(R.id.recordDicRate);
		dicRate.setText("完成度");
		TextView dicSum = (TextView) headerLayout
				.findViewById(R.id.recordDicSum);
		dicSum.setText("词");

		recordReport.removeAllViews();
		recordReport.addView(headerLayout, 0);

		if (recordCursor != null) {
			recordCursor.close();
			recordCursor = null;
		}
		recordlist.setAdapter(null);

		ProgressDialogUtil.showProgress(getActivity(), "正在读取...", true);

		new Thread(new Runnable() {

			@Override
			public void run() {

				if (recordCursor == null) {
					// Grouped by dic.dicname, with LEFT JOINs so dictionaries with no recited
					// words still appear. random() supplies the _id column a CursorAdapter needs.
					// The 1.0 factor forces floating division, so 30 over 120 gives 0.25, not 0.
					String sql = "SELECT\n" + "\trandom() AS _id,"
							+ "\tcount(dic.recitedtime) AS sum,"
							+ "\tsum(dic.recitedtime) AS times,"
							+ "\ttimes AS records," + "\t("
							+ "\t\ttimes * 1.0 / count(dic.recitedtime)"
							+ "\t) AS rate," + "\tdic.dicname,"
							+ "\tdiclist.dicName AS name" + "\n" + "FROM\n"
							+ "\tdic" + "\n" + "LEFT JOIN diclist ON dic.dicname = diclist.name"
							+ "\n" + "LEFT JOIN (" + "\n" + "\tSELECT"
							+ "\t\tcount(recitedtime) AS times," + "\t\tdic.dicname AS dicn"
							+ "\tFROM " + "\t\tdic " + "\tWHERE"
							+ "\t\trecitedtime > 0" + "\tGROUP BY"
							+ "\t\tdicn"
							+ "\n) ON dic.dicname = dicn \nGROUP BY\n\tdic.dicname";
					recordCursor = db.rawQuery(sql, null);

				}
				// Views may only be touched on the main thread, so the cursor is bound to the list
				// in the handler.
				handler.sendEmptyMessage(601);
			}
		}).start();

	}

	/**
	 * One summary row of four TextViews sized 2, 7, 9 and 2 twentieths of width; at 720 pixels
	 * they are 72, 252, 324 and 72. An index of 0 shows a blank, and a reciteTime of 0 shows
	 * nothing.
	 */
	class Header extends LinearLayout {
		private int index = 0;
		private String english = "";
		private String chinese = "";
		private int reciteTime;

		public Header(Context context) {
			super(context);

		}

		public Header(Context context, int theIndex, String theEnglish,
				String theChinese, int theReciteTime) {
			this(context);

			this.index = theIndex;
			this.english = theEnglish;
			this.chinese = theChinese;
			this.reciteTime = theReciteTime;

			TextView textViewIndex = new TextView(context);
			if (theIndex == 0) {
				textViewIndex.setText(" ");
			} else {
				textViewIndex.setText(index + "");
			}
			textViewIndex.setMinWidth(5);
			textViewIndex.setLayoutParams(new LayoutParams(width * 2 / 20,
					LayoutParams.WRAP_CONTENT));
			textViewIndex.setLines(1);

			TextView textViewEng = new TextView(context);
			textViewEng.setText(english);
			textViewEng.setLayoutParams(new LayoutParams(width * 7 / 20,
					LayoutParams.WRAP_CONTENT));

			TextView textViewChi = new TextView(context);
			textViewChi.setText(chinese);
			textViewChi.setLayoutParams(new LayoutParams(width * 9 / 20,
					LayoutParams.WRAP_CONTENT));

			TextView textViewTime = new TextView(context);
			if (reciteTime == 0) {
				textViewTime.setText("");
			} else {
				textViewTime.setText(reciteTime + "");
			}
			textViewTime.setMinWidth(5);
			textViewTime.setLayoutParams(new LayoutParams(width * 2 / 20,
					LayoutParams.WRAP_CONTENT));
			textViewTime.setLines(1);
			textViewTime.setGravity(Gravity.CENTER);

			addView(textViewIndex);

			addView(textViewEng);
			addView(textViewChi);
			addView(textViewTime);
			// Alpha 0x22 gives a faint translucent tint behind the row.
			setBackgroundColor(0x2200fff1);
		}

	}

	/**
	 * Created as a field, so it is bound to the thread constructing the fragment, normally the
	 * main thread, where handleMessage then runs. Message 601 binds the rate cursor and 609 shows
	 * a read-failure toast; both end the progress dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 609:
				ProgressDialogUtil.endProgress();
				Toast.makeText(getActivity(), "读取失败...", Toast.LENGTH_LONG)
						.show();
				break;
			case 601:
				// A new adapter is built on each visit because the cursor was replaced on the
				// worker thread.
				adapter = new TrackDicRateAdapter(getActivity(), recordCursor);
				recordlist.setAdapter(adapter);
				ProgressDialogUtil.endProgress();
				break;
			}
		}

	};

}
