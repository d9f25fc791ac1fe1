/*
 * Lists Word entries in the rank row layout. Each row shows the English word in the index cell,
 * the Chinese in the name cell, and how many users got it wrong or right depending on type. A row
 * is tinted when the current user's object id appears in the word's right or wrong list. Tapping a
 * row opens DicUtil.showMoreInfo for its English word. The current user is fetched on first bind
 * and cached.
 */
package com.evronex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.R;
import com.evronex.entity.com.CetUser;
import com.evronex.entity.community.Word;
import com.evronex.util.DicUtil;

import java.util.List;

public class CommunityWordAdapter extends BaseAdapter implements Constant {

	private class ViewHolder {
		private Word word;
		private TextView tv_index;
		private TextView tv_username;
		private TextView tv_wordnum;
		private TextView tv_recordnum;
	}

	private List<Word> list;
	private LayoutInflater inflater;
	private Context context;
	private CetUser user;

	/**
	 * Chooses which user list is counted. For a type other than WRONG or RIGHT, the count cell is
	 * not written.
	 */
	private Word.WordType type;

	public CommunityWordAdapter(Context context, List<Word> list, Word.WordType type) {
		super();
		this.list = list;
		this.context = context;
		this.type = type;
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
		// Cached once non-null. While CET has no user, the lookup repeats on each bind and no tint
		// is applied.
		if (user == null) {
			user = CET.getCetUser();
		}
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.community_rank_item, null);
			holder.tv_index = (TextView) convertView.findViewById(R.id.rankIndex);
			holder.tv_username = (TextView) convertView.findViewById(R.id.rankUserName);
			holder.tv_wordnum = (TextView) convertView.findViewById(R.id.rankItem);
			holder.tv_recordnum = (TextView) convertView.findViewById(R.id.rankExtra);
			// The extra column is hidden and the text sizes are changed only when a row is
			// inflated; recycled rows keep these settings.
			holder.tv_recordnum.setVisibility(View.GONE);
			holder.tv_index.setTextSize(16);
			holder.tv_username.setTextSize(12);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		Word item = list.get(position);
		holder.tv_index.setText("" + item.getEnglish());
		holder.tv_username.setText("" + item.getChinese());
		if (type == Word.WordType.WRONG) {
			holder.tv_wordnum.setText("" + item.getWrongUsers().size());
		} else if (type == Word.WordType.RIGHT) {
			holder.tv_wordnum.setText("" + item.getRightUsers().size());
		}
		holder.word = item;
		// Transparent reset so a recycled row loses its old tint before the checks below.
		convertView.setBackgroundColor(0xffffff);
		convertView.setOnClickListener(onClickListener);
		// 标记当前用户答对或答错的单词
		if (user != null) {
			String userId = user.getObjectId();
			if (item.getRightUsers() != null && item.getRightUsers().contains(userId)) {
				convertView.setBackgroundColor(0x7700fff1);
			}
			// This check runs after the right-list check, so a user in both lists gets the
			// wrong-answer color.
			if (item.getWrongUsers() != null && item.getWrongUsers().contains(userId)) {
				convertView.setBackgroundColor(0x77dd9dbf);
			}
		}
		return convertView;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			// holder.word is reassigned on every bind, so the lookup uses the word currently shown
			// in the row.
			DicUtil.showMoreInfo(context, holder.word.getEnglish());
		}
	};

}
