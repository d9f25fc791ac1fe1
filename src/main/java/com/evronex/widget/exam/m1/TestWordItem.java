/*
 * Builds one row of a word test: a header above a row with an English pane and a Chinese pane,
 * bound to a TestItemData that holds the row's state. The English pane is a FrameLayout with an
 * EditText under a ShowText overlay, so hiding the overlay exposes the input. initData copies the
 * looks, texts and spelling into the views and reads the dic table to set the mark in the Chinese
 * pane. Typing reports wrong, partial or correct spelling to the listener, and taps on a pane's
 * text cycle its look and report code 0. Most methods read data, so initData must run before them.
 */
package com.evronex.widget.exam.m1;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evronex.CET;
import com.evronex.R;
import com.evronex.activity.MainActivity;
import com.evronex.entity.exam.TestItemData;
import com.evronex.util.DicUtil;
import com.evronex.util.TtsUtil;

public class TestWordItem extends LinearLayout {
	private Context context;
	private FrameLayout frameEnglish;
	private LinearLayout contentLayout;
	private EditText testEnglish;
	private ShowText showEnglish;
	/**
	 * Set only by initData, and null after the one-argument constructor until it runs.
	 */
	private TestItemData data;
	private TextView header;
	private ShowText showChinese;
	private TestItemData.OnDataChangedListener onDataChangedListener;

