/*
 * Main screen of the app: it hosts three tab fragments in R.id.container and offers a message
 * popup, a dictionary chooser and several menu dialogs. onCreate sets everything up in a fixed
 * order: the "message" broadcast receiver, TTS, screen size, action bar tabs, the popup (sized
 * from the screen size), the stored dictionary selection, ads and a feedback sync. One Handler
 * carries UI work onto the main thread, keyed by integer message codes: back-key timing, delayed
 * fragment swaps and network results. Chosen dictionaries go from DicUtil's stored indexes through
 * changeDic into CET and ExamFragment.
 */
package com.evronex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobRealTimeData;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.ValueEventListener;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.R;
import com.evronex.adapter.ComDicsAdapter;
import com.evronex.entity.com.Message;
import com.evronex.entity.community.Race;
import com.evronex.entity.exam.Dic;
import com.evronex.entity.exam.Recitable;
import com.evronex.entity.exam.TestData;
import com.evronex.entity.task.Task;
import com.evronex.fragment.CommunityFragment;
import com.evronex.fragment.ExamFragment;
import com.evronex.fragment.TrackFragment;
import com.evronex.util.DicUtil;
import com.evronex.util.FunctionsUtil;
import com.evronex.util.MessageUtil;
import com.evronex.util.RaceUtil;
import com.evronex.util.TtsUtil;
import com.evronex.widget.MessagePopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.update.UmengUpdateAgent;
import com.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.youmi.android.offers.OffersManager;
import net.youmi.android.spot.SpotManager;

import org.json.JSONObject;

public class MainActivity extends ActionBarActivity implements Constant {
	private static final String ABOUT_MESSAGE = "作者Demo_Author\n欢迎提供意见\n\n如想加入本应用的制作亦可联系";
	/**
	 * Default screen size, used until initDeviceSize overwrites it with real pixel values. The
	 * fields are static so other classes can read them through the static getters without an
	 * instance.
	 */
	private static int deviceWidth = 480;
	private static int deviceHeight = 800;

	private SharedPreferences settings;
	/**
	 * The list that every dictionary index points into. It comes from SQLite once that database
	 * has been initialised, otherwise from DicUtil's default list.
	 */
	private List<Dic> localDics;
	/**
	 * Holds test data for other code through saveTestData and getTestData. This class never reads
	 * it itself.
	 */
	private TestData testData;

	private MessagePopupWindow messageWindow;
	private MenuItem messageMenuItem;

	private ActionBar actionBar;

	private Fragment currentFragment;
	/**
	 * Only handler message 3 uses this field, to build its own delayed fragment replacement.
	 */
	private FragmentTransaction transaction;

	private Task currentTask;

	public static int getDeviceHeight() {
		return deviceHeight;
	}

