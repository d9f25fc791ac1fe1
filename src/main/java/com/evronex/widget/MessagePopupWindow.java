/*
 * Shows a focusable popup with three tabs: a detail view of one message, a list of stored
 * messages, and an editor. Which action buttons are visible changes with the selected tab.
 * currentMessage is the shared state: showMessage sets it and fills the detail tab, the editor tab
 * reads its sender for the reader label, and sendMessage uses it to address the outgoing message.
 * All four buttons forward their clicks to the single listener given to the constructor. Each
 * tab's views come from its own TabContentFactory.
 */
package com.evronex.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.R;
import com.evronex.adapter.ComMessageListAdapter;
import com.evronex.entity.com.CetUser;
import com.evronex.entity.com.Message;
import com.evronex.util.FunctionsUtil;
import com.evronex.util.MessageUtil;

public class MessagePopupWindow extends PopupWindow implements Constant {
	/**
	 * Each of the three tag constants is both the TabHost tag and the text on the tab indicator,
	 * and onTabChanged switches on these same values.
	 */
	private static final String MESSAGE_DETAIL = "消息内容";
	private LayoutInflater inflater;
	private Context context;

	private TabHost tabHost;
	private MessageList messageList;
	private MessageEditor messageEditor;
	private MessageDetail messageDetail;
	private Button sendButton, confirmButton, replyButton, clearButton;
	private static final String MESSAGE_LIST = "消息列表";
	private static final String MESSAGE_EDITOR = "编辑消息";
	private View.OnClickListener functionOnClickListener;
	/**
	 * Last message shown in the detail tab. While it is null, sendMessage sends nothing and the
	 * editor keeps its reader label as it was.
	 */
	private Message currentMessage;

