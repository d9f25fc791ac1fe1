/*
 * Runs a matching quiz. A CircleView holds the words, and when it reports a selected item through
 * selectedItem, up to five tappable MatchView options are placed at random grid spots and scaled
 * in by run: the correct meaning plus random distractors from the word list. Tapping an option
 * goes to onClick. A correct tap removes the item, a first wrong tap flashes the background and a
 * second wrong tap removes the item as wrong; each tap then updates the rate text and reports
 * counts to the listener. setCircleView must be called before start, clear or restart, because it
 * looks up the buttons and rate text those methods use.
 */
package com.evronex.widget.exam;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.R;
import com.evronex.activity.MainActivity;
import com.evronex.entity.exam.Recitable;
import com.evronex.entity.exam.TestItemData;
import com.evronex.util.DicUtil;
import com.evronex.util.TtsUtil;
import com.evronex.widget.exam.m3.CircleItemView;
import com.evronex.widget.exam.m3.CircleView;
import com.evronex.widget.exam.m3.MatchView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

public class FlashLayout extends RelativeLayout implements View.OnClickListener,
		CircleView.OnSelecedListener, Runnable {
	private CircleView circleView;
	/**
	 * The words of the current round, filled by start; distractor options are drawn from it and
	 * restart replays it.
	 */
	private ArrayList<Recitable> words = new ArrayList<Recitable>();
	private ArrayList<MatchView> matchViews = new ArrayList<MatchView>();
	/**
	 * Counts are held as double so setRightRate divides without integer truncation; they are cast
	 * to int for the listener.
	 */
	private double rightNum = 0;
	private double wrongNum = 0;
	/**
	 * Set after the first wrong tap on the current item; reset by selectedItem and after a counted
	 * wrong tap.
	 */
	private boolean hasClickWrong = false;
	private TextView rightRate;
	private Context context;
	private TestItemData.OnDataChangedListener onDataChangedListener;
	/**
	 * Column and row spacing for option placement, first taken from the device size and replaced
	 * by the view's own size in onLayout.
	 */
	private int widthSpan = MainActivity.getDeviceWidth() / 7;
	private int heightSpan = MainActivity.getDeviceHeight() / 8;
	private int height, width;
	/**
	 * Top margins already used by options of the current item, so that two options are not placed
	 * on the same row.
	 */
	private ArrayList<Integer> letterPointList = new ArrayList<Integer>();
	private Button soundButton;
	private Button moreInfoButton;
	private Button retestButton;
	/**
	 * Number of distractor draws per item, so at most five options appear at once.
	 */
	private static final int MATCHVIEW_LIST_SIZE = 4;
	/** The next queued step of the flash started by postWrong. */
	private Runnable wrongFlash;

	public FlashLayout(Context context) {
		super(context);
		init(context);
	}

	public FlashLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlashLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	/**
	 * Calls clear first, which empties words, and only then copies the given list in; CircleView
	 * gets the caller's list.
	 */
	public void start(ArrayList<Recitable> words) {
		clear();
		this.words.addAll(words);
		circleView.start(words, this);
		soundButton.setVisibility(View.VISIBLE);
		moreInfoButton.setVisibility(View.VISIBLE);
	}

	public void restart() {
		// A copy is needed: passing words itself would be emptied by clear inside start before
		// addAll reads it, leaving an empty round.
		ArrayList<Recitable> list = new ArrayList<Recitable>(words);
		start(list);
	}

	public CircleView getCircleView() {
		return circleView;
	}

	/**
	 * Must run after this layout's children exist, since it finds the rate text and buttons by id;
	 * it also attaches their click handlers.
	 */
	public void setCircleView(CircleView circleView) {
		this.circleView = circleView;
		rightRate = (TextView) findViewById(R.id.rightRate);
		retestButton = (Button) findViewById(R.id.retest);
		moreInfoButton = (Button) findViewById(R.id.m3moreInfoButton);
		soundButton = (Button) findViewById(R.id.m3soundButton);
		retestButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				restart();
			}
		});

		moreInfoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception while reading the selected word is swallowed, so the tap then does
				// nothing.
				try {
					final String english = circleView.getSelectedCircleItem()
							.getWord().getEnglish();
					DicUtil.showMoreInfo(context, english);
				} catch (Exception e) {
				}
			}
		});

		soundButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					final String english = circleView.getSelectedCircleItem()
							.getWord().getEnglish();
					TtsUtil.speek(english);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (circleView != null) {
			final CircleItemView civ = circleView.getSelectedCircleItem();
			if (civ != null) {
				final Recitable w = civ.getWord();
				MatchView mv = (MatchView) v;
				String chinese = mv.getText().toString();
				if (chinese.equals(w.getChinese())) {
					// Options leave the layout here, but matchViews keeps them until the next
					// selectedItem or clear.
					for (int i = 0; i < matchViews.size(); i++) {
						this.removeView(matchViews.get(i));
					}
					circleView.removeItem(civ);
					// Counted only here, so a correct tap that follows a first wrong flash still
					// counts as right.
					rightNum++;
					if (onDataChangedListener != null) {
						onDataChangedListener.onDataChange(civ, (int) rightNum,
								TestItemData.OnDataChangedListener.SPELL_CORRECT);
					}
					// Light blue tint, which also replaces any red left by postWrong once its
					// queued steps are dropped.
					removeCallbacks(wrongFlash);
					this.setBackgroundColor(Color.argb(30, 15, 135, 255));
				} else {
					// The first wrong answer only flashes; the second one counts.
					if (!hasClickWrong) {
						hasClickWrong = true;
						postWrong(5);
					} else {
						wrongNum++;
						circleView.removeItem(civ);
						if (onDataChangedListener != null) {
							onDataChangedListener.onDataChange(civ,
									(int) wrongNum, TestItemData.OnDataChangedListener.SPELL_WRONG);
						}
						hasClickWrong = false;
					}
				}
				// Runs for every tap, including a first wrong one that changed no count.
				setRightRate();
				// Once the last item is gone, the options hide and only the retest button stays
				// visible; it calls restart.
				if (circleView.isEmpty()) {
					Toast.makeText(context, "全部测试完毕！", Toast.LENGTH_LONG).show();
					for (int i = 0; i < matchViews.size(); i++) {
						matchViews.get(i).setVisibility(View.GONE);
					}
					soundButton.setVisibility(View.INVISIBLE);
					moreInfoButton.setVisibility(View.INVISIBLE);
					retestButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void selectedItem(CircleItemView item) {
		hasClickWrong = false;
		for (int i = 0; i < matchViews.size(); i++) {
			this.removeView(matchViews.get(i));
		}
		matchViews.clear();
		// Seeding with 0 and row 4 blocks those tops; with rows 1 to 8 this leaves seven free rows
		// for at most five options.
		letterPointList.clear();
		letterPointList.add(0);
		letterPointList.add(heightSpan * 4);
		Recitable w = item.getWord();
		MatchView mv = new MatchView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		Random random = new Random();
		int t = 0;
		Point point;
		// Picks one of 5 columns and one of rows 1 to 8: with spans of 100, draws of 2 and 5 give
		// margins (200, 600). After 500 tries the last point is kept even if its row is taken.
		do {
			int top, left;
			left = random.nextInt(5) * widthSpan;
			top = (random.nextInt(8) + 1) * heightSpan;
			point = new Point(left, top);
			t++;
		} while (letterPointList.contains(point.y) && t < 500);

		letterPointList.add(point.y);
		lp.setMargins(point.x, point.y, 0, 0);
		mv.setLayoutParams(lp);
		mv.setText(w.getChinese());
		mv.setOnClickListener(this);
		matchViews.add(mv);
		// Index 0 puts options beneath the layout's existing children in drawing order.
		this.addView(mv, 0);
		ArrayList<Integer> matchWordsIndex = new ArrayList<Integer>();
		// Holds the correct word's index so it is not drawn again as a distractor.
		matchWordsIndex.add(words.indexOf(w));
		for (int i = 0; i < MATCHVIEW_LIST_SIZE; i++) {
			if (words.isEmpty()) {
				return;
			}
			// With few words, stop once each word is used: three words give the answer plus two
			// distractors.
			if (matchWordsIndex.size() >= words.size()) {
				break;
			}

			int randomIndex = new Random().nextInt(words.size());
			int time = 0;
			// Up to 20 redraws to avoid a repeat; after that a repeated index is accepted.
			while (matchWordsIndex.contains(randomIndex) && time < 20) {
				randomIndex = new Random().nextInt(words.size());
				time++;
			}
			matchWordsIndex.add(randomIndex);
			Recitable rw = words.get(randomIndex);
			MatchView rmv = new MatchView(context);
			LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			Point point1;
			int times = 0;
			do {
				int top, left;
				left = random.nextInt(5) * widthSpan;
				top = (random.nextInt(8) + 1) * heightSpan;
				point1 = new Point(left, top);
				times++;
			} while (letterPointList.contains(point1.y) && times < 500);

			letterPointList.add(point1.y);
			lp1.setMargins(point1.x, point1.y, 0, 0);
			rmv.setLayoutParams(lp1);
			rmv.setText(rw.getChinese());
			rmv.setOnClickListener(this);
			matchViews.add(rmv);
			this.addView(rmv, 0);
		}
		// Dropping a pending run before posting gives one scale-in per selection, and posting lets
		// it start after the new options are attached.
		removeCallbacks(this);
		post(this);
	}

	@Override
	public void run() {
		// One shared animation grows every option from its centre to full size over 500 ms, and
		// fillAfter keeps the final scale.
		Animation animation = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		if (!matchViews.isEmpty()) {
			for (int i = 0; i < matchViews.size(); i++) {
				MatchView mv = matchViews.get(i);
				mv.startAnimation(animation);
			}
		}
	}

	/**
	 * Resets counts and options and hides all three buttons; start shows sound and more-info
	 * again.
	 */
	public void clear() {
		words.clear();
		circleView.clear();
		wrongNum = rightNum = 0;
		for (int i = 0; i < matchViews.size(); i++) {
			this.removeView(matchViews.get(i));
		}
		matchViews.clear();
		soundButton.setVisibility(View.INVISIBLE);
		moreInfoButton.setVisibility(View.INVISIBLE);
		retestButton.setVisibility(View.INVISIBLE);
	}

	public void setRightRate() {
		rightRate = (TextView) findViewById(R.id.rightRate);
		double rate;
		// With no wrong answers the rate is 100%; otherwise 3 right and 1 wrong give 0.75, shown
		// as 75% because the % pattern multiplies by 100.
		if (wrongNum == 0) {
			rate = 1;
		} else {
			rate = rightNum / (rightNum + wrongNum);
		}
		DecimalFormat df = new DecimalFormat("###%");
		String s = df.format(rate);
		if (rightRate != null) {
			rightRate.setText(s);
		}
	}

	public TestItemData.OnDataChangedListener getOnDataChangedListener() {
		return onDataChangedListener;
	}

	public void setOnDataChangedListener(
			TestItemData.OnDataChangedListener onDataChangedListener) {
		this.onDataChangedListener = onDataChangedListener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		height = b - t;
		width = r - l;
		widthSpan = width / 7;
		heightSpan = height / 9;
		super.onLayout(changed, l, t, r, b);
	}

	// Alternates the background between red and light every 150 ms, n + 1 times.
	private void postWrong(final int n) {
		if (n >= 0) {
			if (n % 2 == 0) {
				this.setBackgroundColor(Color.argb(30, 255, 0, 0));
			} else {
				this.setBackgroundColor(Color.argb(15, 255, 255, 255));
			}
			// Kept in wrongFlash so onClick can cancel the chain; counting down from 5, even steps
			// are red, so the last step, 0, leaves red showing.
			wrongFlash = new Runnable() {
				@Override
				public void run() {
					postWrong(n - 1);
				}
			};
			postDelayed(wrongFlash, 150);
		}
	}
}
