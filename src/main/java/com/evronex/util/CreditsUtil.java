/*
 * Keeps the user's points, held locally by PointsManager, mirrored in a per-user Credits row on
 * the Bmob backend and logged as CreditsHistory rows. consumeCredits and awardCredits change the
 * local balance. On success they log the signed change and push the new total to the Credits row
 * if it is cached. syncCredits finds or creates that row, caches it, and stores the synced balance
 * in "lastCredits" so later calls with an unchanged balance do nothing.
 */
package com.evronex.util;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.evronex.CET;
import com.evronex.entity.com.CetUser;
import com.evronex.entity.community.Credits;
import com.evronex.entity.community.CreditsHistory;

import java.util.List;

import net.youmi.android.offers.PointsManager;

public class CreditsUtil {
    private final static String TAG = CreditsUtil.class.getSimpleName();
    /**
     * Captured once from CET.getContext() when the class is first loaded.
     */
    private static Context context = CET.getContext();
    private static Credits credits;
    /**
     * Type codes stored in CreditsHistory: 0 for a balance change, and 1 for a sync that records
     * the total with a change of 0.
     */
    private static final int CREDITS_EDIT = 0;
    private static final int CREDITS_INIT = 1;

    public static int getCredits() {
        int myPointBalance = PointsManager.getInstance(context).queryPoints();
        return myPointBalance;
    }

    public static boolean consumeCredits(int credits) {
        boolean isSuccess = PointsManager.getInstance(context).spendPoints(credits);
        if (isSuccess) {
            // A spend of 5 logs var -5; num is whatever getCredits reports after the spend.
            uploadHistory(-credits, CREDITS_EDIT);
            if (CreditsUtil.credits != null) {
                // The row's total is re-read from PointsManager, not computed from the change.
                CreditsUtil.credits.setNum(CreditsUtil.getCredits());
                CreditsUtil.credits.update(context);
            }
        }
        return isSuccess;
    }

    public static boolean awardCredits(int credits) {
        boolean isSuccess = PointsManager.getInstance(context).awardPoints(credits);
        if (isSuccess) {
            uploadHistory(credits, CREDITS_EDIT);
            if (CreditsUtil.credits != null) {
                CreditsUtil.credits.setNum(CreditsUtil.getCredits());
                CreditsUtil.credits.update(context);
            }
        }
        return isSuccess;
    }

    public static void syncCredits() {
        final CetUser user = CET.getCetUser();
        if (user == null || user.getObjectId() == null) {
            return;
        }
        // The -1 default differs from any non-negative balance, so a device with no stored value
        // syncs on its first call.
        int lastCredits = CET.getSettings().getInt("lastCredits", -1);
        if (lastCredits != CreditsUtil.getCredits()) {
            // The lock covers only the null check and the start of the query. onSuccess runs
            // later, outside the lock, which is why the callback checks credits again.
            synchronized (CreditsUtil.class) {
                if (credits== null) {
                    BmobQuery<Credits> query = new BmobQuery<>();
                    query.addWhereEqualTo("user", user);
                    query.findObjects(context, new FindListener<Credits>() {
                        @Override
                        public void onSuccess(List<Credits> list) {
                            // An earlier sync's reply has already created or found the row.
                            if (credits != null) {
                                return;
                            }
                            if (list.isEmpty()) {
                                credits = new Credits();
                                credits.setUser(user);
                                credits.setNum(getCredits());
                                credits.save(context);
                                uploadHistory(0, CREDITS_INIT);
                                // lastCredits is written only after the row is handled. onError
                                // leaves it unchanged, so the next call tries again.
                                CET.getSettings().edit().putInt("lastCredits", getCredits()).commit();
                            }else{
                                credits = list.get(0);
                                credits.setNum(getCredits());
                                credits.update(context);
                                uploadHistory(0, CREDITS_INIT);
                                CET.getSettings().edit().putInt("lastCredits", getCredits()).commit();
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            Log.e(TAG, "upload credits|" + i + "|" + s);
                        }
                    });
                }else{
                    // When the row is already cached, no query is needed and it is updated in
                    // place.
                    credits.setNum(getCredits());
                    credits.update(context);
                    uploadHistory(0, CREDITS_INIT);
                    CET.getSettings().edit().putInt("lastCredits", getCredits()).commit();
                }
            }
        }
    }

    /**
     * Returns silently when no user is logged in, so credit changes made then affect only the
     * local balance.
     */
    private static void uploadHistory(int change, int type) {
        CetUser user = CET.getCetUser();
        if (user == null || user.getObjectId() == null) {
            return;
        }
        CreditsHistory history = new CreditsHistory();
        history.setUser(user);
        history.setVar(change);
        history.setNum(getCredits());
        history.setType(type);
        history.save(context);
    }

}
