/*
 * Runs a spelling test page. On each resume it loads the word list and per-word results from
 * MainActivity, binds them to the list through ExamTestAdapter and restarts the timer. On each
 * pause it saves them back with the current model and type, so the state survives leaving and
 * returning. Spelling results from list rows arrive at listItemDataChangeListener, which records
 * the word, updates the right-count label and stores the row's data by position. The toggle button
 * switches the rows between showing words and spelling them, and the finish button ends the test
 * and swaps in ExamFragment.
 */
package com.evronex.fragment.exam;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.R;
import com.evronex.activity.MainActivity;
import com.evronex.adapter.ExamTestAdapter;
import com.evronex.entity.exam.Recitable;
import com.evronex.entity.exam.TestData;
import com.evronex.entity.exam.TestItemData;
import com.evronex.fragment.ExamFragment;
import com.evronex.util.ComUtil;
import com.evronex.util.RecordUtil;
import com.evronex.util.WordUtil;
import com.evronex.widget.exam.m1.TestListView;
import com.evronex.widget.exam.m1.TestWordItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ExamModelOneFragment extends Fragment {
    private Button toggleTestButton;
    private Button finishTestButton;
    private TextView rightNumTextView;
    private TextView wrongNumTextView;
    private Chronometer chronometer;
    private TestListView testListView;

    private ExamTestAdapter testListAdapter;
    private View.OnClickListener onButtonClickListener;
    private Context context;
    private List<Recitable> testList = new ArrayList<Recitable>();
    /**
     * Results keyed by list position; getRightNum counts entries whose hasSpell is set, and the
     * whole array is replaced by MainActivity's copy on each resume.
     */
    private SparseArray<TestItemData> testData = new SparseArray<TestItemData>();
    /**
     * Saved on every pause; finishTest sets it to NONE before replacing the page, so the save made
     * by the pause that follows records the test as ended.
     */
    private TestData.TestModel testModel = TestData.TestModel.MODEL_1;
    private TestData.TestType testType = TestData.TestType.TEST;

    /**
     * Passed to each new adapter, then kept equal to what the adapter's toggle returns.
     */
    private Boolean isSpellingWord = false;

    private View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener softKeyboardListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        rootView = inflater.inflate(R.layout.exam_model_1, null);

        // Grows the page from half size to full over 500 ms, scaled about its centre.
        Animation scale = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(500);
        rootView.startAnimation(scale);

        // Views must be looked up first, because the listener setup below uses the buttons,
        // chronometer and root view.
        initView();
        initButtonListener();
        initSoftKeyboardListener();
        return rootView;
    }

    private void finishTest() {
        testModel = TestData.TestModel.NONE;
        Animation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(1000);
        rootView.startAnimation(scale);
        getFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.container, new ExamFragment()).commit();

        // Seconds since the chronometer base, which onResume resets, so only the current visit
        // counts: 125000 ms gives 125 s, shown as 2 min 5 s.
        long time = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
        long min = time / 60;
        long sec = time % 60;
        Toast.makeText(getActivity(), "用时 " + min + " 分 " + sec + " 秒" + " , 正确拼写 " + getRightNum() + " 个单词", Toast.LENGTH_SHORT).show();
        chronometer.stop();
    }

    private void initButtonListener() {

        onButtonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    case R.id.m1toggleTest:

                        // The label is chosen from the mode before the flip, so after the press it
                        // names the mode a further press returns to.
                        if (isSpellingWord) {
                            ((Button) v).setText("测试(点击开始测试)");
                        } else {
                            ((Button) v).setText("单词(点击查看单词)");
                        }

                        // The rows attached right now are switched to the new mode directly; the
                        // adapter's own state is flipped next.
                        for (int i = 0; i < testListView.getChildCount(); i++) {
                            if (testListView.getChildAt(i) instanceof TestWordItem) {
                                ((TestWordItem) testListView.getChildAt(i)).setSpell(!isSpellingWord);
                            }
                        }

                        // The adapter's toggle result becomes the mode from here on.
                        isSpellingWord = testListAdapter.toggle();

                        testListView.invalidate();


                        break;

                    case R.id.m1finishTest:

                        finishTest();

                        break;

                }
            }
        };

        toggleTestButton.setOnClickListener(onButtonClickListener);
        finishTestButton.setOnClickListener(onButtonClickListener);

        // Shows a reminder every five minutes
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            // i is the number of the next reminder, due at i*5 minutes. It starts again at 1 when
            // a resume moves the base.
            int i = 1;

            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // A smaller elapsed time than the last reminder means the base was moved: with i
                // at 3 and 10 s elapsed, 10 s is below 10 min, so i goes back to 1.
                if ((SystemClock.elapsedRealtime() - chronometer.getBase()) < 1000 * 60 * 5 * (i - 1))
                    i = 1;
                // With i at 1, a tick at 300001 ms passes 5 min, shows "5min" and moves the next
                // reminder to 10 min.
                if ((SystemClock.elapsedRealtime() - chronometer.getBase()) > 1000 * 60 * 5 * i) {
                    ComUtil.showMessage(getActivity(), rootView, i * 5 + "min");
                    i++;
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Page-time tracking for the analytics library, paired with the start call in onResume.
        MobclickAgent.onPageEnd("model1");
        ((MainActivity) getActivity()).saveTestData(new TestData(testData, testList, testModel, testType));
        chronometer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("model1");

        // Reloads words and results and builds a new adapter, so the list starts in the mode held
        // by isSpellingWord.
        getTestData();
        refreshRightNum();
        // The timer counts from zero for each visit.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        RecordUtil.setBeginTime();
    }

    /**
     * Besides refreshing the label, adds one to today's record count kept by RecordUtil, so each
     * call counts one more word for the day.
     */
    public void addRightNum() {
        rightNumTextView.setText("正确数 : " + getRightNum());
        int todayRecord = RecordUtil.getTodayRecord();
        todayRecord++;
        RecordUtil.updateDateRecord(todayRecord);
    }

    /**
     * Counts by scanning every stored result rather than keeping a running total, so it reflects
     * whatever testData holds at call time; an empty array gives 0.
     */
    public int getRightNum() {
        int rightNum = 0;
        for (int i = 0; i < testData.size(); i++) {
            if (testData.valueAt(i).hasSpell)
                rightNum++;
        }
        return rightNum;

    }

    private void refreshRightNum() {
        rightNumTextView.setText("正确数 : " + getRightNum());

    }

    private void initView() {

        chronometer = (Chronometer) rootView.findViewById(R.id.m1chronometer);
        rightNumTextView = (TextView) rootView.findViewById(R.id.m1rightNum);
        wrongNumTextView = (TextView) rootView.findViewById(R.id.m1wrongNum);

        testListView = (TestListView) rootView.findViewById(R.id.m1testListView);

        toggleTestButton = (Button) rootView.findViewById(R.id.m1toggleTest);
        toggleTestButton.setText("测试(点击开始测试)");
        finishTestButton = (Button) rootView.findViewById(R.id.m1finishTest);

    }

    /**
     * Needs MainActivity to hold test data already; the adapter gets the same array and list
     * objects this fragment keeps, and the same change listener.
     */
    private void getTestData() {
        TestData testData = ((MainActivity) getActivity()).getTestData();
        this.testData = testData.getTestData();
        this.testList = testData.getTestWords();
        testListAdapter = new ExamTestAdapter(context, this.testData, testList, listItemDataChangeListener, isSpellingWord);
        testListView.setAdapter(testListAdapter);
    }

    private void initSoftKeyboardListener() {
        softKeyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Height gap seen at the first visible layout, taken as the gap with no keyboard.
            int initHeight = 0;

            @Override
            public void onGlobalLayout() {
                if (rootView.isShown()) {
                    // Gap between the window's root height and this page's height: with a 1920
                    // root and a 1700 page the baseline is 220; a keyboard shrinking the page to
                    // 900 gives 1020, above the baseline.
                    int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                    if (initHeight == 0)
                        initHeight = heightDiff;

                    // A larger gap than the baseline is read as the keyboard being open, so the
                    // action bar is hidden to leave room; otherwise it is shown again.
                    if (heightDiff > initHeight) {
                        // showKeyboard
                        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
                        if (actionBar.isShowing()) {
                            actionBar.hide();
                        }

                    } else {
                        // hide
                        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
                        if (!actionBar.isShowing()) {
                            actionBar.show();
                        }
                    }
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(softKeyboardListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener sits on the window's observer, which outlives this page's views.
        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(softKeyboardListener);
    }

    /**
     * Called by list rows when a spelling is checked; position indexes testList and testData
     * alike.
     */
    private TestItemData.OnDataChangedListener listItemDataChangeListener = new TestItemData.OnDataChangedListener() {

        @Override
        public void onDataChange(View itemView, int position, int operation) {
            if (itemView instanceof TestWordItem) {
                TestWordItem item = (TestWordItem) itemView;
                // 1: spelled right, 2: spelled wrong
                if (operation == SPELL_CORRECT) {
                    String word = testList.get(position).getEnglish();
                    RecordUtil.saveRecord(getActivity(), word);
                    addRightNum();
                    // Marks the row as answered right once the word is recorded and counted.
                    item.setChineseLook(3);
                    WordUtil.saveRightWord(word);
                } else if (operation == SPELL_WRONG) {
                    String word = testList.get(position).getEnglish();
                    RecordUtil.saveWrongRecord(word);
                    WordUtil.saveWrongWord(word);
                }
                // Runs for every operation; append replaces any entry already held for this
                // position, so each row keeps only its latest data.
                testData.append(position, item.getData());
            }
        }
    };

}
