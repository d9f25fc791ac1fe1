/*
 * Shows a leaderboard of Rank entries in the shared rank row layout. It can also add the current
 * user's row and the row just above it, tint both, and show their real rank numbers. addMyRank
 * must run before addUpperRank, because addUpperRank does nothing while myRankIndex is -1. Neither
 * method calls notifyDataSetChanged. All row clicks go through one listener: the user's own row
 * opens an edit dialog, and any other row forwards the item and toasts that user's declaration.
 * While the first five rows bind, a coin flip may simulate one click so that one declaration is
 * shown.
 */
package com.evronex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.listener.UpdateListener;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.R;
import com.evronex.entity.com.CetUser;
import com.evronex.entity.community.rank.OnRankItemClickListener;
import com.evronex.entity.community.rank.Rank;
import com.evronex.util.ComUtil;
import com.evronex.util.UserUtil;

import java.util.List;
import java.util.Random;

public class CommunityRankAdapter extends BaseAdapter implements Constant {

	/**
	 * index records the adapter position so the click listener can compare it with myRankIndex.
	 */
	private class ViewHolder {

		private int index;
		private Rank rank;
		private TextView tv_index;
		private TextView tv_username;
		private TextView tv_wordnum;
		private TextView tv_recordnum;
		private ImageView iv_usericon;
	}

	private List<Rank> list;
	private LayoutInflater inflater;
	private Context context;

	private OnRankItemClickListener onRankItemClickListener;
	/**
	 * Set after the first simulated click and never cleared, so at most one declaration pops up
	 * automatically. It also gates the edit dialog: the own row opens the dialog only once this is
	 * true.
	 */
	private boolean hasShowTopDeclaration = false;

	// 我在这个榜单中的位置
	private int myRankIndex = -1;
	/**
	 * List position of the user ranked just above the current user, or -1 until addUpperRank sets
	 * it. myRank and upperRank hold the rank numbers shown on those two rows in place of each
	 * entry's own getRank.
	 */
	private int upperRankIndex = -1;
	private int myRank = 0;
	private int upperRank = 0;

	private Random random = new Random();

	public OnRankItemClickListener getOnRankItemClickListener() {
		return onRankItemClickListener;
	}

	public void setOnRankItemClickListener(OnRankItemClickListener onRankItemClickListener) {
		this.onRankItemClickListener = onRankItemClickListener;
	}

	public CommunityRankAdapter(Context context, List<Rank> list) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Finds the current user's row by comparing usernames with CET.getCetUser(). Because the loop
	 * never stops early, the last matching row wins. If no row matches, myRankDate is appended. A
	 * null entry, or a null or empty list, changes nothing.
	 */
	public void addMyRank(Rank myRankDate, int myRank) {
		if (myRankDate == null || list == null || list.isEmpty()) {
			return;
		}
		// 判断itemRank中是否有当前用户
		for (int i = 0; i < list.size(); i++) {
			Rank rank = list.get(i);
			CetUser user = rank.getUser();
			if (user == null || user.getUsername() == null) {
				continue;
			}
			CetUser myUser = CET.getCetUser();
			if (user.getUsername().equals(myUser.getUsername())) {
				myRankIndex = i;
			}
		}
		// For a 10-row list without the user, the entry is appended and myRankIndex becomes 10.
		if (myRankIndex == -1) {
			list.add(myRankDate);
			myRankIndex = list.size() - 1;
		}
		this.myRank = myRank;
	}

