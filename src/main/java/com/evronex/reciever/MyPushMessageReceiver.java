/*
 * Handles Bmob push broadcasts by parsing each push's JSON string into a Message. Type 100
 * messages are credit commands and go to handleSystemOperation, which changes the local points
 * balance through CreditsUtil. Every other message has its content normalised, is stored with
 * MessageUtil, sets the "newMessage" setting and is rebroadcast under the "message" action to
 * receivers holding MESSAGE_PERMISSION.
 */
package com.evronex.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.bmob.push.PushConstants;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.entity.com.Message;
import com.evronex.util.CreditsUtil;
import com.evronex.util.MessageUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MyPushMessageReceiver extends BroadcastReceiver implements Constant {

    private Gson gson = new Gson();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(PushConstants.ACTION_MESSAGE)) {
            String s = intent.getStringExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING);
            Log.d("bmob", "客户端收到推送内容：" + s);
            // The same JSON is read twice: once as a raw map, used only for its "alert" key, and
            // once as a Message.
            Map<String, String> map = gson.fromJson(s, HashMap.class);
            Message message = gson.fromJson(s, Message.class);
            if (message.getType() == 100) {
                handleSystemOperation(context, message);
            } else {
                Intent messageIntent = new Intent("message");
                if ("".equals(message.getContent())) {
                    // If there is no "alert" key, this produces the string "null", which the next
                    // check turns into empty content.
                    message.setContent(map.get("alert") + "");
                }
                if (message.getContent() == null || "null".equals(message.getContent())) {
                    message.setContent("");
                }
                MessageUtil.saveMessageToDb(message);
                CET.getSettings().edit().putBoolean("newMessage", true).commit();
                messageIntent.putExtra("message", message);
                context.sendBroadcast(messageIntent, MESSAGE_PERMISSION);
            }
        }
    }

    private void handleSystemOperation(Context context, Message message) {
        if ("reduceCredits".equals(message.getTitle())) {
            try {
                // If the content is not numeric, Integer.valueOf throws and the exception is
                // swallowed, so the balance stays the same. Example: title "reduceCredits" with
                // content "5" spends 5 points.
                int credits = Integer.valueOf(message.getContent());
                CreditsUtil.consumeCredits(credits);
            } catch (Exception ignore) {
            }
        }
        if ("increaseCredits".equals(message.getTitle())) {
            try {
                int credits = Integer.valueOf(message.getContent());
                CreditsUtil.awardCredits(credits);
            } catch (Exception ignore) {
            }
        }
    }
}
