/*
 * Runs a spelling exercise: showEnglishAndLetters lays out one hidden slot per character of the
 * word and scatters a clickable tile for each character over a grid. Each tile click fills the
 * next slot in order, removes the tile and reports the spelling so far to the listener as wrong,
 * partial or correct. Tile placement needs the grid spans computed in onLayout, so a word set
 * before the first layout is placed from a post once layout has run. A repeating runnable spins
 * and enlarges a hint tile, the next expected letter, every seven seconds until the word is
 * complete.
 */
package com.evronex.widget.exam.m2;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evronex.R;
import com.evronex.entity.exam.TestItemData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LetterLayout extends FrameLayout {
	/**
	 * Delay in milliseconds before the first hint animation and between repeats.
	 */
	private static final int TIPS_DURATION = 7000;
	private LayoutInflater inflater;
	private RelativeLayout root;
	private LinearLayout englishLayout;
	/**
	 * Grid points already taken by tiles, plus any middle-row picks, so createLetter never puts
	 * two tiles on one cell; cleared for each new word.
	 */
	private List<Point> letterPointList = new ArrayList<Point>();
	private int height;
	private int width;
	private int widthSpan;
	private int heightSpan;
	/**
	 * Tiles in word order, so index i is the tile for character i of the word; englishList holds
	 * the answer slots in the same order.
	 */
	private List<View> letterList = new ArrayList<View>();
	private List<View> englishList = new ArrayList<View>();
	private boolean hasLayout = false;
	/**
	 * Index of the next slot to fill, equal to the number of tiles clicked since the word was
	 * shown.
	 */
	private int currentLetterIndex = 0;
	private String currentString = "";
	private TestItemData.OnDataChangedListener onDataChangedListener;
	private TestItemData currentData;
	private Context context;
	/**
	 * Tile the hint animation plays on; setting it to null stops the hint loop at its next run.
	 */
	private View tipsLetter;
	private OnClickListener letterOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			pushLetter(v);
		}
	};
	/**
	 * Replays the hint and schedules itself again every TIPS_DURATION for as long as tipsLetter is
	 * set.
	 */
	private Runnable showTipsLetter = new Runnable() {
		@Override
		public void run() {
			if (tipsLetter != null) {
				tipsLetter.startAnimation(showTipsAnimation());
				// Dropping any other pending copy, such as one posted by an earlier showLetters
				// call, leaves a single repeating chain.
				removeCallbacks(this);
				postDelayed(this, TIPS_DURATION);
			}
		}
	};

	public LetterLayout(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		initView();
	}

	public LetterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		initView();
	}

	public LetterLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		initView();
	}

	private void initView() {
		root = (RelativeLayout) inflater.inflate(
				R.layout.exam_m2_letterlayout, null);
		englishLayout = (LinearLayout) root.findViewById(R.id.m2englishLetters);
		addView(root);
	}

	private void showLetters(TestItemData data) {
		String englishString = data.word.getEnglish();
		// Tile positions come from the spans set in onLayout, so no tiles are placed before the
		// first layout pass; onLayout shows them then.
		if (hasLayout) {
			letterPointList.clear();
			for (int i = 0; i < letterList.size(); i++) {
				root.removeView(letterList.get(i));
			}
			letterList.clear();
			for (int i = 0; i < englishString.length(); i++) {
				LetterView letter = createLetter(englishString.charAt(i));
				letterList.add(letter);
				showPullAnimation(letter);
			}
			// Tiles are created in word order, so the first tile is the first expected letter and
			// the initial hint.
			if (!letterList.isEmpty())
				tipsLetter = letterList.get(0);
			postDelayed(showTipsLetter, TIPS_DURATION);
		}
	}

	/**
	 * Two full turns over one second while the tile grows to 1.5 times in 500 ms and shrinks back
	 * in another 500 ms (one reversed repeat).
	 */
	private AnimationSet showTipsAnimation() {
		AnimationSet anims = new AnimationSet(false);

		Animation anim = new RotateAnimation(0, 720,
				RotateAnimation.RELATIVE_TO_SELF, .5f,
				RotateAnimation.RELATIVE_TO_SELF, .5f);
		anim.setDuration(1000);
		anims.addAnimation(anim);

		anim = new ScaleAnimation(1, 1.5f, 1, 1.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setRepeatMode(ScaleAnimation.REVERSE);
		anim.setRepeatCount(1);
		anims.addAnimation(anim);

		return anims;
	}

	public void showEnglishAndLetters(TestItemData data) {
		// Cleared before the tiles are rebuilt so handleInput compares only this word's clicks.
		currentString = "";
		currentData = data;
		showEnglish(data);
		showLetters(data);
	}

	private void showEnglish(TestItemData data) {
		englishLayout.removeAllViews();
		englishList.clear();
		String englishString = data.word.getEnglish();
		for (int i = 0; i < englishString.length(); i++) {
			LetterView letter = new LetterView(this.context);
			letter.setText(englishString.charAt(i) + "");
			englishList.add(letter);
			englishLayout.addView(letter, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Each slot spins twice and shrinks away after a one-second delay, then stays
			// invisible until pushLetter writes a clicked letter into it.
			letter.startAnimation(showEnglishAnimation());
			letter.setVisibility(INVISIBLE);
		}
		currentLetterIndex = 0;
	}

	private LetterView createLetter(char letter) {
		LetterView letterView = new LetterView(this.context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Columns 1 to 9 of an 11-column grid and rows 0 to 6 of a 7-row grid; a 1100 by 700
		// layout gives spans of 100, so x is one of 100 to 900 and y one of 0 to 600, leaving the
		// outer columns empty.
		Random random = new Random();
		while (true) {
			int x = random.nextInt(9) + 1;
			x *= widthSpan;
			int y = random.nextInt(7);
			y *= heightSpan;
			Point point = new Point(x, y);
			// the middle row is kept free of letters
			if (y == heightSpan * 3) {
				// Adding the point first makes the contains check reject it, so the loop draws
				// again.
				letterPointList.add(point);
			}
			if (letterPointList.contains(point))
				continue;
			letterPointList.add(point);
			params.setMargins(point.x, point.y, 0, 0);
			break;
		}
		letterView.setText(letter + "");
		letterView.setLayoutParams(params);
		// The tag is the point just accepted; showPushAnimation reads it to aim the shrink toward
		// the layout centre.
		letterView.setTag(letterPointList.get(letterPointList.size() - 1));
		letterView.setOnClickListener(letterOnClickListener);
		root.addView(letterView);
		return letterView;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		height = b - t;
		width = r - l;
		// Eleven columns and seven rows; createLetter uses these spans as tile margins.
		widthSpan = width / 11;
		heightSpan = height / 7;
		super.onLayout(changed, l, t, r, b);
		// A word shown before the first pass gets its tiles once the spans are known.
		if (!hasLayout && currentData != null) {
			post(new Runnable() {
				@Override
				public void run() {
					showLetters(currentData);
				}
			});
		}
		hasLayout = true;
	}

	private void showPullAnimation(View v) {
		AnimationSet anims = new AnimationSet(false);
		Animation anim = new RotateAnimation(0, 720,
				RotateAnimation.RELATIVE_TO_SELF, .5f,
				RotateAnimation.RELATIVE_TO_SELF, .5f);
		// Tiles spin and grow from nothing after two seconds, once the slot animation has had its
		// one-second delay, and the overshoot makes them pop past full size before settling.
		anim.setStartOffset(2000);
		anim.setDuration(1000);
		anims.addAnimation(anim);

		anim = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_PARENT,
				0.5f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
		anim.setDuration(1000);
		anim.setStartOffset(2000);
		anim.setInterpolator(new OvershootInterpolator());
		anims.addAnimation(anim);

		v.startAnimation(anims);
	}

	private void showPushAnimation(View v) {
		AnimationSet anims = new AnimationSet(false);
		Animation anim = new RotateAnimation(0, 720,
				RotateAnimation.RELATIVE_TO_SELF, .5f,
				RotateAnimation.RELATIVE_TO_SELF, .5f);
		anim.setDuration(1000);
		anims.addAnimation(anim);

		Point point = (Point) v.getTag();
		// Scale type 0 is absolute, so the pivot is these pixels from the tile's corner, placed at
		// the layout centre and making the tile shrink toward the middle; width 1100 with a
		// 100-wide tile at x 300 gives 550 - 300 - 50 = 200.
		int xOffset = width / 2 - point.x - v.getWidth() / 2;
		int yOffset = height / 2 - point.y - v.getHeight() / 2;
		anim = new ScaleAnimation(1, 0, 1, 0, 0, xOffset, 0, yOffset);
		anim.setDuration(800);
		anim.setInterpolator(new AccelerateInterpolator());
		anims.addAnimation(anim);

		v.startAnimation(anims);
	}

	private void pushLetter(View v) {
		// Clicks after every slot is filled do nothing.
		if (currentLetterIndex < englishList.size()) {
			final int aniTime = 500;
			Animation anim = new AlphaAnimation(0, 1);
			anim.setDuration(aniTime);
			// The slot fades in only after 500 ms, while the tile's push animation is under way.
			anim.setStartOffset(aniTime);
			LetterView newView = (LetterView) v;
			LetterView oldView = (LetterView) englishList.get(currentLetterIndex);
			String string = newView.getText().toString();
			oldView.setText(string);
			oldView.setVisibility(View.VISIBLE);
			oldView.startAnimation(anim);
			showPushAnimation(v);
			root.removeView(v);
			currentLetterIndex++;
			handleInput(string);
		}
	}

	private void handleInput(String string) {
		currentString += string;
		// The spelling so far is written to the data item on every click, not only on completion.
		currentData.spell = currentString;
		int status = TestItemData.OnDataChangedListener.SPELL_WRONG;
		// Both sides are trimmed for the full match, since the tiles include any spaces around the
		// word; the prefix test uses the untrimmed word.
		if (currentString.trim().equals(currentData.word.getEnglish().trim())) {
			status = TestItemData.OnDataChangedListener.SPELL_CORRECT;
			currentData.hasSpell = true;
			tipsLetter = null;
		} else if (currentData.word.getEnglish().indexOf(currentString) == 0) {
			status = TestItemData.OnDataChangedListener.SPELL_PART;
			tipsLetter = letterList.get(currentString.length());
			// If a later duplicate filled an earlier slot, that tile is gone; an equal tile still
			// shown takes its place.
			for (int i = 0; tipsLetter.getParent() == null && i < letterList.size(); i++) {
				if (letterList.get(i).getParent() != null && ((LetterView) letterList.get(i)).getText()
						.toString().equals(((LetterView) tipsLetter).getText().toString()))
					tipsLetter = letterList.get(i);
			}
		}
		if (onDataChangedListener != null) {
			// Fired once for every accepted click, whatever the status.
			onDataChangedListener.onDataChange(this, currentData.index, status);
		}
	}

	public TestItemData.OnDataChangedListener getOnDataChangedListener() {
		return onDataChangedListener;
	}

	public void setOnDataChangedListener(
			TestItemData.OnDataChangedListener onDataChangedListener) {
		this.onDataChangedListener = onDataChangedListener;
	}

	public TestItemData getData() {
		return currentData;
	}

	private AnimationSet showEnglishAnimation() {
		AnimationSet anims = new AnimationSet(false);
		Animation anim = new RotateAnimation(0, 720,
				RotateAnimation.RELATIVE_TO_SELF, .5f,
				RotateAnimation.RELATIVE_TO_SELF, .5f);
		// The same one-second delay as the slot scale, so both parts start together.
		anim.setStartOffset(1000);
		anim.setDuration(1000);
		anims.addAnimation(anim);

		anim = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF,
				0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setStartOffset(1000);
		anim.setDuration(700);
		anim.setInterpolator(new AnticipateInterpolator());
		anims.addAnimation(anim);

		return anims;
	}
}
