/*
 * A spelling test screen: it shows a word's Chinese meaning, the user spells it in a LetterLayout,
 * and the fragment moves through the word list in a ring, skipping words already spelled. The word
 * list and per-index item data come from the host MainActivity in onResume and go back to it in
 * onPause, so progress survives leaving the screen. Layout callbacks store each attempt in
 * testData. refreshRightNum rebuilds the correct count from that data, and getNextWord ends the
 * test once correctList is as large as the word list. A chronometer restarted on each resume times
 * the session and shows a message every five minutes.
 */
package com.evronex.fragment.exam;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.R;
import com.evronex.activity.MainActivity;
import com.evronex.entity.exam.Recitable;
import com.evronex.entity.exam.TestData;
import com.evronex.entity.exam.TestItemData;
import com.evronex.fragment.ExamFragment;
import com.evronex.util.ComUtil;
import com.evronex.util.DicUtil;
import com.evronex.util.RecordUtil;
import com.evronex.util.TtsUtil;
import com.evronex.util.WordUtil;
import com.evronex.widget.exam.m2.LetterLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ExamModelTwoFragment extends Fragment implements
		Constant {

	private View rootView;

	private Button finishButton;
	private Button chineseButton;
	private Button previousButton, preChineseButton, preEnglishButton;
	private Button nextButton;
	private Button resetButton;
	private Button soundButton;
	private Button moreInfoButton;
	private TextView rightNumTextView;
	private Chronometer chronometer;
	private LetterLayout letterLayout;
	private CheckBox styleCheckBox;

	/**
	 * Set to NONE by finishTest; saveTestData hands whatever value it holds to the activity.
	 */
	private TestData.TestModel testModel = TestData.TestModel.MODEL_2;
	private TestData.TestType testType = TestData.TestType.TEST;
	/**
	 * Starts empty so the isEmpty guards hold until onResume swaps in the activity's list.
	 */
	private List<Recitable> testList = new ArrayList<Recitable>();
	/**
	 * Filled only by refreshRightNum; getNextWord compares its size with testList to decide
	 * completion.
	 */
	private List<Recitable> correctList = new ArrayList<Recitable>();
	/**
	 * Keyed by index into testList; a missing entry means the word has not been touched, and
	 * callers build a fresh TestItemData for it.
	 */
	private SparseArray<TestItemData> testData = new SparseArray<TestItemData>();

	/**
	 * Index of the word in the "previous" buttons. getNextWord sets it to the new current word,
	 * and getPreviousWord then steps it back one. For example, with three words and current 0, it
	 * wraps to 2.
	 */
	private int preIndex = 0;
	private int nextIndex = 0;
	private int currentIndex = 0;
	private int rightNum = 0;
	
	private SharedPreferences settings = CET.getSettings();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.exam_model_2, null);

		ScaleAnimation animation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		rootView.startAnimation(animation);

		// The first word loads after the 500 ms grow animation. By then onResume, which runs after
		// this method, has normally filled testList.
		rootView.postDelayed(new Runnable() {

			@Override
			public void run() {
				getNextWord();
			}
		}, 500);

		initView();
		// initStyle runs after the listeners are attached. If the stored value differs from the
		// checkbox's state, the listener fires, re-saves it and calls resetWord, which does
		// nothing while testList is still empty.
		initStyle();
		return rootView;
	}
	
	private void initStyle(){
		styleCheckBox.setChecked(settings.getBoolean("m2style",true));
	}

	private void initView() {
		finishButton = (Button) rootView.findViewById(R.id.m2finishButton);
		chineseButton = (Button) rootView.findViewById(R.id.m2chinese);
		previousButton = (Button) rootView.findViewById(R.id.m2previousButton);
		preChineseButton = (Button) rootView.findViewById(R.id.m2preChinese);
		preEnglishButton = (Button) rootView.findViewById(R.id.m2preEnglish);
		nextButton = (Button) rootView.findViewById(R.id.m2nextButton);
		resetButton = (Button) rootView.findViewById(R.id.m2resetButton);
		moreInfoButton = (Button) rootView.findViewById(R.id.m2moreInfoButton);
		soundButton = (Button) rootView.findViewById(R.id.m2soundButton);
		letterLayout = (LetterLayout) rootView
				.findViewById(R.id.m2letterLayout);
		rightNumTextView = (TextView) rootView.findViewById(R.id.m2rightNum);
		styleCheckBox = (CheckBox) rootView.findViewById(R.id.m2style);
		
		letterLayout.setOnDataChangedListener(dataChangedListener);

		chronometer = (Chronometer) rootView.findViewById(R.id.m2chronometer);

		finishButton.setOnClickListener(buttonOnClickListener);
		previousButton.setOnClickListener(buttonOnClickListener);
		nextButton.setOnClickListener(buttonOnClickListener);
		resetButton.setOnClickListener(buttonOnClickListener);
		moreInfoButton.setOnClickListener(buttonOnClickListener);
		soundButton.setOnClickListener(buttonOnClickListener);
		
		chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			// Counts 5-minute marks. Each mark shows once: after 300 s it shows "5min", then i
			// becomes 2 and waits for 600 s. A resume moves the base and starts again at 1.
			int i = 1;

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Example: with i=3 and a base just reset by onResume, 10 s is below 600 s, so i
				// drops back to 1 before the threshold check.
				if (SystemClock.elapsedRealtime() - chronometer.getBase() < 60000*(i-1)*5)
					i = 1;
				if (SystemClock.elapsedRealtime() - chronometer.getBase() >  60000*i*5 ) {
					ComUtil.showMessage(getActivity(), rootView, i*5+"min");
					i++;//每5分钟，提示
				}
			}
		});
		
		styleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The preference is written before resetWord, so the current word is redrawn from
				// its stored data after the new setting is in place.
				settings.edit().putBoolean("m2style", isChecked).commit();
				resetWord();
			}
		});

	}

	private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.m2finishButton:
				finishTest();
				break;
			case R.id.m2previousButton:
				getPreviousWord();
				break;
			case R.id.m2nextButton:
				// Moves to the next unspelled word, then points the previous buttons at the word
				// just before it.
				getNextWord();
				getPreviousWord();
				break;
			case R.id.m2resetButton:
				resetWord();
				break;
			case R.id.m2soundButton:
				// currentIndex is 0 until a word loads, so this check only guards against an empty
				// list.
				if (currentIndex < testList.size()) {
					Recitable word = testList.get(currentIndex);
					TtsUtil.speek(word.getEnglish());
				}
				break;
			case R.id.m2moreInfoButton:
				if (currentIndex < testList.size()) {
					Recitable word = testList.get(currentIndex);
					DicUtil.showMoreInfo(getActivity(), word.getEnglish());
				}
				break;
			default:
				break;
			}
		}
	};

	private TestItemData.OnDataChangedListener dataChangedListener = new TestItemData.OnDataChangedListener() {

		@Override
		public void onDataChange(View view, int index, int operation) {
			Recitable word;
			word = testList.get(currentIndex);
			// Stores the layout's state for the word under currentIndex whatever the outcome, so
			// resetWord and later visits restore it. It goes first, as getNextWord below moves
			// currentIndex on.
			testData.put(currentIndex, letterLayout.getData());
			switch (operation) {
			case SPELL_CORRECT:// 完全正确
				ComUtil.showMessage(
						getActivity(),
						rootView,
						word.getEnglish()+"\n"+word.getChinese());
				refreshRightNum();
				RecordUtil.saveRecord(getActivity(),word.getEnglish());
				// The day's count is read and written back plus one on each correct spelling.
				RecordUtil.updateDateRecord(RecordUtil.getTodayRecord()+1);
				getNextWord();
				getPreviousWord();
				WordUtil.saveRightWord(word.getEnglish());
				break;
			case SPELL_WRONG:// 拼写错误
				// Alpha 100 gives a half-transparent red tint for a wrong spelling; the blue tint
				// below marks a shown answer.
				letterLayout.setBackgroundColor(Color.argb(100, 255, 0, 0));
				RecordUtil.saveWrongRecord(testList.get(currentIndex).getEnglish());
				WordUtil.saveWrongWord(word.getEnglish());
				break;
			case SPELL_PART:// 答案已显示
				letterLayout.setBackgroundColor(Color.argb(100, 15, 135, 255));
				break;
			default:
				break;
			}
		}

	};

	private void getTestData() {
		// Replaces both collections with the activity's objects but leaves the indices as they
		// were, so currentIndex carries over from earlier visits.
		TestData data = ((MainActivity) getActivity()).getTestData();
		testData = data.getTestData();
		testList = data.getTestWords();
		if (!testList.isEmpty()) {
			chineseButton.setText(testList.get(currentIndex).getChinese());
		}
	}

	private void saveTestData() {
		((MainActivity) getActivity()).saveTestData(new TestData(testData,
				testList, testModel, testType));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("model2");
		getTestData();
		refreshRightNum();
		// Each call steps preIndex back by one. On the first resume, with preIndex 0, it wraps to
		// the last word.
		getPreviousWord();
		// A fresh base makes the five-minute messages and finishTest's elapsed time count from
		// this resume only.
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
		RecordUtil.setBeginTime();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("model2"); 
		saveTestData();
		chronometer.stop();
	}

	private void getPreviousWord() {
		if (!testList.isEmpty()) {
			if (preIndex > 0) {
				preIndex--;
			} else {
				preIndex = testList.size() - 1;
			}
			Recitable word = testList.get(preIndex);
			preChineseButton.setText(word.getChinese());
			preEnglishButton.setText(word.getEnglish());
		}
	}

	private void getNextWord() {
		if (!testList.isEmpty()) {
			// Relies on correctList being current, since it is only rebuilt by refreshRightNum.
			if (testList.size() <= correctList.size()) {
				completeTest();
			} else {
				Recitable w = testList.get(nextIndex);
				// A fresh item is not stored here; it enters testData only when the layout reports
				// a change.
				TestItemData d = testData.get(nextIndex);
				if (d == null) {
					d = new TestItemData(w, nextIndex);
				}
				currentIndex = nextIndex;
				preIndex = currentIndex;
				nextIndex++;
				// Wraps to the start, so after the last of four words (index 3) the next candidate
				// is 0.
				if (nextIndex >= testList.size()) {
					nextIndex = 0;
				}
				// Already-spelled words are skipped by recursing. nextIndex has already advanced,
				// so each call tries the following index.
				if(d.hasSpell){
					getNextWord();
				}else{
					chineseButton.setText(d.word.getChinese());
					chineseButton.startAnimation(showChineseAnimation());
					letterLayout.showEnglishAndLetters(d);
				}
			}
		}
	}

	private AnimationSet showChineseAnimation() {
		// With false, each child keeps its own interpolator. The translate lifts the button by
		// half its height over 500 ms, then reverses once, for 1 s in all.
		AnimationSet as = new AnimationSet(false);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.5f);
		translateAnimation.setDuration(500);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setRepeatMode(Animation.REVERSE);
		translateAnimation.setRepeatCount(1);
		as.addAnimation(translateAnimation);
		return as;
	}

	private void resetWord() {
		if (!testList.isEmpty()) {
			Recitable w = testList.get(currentIndex);
			// Redraws the current word from its last stored state, or from a fresh item if nothing
			// was stored.
			TestItemData d = testData.get(currentIndex);
			if (d == null) {
				d = new TestItemData(w, currentIndex);
			}
			letterLayout.showEnglishAndLetters(d);
		}
	}

	private void finishTest() {
		// onPause, which follows the fragment replacement, saves this model value with the test
		// data.
		testModel = TestData.TestModel.NONE;
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		rootView.startAnimation(animation);
		getFragmentManager().beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out)
				.replace(R.id.container, new ExamFragment()).commit();
		// Seconds since the last resume's base. For example, 125 s shows as 2 min 5 s.
		long useTime = (SystemClock.elapsedRealtime() - chronometer.getBase())/1000;
		long min = useTime/60;
		long sec = useTime%60;
		Toast.makeText(getActivity(), "用时 "+min+" 分 "+sec+" 秒 , 正确拼写 "+rightNum+" 个单词", Toast.LENGTH_SHORT).show();
		chronometer.stop();
	}

	private void completeTest() {
		// Once every word is spelled there is nothing left to reset.
		resetButton.setEnabled(false);
		chineseButton.setText(testList.size() + " 个单词,已全部完成");
		ComUtil.showMessage(getActivity(), rootView, "测试已全部完成");
	}

	private void refreshRightNum() {
		// The count and list are rebuilt from scratch on each call, so repeated calls never
		// double-count. The SparseArray holds at most one entry per index.
		rightNum = 0;
		correctList.clear();
		for (int i = 0; i < testData.size(); i++) {
			TestItemData d = testData.valueAt(i);
			if (d.hasSpell) {
				correctList.add(d.word);
				rightNum++;
			}
		}
		rightNumTextView.setText("正确数: " + rightNum);
	}

}
