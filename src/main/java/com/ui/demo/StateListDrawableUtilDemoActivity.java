/*
 * Shows eight LinearLayouts, in a night set and a day set, each with a background drawable built
 * by StateListDrawableUtil. Each set has one layout for the top, middle, bottom and standalone
 * positions. The night set uses the three-argument selector methods with false, false, and the day
 * set uses the two-argument forms with true. All eight register this activity as their click
 * listener, which makes them clickable so that their state-list backgrounds can react to touches.
 */
package com.ui.demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.evronex.R;
import com.entity.SettingGroupMenu;
import com.util.StateListDrawableUtil;

public class StateListDrawableUtilDemoActivity extends Activity implements View.OnClickListener {
	protected static final int UPDATE_DATA = 0;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DATA:
				break;
			default:
				break;
			}
		}
	};

	private SettingGroupMenu expandableMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_action_bar_decor_overlay);
		LinearLayout layoutTopNight = (LinearLayout) findViewById(R.id.selectors_layout_top_night);
		LinearLayout layoutMidNight = (LinearLayout) findViewById(R.id.selectors_layout_mid_night);
		LinearLayout layoutButtomNight = (LinearLayout) findViewById(R.id.selectors_layout_buttom_night);
		LinearLayout layoutNormalNight = (LinearLayout) findViewById(R.id.selectors_layout_normal_night);
		// Each position uses a matching selector method, so the four backgrounds differ only by
		// where the row sits in a group.
		layoutTopNight.setBackgroundDrawable(StateListDrawableUtil.topSelector(this, false, false));
		layoutMidNight.setBackgroundDrawable(StateListDrawableUtil.midSelector(this, false, false));
		layoutButtomNight.setBackgroundDrawable(StateListDrawableUtil.buttomSelector(this, false, false));
		layoutNormalNight.setBackgroundDrawable(StateListDrawableUtil.normolSelector(this, false, false));
		// Setting a click listener makes the layout clickable, which lets the pressed state in its
		// background show when touched.
		layoutTopNight.setOnClickListener(this);
		layoutMidNight.setOnClickListener(this);
		layoutButtomNight.setOnClickListener(this);
		layoutNormalNight.setOnClickListener(this);

		LinearLayout layoutTopDay = (LinearLayout) findViewById(R.id.selectors_layout_top_day);
		LinearLayout layoutMidDay = (LinearLayout) findViewById(R.id.selectors_layout_mid_day);
		LinearLayout layoutButtomDay = (LinearLayout) findViewById(R.id.selectors_layout_buttom_day);
		LinearLayout layoutNormalDay = (LinearLayout) findViewById(R.id.selectors_layout_normal_day);
		// The day set passes a single true flag, unlike the two false flags used for the night set
		// above.
		layoutTopDay.setBackgroundDrawable(StateListDrawableUtil.topSelector(this, true));
		layoutMidDay.setBackgroundDrawable(StateListDrawableUtil.midSelector(this, true));
		layoutButtomDay.setBackgroundDrawable(StateListDrawableUtil.buttomSelector(this, true));
		layoutNormalDay.setBackgroundDrawable(StateListDrawableUtil.normolSelector(this, true));
		layoutTopDay.setOnClickListener(this);
		layoutMidDay.setOnClickListener(this);
		layoutButtomDay.setOnClickListener(this);
		layoutNormalDay.setOnClickListener(this);

	}

	/**
	 * All eight layouts route here, and no view is singled out.
	 */
	@Override
	public void onClick(View v) {
	}
}
