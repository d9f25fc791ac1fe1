/*
 * Runs the exam tab: it loads the words of the current dictionaries into a static list, lets the
 * user choose a test mode and size with two radio groups, and builds testList from random
 * dictionary words, recorded former words or wrong words before swapping one of three mode
 * fragments into R.id.container. The test state (testData, testList, testModel, testType) is
 * handed to MainActivity in onPause and read back in onResume, where a saved MODEL_1 or MODEL_2
 * list with words restarts that test. The daily challenge and the daily sign-in create tasks
 * through TaskUtil and report back through the Handler by message code, so toasts, the progress
 * dialog and the challenge start run on the handler's looper.
 */
package com.evronex.fragment;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.R;
import com.evronex.activity.MainActivity;
import com.evronex.entity.exam.Dic;
import com.evronex.entity.exam.Recitable;
import com.evronex.entity.exam.TestData;
import com.evronex.entity.exam.TestData.TestModel;
import com.evronex.entity.exam.TestData.TestType;
import com.evronex.entity.exam.TestItemData;
import com.evronex.entity.exam.Word;
import com.evronex.entity.task.Task;
import com.evronex.entity.task.TaskHandler;
import com.evronex.fragment.exam.ExamModelOneFragment;
import com.evronex.fragment.exam.ExamModelThreeFragment;
import com.evronex.fragment.exam.ExamModelTwoFragment;
import com.evronex.util.ComUtil;
import com.evronex.util.DicUtil;
import com.evronex.util.FlashUtil;
import com.evronex.util.RecordUtil;
import com.evronex.util.TaskUtil;
import com.umeng.analytics.MobclickAgent;
import com.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;

public class ExamFragment extends Fragment implements Constant {
	/**
	 * Quoted, comma-joined names of the current dictionaries, e.g. 'A','B' for two, handed to
	 * RecordUtil to select records; static, so it is shared with wordList and dicMap by every
	 * instance.
	 */
	private static String dicname = "";
	/**
	 * Union of the words of the current dictionaries, cleared and refilled in place by changeDic;
	 * new tests draw from it.
	 */
	private static ArrayList<Recitable> wordList = new ArrayList<Recitable>();
	/**
	 * Word lists cached per Dic key, so a dictionary is queried once and later switches back to it
	 * skip the database.
	 */
	private static Map<Dic, ArrayList<Recitable>> dicMap = new HashMap<Dic, ArrayList<Recitable>>();

	private boolean isShowAd = CET.hasAd;
	/**
	 * Filled by the three start methods and saved through MainActivity in onPause; resumeTest and
	 * the challenge thread replace the reference rather than the contents.
	 */
	private List<Recitable> testList = new ArrayList<Recitable>();// 单词列表
	/**
	 * Both this list and familiarList are refilled by RecordUtil.getRecordList and drained by
	 * startFormerRecite.
	 */
	private ArrayList<Recitable> strangeList = new ArrayList<Recitable>();// 生词列表
	private ArrayList<Recitable> familiarList = new ArrayList<Recitable>();// 熟词列表
	private SharedPreferences settings = CET.getSettings();
	/**
	 * Saved and restored together with testList, so the two describe the same test.
	 */
	private SparseArray<TestItemData> testData = new SparseArray<TestItemData>();// 测试数据

	/**
	 * Words per test: 10, 20 or 100 from the size radio group, persisted under the "testListSize"
	 * key.
	 */
	private int testlistSize = 10;
	private TestModel testModel = TestModel.MODEL_1;// 默认为模式一
	private TestType testType = TestType.TEST;

	private RadioGroup testModelRadio, testSizeRadio;
	private FrameLayout startBackground;
	private Button startNewTest, startFormerTest, startWrongTest,
			changeDicButton, startDailyChallenge, signDailyButton;
	private RelativeLayout flash;
	private View rootView;

