/*
 * Binds a list of Credits entries to rows of the shared community rank layout. Each row shows the
 * rank number, the user's alias or the fallback "CETer", a count, and a user thumbnail when one
 * exists. Rows are recycled through a ViewHolder kept as the view's tag. The thumbnail size comes
 * from a row height cached in iconHeight and is never smaller than 40.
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
import com.evronex.entity.community.Credits;

import java.util.List;

public class CommunityCreditsAdapter extends BaseAdapter implements Constant {

	/**
	 * Caches the row's subviews so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {

		private Credits credits;
		private TextView tv_index;
		private TextView tv_username;
		private TextView tv_wordnum;
		private TextView tv_recordnum;
		private ImageView iv_usericon;
	}

	private List<Credits> list;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Thumbnail edge in pixels, taken from a row's height. It stays 0 until a bound row reports a
	 * nonzero height.
	 */
	private int iconHeight = 0;

	public CommunityCreditsAdapter(Context context, List<Credits> list) {
		super();
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		// Hidden first so a recycled row does not keep the previous user's picture when this user
		// has no icon.
		holder.iv_usericon.setVisibility(View.GONE);
		Credits rank = list.get(position);
		// A null rank shows as "0"; rank 3 shows as "3".
		String index = rank.getRank() == null ? "0" : "" + rank.getRank();
		holder.tv_index.setText(index);
		CetUser user = rank.getUser();
		String userName = "CETer";
		// A freshly inflated row that has not been laid out yet reports height 0, so this check
		// repeats on later binds until a nonzero height is read.
		if (iconHeight == 0) {
			iconHeight = convertView.getHeight();
		}
		if (user != null) {
			if (user.getAlias() != null) {
				userName = user.getAlias();
			}
			if (user.getIcon() != null) {
				holder.iv_usericon.setVisibility(View.VISIBLE);
				// Height 32 gives a 40x40 thumbnail; height 60 gives 60x60.
				user.getIcon().loadImageThumbnail(context, holder.iv_usericon,
						iconHeight > 40 ? iconHeight : 40,
						iconHeight > 40 ? iconHeight : 40);
			}
		}
		holder.tv_username.setText("" + userName);
		holder.tv_wordnum.setText("" + rank.getNum());
		holder.credits = rank;
		// 0xffffff has zero alpha, so this sets a transparent background and clears any color left
		// on a recycled row.
		convertView.setBackgroundColor(0xffffff);
		return convertView;
	}

}
