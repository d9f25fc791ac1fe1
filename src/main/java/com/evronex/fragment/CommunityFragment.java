/*
 * Shows a community screen that fills one ListView with Bmob query results: leaderboards, word
 * statistics, credit standings or challenge scores. A menu RadioGroup shows only one category's
 * tabs in a second RadioGroup, and checking a tab relabels the shared header row and starts a
 * query. Each callback posts a numbered message to the handler, which builds the adapter on the
 * main thread. Rank results chain: 701 fills the list, loadMyRank posts 702 with the user's place,
 * and loadMyUpperRank posts 703 with the next entry above. A dialog edits the user's alias and
 * declaration or uploads a picked avatar.
 */
package com.evronex.fragment;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.R;
import com.evronex.activity.MainActivity;
import com.evronex.adapter.CommunityChallengeAdapter;
import com.evronex.adapter.CommunityCreditsAdapter;
import com.evronex.adapter.CommunityRankAdapter;
import com.evronex.adapter.CommunityWordAdapter;
import com.evronex.entity.com.CetUser;
import com.evronex.entity.com.Message;
import com.evronex.entity.community.Credits;
import com.evronex.entity.community.Word;
import com.evronex.entity.community.Word.WordType;
import com.evronex.entity.community.rank.OnRankItemClickListener;
import com.evronex.entity.community.rank.Rank;
import com.evronex.entity.community.rank.Rank.RankType;
import com.evronex.entity.community.rank.RankDate;
import com.evronex.entity.community.rank.RankTotal;
import com.evronex.entity.community.rank.RankWeek;
import com.evronex.entity.task.Task;
import com.evronex.util.ComUtil;
import com.evronex.util.CreditsUtil;
import com.evronex.util.RankUtil;
import com.evronex.util.RankUtil.RankSaveListener;
import com.evronex.util.RecordUtil;
import com.evronex.util.UserUtil;
import com.umeng.analytics.MobclickAgent;
import com.util.ProgressDialogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import net.youmi.android.offers.OffersManager;
import net.youmi.android.spot.SpotManager;

/**
 * 社区页面
 */
public class CommunityFragment extends Fragment implements Constant {

	private View rootView;
	/**
	 * Set by handler case 702 to the count of higher entries plus one, then read by case 703 to
	 * work out how many places the next entry above is ahead.
	 */
	private int myCurrentRank = 0;
	private FrameLayout rankHeaderView;
	private ListView mainListView;
	private SQLiteDatabase db;
	private Context context;
	private View headerLayout;
	private TextView communityFunctionToggleButton;
	private LinearLayout communityFunctionLayout;
	/**
	 * Remembered by showWord so that handler case 704 builds its CommunityWordAdapter with the
	 * same type that was queried.
	 */
	private Word.WordType wordType = WordType.WRONG;
	private RadioGroup menuGroup;
	private RadioGroup buttonGroup;
	/**
	 * Copied from CET.hasAd when the fragment is constructed; when true, every show method tries
	 * an interstitial ad before it queries.
	 */
	private boolean isShowAd = CET.hasAd;
	private Button creditsInfoButton;
	private SharedPreferences settings;