	/**
	 * Message codes: 100 challenge set-up failed, 101 show the progress dialog, 102 challenge
	 * words ready, 501 and 502 sign-in toasts; obj carries the text for 100, 501 and 502.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				ProgressDialogUtil.endProgress();
				ComUtil.showToast(getActivity(), "初始化挑战失败.\n" + msg.obj,
						Toast.LENGTH_SHORT);
				break;
			case 101:
				ProgressDialogUtil.showProgress(getActivity(),
						"正在准备挑战...", true);
				ComUtil.showToast(getActivity(), "每日挑战前三次免消耗CET币喔！",
						Toast.LENGTH_LONG);
				break;
			case 102:
				ProgressDialogUtil.endProgress();
				// The user may have left the Exam tab while the words were loading.
				if (!isAdded())
					break;
				ComUtil.showToast(getActivity(), "开始挑战", Toast.LENGTH_SHORT);
				// testModel is MODEL_3 here, since the challenge thread sets it before sending
				// 102.
				challengeStart(testModel);
				break;
			case 501:
				ComUtil.showToast(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case 502:
				ComUtil.showToast(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT);
				break;
			}
		}
	};
	/**
	 * One listener serves all six buttons and dispatches on the view id.
	 */
	private OnClickListener onButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.startNewTest:
				startNewRecite();
				break;
			case R.id.startFormerTest:
				startFormerRecite();
				break;
			case R.id.startWrongTest:
				startWrongRecite();
				Toast.makeText(getActivity(), "注意，只有模式一与新模式才能将错词记录消除。",
						Toast.LENGTH_LONG).show();
				break;
			case R.id.changeDicButton:
				((MainActivity) getActivity()).showDicList();
				break;
			case R.id.startDailyChallenge:
				startDailyChallenge();
				break;
			case R.id.signDaily:
				signDaily();
				break;
			default:
				break;
			}
		}
	};

	private OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// 旋转动画
			Animation animation = new RotateAnimation(0, 3 * 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(1000);
			// Spins the newly checked button three full turns (1080 degrees) about its centre over
			// one second.
			group.findViewById(checkedId).startAnimation(animation);
			// 改变各项状态
			switch (checkedId) {
			// Both radio groups share this listener, so the id decides whether the mode or the
			// size changes; an unknown id resets both to MODEL_1 and 10.
			case R.id.selectModel1:
				testModel = TestModel.MODEL_1;
				break;
			case R.id.selectModel3:
				testModel = TestModel.MODEL_3;
				break;
			case R.id.selectModel2:
				testModel = TestModel.MODEL_2;
				break;
			case R.id.testSize10:
				testlistSize = 10;
				break;
			case R.id.testSize20:
				testlistSize = 20;
				break;
			case R.id.testSize100:
				testlistSize = 100;
				break;
			default:
				testlistSize = 10;
				testModel = TestModel.MODEL_1;
				break;
			}
			// Runs on every change, including mode changes, which store the unchanged size again.
			settings.edit().putInt("testListSize", testlistSize).commit();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_exam, container, false);
		initView();
		return rootView;
	}

	private void initView() {
		testModelRadio = (RadioGroup) rootView.findViewById(R.id.testModelRadio);
		testSizeRadio = (RadioGroup) rootView.findViewById(R.id.testSizeRadio);
		startBackground = (FrameLayout) rootView.findViewById(R.id.startBackground);
		startBackground.setBackgroundColor(Color.WHITE);
		startNewTest = (Button) rootView.findViewById(R.id.startNewTest);
		startFormerTest = (Button) rootView.findViewById(R.id.startFormerTest);
		startWrongTest = (Button) rootView.findViewById(R.id.startWrongTest);
		changeDicButton = (Button) rootView.findViewById(R.id.changeDicButton);
		startDailyChallenge = (Button) rootView.findViewById(R.id.startDailyChallenge);
		signDailyButton = (Button) rootView.findViewById(R.id.signDaily);
		flash = (RelativeLayout) rootView.findViewById(R.id.flash);

		// Listeners are attached before initTestlistSize, so if its check() changes the selection
		// the listener fires, animating that button and saving the size again.
		initButtonListener();
		if (isShowAd) {
			initAd();
		}
		initTestlistSize();
	}

	/**
	 * Adds a banner to adLayout and shows a close button that hides both the banner and its
	 * layout.
	 */
	private void initAd() {//在界面加入广告
		final AdView adView = new AdView(getActivity(), AdSize.FIT_SCREEN);
		final LinearLayout adLayout = (LinearLayout) rootView.findViewById(R.id.adLayout);
		adLayout.addView(adView);
		Button adCloseButton = (Button) rootView.findViewById(R.id.adCloseButton);
		adCloseButton.setVisibility(View.VISIBLE);
		adCloseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				adView.setVisibility(View.GONE);
				adLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initButtonListener() {
		// 初始化各组件
		startNewTest.setOnClickListener(onButtonClickListener);
		startFormerTest.setOnClickListener(onButtonClickListener);
		startWrongTest.setOnClickListener(onButtonClickListener);
		changeDicButton.setOnClickListener(onButtonClickListener);

		// 加入旋转效果
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.com_strong_circle);
		rootView.findViewById(R.id.selectModel2).startAnimation(animation);

		testSizeRadio.setOnCheckedChangeListener(onCheckedChangeListener);
		testModelRadio.setOnCheckedChangeListener(onCheckedChangeListener);

		startDailyChallenge.setOnClickListener(onButtonClickListener);
		signDailyButton.setOnClickListener(onButtonClickListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计分析
		MobclickAgent.onPageEnd("exam");
		// 储存测试数据
		MainActivity activity = (MainActivity) getActivity();
		// Snapshot of the current test, which resumeTest reads back from MainActivity.
		activity.saveTestData(new TestData(testData, testList, testModel, testType));
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计分析
		MobclickAgent.onPageStart("exam");
		// The flash view receives the static wordList before changeDic clears and refills that
		// same list.
		new FlashUtil.builder(getActivity(), flash).start(wordList);
		changeDic(CET.getDics());
		// Runs after changeDic because the counts depend on the dicname it rebuilds.
		refreshWrongAndFormerSize();
		resumeTest();
	}

	/**
	 * 开始全新的背诵
	 */
	private void startNewRecite() {
		// Draws testlistSize random indexes with replacement, so a word can repeat: size 10 from a
		// 5-word list still yields 10 entries. An empty wordList leaves testList empty, yet the
		// mode fragment still opens.
		RecordUtil.setBeginTime();
		testList.clear();
		if (!wordList.isEmpty()) {
			for (int i = 0; i < testlistSize; i++) {
				int random = (int) (Math.random() * wordList.size());
				testList.add(wordList.get(random));
			}
		}
		testStart(testModel);
	}

	/**
	 * 开始旧词的背诵
	 */
	private void startFormerRecite() {
		RecordUtil.setBeginTime();
		// Refills strangeList and familiarList with the records of the current dictionaries.
		RecordUtil.getRecordList(dicname, strangeList, familiarList);
		testList.clear();
		// 如果该单词表并不为空，那么测试
		if (!strangeList.isEmpty() || !familiarList.isEmpty()) {
			// Strange words are taken first, then familiar ones, each pick removed so none
			// repeats; e.g. size 10 with 3 strange and 4 familiar words takes all 7 and then
			// breaks.
			for (int i = 0; i < testlistSize; ++i) {
				if (!strangeList.isEmpty()) {
					int random = (int) (Math.random() * strangeList.size());
					testList.add(strangeList.remove(random));
				} else if (!familiarList.isEmpty()) {
					int random = (int) (Math.random() * familiarList.size());
					testList.add(familiarList.remove(random));
				} else {
					break;
				}
			}
		}
		testStart(testModel);
	}

	/**
	 * 开始错词的背诵
	 */
	private void startWrongRecite() {
		RecordUtil.setBeginTime();
		testList.clear();
		List<Recitable> wronglist = RecordUtil.getWrongList(dicname);
		if (!wronglist.isEmpty()) {
			for (int i = 0; i < testlistSize; i++) {
				if (wronglist.isEmpty())
					break;
				// Each pick is removed, so no word repeats and the loop ends early when there are
				// fewer wrong words than testlistSize.
				int random = new Random().nextInt(wronglist.size());
				testList.add(wronglist.remove(random));
			}
		}
		testStart(testModel);
	}

	/**
	 * 从设置读取测试单词数量，并选中对应的单选按钮
	 */
	public void initTestlistSize() {// 初始化界面组件显示的状态
		// A stored value other than 10, 20 or 100 falls to the 10 button.
		testlistSize = settings.getInt("testListSize", 10);
		switch (testlistSize) {
		case 10:
			testSizeRadio.check(R.id.testSize10);
			break;
		case 20:
			testSizeRadio.check(R.id.testSize20);
			break;
		case 100:
			testSizeRadio.check(R.id.testSize100);
			break;
		default:
			testSizeRadio.check(R.id.testSize10);
			break;
		}
	}

	/**
	 * 进入测试界面
	 *
	 * @param testmodel 测试模式
	 */
	private void testStart(TestModel testmodel) {
		// Marks the test as a normal TEST and replaces the container's fragment with the one for
		// the given mode, without a back-stack entry; testList and testData are left as the caller
		// set them.
		Fragment fragment = null;
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		testType = TestType.TEST;
		switch (testmodel) {
			case MODEL_1:
				fragment = new ExamModelOneFragment();
				break;
			case MODEL_2:
				fragment = new ExamModelTwoFragment();
				break;
			case MODEL_3:
				fragment = new ExamModelThreeFragment();
				break;
			default:
				break;
		}
		if (fragment != null) {
			ft.replace(R.id.container, fragment);
			ft.commit();
		}
	}

	/**
	 * 进入挑战界面
	 */
	private void challengeStart(TestModel testModel) {
		// Same swap as testStart, but marks the test as a CHALLENGE.
		Fragment fragment = null;
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		testType = TestType.CHALLENGE;
		switch (testModel) {
			case MODEL_1:
				fragment = new ExamModelOneFragment();
				break;
			case MODEL_2:
				fragment = new ExamModelTwoFragment();
				break;
			case MODEL_3:
				fragment = new ExamModelThreeFragment();
				break;
			default:
				break;
		}
		if (fragment != null) {
			ft.replace(R.id.container, fragment);
			// The words may arrive after the app was sent to the background.
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Varargs form that wraps the dictionaries in a list for the overload below.
	 */
	public static boolean changeDic(Dic... dics) {
		return changeDic(Arrays.asList(dics));
	}

	/**
	 * Returns true only when the dictionaries hold at least one word between them; null returns
	 * false. dicname is rebuilt in order, e.g. dictionaries A and B give 'A','B', and wordList is
	 * refilled from dicMap, querying only dictionaries not yet cached.
	 */
	public static boolean changeDic(List<Dic> dics) {
		if (dics != null) {
			dicname = "'" + dics.get(0).getName() + "'";
			for (int i = 1; i < dics.size(); ++i) {
				dicname += ",'" + dics.get(i).getName() + "'";
			}
			wordList.clear();
			for (int i = 0; i < dics.size(); ++i) {
				if (dicMap.get(dics.get(i)) == null) {
					ArrayList<Recitable> list = new ArrayList<Recitable>();
					SQLiteDatabase db = CET.getSqLite().getReadableDatabase();
					// One query per dictionary: the single bound name makes the IN clause match
					// exactly that dicname.
					Cursor c = db.rawQuery("select * from dic where dicname in ( ? ) ",
							new String[] { String.valueOf(dics.get(i).getName()) });
					if (c.moveToFirst()) {
						do {
							Word word = new Word();
							word.setEnglish(c.getString(c.getColumnIndex("english")));
							word.setChinese(c.getString(c.getColumnIndex("chinese")));
							list.add(word);
						} while (c.moveToNext());
					}
					dicMap.put(dics.get(i), list);
					c.close();
				}
				// A dictionary listed twice adds its words to wordList twice.
				wordList.addAll(dicMap.get(dics.get(i)));
			}
			return !wordList.isEmpty();
		} else
			return false;
	}

	/**
	 * Only MODEL_1 and MODEL_2 snapshots restart a test; any other mode leaves the fields alone.
	 * For those two modes the saved list is adopted even if null or empty, but the test restarts
	 * only when it has words.
	 */
	private void resumeTest() {
		MainActivity activity = (MainActivity)getActivity();
		TestData data = activity.getTestData();
		if (data != null) {
			if (data.getTestMode() == TestModel.MODEL_1) {
				testData = data.getTestData();
				testList = data.getTestWords();
				if (testList != null && !testList.isEmpty()) {
					testStart(TestModel.MODEL_1);
				}
			} else if (data.getTestMode() == TestModel.MODEL_2) {
				testData = data.getTestData();
				testList = data.getTestWords();
				if (testList != null && !testList.isEmpty()) {
					testStart(TestModel.MODEL_2);
				}
			}
		}
	}

	/**
	 * 更新错词和旧词按钮上文字以刷新
	 */
	private void refreshWrongAndFormerSize() {
		// Both counts are looked up for the current dicname and shown on a second line of each
		// button.
		startFormerTest.setText(getText(R.string.startFormer) + "\n "
				+ RecordUtil.getFormerSize(dicname) + " 个旧词");
		startWrongTest.setText(getText(R.string.startWrong) + "\n "
				+ RecordUtil.getWrongSize(dicname) + " 个错词");
	}

	private void startDailyChallenge() {
		// Opens the progress dialog before the task request; message 100 or 102 closes it.
		handler.sendEmptyMessage(101);
		TaskUtil.createTask(1, 9,
				RecordUtil.getToday(), new TaskUtil.TaskCreateListener() {
					@Override
					public void onSuccess(Task task) {
						MainActivity activity = ((MainActivity)getActivity());
						activity.setCurrentTask(task);
						// Words are loaded on a new thread; the fields are set before message 102
						// so the handler starts a MODEL_3 challenge with the new list.
						new Thread(new Runnable() {
							public void run() {
								testList = DicUtil.getRandomWords(300);
								testType = TestType.CHALLENGE;
								testModel = TestModel.MODEL_3;
								handler.sendEmptyMessage(102);
							}
						}).start();
					}

					@Override
					public void onError(int code, String message) {
						// The error text becomes msg.obj and is appended to the failure toast.
						handler.sendMessage(handler.obtainMessage(100, message));
					}
				});
	}

	private void signDaily() {
		// Outcomes are shown only as toasts: 501 when creating or handling the task fails, 502
		// with the earned score when it finishes; notFinishTask shows nothing.
		TaskUtil.createTask(1, 7,
				RecordUtil.getToday(), new TaskUtil.TaskCreateListener() {
					@Override
					public void onSuccess(Task task) {
						TaskHandler.handleTask(task, new TaskHandler.TaskHandleListener() {

							@Override
							public void onError(int code, String message) {
								handler.sendMessage(handler.obtainMessage(501, message));
							}

							@Override
							public void notFinishTask(String message) {
							}

							@Override
							public void finishTask(int score) {
								String str = "完成签到，获得 " + score + " CET币";
								handler.sendMessage(handler.obtainMessage(502, str));
							}
						});
					}

					@Override
					public void onError(int code, String message) {
						handler.sendMessage(handler.obtainMessage(501, message));
					}
				});
	}
}
