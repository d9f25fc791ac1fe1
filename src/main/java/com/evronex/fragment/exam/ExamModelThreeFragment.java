/*
 * Runs a timed word game on a FlashLayout, in plain test or challenge mode. On each resume it
 * loads words and the test type from MainActivity, restarts the layout with a copy of the list and
 * restarts the timer; on pause it saves the state back. Right and wrong results from the layout
 * update the counters and, in challenge mode, the score. A challenge is submitted through
 * TaskHandler once, when the three-minute countdown hits zero, the finish button is pressed or the
 * page pauses, and the hasChallenge flag keeps it from being submitted again.
 */
package com.evronex.fragment.exam;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.Constant;
import com.evronex.R;
import com.evronex.activity.MainActivity;
import com.evronex.entity.exam.Recitable;
import com.evronex.entity.exam.TestData;
import com.evronex.entity.exam.TestItemData;
import com.evronex.entity.task.Task;
import com.evronex.entity.task.TaskHandler;
import com.evronex.fragment.ExamFragment;
import com.evronex.util.ComUtil;
import com.evronex.util.RecordUtil;
import com.evronex.util.WordUtil;
import com.evronex.widget.exam.FlashLayout;
import com.evronex.widget.exam.m3.CircleItemView;
import com.evronex.widget.exam.m3.CircleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ExamModelThreeFragment extends Fragment implements Constant {
    private FlashLayout rootView;
    private CircleView circleView;
    private Button finishTestButton;

    private Chronometer chronometer;
    private TextView rightNumTextView;
    private TextView wrongNumTextView;
    private TextView scoreTextView;
    /**
     * Not counted here: the layout's callback passes its running total as position, and this field
     * takes that value.
     */
    private int rightNum;
    private int wrongNum;

    private Context context;
    private List<Recitable> testList = new ArrayList<Recitable>();
    private SparseArray<TestItemData> testData = new SparseArray<TestItemData>();
    private TestData.TestModel testModel = TestData.TestModel.MODEL_3;
    private TestData.TestType testType = TestData.TestType.TEST;

    private boolean hasChallenge = false;
    private Task currentTask;
    /**
     * Created with the looper of the thread that builds the fragment, so the task callbacks'
     * toasts are shown there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 103:
                    ComUtil.showToast(context, (String) msg.obj, Toast.LENGTH_LONG);
                    break;
                case 104:
                    ComUtil.showToast(context, (String) msg.obj, Toast.LENGTH_LONG);
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The layout must be a FlashLayout, since it drives the game and reports results.
        rootView = (FlashLayout) inflater.inflate(R.layout.exam_model_3, null);

        initView();

        initListener();

        return rootView;
    }

    private void initListener() {

        rootView.setOnDataChangedListener(new TestItemData.OnDataChangedListener() {

            @Override
            public void onDataChange(View itemView, int position, int operation) {
                CircleItemView civ = (CircleItemView) itemView;
                String englishString = civ.getWord().getEnglish();
                String chineseString = civ.getWord().getChinese();
                // 1: spelled right, 2: spelled wrong
                switch (operation) {
                    case SPELL_CORRECT:
                        // Score in challenge mode is twice the right count minus the wrong count:
                        // 7 right and 3 wrong gives 11.
                        rightNum = position;
                        rightNumTextView.setText("正确数 : " + position);
                        WordUtil.saveRightWord(englishString);
                        ComUtil.showMessage(getActivity(), rootView, "正确\n" + englishString + "\n" + chineseString);
                        if (testType == TestData.TestType.CHALLENGE) {
                            scoreTextView.setText("得分:" + (rightNum * 2 - wrongNum));
                        }
                        break;

                    case SPELL_WRONG:
                        wrongNum = position;
                        wrongNumTextView.setText("错误数 : " + position);
                        RecordUtil.saveWrongRecord(englishString);
                        WordUtil.saveWrongWord(englishString);
                        ComUtil.showMessage(getActivity(), rootView, "错误,已加入错词列表\n" + englishString + "\n" + chineseString);
                        if (testType == TestData.TestType.CHALLENGE) {
                            scoreTextView.setText("得分:" + (rightNum * 2 - wrongNum));
                        }
                        break;
                }

            }
        });

        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            // Same five-minute reminder as the spelling test. i starts again at 1 when onResume
            // moves the base.
            int i = 1;

            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Resets the reminder counter when onResume has moved the base, as in the spelling
                // test.
                if ((SystemClock.elapsedRealtime() - chronometer.getBase()) < 1000 * 60 * 5 * (i - 1))
                    i = 1;
                if ((SystemClock.elapsedRealtime() - chronometer.getBase()) > 1000 * 60 * 5 * i) {
                    ComUtil.showMessage(getActivity(), rootView, i * 5 + "min");
                    i++;
                }
                // Challenges are limited to three minutes
                if (testType == TestData.TestType.CHALLENGE) {
                    // Seconds left of three minutes from the base, cut down by integer division:
                    // 2.5 s after start gives 177.
                    int second = (int) ((chronometer.getBase() + 1000 * 60 * 3 - SystemClock.elapsedRealtime()) / 1000);
                    chronometer.setText("挑战限时\n" + second + " 秒");
                    // Stopping the chronometer ends the ticks, so the challenge is submitted at
                    // most once from here.
                    if (second == 0) {
                        chronometer.stop();
                        finishChallenge();
                    }

                }
            }
        });

        finishTestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An open challenge is submitted and the page stays; once submitted, the same
                // button leaves the test.
                if (!hasChallenge && testType == TestData.TestType.CHALLENGE) {
                    finishChallenge();
                } else {
                    finishTest();
                }

            }
        });
    }

    private void initView() {
        circleView = (CircleView) rootView.findViewById(R.id.circleView);
        // The layout needs the circle view before start is called in onResume.
        rootView.setCircleView(circleView);

        finishTestButton = (Button) rootView.findViewById(R.id.m3finishButton);

        chronometer = (Chronometer) rootView.findViewById(R.id.m3chronometer);
        rightNumTextView = (TextView) rootView.findViewById(R.id.m3rightNum);
        wrongNumTextView = (TextView) rootView.findViewById(R.id.m3wrongNum);
        scoreTextView = (TextView) rootView.findViewById(R.id.m3score);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("model3");
        // Restarts the game with the stored words on every resume, so a round in progress starts
        // over.
        getTestData();
        if (testType == TestData.TestType.CHALLENGE) {
            // A challenge already submitted leads straight back to ExamFragment instead of a new
            // round.
            currentTask = ((MainActivity) getActivity()).getCurrentTask();
            if (hasChallenge) {
                getFragmentManager().beginTransaction().replace(R.id.container, new ExamFragment()).commit();
            }
        }

        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        RecordUtil.setBeginTime();
    }

    private void getTestData() {
        TestData testData = ((MainActivity) getActivity()).getTestData();
        this.testData = testData.getTestData();
        this.testList = testData.getTestWords();
        this.testType = testData.getTestType();
        // A copy is passed so the layout's handling of the words leaves testList as saved.
        rootView.start(new ArrayList<Recitable>(testList));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("model3");
        ((MainActivity) getActivity()).saveTestData(new TestData(testData, testList, testModel, testType));
        chronometer.stop();
        // Leaving the page ends an open challenge, submitting the counts reached so far.
        if (testType == TestData.TestType.CHALLENGE && !hasChallenge) {
            finishChallenge();

        }
    }

    private void finishTest() {
        // Set before the replacement so the save in the following onPause records the test as
        // ended.
        testModel = TestData.TestModel.NONE;
        Animation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(1000);
        rootView.startAnimation(scale);
        getFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.container, new ExamFragment()).commit();
        chronometer.stop();
    }

    private void finishChallenge() {
        // Result callbacks go through the handler: 103 carries the status or error text, 104 the
        // reward message.
        TaskHandler.handleTask(currentTask, new TaskHandler.TaskHandleListener() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Not submitted: the next press or pause submits it again.
                hasChallenge = false;
                handler.sendMessage(handler.obtainMessage(103, errorMessage));
            }

            @Override
            public void notFinishTask(String status) {
                handler.sendMessage(handler.obtainMessage(103, status));
            }

            @Override
            public void finishTask(final int gotCetMoney) {

                String message = "挑战结束！\n获得CET币：" + gotCetMoney;
                handler.sendMessage(handler.obtainMessage(104, message));
            }
        }, rightNum, wrongNum);

        // Clears the game from the layout so no more results are added after submission.
        rootView.clear();

        chronometer.stop();
        // Marks the challenge as submitted, so later presses, pauses or resumes do not submit it
        // again, unless the submission fails.
        hasChallenge = true;
    }

}