	/**
	 * Passed to each new rank adapter in handler case 701. For a RankTotal, RankDate or RankWeek
	 * that has a user, it builds a type 2 Message whose text sums up the rank, counts and the
	 * user's declaration, and hands it to the hosting MainActivity.
	 */
	private OnRankItemClickListener onRankItemClickListener = new OnRankItemClickListener() {

		@Override
		public void onRankItemClick(Object item) {
			MainActivity activity = (MainActivity) getActivity();
			Message msg = new Message();
			if (item instanceof RankTotal) {
				RankTotal rank = (RankTotal) item;
				// Entries without an attached user produce no message.
				if (rank.getUser() == null) {
					return;
				}
				msg.setType(2);
				msg.setSender(rank.getUser());
				String str = "总排名: " + rank.getRank() + "\n";
				str += "背词数: " + rank.getWordNum() + "\t\t总词数: "
						+ rank.getRecordNum() + "\n";
				str += "个人宣言：" + rank.getUser().getRankDeclaration();
				msg.setContent(str);
				activity.showMessage(msg);
			}

			if (item instanceof RankDate) {
				RankDate rank = (RankDate) item;
				if (rank.getUser() == null) {
					return;
				}

				msg.setType(2);
				msg.setSender(rank.getUser());
				String str = rank.getSymbol() + "\n";
				str += "日排名: " + rank.getRank() + "\n";
				str += "背词数: " + rank.getNum() + "\n";
				// For a daily rank the extra field fills the time-used line.
				str += "用时: " + rank.getExtra("") + "\n";
				str += "个人宣言：" + rank.getUser().getRankDeclaration();
				msg.setContent(str);
				activity.showMessage(msg);
			}

			if (item instanceof RankWeek) {
				RankWeek rank = (RankWeek) item;
				if (rank.getUser() == null) {
					return;
				}

				msg.setType(2);
				msg.setSender(rank.getUser());
				String str = rank.getSymbol() + "\n";
				str += "周排名: " + rank.getRank() + "\n";
				str += "背词数: " + rank.getRankItem() + "\n";
				// For a weekly rank the extra field fills the days line.
				str += "天数: " + rank.getExtra("") + "\n";
				str += "个人宣言：" + rank.getUser().getRankDeclaration();
				msg.setContent(str);
				activity.showMessage(msg);
			}
		}
	};
	private LayoutInflater inflater;
	/**
	 * Last type requested by showRank; the handler, loadMyRank and the rank info dialog use it to
	 * look up the user's own rank through RankUtil.getRank.
	 */
	private RankType rankType;
	/**
	 * Replaced in handler case 701; cases 702 and 703 add extra rows to it only when it is
	 * non-null.
	 */
	private CommunityRankAdapter rankAdapter;
	private Button rankInfoButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept because the header row and the rank dialog view are inflated later, outside this
		// callback.
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.frag_community, container, false);
		initView();
		initAd();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored for the handler, dialogs and toasts, which run after onCreate.
		context = getActivity();
		db = CET.getSqLite().getReadableDatabase();
		settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	private void initAd() {
		Button adButton = (Button) rootView.findViewById(R.id.adOffersButton);
		adButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the ad SDK's offers wall with the stored context.
				OffersManager.getInstance(context).showOffersWall();
			}
		});
	}

	private void initView() {
		communityFunctionLayout = (LinearLayout) rootView
				.findViewById(R.id.communityFunctionLayout);
		communityFunctionToggleButton = (TextView) rootView
				.findViewById(R.id.communityFunctionToggleButton);
		menuGroup = (RadioGroup) rootView.findViewById(R.id.communityMenuGroup);
		buttonGroup = (RadioGroup) rootView
				.findViewById(R.id.communityButtonGroup);
		mainListView = (ListView) rootView.findViewById(R.id.rankListView);
		rankHeaderView = (FrameLayout) rootView
				.findViewById(R.id.rankHeaderView);
		rankInfoButton = (Button) rootView.findViewById(R.id.rankInfoButton);
		creditsInfoButton = (Button) rootView
				.findViewById(R.id.creditsInfoButton);
		// The header row is inflated from the same layout as the rank rows so its columns line up
		// with the list; setHeaderView relabels it for each category.
		headerLayout = inflater.inflate(R.layout.community_rank_item, null);
		rankHeaderView.addView(headerLayout, 0);
		// An alpha of 100 out of 255 makes the button background partly transparent.
		rankInfoButton.getBackground().setAlpha(100);
		// Must run after every view above is found, because the listeners capture these fields.
		initListener();
	}

	private void initListener() {
		rankInfoButton.setOnClickListener(rankInfoOnClickListener);
		menuGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					/**
					 * 分类选择
					 */
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each case shows only that category's tabs and then checks its default
						// tab, which fires the buttonGroup listener and loads data.
						switch (checkedId) {
						case R.id.communityMenuRank:
							showButton("rank");
							buttonGroup.check(R.id.rankWeekButton);
							break;
						case R.id.communityMenuWord:
							showButton("word");
							buttonGroup.check(R.id.wordWrongButton);
							break;
						case R.id.communityMenuCredits:
							showButton("credits");
							buttonGroup.check(R.id.creaditsTotalButton);
							break;
						case R.id.communityMenuChallenge:
							showButton("challenge");
							buttonGroup.check(R.id.challengeDailyButton);
							break;
						default:
							// Reached when clearCheck reports -1; showButton("") hides every tab
							// whose tag is not an empty string.
							showButton("");
							break;
						}
					}
				});

		buttonGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					/**
					 * 找到一个选定button
					 */
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Re-checking the same id does not reload. While hasInitCheck is false,
						// the id is recorded but nothing is queried. Example: onResume clears
						// buttonGroup, so checkButtonId becomes -1, and the following check of
						// rankWeekButton differs from it and loads the weekly rank.
						if (checkedId != checkButtonId) {
							checkButtonId = checkedId;
							if (hasInitCheck) {
								switch (checkedId) {
								case R.id.rankWeekButton:
									showRank(RankType.WEEK);
									break;
								case R.id.rankDateButton:
									showRank(RankType.DATE);
									break;
								case R.id.rankTotalButton:
									showRank(RankType.TOTAL);
									break;
								case R.id.wordWrongButton:
									showWord(WordType.WRONG);
									break;
								case R.id.wordRightButton:
									showWord(WordType.RIGHT);
									break;
								case R.id.creaditsTotalButton:
									showCredits();
									break;
								case R.id.challengeDailyButton:
									showChallenge();
								default:

									break;
								}
							}
						}
					}
				});

		/**
		 * 按钮点击事件
		 */
		buttonOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				/**
				 * 选择功能菜单
				 */
				case R.id.communityFunctionToggleButton:
					// Opening rotates the arrow by 180 degrees. Closing uses -180, so the arrow
					// turns back.
					int degree = 180;
					AnimationSet layoutAnimation = new AnimationSet(false);
					if (communityFunctionLayout.isShown()) {
						// Collapse: scale the panel's height from 1 to 0 about its centre while
						// fading out.
						degree = -180;
						v.setBackgroundResource(R.drawable.btn_down);
						Animation animation = new ScaleAnimation(1, 1, 1, 0,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						layoutAnimation.addAnimation(animation);
						animation = new AlphaAnimation(1, 0);
						layoutAnimation.addAnimation(animation);
						layoutAnimation.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								// Keeps the panel visible while the collapse plays, so the
								// animation is drawn.
								communityFunctionLayout
										.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// GONE only at the end, so the list takes over the freed space
								// after the panel has shrunk.
								communityFunctionLayout.setVisibility(View.GONE);
							}
						});
					} else {
						v.setBackgroundResource(R.drawable.btn_up);
						// Made visible before the animation starts so the expansion can be drawn.
						communityFunctionLayout.setVisibility(View.VISIBLE);
						layoutAnimation = new AnimationSet(false);
						Animation animation = new ScaleAnimation(1, 1, 0, 1,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						layoutAnimation.addAnimation(animation);
						animation = new AlphaAnimation(0, 1);
						layoutAnimation.addAnimation(animation);
						layoutAnimation.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
								communityFunctionLayout
										.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								communityFunctionLayout
										.setVisibility(View.VISIBLE);
							}
						});
					}
					// The panel animation and the arrow rotation each take 200 ms, so they finish
					// together.
					layoutAnimation.setDuration(200);
					communityFunctionLayout.startAnimation(layoutAnimation);
					// Rotates the toggle arrow about its own centre.
					Animation buttonAnimation = new RotateAnimation(0, degree,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					buttonAnimation.setDuration(200);
					v.startAnimation(buttonAnimation);
					break;
				case R.id.creditsInfoButton:
					showCreditsInfo();
					break;
				default:
					break;
				}
			}
		};
		communityFunctionToggleButton.setOnClickListener(buttonOnClickListener);
		creditsInfoButton.setOnClickListener(buttonOnClickListener);
	}

	private void showRank(RankType rankType) {
		// Stored before querying because the later handler steps 702 and 703 read it.
		this.rankType = rankType;
		ProgressDialogUtil.showProgress(getActivity(), "正从网上读取排行...", true);
		if (isShowAd) {
			showAd();
		}
		// Clearing the adapter removes the previous category's rows while the new query runs.
		mainListView.setAdapter(null);
		switch (rankType) {
		case DATE:
			setHeaderView("日榜", "大名", "记", "");
			break;
		case TOTAL:
			// Only the total board uses the fourth header column.
			setHeaderView("总榜", "大名", "词", "记");
			break;
		case WEEK:
			setHeaderView("周榜", "大名", "记", "");
			break;
		}
		// The progress dialog opened above is closed by the handler when the chain reaches 703 or
		// when any step posts 709.
		getRankOnline(rankType);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("community");
		// Toggles the function panel on every resume.
		communityFunctionToggleButton.performClick();
		menuGroup.clearCheck();
		// Both groups are cleared before hasInitCheck is set, so the -1 events do not query.
		// Checking the rank menu afterwards then selects and loads the weekly tab.
		buttonGroup.clearCheck();
		hasInitCheck = true;
		menuGroup.check(R.id.communityMenuRank);
		// Shows the latest local credit count on the credits button.
		refreshCredits();
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("community");
		// Discards handler messages already queued, and clears hasInitCheck so tab changes while
		// paused do not query.
		handler.removeCallbacksAndMessages(null);
		hasInitCheck = false;
	};

	/**
	 * 获取更高级的排名
	 * 
	 * @param rankType
	 */
	private void loadMyUpperRank(final RankType rankType) {
		FindListener findListener = null;
		BmobQuery bmobQuery = null;
		Rank myRank = RankUtil.getRank(rankType);
		if (myRank != null) {
			switch (rankType) {
			case DATE:
				bmobQuery = new BmobQuery<RankDate>();
				// Daily entries are limited to today's records.
				bmobQuery.addWhereEqualTo("date", RecordUtil.getToday());
				bmobQuery.addWhereGreaterThan("num", RankUtil.getRank(rankType)
						.getRankItem());
				// Ascending order with a limit of one picks the smallest score above the user's.
				// Example: user has 30 and others have 31 and 45, so 31 is returned.
				bmobQuery.order("num");
				findListener = new FindListener<RankDate>() {

					@Override
					public void onError(int arg0, String arg1) {
						handler.sendEmptyMessage(709);
					}

					@Override
					public void onSuccess(List<RankDate> arg0) {
						handler.sendMessage(handler.obtainMessage(703, arg0));
					}

				};
				break;
			case TOTAL:
				// The total board has no period filter, so every record counts.
				bmobQuery = new BmobQuery<RankTotal>();
				bmobQuery.addWhereGreaterThan("wordNum", RankUtil.getRank(
						rankType).getRankItem());
				bmobQuery.order("wordNum");
				findListener = new FindListener<RankTotal>() {

					@Override
					public void onError(int arg0, String arg1) {
						handler.sendEmptyMessage(709);
					}

					@Override
					public void onSuccess(List<RankTotal> arg0) {
						handler.sendMessage(handler.obtainMessage(703, arg0));
					}

				};
				break;
			case WEEK:
				bmobQuery = new BmobQuery<RankWeek>();
				bmobQuery.addWhereEqualTo("week", RecordUtil.getCurrentWeek());
				bmobQuery.addWhereGreaterThan("num", RankUtil.getRank(rankType)
						.getRankItem());
				bmobQuery.order("num");
				findListener = new FindListener<RankWeek>() {

					@Override
					public void onError(int arg0, String arg1) {
						handler.sendEmptyMessage(709);

					}

					@Override
					public void onSuccess(List<RankWeek> arg0) {
						handler.sendMessage(handler.obtainMessage(703, arg0));
					}

				};
				break;
			}
			// The user pointer is included so the adapter can show the other entry's name.
			bmobQuery.include("user");
			bmobQuery.setLimit(1);
			bmobQuery.findObjects(getActivity(), findListener);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Drops results that arrive after the fragment is detached, since every case needs an
			// activity or the list view.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 701:// 重置排名
				// Case 701 builds a fresh adapter from the fetched list, then starts the user's
				// own rank lookup.
				rankAdapter = new CommunityRankAdapter(getActivity(),
						(List<Rank>) msg.obj);
				rankAdapter.setOnRankItemClickListener(onRankItemClickListener);
				mainListView.setAdapter(rankAdapter);
				loadMyRank();
				break;
			case 702:// 显示自己排名
				// The count covers only entries with a strictly higher score, so tied users share
				// the better place. Example: 4 higher entries give rank 5.
				int higherCount = (Integer) msg.obj;
				myCurrentRank = higherCount + 1;
				String rankText = "你排第 " + myCurrentRank + " 位";
				ComUtil.showToast(context, rankText, Toast.LENGTH_SHORT);
				if (rankAdapter != null) {
					// Adds the user's own row, then fetches the entry just above it.
					rankAdapter.addMyRank(RankUtil.getRank(rankType),
							myCurrentRank);
					rankAdapter.notifyDataSetChanged();
					loadMyUpperRank(rankType);
				}
				break;
			case 703:// 显示更高级排名
				List<Rank> ranks = (List<Rank>) msg.obj;
				if (!ranks.isEmpty()) {
					Rank upperRank = ranks.get(0);
					Rank myRank = RankUtil.getRank(rankType);
					// Example: the user has 30 words at rank 5 and the entry above has 31 at rank
					// 3. The toast then says 1 word more passes 2 people.
					int disNum = upperRank.getRankItem() - myRank.getRankItem();
					int disRank = myCurrentRank - upperRank.getRank();
					String text = "差 " + disNum + " 个单词就可以超越 " + disRank
							+ " 个人";
					ComUtil.showToast(context, text, Toast.LENGTH_SHORT);
					if (rankAdapter != null) {
						rankAdapter.addUpperRank(upperRank);
						rankAdapter.notifyDataSetChanged();
					}
				}
				// The progress dialog closes whether or not an entry above exists.
				ProgressDialogUtil.endProgress();

				break;
			case 704:// 更新单词信息
				List<Word> words = (List<Word>) msg.obj;
				// Uses the wordType saved by showWord, so the columns match the query's sort.
				BaseAdapter wordAdapter = new CommunityWordAdapter(context,
						words, wordType);
				mainListView.setAdapter(wordAdapter);
				ProgressDialogUtil.endProgress();
				break;
			case 705:// 更新credits信息
				List<Credits> creditsList = (List<Credits>) msg.obj;
				BaseAdapter creditsAdapter = new CommunityCreditsAdapter(
						context, creditsList);
				mainListView.setAdapter(creditsAdapter);
				ProgressDialogUtil.endProgress();
				break;
			case 706:// 显示挑战
				List<Task> tasks = (List<Task>) msg.obj;
				BaseAdapter challengeAdapter = new CommunityChallengeAdapter(
						context, tasks);
				mainListView.setAdapter(challengeAdapter);
				ProgressDialogUtil.endProgress();
				break;
			case 709:// 报错
				// Shared failure path for every query, count and rank save.
				ProgressDialogUtil.endProgress();
				Toast.makeText(getActivity(), "读取失败...", Toast.LENGTH_LONG).show();
				break;
			case 801:// 关闭插屏广告
				// Dismisses the interstitial ad through SpotManager.
				SpotManager.getInstance(context).disMiss(true);
				break;
			}
		};
	};
	/**
	 * Builds the rank info dialog lazily on the first click and reuses it afterwards. Each click
	 * refills the fields from the current user, or from the user attached to the saved rank of the
	 * current type when CET has none. With no user at all, only a toast is shown.
	 */
	private View.OnClickListener rankInfoOnClickListener = new View.OnClickListener() {
		private EditText rankName;
		private EditText rankDeclaration;
		private AlertDialog dialog;
		private View view;

		public void onClick(View v) {
			initView();
			CetUser cetUser = CET.getCetUser();
			if (cetUser == null) {
				Rank rank = RankUtil.getRank(rankType);
				if (rank != null) {
					cetUser = rank.getUser();
				}
			}
			if (cetUser != null) {
				rankName.setText(cetUser.getAlias());
				rankDeclaration.setText(cetUser.getRankDeclaration());
				dialog.show();
			} else {
				Toast.makeText(getActivity(), "未能获得用户信息.请保持网络连通再试.",
						Toast.LENGTH_SHORT).show();
			}

		}

		// The view, dialog and both EditTexts are created once and kept in this listener's fields.
		// The button handlers read the EditTexts only when clicked, after these lookups have run.
		private void initView() {
			if (view == null) {
				view = inflater.inflate(R.layout.community_rank_detial, null);
			}

			if (dialog == null) {
				dialog = new AlertDialog.Builder(getActivity())
						.setTitle("排行信息")
						.setView(view)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									// Does nothing besides the dialog's default dismissal.
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								})
						.setNegativeButton("上传头像",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Requires at least 500 credits before the picker opens.
										// The credits are consumed only after a successful upload
										// in onActivityResult.
										if (CreditsUtil.getCredits() < 500) {
											Toast.makeText(context,
													"CET币不足，修改头像需要500CET币",
													Toast.LENGTH_SHORT).show();
										} else {
											Intent gallIntent = new Intent();
											gallIntent.setType("image/*");
											gallIntent
													.setAction(Intent.ACTION_GET_CONTENT);
											// Request code 21 is the value onActivityResult
											// matches to handle the picked image.
											startActivityForResult(gallIntent,
													21);
										}
									}
								}).setNeutralButton("修改", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only alias and declaration are set on this new CetUser before it
								// is passed to UserUtil.updateUser.
								CetUser user = new CetUser();
								String nameStr = rankName.getText().toString();
								// The check uses the trimmed length, from 2 to 10 inclusive, but
								// the untrimmed text is stored. Example: " ab " passes with length
								// 2, and "a" is rejected.
								if (nameStr.trim().length() >= 2
										&& nameStr.trim().length() <= 10) {
									user.setAlias(nameStr);
									user.setRankDeclaration(rankDeclaration
											.getText().toString());
									UserUtil.updateUser(getActivity(), user,
											new UpdateListener() {
												@Override
												public void onSuccess() {
													ComUtil.showToast(
															getActivity(),
															"修改成功!请刷新.",
															Toast.LENGTH_SHORT);
												}

												@Override
												public void onFailure(
														int arg0, String arg1) {
													ComUtil.showToast(
															getActivity(),
															"修改失败.",
															Toast.LENGTH_SHORT);

												}
											});

								} else {
									Toast.makeText(getActivity(),
											"名字长度不符，应为2-10个字符",
											Toast.LENGTH_SHORT).show();
								}

							}

						}).create();
			}

			if (rankName == null) {
				rankName = (EditText) view.findViewById(R.id.rankName);
			}

			if (rankDeclaration == null) {
				rankDeclaration = (EditText) view
						.findViewById(R.id.rankDeclaration);
			}
		}
	};

	/**
	 * 显示单词排行
	 * 
	 * @param wordType
	 */
	private void showWord(WordType wordType) {
		// Saved so handler case 704 can build its adapter with the same type.
		this.wordType = wordType;
		ProgressDialogUtil.showProgress(getActivity(), "正从网上读取单词信息...", true);
		if (isShowAd) {
			showAd();
		}
		mainListView.setAdapter(null);
		switch (wordType) {
		case WRONG:
			// Word views have no extra column, so the three-argument header hides it.
			setHeaderView("难词", "中文", "错数");
			break;
		case RIGHT:
			setHeaderView("熟词", "中文", "掌握数");
			break;
		}
		getWordOnline(wordType);
	}

	/**
	 * 从网络获取单词信息
	 * 
	 * @param wordType
	 */
	private void getWordOnline(WordType wordType) {
		// Fetches the top 20 words from the CET4 and CET6 dictionaries and posts 704 on success or
		// 709 on error.
		BmobQuery<Word> bmobQuery = new BmobQuery<Word>();
		switch (wordType) {
		case WRONG:
			// Hard words sort by most wrong answers first, then by the fewest right answers and
			// right count.
			bmobQuery.order("-wrongNum,rightNum,rightCount");
			break;
		case RIGHT:
			// Known words sort by most right answers, then by highest right count.
			bmobQuery.order("-rightNum,-rightCount");
			break;
		}
		bmobQuery.setLimit(20);
		bmobQuery.addWhereContainedIn("dic", Arrays.asList("CET4", "CET6"));
		bmobQuery.findObjects(getActivity(), new FindListener<Word>() {

			@Override
			public void onSuccess(List<Word> arg0) {
				handler.sendMessage(handler.obtainMessage(704, arg0));
			}

			@Override
			public void onError(int arg0, String arg1) {
				handler.sendEmptyMessage(709);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 21) {
			// A cancelled pick returns null data and is ignored.
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			if (uri != null) {
				ContentResolver cr = getActivity().getContentResolver();
				int nextByte;
				try {
					// Copies the picked content into a temp file one byte at a time until read
					// returns -1, then uploads it.
					File myIcon = File.createTempFile("icon", ".jpg");
					OutputStream outStream = new FileOutputStream(myIcon);
					InputStream inputStream = cr.openInputStream(uri);
					while ((nextByte = inputStream.read()) != -1) {
						outStream.write(nextByte);
					}
					inputStream.close();
					outStream.close();
					// An empty copy is not uploaded.
					if (myIcon.length() > 0) {
						UserUtil.uploadIcon(context, myIcon,
								new UpdateListener() {
									@Override
									public void onSuccess() {
										// The 500-credit charge is made only on upload success.
										CreditsUtil.consumeCredits(500);
										Toast.makeText(context, "更新头像成功!",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onFailure(int arg0, String arg1) {
										Toast.makeText(context, "更新头像失败.",
												Toast.LENGTH_SHORT).show();
									}
								});
					}
				} catch (Exception e) {
					// Any failure while copying or starting the upload ends in the same failure
					// toast.
					e.printStackTrace();
					Toast.makeText(context, "更新头像失败.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void showCreditsInfo() {
		// Shows the current credit count followed by the Umeng online config value
		// "creditsDiscount", anchored to the credits button.
		CreditsUtil.syncCredits();
		String creditsString = "你有CET币：" + CreditsUtil.getCredits() + "\n";
		creditsString += MobclickAgent.getConfigParams(context,
				"creditsDiscount");
		ComUtil.showMessage(context, creditsInfoButton, creditsString,
				Gravity.NO_GRAVITY);
	}

	private void refreshCredits() {
		// Called from onResume, so the label shows the count as of the last resume.
		creditsInfoButton.setText("CET币\n" + CreditsUtil.getCredits());
	}

	/**
	 * 显示插屏广告
	 */
	private void showAd() {
		// Shows the interstitial only when the ad SDK reports it has finished loading, so the
		// request is not blocked.
		if (SpotManager.getInstance(context).checkLoadComplete()) {
			SpotManager.getInstance(context).showSpotAds(context);
		}
	}

	private void showButton(String tag) {
		// Each tab's tag is compared with equals, so a tab with a null tag is always hidden.
		for (int i = 0; i < buttonGroup.getChildCount(); i++) {
			View button = buttonGroup.getChildAt(i);
			if (tag.equals(button.getTag())) {
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Assigned in initListener; it handles both the panel toggle and the credits button.
	 */
	private View.OnClickListener buttonOnClickListener;
	/**
	 * True only between onResume and onPause; tab changes load data only while it is true.
	 */
	private boolean hasInitCheck;
	/**
	 * Last checked tab id, used to skip repeated checks of the same tab.
	 */
	private int checkButtonId = 0;

	/**
	 * 显示credits排名
	 */
	private void showCredits() {
		// Lists the top 10 credit holders by num in descending order, including the user pointer,
		// and posts 705 on success or 709 on error.
		CreditsUtil.syncCredits();
		setHeaderView("排名", "大名", "积分", "");
		ProgressDialogUtil.showProgress(getActivity(), "正从网上读取单词信息...", true);
		if (isShowAd) {
			showAd();
		}
		mainListView.setAdapter(null);
		BmobQuery<Credits> bmobQuery = new BmobQuery<Credits>();
		bmobQuery.setLimit(10);
		bmobQuery.include("user");
		bmobQuery.order("-num");
		bmobQuery.findObjects(getActivity(), new FindListener<Credits>() {

			@Override
			public void onSuccess(List<Credits> arg0) {
				handler.sendMessage(handler.obtainMessage(705, arg0));
			}

			@Override
			public void onError(int arg0, String arg1) {
				handler.sendEmptyMessage(709);

			}
		});
	}

	/**
	 * 显示挑战排名
	 */
	private void showChallenge() {
		// Lists the top 10 tasks by score in descending order, limited to the two listed type
		// values, and posts 706 on success or 709 on error.
		setHeaderView("排名", "大名", "得分", "");
		ProgressDialogUtil.showProgress(getActivity(), "正从网上读取单词信息...", true);
		if (isShowAd) {
			showAd();
		}
		mainListView.setAdapter(null);
		BmobQuery<Task> bmobQuery = new BmobQuery<Task>();
		bmobQuery.setLimit(10);
		bmobQuery.include("user");
		bmobQuery.order("-score");
		bmobQuery.addWhereContainedIn("type", Arrays.asList("4gJvkZZk",
				"kwwNIJJI"));
		bmobQuery.findObjects(getActivity(), new FindListener<Task>() {

			@Override
			public void onSuccess(List<Task> tasks) {
				handler.sendMessage(handler.obtainMessage(706, tasks));
			}

			@Override
			public void onError(int arg0, String arg1) {
				handler.sendEmptyMessage(709);
			}
		});

	}

	/**
	 * 获取个人排行信息
	 */
	private void loadMyRank() {
		// One count listener is shared by all three cases: the count goes to 702 and a failure
		// goes to 709.
		CountListener countListener = new CountListener() {

			@Override
			public void onSuccess(int arg0) {
				handler.sendMessage(handler.obtainMessage(702, arg0));

			}

			@Override
			public void onFailure(int arg0, String arg1) {
				handler.sendEmptyMessage(709);

			}
		};
		// The user's rank for this type is saved first. The returned score is then used to count
		// entries scoring higher in the same period: today for date, the current week for week,
		// all records for total.
		switch (rankType) {
		case DATE:
			RankUtil.saveRank(getActivity(), new RankSaveListener() {

				@Override
				public void onSuccess(RankType rankType, Rank result) {
					BmobQuery<RankDate> bmobQuery = new BmobQuery<RankDate>();
					bmobQuery.addWhereGreaterThan("num", result.getRankItem());
					bmobQuery
							.addWhereEqualTo("date", RecordUtil.getToday());
					bmobQuery.count(getActivity(), RankDate.class,
							countListener);
				}

				@Override
				public void onError(int arg0, String arg1) {
					handler.sendEmptyMessage(709);
				}
			}, rankType);
			break;
		case TOTAL:
			RankUtil.saveRank(getActivity(), new RankSaveListener() {

				@Override
				public void onSuccess(RankType rankType, Rank result) {
					BmobQuery<RankTotal> bmobQuery = new BmobQuery<RankTotal>();
					bmobQuery
							.addWhereGreaterThan("wordNum", result.getRankItem());
					bmobQuery.count(getActivity(), RankTotal.class,
							countListener);
				}

				@Override
				public void onError(int arg0, String arg1) {
					handler.sendEmptyMessage(709);
				}
			}, rankType);
			break;
		case WEEK:
			RankUtil.saveRank(getActivity(), new RankSaveListener() {

				@Override
				public void onSuccess(RankType rankType, Rank result) {
					BmobQuery<RankWeek> bmobQuery = new BmobQuery<RankWeek>();
					bmobQuery.addWhereGreaterThan("num", result.getRankItem());
					bmobQuery.addWhereEqualTo("week",
							RecordUtil.getCurrentWeek());
					bmobQuery.count(getActivity(), RankWeek.class,
							countListener);

				}

				@Override
				public void onError(int arg0, String arg1) {
					handler.sendEmptyMessage(709);
				}
			}, rankType);
			break;
		default:
			break;
		}

	}

	/**
	 * 从网络获取排名信息
	 * 
	 * @param rankType
	 */
	private void getRankOnline(RankType rankType) {
		// Fetches the top entries for the type in descending score order and posts 701 on success
		// or 709 on error.
		BmobQuery bmobQuery = null;
		FindListener findListener = null;
		switch (rankType) {
		case DATE:
			bmobQuery = new BmobQuery<RankDate>();
			bmobQuery.order("-num");
			bmobQuery.addWhereEqualTo("date", RecordUtil.getToday());
			findListener = new FindListener<RankDate>() {

				@Override
				public void onSuccess(List<RankDate> arg0) {
					handler.sendMessage(handler.obtainMessage(701, arg0));
				}

				@Override
				public void onError(int arg0, String arg1) {
					handler.sendEmptyMessage(709);
				}
			};
			break;
		case TOTAL:
			bmobQuery = new BmobQuery<RankTotal>();
			bmobQuery.order("-wordNum");
			findListener = new FindListener<RankTotal>() {

				@Override
				public void onSuccess(List<RankTotal> arg0) {
					handler.sendMessage(handler.obtainMessage(701, arg0));
				}

				@Override
				public void onError(int arg0, String arg1) {
					handler.sendEmptyMessage(709);
				}
			};
			break;
		case WEEK:
			bmobQuery = new BmobQuery<RankWeek>();
			bmobQuery.order("-num");
			bmobQuery.addWhereEqualTo("week", RecordUtil.getCurrentWeek());
			findListener = new FindListener<RankWeek>() {

				@Override
				public void onSuccess(List<RankWeek> arg0) {
					handler.sendMessage(handler.obtainMessage(701, arg0));
				}

				@Override
				public void onError(int arg0, String arg1) {
					handler.sendEmptyMessage(709);
				}
			};
			break;
		default:
			// Stops before setLimit when no case matched, since the query would still be null.
			return;
		}

		// The limit comes from the "rankLimitNum" preference string, defaulting to "5". A
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		bmobQuery.setLimit(Integer.valueOf(settings
				.getString("rankLimitNum", "5")));
		bmobQuery.include("user");
		bmobQuery.findObjects(getActivity(), findListener);
	}

	/**
	 * 设置头部
	 * 
	 * @param index
	 * @param name
	 * @param item
	 * @param extra
	 */
	private void setHeaderView(String index, String name, String item,
			String extra) {
		TextView indexText = (TextView) headerLayout
				.findViewById(R.id.rankIndex);
		indexText.setText(index);
		TextView userNameText = (TextView) headerLayout
				.findViewById(R.id.rankUserName);
		userNameText.setText(name);
		TextView itemText = (TextView) headerLayout.findViewById(R.id.rankItem);
		itemText.setText(item);

		TextView extraText = (TextView) headerLayout
				.findViewById(R.id.rankExtra);
		extraText.setText(extra);
		extraText.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置头部，没有extral部分
	 * 
	 * @param index
	 * @param name
	 * @param item
	 */
	private void setHeaderView(String index, String name, String item) {
		TextView indexText = (TextView) headerLayout
				.findViewById(R.id.rankIndex);
		indexText.setText(index);
		TextView userNameText = (TextView) headerLayout
				.findViewById(R.id.rankUserName);
		userNameText.setText(name);
		TextView itemText = (TextView) headerLayout.findViewById(R.id.rankItem);
		itemText.setText(item);

		TextView extraText = (TextView) headerLayout
				.findViewById(R.id.rankExtra);
		extraText.setVisibility(View.GONE);
	}
}