	// 处理返回键
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean hasConsume = false;
		// The back key is consumed on every path here, so it never reaches super and never closes
		// the activity. Every press first sends message 801 to dismiss any spot ad. Other keys
		// keep their normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// One press sends a down and an up event: only the down counts as a press.
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return true;
			// 广告栏控制
			handler.sendEmptyMessage(801);
			// 双击打开菜单
			if (isBackLocked) {
				// The first press unlocks and schedules message 2, which locks again after 3
				// seconds. A press at 0 s unlocks, and a press at 1.5 s then opens the overflow
				// menu. A press at 4 s counts as a first press again, because message 2 has
				// relocked by then.
				isBackLocked = false;
				handler.sendEmptyMessageDelayed(2, 3 * 1000);
			} else {
				// appcompat-v7 23 leaves openOptionsMenu() to the platform window, which has no
				// panel for an AppCompat menu, so the action bar's overflow menu is opened.
				((Toolbar) findViewById(R.id.action_bar)).showOverflowMenu();
			}
			hasConsume = true;
		} else {
			hasConsume = super.dispatchKeyEvent(event);
		}
		return hasConsume;
	}

	public TestData getTestData() {
		return testData;
	}

	// 初始化操作栏
	private void initActionBar() {
		// initFragments and changeDic both use this field, so initActionBar must run before them
		// in onCreate. Tab navigation mode must be set before any tabs are added.
		actionBar = getSupportActionBar();
		// 操作栏模式
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		actionBar.setTitle(R.string.app_name);
		// 禁用图标点击
		actionBar.setHomeButtonEnabled(false);
		// The subtitle starts empty; changeDic later sets it to the title of the chosen
		// dictionaries.
		actionBar.setSubtitle("");
	}

	// 初始化设备长宽
	private void initDeviceSize() {
		// Reads the default display's size in pixels into the static fields. initMessageWindow
		// sizes the popup from them, so this must run before it.
		DisplayMetrics metric = new DisplayMetrics();
		MainActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		deviceWidth = metric.widthPixels;
		deviceHeight = metric.heightPixels;
	}

	/**
	 * Copied once from the "sqlite" preferences in initDics. showDicList reloads the dictionaries
	 * from the database only when this cached flag is true.
	 */
	private boolean hasSqliteInit = false;
	private void initDics() {
		// ---------检测是否已经进入过引导，并检查初始化状况---------
		SharedPreferences sqlitePrefs = this.getSharedPreferences("sqlite", Context.MODE_PRIVATE);
		hasSqliteInit = sqlitePrefs.getBoolean("hasInit", false);
		if (hasSqliteInit) {
			// SQlite初始化完成后
			localDics = CET.getSqLite().getDicList();
		} else {
			// SQlite未初始化
			localDics = DicUtil.getDefaultList();
		}
		// The stored indexes are positions in whichever list was just loaded. They are applied
		// through changeDic, which also writes them back and updates the titles.
		changeDic(DicUtil.getDicIndexes(this));
	}

	// 处理Tab转换的跳转问题
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Created by a field initializer while the activity is built, so it is bound to the main
		// thread's looper. Background callbacks post here to touch the UI.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// When disMiss reports success the message reposts itself one second later. Dismissal
			// keeps repeating each second until disMiss returns false.
			case 801:
				boolean success = SpotManager.getInstance(MainActivity.this)
						.disMiss(true);
				if (success) {
					handler.sendEmptyMessageDelayed(801, 1000);
				}
				break;
			// Ends the back key's double-press window that dispatchKeyEvent opened.
			case 2:
				isBackLocked = true;
				break;
			// Replaces the container with whatever currentFragment holds, using fade animations.
			// commitAllowingStateLoss lets this delayed commit run even after the activity's state
			// has been saved, without throwing.
			case 3:
				transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(android.R.anim.fade_in,
						android.R.anim.fade_out);
				transaction.replace(R.id.container, currentFragment);
				transaction.commitAllowingStateLoss();
				break;
			// Lets other code open the dictionary chooser just by sending message 400.
			case 400:
				showDicList();
				break;
			case 1:
				Toast.makeText(MainActivity.this, "数据库建立成功,欢迎你的使用!",
						Toast.LENGTH_LONG).show();
				break;
			// Result of the online dictionary query in showDicList. obj is the List<Dic> from
			// onSuccess, and the progress dialog opened there is closed first.
			case 200:
				ProgressDialogUtil.endProgress();
				@SuppressWarnings("unchecked")
				List<Dic> dics = (List<Dic>) msg.obj;
				showOnlineDics(dics);
				Toast.makeText(MainActivity.this,
						"读取成功,线上词典数 " + dics.size(), Toast.LENGTH_LONG).show();
				break;
			// obj is the integer error code passed from the query's onError.
			case 201:
				ProgressDialogUtil.endProgress();
				Toast.makeText(MainActivity.this, "读取失败，错误码: " + msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	// 处理双击后退键
	private boolean isBackLocked = true;

	// 实例化各个Fragment
	private void initFragments() {
		// Each tab gets one fragment instance, created once and reused on every reselection. The
		// exam tab is selected explicitly, so it is the tab shown at start.
		ActionBar.Tab tab = actionBar.newTab()
				.setTabListener(new MyTabListener(new CommunityFragment()))
				.setIcon(R.drawable.icon_community);
		actionBar.addTab(tab);

		tab = actionBar.newTab()
				.setTabListener(new MyTabListener(new ExamFragment()))
				.setIcon(R.drawable.exam);
		actionBar.addTab(tab);
		actionBar.selectTab(tab);

		tab = actionBar.newTab()
				.setTabListener(new MyTabListener(new TrackFragment()))
				.setIcon(R.drawable.track);
		actionBar.addTab(tab);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The newMessage flag is read from CET's settings and cleared once handled, so the popup
		// appears once per flag. It opens 1.5 s later. The menu item may still be null if the
		// options menu has not yet been created, hence the null check.
		if (CET.getSettings().getBoolean("newMessage", false)) {
			MessageUtil.showNewMessage();
			if (messageMenuItem != null) {
				messageMenuItem.setIcon(R.drawable.icon_message_blue);
			}
			// 延迟显示消息框
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showMessage();
				}
			}, 1500);

			CET.getSettings().edit().putBoolean("newMessage", false).commit();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause, so any race is left whenever this screen leaves the foreground.
		MobclickAgent.onPause(this);
		// 退出竞赛
		RaceUtil.exitRace();
	}

	// 监听接收消息的广播
	private BroadcastReceiver messageReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent i) {
			// The message is first stored through MessageUtil, then the popup shows whatever
			// readMessage returns.
			if (i.getAction().equals("message")) {
				Message msg = (Message) i.getSerializableExtra("message");
				MessageUtil.recieveMessage(msg);
				showMessage(MessageUtil.readMessage());
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The order below matters. initActionBar must precede initFragments and changeDic, and
		// initDeviceSize must precede initMessageWindow.
		UmengUpdateAgent.update(this);
		// 初始化消息处理
		initMessage();
		// 初始化TTS功能
		initTTS();
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// 初始化设备长宽
		initDeviceSize();
		// 初始化导航栏
		initActionBar();
		// 初始化Fragment
		initFragments();
		// 初始化消息窗口
		initMessageWindow();
		// 初始化词典
		initDics();
		// 初始化广告
		initAd();
		// 同步反馈回复
		new FeedbackAgent(this).getDefaultConversation().sync(
				new Conversation.SyncListener() {
					@Override
					public void onSendUserReply(List<Reply> arg0) {
					}

					@Override
					public void onReceiveDevReply(List<DevReply> dreplies) {
						// Only the first developer reply is shown. It is wrapped in a Message with
						// no sender, so the popup's reply button opens the feedback screen for it.
						if (dreplies != null && !dreplies.isEmpty()) {
							DevReply reply = dreplies.get(0);
							Message msg = new Message();
							msg.setContent(reply.getContent());
							showMessage(msg);
						}
					}
				});
	}

	private void initTTS() {
		TtsUtil.init(this);
	}

	private void initAd() {
		SpotManager.getInstance(this).loadSpotAds();
		// 设置插屏展示间隔
		SpotManager.getInstance(this).setShowInterval(200);
	}

	private void initMessage() {
		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("message");
		// Only senders holding MESSAGE_PERMISSION can reach the receiver. onDestroy unregisters
		// it.
		this.registerReceiver(messageReciever, filter, MESSAGE_PERMISSION, null);
		// 初始化消息菜单项
		MessageUtil.initMenuItem(messageMenuItem);
	}

	private void initMessageWindow() {
		// The popup takes 3/4 of the width and 3/5 of the height. On the default 480x800 screen
		// that gives 360x480.
		messageWindow = new MessagePopupWindow(MainActivity.this,
				getDeviceWidth() * 3 / 4, getDeviceHeight() * 3 / 5,
				messageFunctionListener);
	}

	private android.view.View.OnClickListener messageFunctionListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.messageReplyButton:
				// A message with no sender, such as a wrapped feedback reply, is answered through
				// the feedback screen. A personal reply is allowed only while
				// FunctionsUtil.canSendMessage() is true.
				if (messageWindow.getCurrentMessage() == null
						|| messageWindow.getCurrentMessage().getSender() == null) {
					FeedbackAgent agent = new FeedbackAgent(MainActivity.this);
					agent.startFeedbackActivity();
				} else {
					if (FunctionsUtil.canSendMessage()) {
						messageWindow.replyMessage();
					} else {
						Toast.makeText(MainActivity.this, "暂时关闭个人留言功能",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Dismisses the popup right after sending, so no further reply goes through the same
			// window.
			case R.id.messageSendButton:
				messageWindow.sendMessage();
				messageWindow.dismiss();
				break;
			case R.id.messageConfirmButton:
				messageWindow.dismiss();
				break;
			// Only the stored messages are cleared; the open popup is not refreshed, which is why
			// the toast asks the user to switch pages.
			case R.id.messageClearButton:
				MessageUtil.clearMessageInDb();
				Toast.makeText(MainActivity.this, "清空成功,请切换页面刷新",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// 显示消息
		messageMenuItem = menu.findItem(R.id.menu_message);
		// Starts grey; onResume switches it to blue when a new message is flagged.
		messageMenuItem.setIcon(R.drawable.icon_message_grey);
		MessageUtil.initMenuItem(messageMenuItem);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_message:
			showMessage();
			break;
		case R.id.menu_dics:
			showDicList();
			break;
		case R.id.about:
			showAbout();
			break;
		case R.id.menu_share:
			showQrcode();
			break;
		case R.id.menu_settings:
			Intent intent = new Intent(this, SettingActivity.class);
			this.startActivity(intent);
			break;
		case R.id.menu_exit:
			// The database is closed before the activity finishes and the process ends.
			CET.getSqLite().close();
			this.finish();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		default:
			break;
		}
		// super's result is returned for every item, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adds one random word's English to playerOneWords on a fixed Race row. addUnique skips a
	 * value the array already holds. The outcome is only logged.
	 */
	private void updateDemo() {
		Race race = new Race();
		race.setObjectId("de23125e4c");
		race.addUnique("playerOneWords", DicUtil.getRandomWords(1).get(0)
				.getEnglish());
		race.update(getBaseContext(), new UpdateListener() {
			@Override
			public void onSuccess() {
				Log.i("update", "success");
			}

			@Override
			public void onFailure(int code, String msg) {
				Log.i("update", "error" + code + msg);
			}
		});
	}

	private void rtdDemo() {
		final BmobRealTimeData rtd = new BmobRealTimeData();
		// Once connected, it subscribes to updates of one Race row. Each change is posted through
		// the handler, so the toast runs on the main thread.
		rtd.start(getBaseContext(), new ValueEventListener() {
			@Override
			public void onConnectCompleted() {
				Log.i("rtd", "connected");
				rtd.subRowUpdate("Race", "de23125e4c");
			}

			@Override
			public void onDataChange(final JSONObject data) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getBaseContext(), data.toString(),
								Toast.LENGTH_SHORT).show();
					}
				});
				Log.i("realtimedata", data.toString());
			}
		});
	}

	/**
	 * Builds a race of 20 random words, each stored as "p1|english|chinese". For example, English
	 * "cat" and Chinese "猫" give "p1|cat|猫". The save result is only logged.
	 */
	private void creatDemo() {
		int wordnum = 20;
		final Race race = new Race();
		race.setPlayerOne(CET.getCetUser());
		race.setWordNum(wordnum);
		race.setStatus(10);
		List<Recitable> words = DicUtil.getRandomWords(wordnum);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < words.size(); i++) {
			String entry = "p1|" + words.get(i).getEnglish() + "|"
					+ words.get(i).getChinese();
			list.add(entry);
		}
		race.addAll("words", list);
		race.save(getBaseContext(), new SaveListener() {
			@Override
			public void onSuccess() {
				Log.i("race", "success");
			}

			@Override
			public void onFailure(int code, String msg) {
				Log.i("race", "error|" + code + "|" + msg);
			}
		});
	}

	public void saveTestData(TestData data) {
		testData = data;
	}

	private void showAbout() {
		DialogInterface.OnClickListener mailListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 自带友盟反馈
				FeedbackAgent agent = new FeedbackAgent(MainActivity.this);
				agent.startFeedbackActivity();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		// The about text comes from the online config parameter "about". When that is null or
		// empty, ABOUT_MESSAGE is used instead.
		String about = MobclickAgent.getConfigParams(this, "about");
		if (about == null || "".equals(about)) {
			about = ABOUT_MESSAGE;
		}
		builder.setTitle("关于软件").setMessage(about)
				.setPositiveButton("确定", null)
				.setNegativeButton("发送建议", mailListener).show();
	}

	public void showDicList() {
		ListView dicsListView = new ListView(this);
		dicsListView.setBackgroundColor(Color.WHITE);
		// Reloads the dictionaries so ones downloaded since startup appear in the list.
		if (hasSqliteInit) {
			localDics = CET.getSqLite().getDicList();
		}

		final ComDicsAdapter adapter = new ComDicsAdapter(this, localDics);
		// Pre-checks the stored selection. On OK, the checked positions in localDics go to
		// changeDic.
		adapter.setCheckDics(true, DicUtil.getDicIndexes(this));
		// 显示对话框
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setView(dicsListView).setTitle("请选择一个或多个词库")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						changeDic(adapter.getCheckDics());
					}
				})
				.setNeutralButton("从网上获取更多",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ProgressDialogUtil.showProgress(
										MainActivity.this, "正从网上获得词库", true);
								// The query runs on a new thread. Its callbacks hand the result to
								// the handler as message 200 (the list) or 201 (the error code),
								// and the handler closes the progress dialog.
								new Thread(new Runnable() {
									@Override
									public void run() {
										BmobQuery<Dic> dicQuery = new BmobQuery<Dic>();
										dicQuery.findObjects(MainActivity.this,
												new FindListener<Dic>() {
													@Override
													public void onError(int code,
															String msg) {
														handler.sendMessage(handler
																.obtainMessage(
																		201,
																		code));
													}

													@Override
													public void onSuccess(
															List<Dic> dics) {
														handler.sendMessage(handler
																.obtainMessage(
																		200,
																		dics));
													}
												});
									}
								}).start();
							}
						}).create();
		// 加入数据
		final ArrayList<String> dicname = new ArrayList<String>();
		for (Dic d : localDics) {
			dicname.add(d.getDicName());
		}
		dicsListView.setAdapter(adapter);
		dialog.show();
	}

	private void showMessage() {
		messageWindow.showAtLocation(findViewById(R.id.container),
				Gravity.CENTER, 0, 0);
		messageWindow.showMessage(MessageUtil.readMessage());
	}

	public void showMessage(Message msg) {
		messageWindow.showAtLocation(findViewById(R.id.container),
				Gravity.CENTER, 0, 0);
		messageWindow.showMessage(msg);
	}

	/**
	 * Entries are built in the same order as dics, so a clicked position maps straight back to its
	 * Dic. Dictionaries that localDics.contains are labelled "(本地)".
	 */
	private void showOnlineDics(final List<Dic> dics) {
		ListView dicsListView = new ListView(this);
		dicsListView.setBackgroundColor(Color.WHITE);

		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("网络词库").setView(dicsListView)
				.setNegativeButton("确定", null).create();

		final ArrayList<String> dicname = new ArrayList<String>();
		for (Dic d : dics) {
			if (localDics.contains(d)) {
				dicname.add(d.getDicName() + "(本地)");
			} else {
				dicname.add(d.getDicName());
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, dicname);
		dicsListView.setAdapter(adapter);

		dicsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				// Clicking any entry closes the dialog. Only an unlabelled entry starts a
				// download; DicUtil's task is given the container view.
				if (!dicname.get(position).contains("本地")) {
					Dic downDic = dics.get(position);
					DicUtil.downloadDic(MainActivity.this,
							findViewById(R.id.container), downDic).execute();
				}
			}
		});

		dialog.show();
	}

	/**
	 * 显示二维码分享
	 * */
	private void showQrcode() {
		// The QR image URL comes from the config parameter "qrcode" and is put into an img tag in
		// an HTML page loaded into a WebView. The negative button swaps to showShare, which in
		// turn can swap back here.
		Toast.makeText(this, "正在读取二维码...", Toast.LENGTH_LONG).show();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String qrcode = MobclickAgent.getConfigParams(this, "qrcode");

		WebView webView = new WebView(this);
		webView.loadDataWithBaseURL("http://", "<html><center><img src=\""
				+ qrcode + "\"></html>", "text/html", "utf-8", "");

		builder.setTitle("应用二维码：")
				.setNegativeButton("查看应用信息",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showShare();
							}
						}).setPositiveButton("确定", null).setView(webView)
				.show();
	}

	private void showShare() {
		Toast.makeText(this, "正在读取应用信息...", Toast.LENGTH_LONG).show();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The WebView loads the page named by the config parameter "marketUrl" directly.
		String marketUrl = MobclickAgent.getConfigParams(this, "marketUrl");

		WebView webView = new WebView(this);
		webView.loadUrl(marketUrl);

		builder.setTitle("应用信息：")
				.setNegativeButton("查看二维码",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showQrcode();
							}
						}).setPositiveButton("确定", null).setView(webView)
				.show();
	}

	@Override
	protected void onDestroy() {
		// 注销广播
		unregisterReceiver(messageReciever);
		// 注销监听
		SpotManager.getInstance(this).unregisterSceenReceiver();
		// Together with the calls around it, this undoes what onCreate set up: the receiver from
		// initMessage, the ad managers from initAd and TTS from initTTS.
		OffersManager.getInstance(this).onAppExit();
		// 注销TTS
		TtsUtil.destroy();
		super.onDestroy();
	}

	/**
	 * The framework passes its own transaction to these callbacks and commits it. Selecting a tab
	 * therefore only has to add the animations and the replacement of the container. Unselecting
	 * changes only the animations, and reselecting does nothing.
	 */
	private class MyTabListener implements ActionBar.TabListener {
		private Fragment fragment;

		private MyTabListener(Fragment fragment) {
			this.fragment = fragment;
		}

		private void doTransactionLater() {
			// Sends message 3, which swaps the fragment after 800 ms outside the tab transaction.
			handler.sendEmptyMessageDelayed(3, 800);
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.setCustomAnimations(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			ft.replace(R.id.container, fragment);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.setCustomAnimations(android.R.anim.slide_out_right,
					android.R.anim.slide_in_left);
		}

	}

	private void changeDic(Integer... dicIndex) {
		// Wraps separate Integer indexes or an Integer array into a list for the list overload.
		changeDic(Arrays.asList(dicIndex));
	}

	/**
	 * Change dic list
	 * */
	private void changeDic(List<Integer> dicIndex) {
		// Each index selects a dictionary from localDics and is appended to a record string. For
		// example, indexes 0 and 2 give "0#2#", which is saved before anything else. An empty
		// selection saves an empty record and leaves the titles and the active dictionaries
		// unchanged.
		List<Dic> dics = new ArrayList<Dic>();
		String dicStr = "";
		for (int i = 0; i < dicIndex.size(); i++) {
			// Add dic to list
			dics.add(localDics.get(dicIndex.get(i)));
			dicStr += (dicIndex.get(i) + "#");
		}
		// 记录词典设置
		DicUtil.saveDicRecord(this, dicStr);

		if (!dics.isEmpty()) {
			String title = "";
			if (dics.size() == 1) {
				title = dics.get(0).getDicName();
			} else {
				// Two or more dictionaries show the first name plus the count of the others. For
				// example, names A and B give "A+1词库".
				title = dics.get(0).getDicName() + "+" + (dics.size() - 1)
						+ "词库";
			}
			actionBar.setSubtitle(title);
			// 设置标题
			setTitle(getResources().getString(R.string.title_activity_cet) + "("
					+ title + ")");
			Toast.makeText(this, "词库使用" + title, Toast.LENGTH_SHORT).show();
			// The new list goes both to CET and to ExamFragment, so both use the same selection.
			CET.setDics(dics);
			ExamFragment.changeDic(dics);
		}
	}

	/**
	 * Holds the current task for other code; this class never reads it.
	 */
	public Task getCurrentTask() {
		return currentTask;
	}

	public void setCurrentTask(Task currentTask) {
		this.currentTask = currentTask;
	}

	public static int getDeviceWidth() {
		return deviceWidth;
	}
}
