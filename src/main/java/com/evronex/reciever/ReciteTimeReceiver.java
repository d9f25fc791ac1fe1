/*
 * Shows a study reminder when its broadcast arrives, if the "isNotic" preference (default true)
 * allows it. A positive count of days without a recital produces a days-missed notification.
 * Otherwise a notification appears only when today's record is below the "baseWords" preference,
 * which is stored as a string with default "20".
 */
package com.evronex.reciever;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evronex.R;
import com.evronex.activity.PreludeActivity;
import com.evronex.util.RecordUtil;

public class ReciteTimeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int day = RecordUtil.getDuration();
        // Read only on a day with a recital: getTodayRecord starts a new day's record, which would
        // reset the days counted above.
        int records = day > 0 ? 0 : RecordUtil.getTodayRecord();
        if (sp.getBoolean("isNotic", true)) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification n = new Notification(R.drawable.cet_s, "别上网了,背背单词吧 ^_^", System.currentTimeMillis());
            n.flags = Notification.FLAG_AUTO_CANCEL;
            Intent i = new Intent(context, PreludeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code and the notify id are both R.string.app_name with
            // FLAG_UPDATE_CURRENT, so a new reminder replaces the previous one instead of
            // stacking.
            PendingIntent contentIntent = PendingIntent.getActivity(context, R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
            if (day > 0) {
                n.setLatestEventInfo(context, "别上网了,背背单词吧 ^_^", "你已经 " + day + " 天,没背单词了.", contentIntent);
                nm.notify(R.string.app_name, n);
            } else if (records < Integer.valueOf(sp.getString("baseWords", "20"))) {
                n.setLatestEventInfo(context, "今天不给力哦,背背单词吧 ^_^", "你今天才背了 " + records + " 个单词.", contentIntent);
                nm.notify(R.string.app_name, n);
            }
        }
    }
}