	private TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// Hides all three toggled buttons first so that each tab shows only its own one;
			// confirmButton is never changed here.
			clearButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
			replyButton.setVisibility(View.GONE);
			switch (tabId) {
			case MESSAGE_DETAIL:
				replyButton.setVisibility(View.VISIBLE);
				break;
			case MESSAGE_EDITOR:
				sendButton.setVisibility(View.VISIBLE);
				if (currentMessage != null) {
					// Default reader label. It is replaced by the sender's alias only when
					// canSendMessage allows it and a sender exists, which matches the reader that
					// sendMessage will pass on.
					messageEditor.tv_msg_reader.setText(R.string.title_activity_cet);
					if (FunctionsUtil.canSendMessage() && currentMessage.getSender() != null) {
						messageEditor.tv_msg_reader.setText(currentMessage.getSender().getAlias());
					}
				}
				break;
			case MESSAGE_LIST:
				clearButton.setVisibility(View.VISIBLE);
				// Requeries the table on every visit to the list tab, so rows stored since the
				// last visit appear.
				messageList.showMessageList();
				break;
			}
		};
	};

	private int width, height;

	public Message getCurrentMessage() {
		return currentMessage;
	}

	public void setCurrentMessage(Message currentMessage) {
		this.currentMessage = currentMessage;
	}

	public MessagePopupWindow(Context context, int width, int height, View.OnClickListener functionOnClickListener) {
		// Both the window and the inflater use the application context rather than the caller's
		// context.
		super(context.getApplicationContext());
		this.context = context.getApplicationContext();
		this.inflater = LayoutInflater.from(this.context);
		// width, height and the click listener must be stored before initView, which reads all
		// three.
		this.width = width;
		this.height = height;
		this.functionOnClickListener = functionOnClickListener;
		initView();
	}

	/**
	 * Only updates the field. The buttons keep the listener attached in initView, so a later
	 * change here does not reach them.
	 */
	public void setFunctionOnClickListener(View.OnClickListener functionOnClickListener) {
		this.functionOnClickListener = functionOnClickListener;
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.com_message, null);

		setWidth(width);
		setHeight(height);
		setContentView(view);
		setFocusable(true);
		setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
			}
		});
		setOutsideTouchable(true);
		// A non-null background, together with setOutsideTouchable, lets a touch outside the popup
		// dismiss it.
		setBackgroundDrawable(new BitmapDrawable());

		sendButton = (Button) view.findViewById(R.id.messageSendButton);
		confirmButton = (Button) view.findViewById(R.id.messageConfirmButton);
		replyButton = (Button) view.findViewById(R.id.messageReplyButton);
		clearButton = (Button) view.findViewById(R.id.messageClearButton);

		// All four buttons share one listener, so it has to tell them apart by the clicked view.
		confirmButton.setOnClickListener(functionOnClickListener);
		replyButton.setOnClickListener(functionOnClickListener);
		sendButton.setOnClickListener(functionOnClickListener);
		clearButton.setOnClickListener(functionOnClickListener);

		TabHost.TabSpec spec;
		View sv;
		tabHost = (TabHost) view.findViewById(R.id.messageTabhost);
		tabHost.setup();
		tabHost.setOnTabChangedListener(onTabChangeListener);

		spec = tabHost.newTabSpec(MESSAGE_DETAIL);
		sv = inflater.inflate(R.layout.com_message_tabwidget, null);
		((TextView) sv.findViewById(R.id.messageTabwidget)).setText(MESSAGE_DETAIL);
		// TabHost calls createTabContent when it needs a tab's view, and that call binds the
		// factory's view fields; until then those fields are null.
		messageDetail = new MessageDetail();
		spec.setContent(messageDetail);
		spec.setIndicator(sv);
		tabHost.addTab(spec);
		// Selecting the detail tab here makes its content get created during setup, so
		// messageDetail's fields exist before showMessage runs.
		tabHost.setCurrentTabByTag(MESSAGE_DETAIL);

		spec = tabHost.newTabSpec(MESSAGE_LIST);
		sv = inflater.inflate(R.layout.com_message_tabwidget, null);
		((TextView) sv.findViewById(R.id.messageTabwidget)).setText(MESSAGE_LIST);
		messageList = new MessageList();
		spec.setContent(messageList);
		spec.setIndicator(sv);
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec(MESSAGE_EDITOR);
		sv = inflater.inflate(R.layout.com_message_tabwidget, null);
		((TextView) sv.findViewById(R.id.messageTabwidget)).setText(MESSAGE_EDITOR);
		messageEditor = new MessageEditor();
		spec.setContent(messageEditor);
		spec.setIndicator(sv);
		tabHost.addTab(spec);
	}

	/**
	 * A null message is ignored and leaves both currentMessage and the current tab unchanged.
	 */
	public void showMessage(Message message) {
		if (message != null) {
			this.currentMessage = message;
			messageDetail.showMessage(message);
			tabHost.setCurrentTabByTag(MESSAGE_DETAIL);
		}
	}

	/**
	 * Passes the sender of currentMessage as reader only when canSendMessage allows it; otherwise
	 * the message goes out with no reader.
	 */
	public void sendMessage() {
		if (currentMessage != null) {
			if (FunctionsUtil.canSendMessage()) {
				messageEditor.sendMessage(currentMessage.getSender());
			} else {
				messageEditor.sendMessage(null);
			}
		}
	}

	/**
	 * Only switches tabs. onTabChanged then shows the send button and fills the reader label.
	 */
	public void replyMessage() {
		tabHost.setCurrentTabByTag(MESSAGE_EDITOR);
	}

	private class MessageDetail implements TabHost.TabContentFactory {
		TextView tv_msg_user, tv_msg_content, tv_msg_type, tv_msg_time;
		/**
		 * Inflated once when the factory is built, so createTabContent returns this same view
		 * every time.
		 */
		View view = inflater.inflate(R.layout.com_message_detail, null);

		@Override
		public View createTabContent(String tag) {
			tv_msg_user = (TextView) view.findViewById(R.id.messageDetailUser);
			tv_msg_content = (TextView) view.findViewById(R.id.messageDetailInfo);
			tv_msg_type = (TextView) view.findViewById(R.id.messageDetailType);
			tv_msg_time = (TextView) view.findViewById(R.id.messageDetailTime);

			return view;
		}

		/**
		 * Relies on createTabContent having bound the TextViews. Because of the string
		 * concatenation, a null alias or null content is shown as the text null.
		 */
		private void showMessage(Message message) {
			if (message.getSender() == null) {
				tv_msg_user.setText(R.string.title_activity_cet);
			} else {
				tv_msg_user.setText(message.getSender().getAlias() + "");
			}
			if (message.getSendTime() == null) {
				tv_msg_time.setVisibility(View.GONE);
			} else {
				tv_msg_time.setVisibility(View.VISIBLE);
				tv_msg_time.setText(message.getSendTime().getDate());
			}
			// This initial drawable is replaced in every branch below.
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_message_blue);
			// The type picks the icon and label. Values 0 to 3 each have their own colour, -1
			// shows grey with an empty label, and any other value, say 7, falls back to the same
			// blue icon and label as 0.
			switch (message.getType()) {
			case 0:
				drawable = context.getResources().getDrawable(R.drawable.icon_message_blue);
				// setCompoundDrawables draws nothing without bounds, so each branch first sizes
				// its drawable to its minimum width and height.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_msg_type.setCompoundDrawables(drawable, null, null, null);
				tv_msg_type.setText("公告");
				break;
			case 1:
				drawable = context.getResources().getDrawable(R.drawable.icon_message_green);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_msg_type.setCompoundDrawables(drawable, null, null, null);
				tv_msg_type.setText("消息");
				break;
			case 2:
				drawable = context.getResources().getDrawable(R.drawable.icon_message_yellow);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_msg_type.setCompoundDrawables(drawable, null, null, null);
				tv_msg_type.setText("排名");
				break;
			case 3:
				drawable = context.getResources().getDrawable(R.drawable.icon_message_red);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_msg_type.setCompoundDrawables(drawable, null, null, null);
				tv_msg_type.setText("对战");
				break;
			case -1:
				drawable = context.getResources().getDrawable(R.drawable.icon_message_grey);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_msg_type.setCompoundDrawables(drawable, null, null, null);
				tv_msg_type.setText("");
				break;
			default:
				drawable = context.getResources().getDrawable(R.drawable.icon_message_blue);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_msg_type.setCompoundDrawables(drawable, null, null, null);
				tv_msg_type.setText("公告");
			}
			tv_msg_content.setText(message.getContent() + "");
		}
	}

	private class MessageEditor implements TabHost.TabContentFactory {
		TextView tv_msg_reader;
		EditText tv_msg_content;
		View view = inflater.inflate(R.layout.com_message_editor, null);

		@Override
		public View createTabContent(String tag) {
			tv_msg_reader = (TextView) view.findViewById(R.id.messageEditorReader);
			tv_msg_content = (EditText) view.findViewById(R.id.messageEditorContent);
			return view;
		}

		/**
		 * Reports the outcome of MessageUtil.sendMessage with a short toast. On error, the second
		 * argument is also logged under the tag sendMessage.
		 */
		MessageUtil.MessageSendListener saveListener = new MessageUtil.MessageSendListener() {

			@Override
			public void onSuccess() {
				Toast.makeText(context, "发送成功!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(int arg0, String arg1) {
				Toast.makeText(context, "发送失败!", Toast.LENGTH_SHORT).show();
				Log.i("sendMessage", arg1);
			}
		};

		/**
		 * Relies on the editor tab having been shown, since that is what binds tv_msg_content. A
		 * null reader leaves the reader field unset.
		 */
		private void sendMessage(CetUser reader) {
			Message msg = new Message();
			if (reader != null) {
				msg.setReader(reader);
			}
			msg.setSender(CET.getCetUser());
			msg.setContent(tv_msg_content.getText().toString());
			// Type 1 is the value that MessageDetail shows with the green icon.
			msg.setType(1);

			// The input is cleared before the send starts, so the typed text is gone even if
			// sending fails.
			tv_msg_content.setText("");
			MessageUtil.sendMessage(msg, saveListener);
		}
	}

	private class MessageList implements TabHost.TabContentFactory {
		ListView listView;
		View view = inflater.inflate(R.layout.com_message_list, null);

		@Override
		public View createTabContent(String tag) {
			listView = (ListView) view.findViewById(R.id.messageListView);
			listView.setOnItemClickListener(itemClickListener);
			return view;
		}

		private void showMessageList() {
			// Reads every row of the message table with no filter or ordering. Each refresh hands
			// a new cursor to a fresh adapter.
			SQLiteDatabase sqLiteDatabase = CET.getSqLite().getReadableDatabase();
			Cursor c = sqLiteDatabase.query("message", null, null, null, null, null, null);
			// Captured before setAdapter replaces it, so its cursor can still be released
			// afterwards. The cast expects that only ComMessageListAdapter instances are ever set
			// on this list.
			ComMessageListAdapter old = (ComMessageListAdapter) listView.getAdapter();
			listView.setAdapter(new ComMessageListAdapter(context, c));
			// Closes the cursor of the list shown before.
			if (old != null)
				old.changeCursor(null);
		}

		private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter must store each row's Message as the item view's tag under this key.
				Message msg = (Message) view.getTag(R.layout.com_message_list_item);
				// Calls the outer showMessage, which ignores null. The tab switch below still
				// returns to the detail tab in that case.
				showMessage(msg);
				tabHost.setCurrentTabByTag(MESSAGE_DETAIL);
			}
		};
	}
}
