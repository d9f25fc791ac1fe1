/*
 * Exercises the message window, push receipt and local message storage through MessageUtil, the
 * backend and Robolectric shadows. Messages are sent with MessageUtil.sendMessage or pushed with
 * BmobPushManager, and Screens.idle then lets their callbacks run. The window is a PopupWindow
 * holding a TabHost and is found through the application shadow's latest popup. The local message
 * store, the CET settings and the backend rows last across tests, so some tests clear the store or
 * reset flags before they check anything. Helpers turn visible texts and button labels into
 * bracketed strings, so a whole tab can be matched in one assertion.
 */
package com.evronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import cn.bmob.push.PushConstants;
import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobPushManager;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.listener.PushListener;

import com.evronex.activity.MainActivity;
import com.evronex.entity.com.CetInstallation;
import com.evronex.entity.com.CetUser;
import com.evronex.entity.com.Functions;
import com.evronex.entity.com.Message;
import com.evronex.util.CreditsUtil;
import com.evronex.util.FunctionsUtil;
import com.evronex.util.MessageUtil;
import com.google.gson.Gson;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 25 (message window) and 26 (push receipt) with the fixes of issue 8. Robolectric's TabHost
 * keeps the tab contents out of the window, so tabs are switched with setCurrentTab (what a tab
 * click calls) and list rows are taken from the list's adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * Matches a time stamp: a four-digit year, then two-digit month, day, hour, minute and second,
	 * separated by '-', a space and ':'.
	 */
	private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

	@Test
	public void messageWindowListsOpensRepliesToSenderSendsAndClears() throws Exception {
		MainActivity main = Screens.startMain();
		// The app's database helper is one for all tests of a run: earlier tests' messages go.
		MessageUtil.clearMessageInDb();
		// Alice gets an installation linked to her user, so a reply to her can be pushed.
		CetUser alice = otherUser("Alice");
		CetInstallation alicesPhone = new CetInstallation(CET.getContext());
		alicesPhone.setUser(alice);
		alicesPhone.save(CET.getContext());
		// One message from Alice with type 1 and one system notice with no sender and type 0. The
		// first tab then shows the notice, which was sent last.
		send(alice, 1, "Hello from Alice");
		send(null, 0, "System notice");

		TabHost tabs = openMessages(main);
		View window = tabs.getRootView();
		// The first tab shows only the Reply and Confirm buttons.
		assertEquals("[回复][确定]", buttons(window));
		assertTrue(texts(tabs.getCurrentView()).matches("\\[公告\\]\\[CET背单词\\]\\[" + TIME + "\\]\\[System notice\\]"));
		tabs.setCurrentTab(1);
		assertEquals("[清空][确定]", buttons(window));
		ListView list = (ListView) tabs.getCurrentView().findViewById(R.id.messageListView);
		// Row 0 is Alice's message with a green icon, row 1 is the system notice with a blue icon.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(texts(row).matches("\\[Alice\\]\\[" + TIME + "\\]\\[Hello from Alice\\]"));
		assertEquals(R.drawable.icon_message_green, iconOf(row));
		View systemRow = list.getAdapter().getView(1, null, list);
		assertTrue(texts(systemRow).matches("\\[CET背单词\\]\\[" + TIME + "\\]\\[System notice\\]"));
		assertEquals(R.drawable.icon_message_blue, iconOf(systemRow));

		// Clicking a row opens the detail tab. Reply then opens the editor addressed to the
		// sender's alias.
		list.performItemClick(row, 0, 0);
		assertEquals("消息内容", tabs.getCurrentTabTag());
		assertTrue(texts(tabs.getCurrentView()).matches("\\[消息\\]\\[Alice\\]\\[" + TIME + "\\]\\[Hello from Alice\\]"));
		window.findViewById(R.id.messageReplyButton).performClick();
		assertEquals("编辑消息", tabs.getCurrentTabTag());
		assertEquals("[发送][确定]", buttons(window));
		assertEquals("Alice", text(tabs.getCurrentView(), R.id.messageEditorReader));
		((EditText) tabs.getCurrentView().findViewById(R.id.messageEditorContent)).setText("Hi Alice");
		window.findViewById(R.id.messageSendButton).performClick();
		Screens.idle();
		assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());
		// The backend must hold exactly one message to Alice, and its sender must be this device's
		// user.
		BmobQuery<Message> query = new BmobQuery<Message>();
		query.addWhereEqualTo("reader", alice);
		List<Message> toAlice = new Screens.Rows<Message>() {
		}.find(query);
		assertEquals(1, toAlice.size());
		assertEquals("Hi Alice", toAlice.get(0).getContent());
		assertEquals(CET.getCetUser().getObjectId(), toAlice.get(0).getSender().getObjectId());
		// The reply is pushed as a broadcast. The JSON of the last ACTION_MESSAGE intent carries
		// the content and the reader's objectId.
		String pushed = null;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
				pushed = intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING);
			}
		}
		JSONObject json = new JSONObject(pushed);
		assertEquals("Hi Alice", json.getString("content"));
		assertEquals(alice.getObjectId(), json.getJSONObject("reader").getString("objectId"));

		tabs = openMessages(main);
		tabs.setCurrentTab(1);
		// Clearing does not refresh the list; switching away and back reloads it, as the toast
		// asks.
		tabs.getRootView().findViewById(R.id.messageClearButton).performClick();
		assertEquals("清空成功,请切换页面刷新", ShadowToast.getTextOfLatestToast());
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(1);
		list = (ListView) tabs.getCurrentView().findViewById(R.id.messageListView);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void replyFollowsMessageSwitchAndSystemMessageReplyOpensFeedback() throws Exception {
		MainActivity main = Screens.startMain();
		send(otherUser("Bob"), 1, "Hello from Bob");
		TabHost tabs = openMessages(main);
		View window = tabs.getRootView();
		// Turning the message switch off must disable sending only; racing stays allowed.
		assertTrue(FunctionsUtil.canSendMessage());

		switchOff("message");
		assertFalse(FunctionsUtil.canSendMessage());
		assertTrue(FunctionsUtil.canRace());
		// Reply is refused with a toast, and the tab stays on the message detail.
		window.findViewById(R.id.messageReplyButton).performClick();
		assertEquals("暂时关闭个人留言功能", ShadowToast.getTextOfLatestToast());
		assertEquals("消息内容", tabs.getCurrentTabTag());
		// The editor tab is addressed to the app itself rather than to a user.
		tabs.setCurrentTab(2);
		assertEquals("CET背单词", text(tabs.getCurrentView(), R.id.messageEditorReader));
		// No feedback has been started yet.
		assertTrue(ShadowLog.getLogsForTag("FeedbackAgent").isEmpty());

		// Replying to a system notice goes through FeedbackAgent, which logs once.
		send(null, 0, "System notice");
		window.findViewById(R.id.messageReplyButton).performClick();
		assertEquals(1, ShadowLog.getLogsForTag("FeedbackAgent").size());
	}

	@Test
	public void receivedMessageMarksMenuIconUntilRead() throws Exception {
		MainActivity main = Screens.startMain();
		// The menu item's icon shows the unread state: info after a message arrives, grey once the
		// window is opened.
		MenuItem item = ((ActionMenuItemView) main.findViewById(R.id.menu_message)).getItemData();
		Message msg = new Message();
		msg.setContent("Unread news");
		MessageUtil.recieveMessage(msg);
		assertEquals(R.drawable.icon_msg_info, shadowOf(item.getIcon()).getCreatedFromResId());

		TabHost tabs = openMessages(main);
		assertEquals(R.drawable.icon_message_grey, shadowOf(item.getIcon()).getCreatedFromResId());
		assertEquals("Unread news", text(tabs.getCurrentView(), R.id.messageDetailInfo));
	}

	@Test
	public void onlyTheAppsOwnMessageBroadcastReachesTheWindow() throws Exception {
		Screens.startMain();
		// Robolectric sends every broadcast as this app, so the receiver's required permission is read.
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (receiver.intentFilter.hasAction("message"))
				assertEquals(Constant.MESSAGE_PERMISSION, receiver.broadcastPermission);
		// A type-0 push sent as the app opens the window at once with its content.
		push("{\"content\":\"Own\",\"type\":0}");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TabHost tabs = (TabHost) popup.getContentView().findViewById(R.id.messageTabhost);
		assertEquals("Own", text(tabs.getCurrentView(), R.id.messageDetailInfo));
	}

	@Test
	public void showMessageOpensTheWindowAsTheMenuIconDoes() throws Exception {
		Screens.startMain();
		Message msg = new Message();
		msg.setContent("Shown news");
		MessageUtil.recieveMessage(msg);
		// showMessage must open the same window as the menu icon, showing the stored message.
		MessageUtil.showMessage();
		Screens.idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TabHost tabs = (TabHost) popup.getContentView().findViewById(R.id.messageTabhost);
		assertEquals("Shown news", text(tabs.getCurrentView(), R.id.messageDetailInfo));
	}

	@Test
	public void messageToMyOwnUserComesBackStoredAndIsShownAtStart() throws Exception {
		awaitUser();
		Message msg = new Message();
		// The message is sent with this device's own user as sender. It comes back to this device
		// and sets the newMessage flag.
		msg.setSender(CET.getCetUser());
		msg.setType(3);
		msg.setContent("Race result");
		MessageUtil.sendMessage(msg, null);
		Screens.idle();
		assertTrue(CET.getSettings().getBoolean("newMessage", false));

		Screens.startMain();
		// Advances the clock two seconds, so work the main screen scheduled after starting has
		// run.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TabHost tabs = (TabHost) popup.getContentView().findViewById(R.id.messageTabhost);
		// Type 3 is shown with the 对战 label, followed by the sender's alias, the send time and the
		// content.
		assertEquals("[对战][" + CET.getCetUser().getAlias() + "][" + msg.getSendTime().getDate() + "][Race result]",
				texts(tabs.getCurrentView()));
		// Showing the message clears the newMessage flag.
		assertFalse(CET.getSettings().getBoolean("newMessage", true));
	}

	@Test
	public void pushedAlertTextAndCreditOperations() throws Exception {
		awaitUser();
		// With empty content, the stored message takes the alert text instead.
		push("{\"content\":\"\",\"alert\":\"Exam tonight\",\"type\":0}");
		MessageUtil.showNewMessage();
		assertEquals("Exam tonight", MessageUtil.readMessage().getContent());
		// Reset so the credit pushes below can be shown to leave the flag unset.
		CET.getSettings().edit().putBoolean("newMessage", false).commit();

		int balance = CreditsUtil.getCredits();
		// Type 100 pushes change the balance by their content: +7, then -3 gives balance + 4. A
		// non-numeric content leaves the balance unchanged.
		push("{\"type\":100,\"title\":\"increaseCredits\",\"content\":\"7\"}");
		assertEquals(balance + 7, CreditsUtil.getCredits());
		push("{\"type\":100,\"title\":\"reduceCredits\",\"content\":\"3\"}");
		assertEquals(balance + 4, CreditsUtil.getCredits());
		push("{\"type\":100,\"title\":\"reduceCredits\",\"content\":\"three\"}");
		assertEquals(balance + 4, CreditsUtil.getCredits());
		assertFalse(CET.getSettings().getBoolean("newMessage", false));
	}

	@Test
	public void storedMessageReadsBackWithAllFields() throws Exception {
		awaitUser();
		CetUser alice = otherUser("Alice");
		Message msg = new Message();
		msg.setObjectId("m1");
		msg.setTitle("Title");
		msg.setContent("Body");
		msg.setType(2);
		msg.setSender(alice);
		// Fixed times 600000 ms apart, so the send time and read time differ.
		msg.setSendTime(new BmobDate(new Date(1400000000000L)));
		msg.setReadTime(new BmobDate(new Date(1400000600000L)));
		// A round trip through the local store. Every field must come back, including the sender's
		// alias, and the reader becomes this device's user.
		MessageUtil.saveMessageToDb(msg);
		MessageUtil.showNewMessage();
		Message read = MessageUtil.readMessage();
		assertEquals("m1|Title|Body|2|false|Alice|" + alice.getObjectId() + "|" + CET.getCetUser().getObjectId() + "|"
				+ msg.getSendTime().getDate() + "|" + msg.getReadTime().getDate(),
				read.getObjectId() + "|" + read.getTitle() + "|" + read.getContent() + "|" + read.getType() + "|"
						+ read.isHasRead() + "|" + read.getSender().getAlias() + "|" + read.getSender().getObjectId() + "|"
						+ read.getReader().getObjectId() + "|" + read.getSendTime().getDate() + "|"
						+ read.getReadTime().getDate());

		// An empty Message reads back with empty content and a null sender and send time.
		MessageUtil.saveMessageToDb(new Message());
		MessageUtil.showNewMessage();
		read = MessageUtil.readMessage();
		assertEquals("", read.getContent());
		assertNull(read.getSender());
		assertNull(read.getSendTime());
	}

	/** Opens the message window from its menu icon; answers its tabs. */
	private static TabHost openMessages(MainActivity main) {
		// Clicks the menu view as a user would; idling lets the popup appear.
		main.findViewById(R.id.menu_message).performClick();
		Screens.idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (TabHost) popup.getContentView().findViewById(R.id.messageTabhost);
	}

	/** Sends a message to this device's user as another device (or the backend) would. */
	private static void send(CetUser sender, int type, String content) {
		Message msg = new Message();
		msg.setSender(sender);
		msg.setType(type);
		msg.setContent(content);
		// Sent with no callback; idling lets the backend work and push finish before returning.
		MessageUtil.sendMessage(msg, null);
		Screens.idle();
	}

	/** Pushes a JSON text to this app's installations, as the backend's console would. */
	private static void push(String json) throws Exception {
		// A failure callback throws AssertionError.
		new BmobPushManager<BmobInstallation>(CET.getContext()).pushMessage(new JSONObject(json),
				new PushListener() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onFailure(int code, String msg) {
						throw new AssertionError(msg);
					}
				});
		Screens.idle();
	}

	/** Turns a feature switch off as an administrator would, then lets the app read the switches. */
	private static void switchOff(String name) {
		// Finds the switch row by name and updates it from an object built from JSON that holds
		// only status "off".
		BmobQuery<Functions> query = new BmobQuery<Functions>();
		query.addWhereEqualTo("name", name);
		List<Functions> rows = new Screens.Rows<Functions>() {
		}.find(query);
		new Gson().fromJson("{\"status\":\"off\"}", Functions.class).update(CET.getContext(),
				rows.get(0).getObjectId(), null);
		// Reloads the switches so FunctionsUtil sees the change.
		FunctionsUtil.initFunctions(CET.getContext());
		Screens.idle();
	}

	static CetUser otherUser(String alias) {
		CetUser user = new CetUser();
		// The nanoTime suffix keeps usernames apart between calls, because backend users persist.
		// Only the alias is shown in the window.
		user.setUsername(alias + System.nanoTime());
		user.setAlias(alias);
		user.save(CET.getContext());
		Screens.idle();
		return user;
	}

	static void awaitUser() throws Exception {
		// Waits until CET holds a user that has a backend objectId.
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CET.getCetUser() != null && CET.getCetUser().getObjectId() != null;
			}
		});
	}

	/**
	 * The resource id the row icon's background drawable was created from.
	 */
	private static int iconOf(View row) {
		return shadowOf(row.findViewById(R.id.messageListItemIcon).getBackground()).getCreatedFromResId();
	}

	/** The texts of the visible TextViews under a view (attached to a window or not). */
	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// Views that are not visible, and all their children, are skipped; empty TextViews add
		// nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append('[').append(((TextView) view).getText()).append(']');
		}
		// Recurses depth-first, so texts appear in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Labels of the visible buttons in a fixed order: send, reply, clear, confirm. For example,
	 * the detail tab gives "[回复][确定]".
	 */
	private static String buttons(View window) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.messageSendButton, R.id.messageReplyButton, R.id.messageClearButton,
				R.id.messageConfirmButton }) {
			if (window.findViewById(id).getVisibility() == View.VISIBLE) {
				sb.append('[').append(text(window, id)).append(']');
			}
		}
		return sb.toString();
	}
}
