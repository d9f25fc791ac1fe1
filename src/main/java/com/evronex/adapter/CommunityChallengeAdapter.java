/*
 * List adapter that shows tasks as a ranking. Each row gets its position plus one, the user's
 * alias or CETer, and the task score. When the user has an icon, the row also shows a thumbnail,
 * whose side comes from the first measured row height and is at least 40.
 */
package com.evronex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evronex.Constant;
import com.evronex.R;
import com.evronex.entity.com.CetUser;
import com.evronex.entity.task.Task;

import java.util.List;

public class CommunityChallengeAdapter extends BaseAdapter implements Constant {

	private List<Task> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Cached row height; it stays 0 until a row reports a non-zero height.
	 */
	private int iconHeight = 0;

	public CommunityChallengeAdapter(Context context, List<Task> list) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.community_rank_item, null);
			holder.tv_index = (TextView) convertView.findViewById(R.id.rankIndex);
			holder.tv_username = (TextView) convertView.findViewById(R.id.rankUserName);
			holder.tv_wordnum = (TextView) convertView.findViewById(R.id.rankItem);
			holder.tv_recordnum = (TextView) convertView.findViewById(R.id.rankExtra);
			holder.iv_usericon = (ImageView) convertView.findViewById(R.id.rankUserIcon);
			convertView.setTag(holder);
		}
		// Works for new and recycled rows alike, because both carry the holder in their tag.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Hidden on every bind so a recycled row shows no icon left from its previous user.
		holder.iv_usericon.setVisibility(View.GONE);

		Task item = list.get(position);

		holder.tv_index.setText((position + 1) + "");

		CetUser user = item.getUser();
		String username = "CETer";
		// A freshly inflated view has height 0 before layout, so this keeps retrying until a
		// laid-out row gives a size.
		if (iconHeight == 0) {
			iconHeight = convertView.getHeight();
		}

		if (user != null) {
			if (user.getAlias() != null) {
				username = user.getAlias();
			}
			// 有头像时显示缩略图，边长至少为40
			if (user.getIcon() != null) {
				holder.iv_usericon.setVisibility(View.VISIBLE);
				// The side is the larger of iconHeight and 40: 0 gives 40, and 72 gives 72.
				user.getIcon().loadImageThumbnail(context, holder.iv_usericon,
						iconHeight > 40 ? iconHeight : 40,
						iconHeight > 40 ? iconHeight : 40);
			}
		}
		holder.tv_username.setText(username + "");
		holder.tv_wordnum.setText(item.getScore() + "");
		// 0xffffff has a zero alpha byte, so the background is fully transparent.
		convertView.setBackgroundColor(0xffffff);
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_index;
		private TextView tv_username;
		private TextView tv_wordnum;
		private TextView tv_recordnum;
		private ImageView iv_usericon;
	}
}