	public TestWordItem(Context context, TestItemData data,
			TestItemData.OnDataChangedListener listener) {
		// this(context) builds every view first, because initData writes into them. The watcher is
		// attached after initData, so the setText of the saved spell there does not notify the
		// listener.
		this(context);
		onDataChangedListener = listener;
		initData(data);
		if (data.hasSpell)
			showEnglish.setVisibility(VISIBLE);
		// 监听键盘输入，比较是否为正确答案
		testEnglish.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The raw text, untrimmed, is kept so initData can restore it when the row is
				// bound again.
				TestWordItem.this.data.spell = s.toString();
				int bandageLook=TestItemData.OnDataChangedListener.SPELL_WRONG;//默认为错
				// Both sides are trimmed. For the word apple, " apple " is correct, "app" is
				// partial and shown in blue, and "apx" stays wrong in red. Empty text gives
				// indexOf 0, so it counts as partial.
				final String et = s.toString().trim();
				if (et.equals(TestWordItem.this.data.word.getEnglish().trim())) {
					// spellCorrect empties the EditText, which runs this watcher again before this
					// pass goes on. That nested pass sets spell to empty and reports SPELL_PART,
					// then this pass reports SPELL_CORRECT.
					spellCorrect(true);
					bandageLook=TestItemData.OnDataChangedListener.SPELL_CORRECT;
					TestWordItem.this.data.hasSpell =true;
					showEnglish.setTag(true);
				} else if (TestWordItem.this.data.word.getEnglish().indexOf(et) == 0) {
					testEnglish.setTextColor(Color.rgb(15, 135, 255));
					bandageLook=TestItemData.OnDataChangedListener.SPELL_PART;
				} else
					testEnglish.setTextColor(Color.RED);
				// Each edit notifies the listener with the row index and one of the three spell
				// codes.
				onDataChangedListener.onDataChange(TestWordItem.this,TestWordItem.this.data.index, bandageLook);
			}
		});
	}

	/**
	 * 
	 * @param data
	 * @return 返回该对象，该类使用无参构造函数时TestItemData为空，如果要正确使用，请调用此方法
	 */
	public TestWordItem initData(TestItemData data) {
		this.data = data;
		showEnglish.setLook(this.data.englishLook);
		showChinese.setLook(this.data.chineseLook);
		// When the watcher is already attached, as on a second initData call, this setText runs
		// afterTextChanged and notifies the listener. spellCorrect below then clears the text
		// again if the word was spelled.
		testEnglish.setText(this.data.spell);
		showEnglish.setEnglish(data.word.getEnglish());
		showChinese.setChinese(data.word.getChinese());
		spellCorrect(data.hasSpell);
		// Each bind hides the header, so withHeader has to follow initData to show it.
		header.setVisibility(GONE);
		// Only rows for this word where rightdate or wrongdate is nonzero match.
		Cursor c = CET.getSqLite()
				.getReadableDatabase()
				.query("dic",
						null,
						"english = ? and ( rightdate <> 0 or wrongdate<> 0 ) ",
						new String[] { data.word.getEnglish() }, null, null,
						null);
		// 查询该单词是否保存在dic数据库中，用来判断是否显示绷带
		if (c.moveToFirst()) {
			// The larger value picks the mark. With rightdate 5 and wrongdate 9 the result is 2
			// (错), and equal values give 1 (记). With no match the result is 3 and the mark is
			// empty.
			long right = c.getLong(c.getColumnIndex("rightdate"));
			long wrong = c.getLong(c.getColumnIndex("wrongdate"));
			if (right < wrong)
				setBandage(2);
			else
				setBandage(1);
		} else
			setBandage(3);
		// Only the first matching row is read before the cursor is closed.
		c.close();
		return this;
	}

	public TestItemData getData() {
		return data;
	}

	/**
	 * Builds only the view tree. data stays null until initData, and setSpell, spellCorrect(true),
	 * getPosition and the button clicks all read it.
	 */
	public TestWordItem(Context context) {
		super(context);
		this.context = context;
		setOrientation(VERTICAL);

		// 设置header
		header = new TextView(context);
		header.setText("");
		header.setBackgroundColor(Color.LTGRAY);
		header.setVisibility(GONE);
		header.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		addView(header);
		// 设置内容布局
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(HORIZONTAL);
		contentLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		frameEnglish = new FrameLayout(context);
		// Both panes have zero width and weight 1, so they split the row width evenly.
		frameEnglish.setLayoutParams(new LayoutParams(0,
				LayoutParams.FILL_PARENT, 1));

		showChinese = new ShowText(context);
		showChinese.setLayoutParams(new LayoutParams(0,
				LayoutParams.FILL_PARENT, 1));
		// ShowText creates both buttons hidden, and only the Chinese pane shows them.
		showChinese.moreInfoButton.setVisibility(View.VISIBLE);
		showChinese.soundButton.setVisibility(View.VISIBLE);

		contentLayout.addView(frameEnglish);
		contentLayout.addView(showChinese);
		showEnglish = new ShowText(context);
		showEnglish.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		showEnglish.setBg(R.drawable.bg_message_full);
		testEnglish = new EditText(context);
		testEnglish.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		testEnglish.setBackgroundResource(R.drawable.bg_message);
		// showEnglish is added after testEnglish, so it is drawn on top and covers the input until
		// it is hidden.
		frameEnglish.addView(testEnglish);
		frameEnglish.addView(showEnglish);

		addView(contentLayout);
	}

	/**
	 * 
	 * @param isSpell
	 *            true为隐藏英文，false为显示英文
	 */
	public void setSpell(boolean isSpell) {
		// Does nothing once the word is spelled, so a solved row keeps its English visible.
		if (!data.hasSpell) {
			if (isSpell) {
				showEnglish.setVisibility(INVISIBLE);
				// The pane shrinks to 20% around the parent's horizontal middle, with a vertical
				// pivot of minus the row's top offset.
				Animation anim = new ScaleAnimation(1, 0.2f, 1, 0.2f,
						Animation.RELATIVE_TO_PARENT, 0.5f,
						Animation.ABSOLUTE, -getTop());
				// The delay grows with the row's position, using integer math. A row with its top
				// at 400 px on an 800 px-high device waits 1000*400/800 = 500 ms, so lower rows
				// follow upper ones.
				anim.setStartOffset(1000 * getTop()
						/ MainActivity.getDeviceHeight());
				anim.setInterpolator(new AnticipateInterpolator());
				anim.setDuration(1000);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// The pane is visible and without its background only while the shrink
						// plays. The end callback hides it and restores the background.
						showEnglish.setVisibility(VISIBLE);
						showEnglish.setBg(0);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						showEnglish.setVisibility(INVISIBLE);
						showEnglish.setBg(R.drawable.bg_message_full);
					}
				});
				showEnglish.setAnimation(anim);
				anim.startNow();
			} else {
				showEnglish.setVisibility(VISIBLE);
				// This reverses the branch above: the pane grows from 20% with an overshoot and
				// ends visible.
				Animation anim = new ScaleAnimation(0.2f, 1, 0.2f, 1,
						Animation.RELATIVE_TO_PARENT, 0.5f,
						Animation.ABSOLUTE, -getTop());
				anim.setDuration(1000);
				anim.setInterpolator(new OvershootInterpolator());
				anim.setStartOffset(1000 * getTop()
						/ MainActivity.getDeviceHeight());
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						showEnglish.setVisibility(INVISIBLE);
						showEnglish.setBg(0);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						showEnglish.setVisibility(VISIBLE);
						showEnglish.setBg(R.drawable.bg_message_full);
					}
				});
				showEnglish.setAnimation(anim);
				anim.startNow();
			}
		}

	}

	/**
	 * Same visibility result as setSpell without animation, and it is also skipped for a spelled
	 * word.
	 */
	public void setSpellWithoutAnim(boolean isSpelling) {
		if (!data.hasSpell) {
			if (isSpelling)
				showEnglish.setVisibility(INVISIBLE);
			else
				showEnglish.setVisibility(VISIBLE);
		}
	}

	/**
	 * 打对了则显示英文
	 * 
	 * @param isCorrect
	 */
	public void spellCorrect(boolean isCorrect) {
		// Only true writes hasSpell. False leaves data.hasSpell as it is and just turns tap
		// cycling back on.
		if (isCorrect) {
			data.hasSpell = true;
			showEnglish.setVisibility(VISIBLE);
			showEnglish.textView.setTextColor(Color.BLUE);
			showEnglish.setCorrectSpell(true);
			testEnglish.setText("");
		} else {
			// A recycled row may come from a spelled word, so taps cycle the look again.
			showEnglish.setCorrectSpell(false);
		}
	}

	/**
	 * The header shows position as its text.
	 */
	public View withHeader(int position) {
		header.setVisibility(VISIBLE);
		header.setText(position + "");
		return this;
	}

	public void setChineseLook(int look) {
		showChinese.setLook(look);
	}

	/**
	 * 
	 * @param bandageState
	 *            2为错，1为正确，3为该单词不在记忆过程中
	 */
	public void setBandage(int bandageState) {
		// Any other value leaves the mark as it was.
		if (bandageState == 2) {
			showChinese.bandage.setTextColor(Color.RED);
			showChinese.bandage.setText("错");
		} else if (bandageState == 1) {
			showChinese.bandage.setTextColor(Color.BLUE);
			showChinese.bandage.setText("记");
		} else if (bandageState == 3) {
			showChinese.bandage.setTextColor(Color.BLUE);
			showChinese.bandage.setText("");
		}
	}

	/**
	 * Both button listeners belong to the row and read data when clicked, so they act on whatever
	 * word the row was last bound to.
	 */
	private OnClickListener moreInfoOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DicUtil.showMoreInfo(context, data.word.getEnglish());
		}
	};

	private OnClickListener soundOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button sits in the Chinese pane but speaks the English word.
			TtsUtil.speek(data.word.getEnglish());
		}
	};

	public void setEtEnglishOnFocusListener(OnFocusChangeListener l) {
		testEnglish.setOnFocusChangeListener(l);
	}

	public int getPosition() {
		return data.index;
	}

	public void requestFocusOnEditText() {
		// Any exception from requestFocus is ignored, and focus stays where it was.
		try {
			testEnglish.requestFocus();
		} catch (Exception e) {
		}
	}

	/**
	 * Inner and non-static, so its listeners reach the row's data and onDataChangedListener.
	 */
	public class ShowText extends RelativeLayout {
		private int width;
		private TextView bandage;
		private Button moreInfoButton;
		private Button soundButton;

		private static final float TEXTSIZE_ENGLISH = 20;
		private static final float TEXTSIZE_CHINESE = 16;

		/** 该ShowText显示状态 1：不显示 2：虚隐 3：实显 */
		private int state = 2;
		private TextView textView;

		private void setBg(int bg) {
			textView.setBackgroundResource(bg);
		}

		public ShowText(Context context) {
			super(context);
			initText(context);

			// The buttons are placed below the bandage, and the sound button left of the more-info
			// button. Those views and their ids must exist before the rules that name them.
			initBandage(context);
			initMoreInfoButton(context);
			initSoundButton(context);

			width = MainActivity.getDeviceWidth();// 获得屏幕宽度
			// The row assigns its own LinearLayout params right after construction, and those
			// replace these.
			setLayoutParams(new RelativeLayout.LayoutParams(width / 2,
					LayoutParams.WRAP_CONTENT));
		}

		private void initSoundButton(Context context) {
			soundButton = new Button(context);
			soundButton.setText("  ");
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.LEFT_OF, moreInfoButton.getId());
			lp.addRule(RelativeLayout.BELOW, bandage.getId());
			soundButton.setVisibility(View.GONE);
			soundButton.setLayoutParams(lp);
			soundButton.setTextSize(13);
			soundButton.setBackgroundResource(R.drawable.icon_sound);
			soundButton.setOnClickListener(soundOnClickListener);
			this.addView(soundButton);
		}

		private void initMoreInfoButton(Context context) {
			moreInfoButton = new Button(context);
			// The hash code serves as the view id so sibling layout rules can refer to this
			// button.
			moreInfoButton.setId(moreInfoButton.hashCode());
			moreInfoButton.setText("  ");
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.BELOW, bandage.getId());
			moreInfoButton.setVisibility(View.GONE);
			moreInfoButton.setLayoutParams(lp);
			moreInfoButton.setTextSize(13);
			moreInfoButton.setBackgroundResource(R.drawable.icon_search);
			moreInfoButton.setOnClickListener(moreInfoOnClickListener);
			this.addView(moreInfoButton);
		}

		private void initText(Context context) {
			textView = new TextView(context);
			textView.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			textView.setOnClickListener(clickListener);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setBackgroundColor(Color.WHITE);
			addView(textView);
		}

		private void initBandage(Context context) {
			bandage = new TextView(context);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			bandage.setLayoutParams(lp);
			bandage.setTextSize(13);
			bandage.setId(bandage.hashCode());

			this.addView(bandage);
		}

		public void setEnglish(String english) {
			textView.setText("  " + english);
			textView.setTextSize(TEXTSIZE_ENGLISH);
		}

		public void setChinese(String chinese) {
			textView.setText(chinese);
			textView.setTextSize(TEXTSIZE_CHINESE);
		}

		/**
		 * 设置在界面状态 1：不显示 2：虚隐 3：实显
		 * 
		 * @param look
		 */
		public void setLook(int look) {
			// saveLook runs before the colour switch. A value outside 1 to 3 is stored but leaves
			// the colour unchanged.
			state = look;
			saveLook(state);
			switch (look) {
			case 1:
				textView.setTextColor(Color.TRANSPARENT);
				break;
			case 2:
				// Black at alpha 0x88 (136 of 255) gives the faint look of state 2.
				textView.setTextColor(0x88000000);
				break;
			case 3:
				textView.setTextColor(Color.BLACK);
				break;
			}
		}

		public int getLook() {
			return state;
		}

		/**
		 * Each tap cycles the state 3 → 2 → 1 → 3 and saves it through saveLook. The listener is
		 * told with code 0, which means the look changed, not the spelling.
		 */
		private OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (state) {
				case 1:
					state = 3;
					textView.setTextColor(Color.BLACK);
					saveLook(state);
					break;
				case 2:
					state--;
					textView.setTextColor(Color.TRANSPARENT);
					saveLook(state);
					break;
				case 3:
					state--;
					textView.setTextColor(0x88000000);
					saveLook(state);
					break;
				}
				onDataChangedListener.onDataChange(TestWordItem.this, data.index, 0);
			}
		};

		public void setCorrectSpell(boolean hasSpell) {
			if (hasSpell) {
				// After a correct spelling, a tap on the text stops cycling its look. A long press
				// undoes the spelling instead.
				textView.setOnClickListener(null);
				textView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// A long press undoes the spelling: the look drops to 2, tap cycling
						// returns, and hasSpell is cleared so setSpell acts on the row again.
						// Returning false leaves the long press unconsumed.
						setCorrectSpell(false);
						setLook(2);
						data.hasSpell = false;
						return false;
					}
				});
			} else {
				textView.setOnClickListener(clickListener);
				textView.setOnLongClickListener(null);
			}

		}

		/**
		 * 将显示状态保存到data中
		 * 
		 * @param state
		 */
		private void saveLook(int state) {
			// Identity checks pick the field: the row's Chinese pane writes chineseLook, its
			// English pane writes englishLook, and any other ShowText writes nothing.
			if (this == showChinese)
				data.chineseLook = state;
			else if (this == showEnglish)
				data.englishLook = state;
		}

	}

}