	/**
	 * If the upper user is already listed, this only records that row's index and rank. Otherwise
	 * the entry is inserted at myRankIndex, which pushes the user's own row down one place.
	 */
	public void addUpperRank(Rank upperRankDate) {
		if (myRankIndex == -1 || upperRankDate == null || list == null || list.isEmpty()) {
			return;
		}
		// 判断列表中是否已有上一名用户
		for (int i = 0; i < list.size(); i++) {
			Rank rank = list.get(i);
			CetUser user = rank.getUser();
			if (user == null || user.getUsername() == null) {
				continue;
			}
			// upperRankDate must carry a user, because its getUser() is dereferenced without a
			// check.
			if (user.getUsername().equals(upperRankDate.getUser().getUsername())) {
				upperRankIndex = i;
				upperRank = upperRankDate.getRank();
				return;
			}
		}
		// 没有直接插入
		upperRankIndex = myRankIndex;
		upperRank = upperRankDate.getRank();
		myRankIndex += 1;
		// list.add accepts an index equal to size, which appends.
		if (upperRankIndex >= 0 && upperRankIndex <= list.size()) {
			list.add(upperRankIndex, upperRankDate);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.community_rank_item, null);
			holder.tv_index = (TextView) convertView.findViewById(R.id.rankIndex);
			holder.tv_username = (TextView) convertView.findViewById(R.id.rankUserName);
			holder.tv_wordnum = (TextView) convertView.findViewById(R.id.rankItem);
			holder.tv_recordnum = (TextView) convertView.findViewById(R.id.rankExtra);
			holder.iv_usericon = (ImageView) convertView.findViewById(R.id.rankUserIcon);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		// Hidden first so a recycled row drops the previous user's picture.
		holder.iv_usericon.setVisibility(View.GONE);
		Rank rank = list.get(position);
		holder.tv_index.setText("" + rank.getRank());
		CetUser user = rank.getUser();
		String userName = "CETer";
		// Same lazy height caching as the credits list, but here the thumbnail has no minimum
		// size.
		if (iconHeight == 0) {
			iconHeight = convertView.getHeight();
		}
		if (user != null) {
			if (user.getAlias() != null) {
				userName = user.getAlias();
			}
			if (user.getIcon() != null) {
				holder.iv_usericon.setVisibility(View.VISIBLE);
				user.getIcon().loadImageThumbnail(context, holder.iv_usericon,
						iconHeight, iconHeight);
			}
		}
		holder.tv_username.setText("" + userName);
		holder.tv_wordnum.setText("" + rank.getRankItem());
		holder.tv_recordnum.setText("" + rank.getExtra());
		// Stored so the shared click listener knows which row and entry were tapped.
		holder.index = position;
		holder.rank = rank;
		// 初始化背景
		convertView.setBackgroundColor(0xffffff);
		// One listener instance serves every row and reads the row through its tag.
		convertView.setOnClickListener(onClickListener);
		// 随机显示一个宣言
		if (position < 5 && hasShowTopDeclaration == false) {
			// nextInt(2) returns 0 or 1, so each of the first five rows bound before the flag is
			// set has a one-in-two chance. performClick runs onClick at once while the flag is
			// still false, so even the own row takes the toast branch.
			if (random.nextInt(2) > 0) {
				convertView.performClick();
				hasShowTopDeclaration = true;
			}
		}
		// The own row gets a cyan tint and myRank replaces the entry's rank. Its icon is loaded
		// again with the same height.
		if (position == myRankIndex) {
			convertView.setBackgroundColor(0x7700fff1);
			holder.tv_index.setText("" + myRank);
			CetUser myUser = list.get(position).getUser();
			if (myUser != null && myUser.getIcon() != null) {
				holder.iv_usericon.setVisibility(View.VISIBLE);
				myUser.getIcon().loadImageThumbnail(context, holder.iv_usericon, iconHeight, iconHeight);
			}
		}
		// The upper row gets a yellow tint and shows upperRank.
		if (position == upperRankIndex) {
			convertView.setBackgroundColor(0x77fff100);
			holder.tv_index.setText("" + upperRank);
		}
		return convertView;
	}

	/**
	 * The dialog, its view and its two fields are created lazily by initView and reused for every
	 * click.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		AlertDialog dialog;
		EditText rankName;
		EditText rankDeclaration;
		View view;

		@Override
		public void onClick(View view) {
			initView();
			ViewHolder holder = (ViewHolder) view.getTag();
			Rank rank = holder.rank;
			// The edit dialog is prefilled from the entry's user, which must be non-null here.
			if (holder.index == myRankIndex && hasShowTopDeclaration) {
				rankName.setText(rank.getUser().getAlias());
				rankDeclaration.setText(rank.getUser().getRankDeclaration());
				dialog.show();
			} else {
				CetUser user = rank.getUser();
				// The external listener is notified before the toast. The toast text is "alias :
				// declaration".
				if (user != null && onRankItemClickListener != null) {
					onRankItemClickListener.onRankItemClick(rank);
				}
				if (user != null) {
					String declaration = user.getAlias() + " : "
							+ user.getRankDeclaration();
					ComUtil.showToast(context, declaration, Toast.LENGTH_SHORT);
				}
			}
		}

		// Inflates the detail view, builds the dialog and looks up both edit fields, each only
		// once. It must run before onClick touches rankName, rankDeclaration or dialog.
		private void initView() {
			if (view == null) {
				view = inflater.inflate(R.layout.community_rank_detial, null);
			}
			if (dialog == null) {
				dialog = new AlertDialog.Builder(context).setTitle("排行信息")
						.setView(view)
						.setPositiveButton("确定", null)
						.setNeutralButton("修改",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// A new CetUser carries only the edited alias and
										// declaration for UserUtil.updateUser. The outcome is
										// reported by toast only, and this list is not refreshed.
										final CetUser user = new CetUser();
										user.setAlias(rankName.getText()
												.toString());
										user.setRankDeclaration(rankDeclaration
												.getText().toString());
										UserUtil.updateUser(context, user,
												new UpdateListener() {
													@Override
													public void onSuccess() {
														Toast.makeText(context,
																"修改成功!请刷新.",
																Toast.LENGTH_SHORT)
																.show();
													}

													@Override
													public void onFailure(
															int error, String tip) {
														Toast.makeText(context,
																"修改失败.",
																Toast.LENGTH_SHORT)
																.show();
													}

												});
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
	 * Cached thumbnail edge, read from a row's height. It stays 0 until a laid-out row reports a
	 * nonzero height.
	 */
	private int iconHeight = 0;

}
