/*
 * Keeps the current user's ranking rows on the Bmob backend in step with local study data: a
 * running total counted from the local SQLite "dic" table, a per-day row filled from RecordUtil,
 * and a per-week row. Static fields cache the last RankTotal, RankDate and RankWeek fetched or
 * created, and the getters hand those caches out. Each save path first queries Bmob for the user's
 * row (also filtered by today's date or the current week where relevant). An empty result creates
 * and saves a new row, while a found row is refreshed by sending only the changed values under its
 * objectId. saveRankTotal and saveRankDate only log their outcome, while saveRank reports it to a
 * RankSaveListener.
 */
package com.evronex.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.evronex.CET;
import com.evronex.database.SQLite;
import com.evronex.entity.community.rank.Rank;
import com.evronex.entity.community.rank.RankDate;
import com.evronex.entity.community.rank.RankTotal;
import com.evronex.entity.community.rank.RankWeek;

import java.util.List;

public class RankUtil {
    private static final String TAG = RankUtil.class.getSimpleName();
    /**
     * Cached rows shared by every method here, replaced whenever a query returns a row or a new
     * row is built. They stay null until the first successful query for that kind of rank.
     */
    private static RankTotal rankTotal;
    private static RankDate rankDate;
    private static RankWeek rankWeek;

    /**
     * Obtained once when the class loads; every total below is counted from its "dic" table.
     */
    private static SQLite sqLite = CET.getSqLite();

    public static RankTotal getRankTotal() {
        return rankTotal;
    }

    public static RankDate getRankDate() {
        return rankDate;
    }

    public synchronized static void saveRankTotal(final Context context) {

        // Both the cache check and the query filter by this user, so without a user or its
        // objectId nothing is sent at all.
        if (CET.getCetUser() == null || CET.getCetUser().getObjectId() == null) {
            return;
        }

        // The server is asked while nothing is cached for the current user. After that, every call
        // goes straight to an update of the cached row.
        if (rankTotal == null || !CET.getCetUser().getObjectId().equals(rankTotal.getUser().getObjectId())) {
            BmobQuery<RankTotal> query = new BmobQuery<>();
            // Including "user" fills the pointer, so rankTotal.getUser().getObjectId() is
            // available for the cache check above on later calls.
            query.include("user");
            query.addWhereEqualTo("user", CET.getCetUser());
            query.findObjects(context, new FindListener<RankTotal>() {
                @Override
                public void onSuccess(List<RankTotal> list) {
                    // No row yet for this user, so one is built and saved. Otherwise only the
                    // first row found is cached and updated, even if the server returned several.
                    if (list.isEmpty()) {
                        rankTotal = new RankTotal(CET.getCetUser());
                        newRankTotal(context);
                    } else {
                        rankTotal = list.get(0);
                        updateRankTotal(context);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    Log.i(TAG, "rankTotal error|" + i + "|" + s);
                }
            });
        } else {
            updateRankTotal(context);
        }
    }

    /**
     * Needs rankTotal to be non-null and, for anything to be sent, already saved. Counts recited
     * words and sums their recitation counts. For example, three words recited 1, 2 and 4 times
     * give wordNum 3 and recordNum 7.
     */
    private static void updateRankTotal(final Context context) {
        int wordNum = 0;
        int recordNum = 0;

        Cursor cursor = sqLite.getReadableDatabase().rawQuery("select count(recitedtime) as wordNum,sum(recitedtime) as recordNum from dic where recitedtime > 0 ", null);
        // An aggregate query yields one row even when nothing matches. count() is then 0, while
        // sum() is NULL.
        if (cursor.moveToFirst()) {
            wordNum = cursor.getInt(cursor.getColumnIndex("wordNum"));
            recordNum = cursor.getInt(cursor.getColumnIndex("recordNum"));
        }
        cursor.close();

        // The cached row is changed first, so getRankTotal reflects the new counts even when the
        // server update fails.
        rankTotal.setWordNum(wordNum);
        rankTotal.setRecordNum(recordNum);

        // A fresh object holding only the two counts is what gets sent, keyed by the cached row's
        // objectId, so the stored user pointer is not rewritten.
        RankTotal rank = new RankTotal();
        rank.setWordNum(wordNum);
        rank.setRecordNum(recordNum);

        String rankId = rankTotal.getObjectId();
        // Without an objectId the row was never stored, so there is nothing to update and no
        // request or log happens.
        if (rankId != null) {
            rank.update(context.getApplicationContext(), rankId, new UpdateListener() {
                @Override
                public void onSuccess() {
                    Log.i(TAG, "rankTotal更新成功");
                }

                @Override
                public void onFailure(int i, String s) {
                    Log.i(TAG, "rankTotal更新失败|" + i + "|" + s);
                }
            });
        }
    }

    /**
     * Called only after rankTotal was just built for the current user. It fills the counts the
     * same way as updateRankTotal, then saves the whole object, user included, which gives it an
     * objectId.
     */
    private synchronized static void newRankTotal(final Context context) {
        int wordNum = 0;
        int recordNum = 0;

        Cursor cursor = sqLite.getReadableDatabase().rawQuery("select count(recitedtime) as wordNum,sum(recitedtime) as recordNum from dic where recitedtime > 0 ", null);
        if (cursor.moveToFirst()) {
            wordNum = cursor.getInt(cursor.getColumnIndex("wordNum"));
            recordNum = cursor.getInt(cursor.getColumnIndex("recordNum"));
        }
        cursor.close();

        rankTotal.setWordNum(wordNum);
        rankTotal.setRecordNum(recordNum);

        if (rankTotal.getUser() != null) {
            rankTotal.save(context.getApplicationContext(), new SaveListener() {
                @Override
                public void onSuccess() {
                    Log.i(TAG, "rankTotal保存成功");
                }

                @Override
                public void onFailure(int i, String s) {
                    Log.i(TAG, "rankTotal保存失败|" + i + "|" + s);
                }
            });
        }
    }

    /**
     * Called right after rankDate was created. It fills the row with today's date, today's record
     * count and time from RecordUtil, then saves it as a new server row.
     */
    private synchronized static void newRankDate(final Context context) {
        String date = RecordUtil.getToday();
        int num = RecordUtil.getTodayRecord();
        int time = RecordUtil.getTodayTime();

        rankDate.setDate(date);
        rankDate.setNum(num);
        rankDate.setTime(time);
        rankDate.setUser(CET.getCetUser());

        if (rankDate.getUser() != null) {
            rankDate.save(context.getApplicationContext(), new SaveListener() {
                @Override
                public void onSuccess() {
                    Log.i(TAG, "rankDate保存成功");
                }

                @Override
                public void onFailure(int i, String s) {
                    Log.i(TAG, "rankDate保存失败|" + i + "|" + s);
                }
            });
        }
    }

    /**
     * Same pattern as updateRankTotal. The cached row takes today's values, and a separate object
     * carrying date, num, time and user is sent as an update to the cached objectId.
     */
    private static void updateRankDate(Context context) {
        String date = RecordUtil.getToday();
        int num = RecordUtil.getTodayRecord();
        int time = RecordUtil.getTodayTime();

        rankDate.setDate(date);
        rankDate.setNum(num);
        rankDate.setTime(time);

        RankDate rank = new RankDate();
        rank.setDate(date);
        rank.setNum(num);
        rank.setTime(time);
        rank.setUser(CET.getCetUser());

        String rankId = rankDate.getObjectId();
        if (rankId != null) {
            rank.update(context.getApplicationContext(), rankId, new UpdateListener() {
                @Override
                public void onSuccess() {
                    Log.i(TAG, "rankDate更新成功");
                }

                @Override
                public void onFailure(int i, String s) {
                    Log.i(TAG, "rankDate更新失败|" + i + "|" + s);
                }
            });
        }
    }

    /**
     * Keeps one server row per user per day. The query matches both the user and today's date, so
     * a new day produces a new row rather than overwriting yesterday's.
     */
    public synchronized static void saveRankDate(final Context context) {

        if (CET.getCetUser() == null || CET.getCetUser().getObjectId() == null) {
            return;
        }

        // Once today's rankDate of the current user is cached, later calls update that same row
        // under its objectId, writing today's values into it.
        if (rankDate == null || !RecordUtil.getToday().equals(rankDate.getDate())
                || !CET.getCetUser().getObjectId().equals(rankDate.getUser().getObjectId())) {
            BmobQuery<RankDate> query = new BmobQuery<>();
            query.include("user");
            query.addWhereEqualTo("user", CET.getCetUser());
            query.addWhereEqualTo("date", RecordUtil.getToday());
            query.findObjects(context, new FindListener<RankDate>() {
                @Override
                public void onSuccess(List<RankDate> list) {
                    if (list.isEmpty()) {
                        rankDate = new RankDate(CET.getCetUser());
                        newRankDate(context);
                    } else {
                        rankDate = list.get(0);
                        updateRankDate(context);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    Log.i(TAG, "rankDate error|" + i + "|" + s);
                }
            });
        } else {
            updateRankDate(context);
        }
    }

    /**
     * Unlike saveRankTotal and saveRankDate, this always queries the server and ignores the cache.
     * Every outcome goes to the listener, except the default case below, which returns without
     * calling it.
     */
    public synchronized static void saveRank(final Context context, final RankSaveListener listener, final Rank.RankType rankType) {

        // Results can only be reported through the listener, so the call is dropped when it is
        // missing.
        if (listener == null) {
            Log.e(TAG, "saveRank|listener is null!");
            return;
        }

        if (CET.getCetUser() == null) {
            // 301 is this method's own code for a missing user; the other errors passed on are
            // Bmob's.
            listener.onError(301, "current user is null!");
            return;
        }

        // Raw types let each case assign its own typed query and callback. The user filter and
        // "include" shared by all three are added after the switch.
        BmobQuery query;
        FindListener findListener;

        switch (rankType) {
            case DATE:
                query = new BmobQuery<RankDate>();
                query.addWhereEqualTo("date", RecordUtil.getToday());
                findListener = new FindListener<RankDate>() {
                    @Override
                    public void onSuccess(List<RankDate> list) {
                        // A row for today means the values are refreshed. No row means one is
                        // created, and both paths finish in the listener.
                        if (!list.isEmpty()) {
                            rankDate = list.get(0);
                            updateRank(context, listener, rankType);
                        } else {
                            rankDate = new RankDate(CET.getCetUser());
                            newRank(context, listener, rankType);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        listener.onError(i, s);
                    }
                };
                break;

            case TOTAL:
                // No date filter here: one total row is kept per user.
                query = new BmobQuery<RankTotal>();
                findListener = new FindListener<RankTotal>() {
                    @Override
                    public void onSuccess(List<RankTotal> list) {
                        if (!list.isEmpty()) {
                            rankTotal = list.get(0);
                            updateRank(context, listener, rankType);
                        } else {
                            rankTotal = new RankTotal(CET.getCetUser());
                            newRank(context, listener, rankType);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        listener.onError(i, s);
                    }
                };
                break;

            case WEEK:
                query = new BmobQuery<RankWeek>();
                // The current week string from RecordUtil selects this week's row, so each week
                // gets its own row.
                query.addWhereEqualTo("week", RecordUtil.getCurrentWeek());
                findListener = new FindListener<RankWeek>() {
                    @Override
                    public void onSuccess(List<RankWeek> list) {
                        if (!list.isEmpty()) {
                            rankWeek = list.get(0);
                            // An existing week row is reported as it is; nothing is written to the
                            // server for it.
                            listener.onSuccess(rankType, rankWeek);
                        } else {
                            // A new week row starts with the user and week. newRank then fills num
                            // and day before saving it.
                            rankWeek = new RankWeek(CET.getCetUser(), RecordUtil.getCurrentWeek());
                            newRank(context, listener, rankType);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        listener.onError(i, s);
                    }
                };
                break;

            // Only reached for a rank type without a case here; the listener is never called.
            default:
                return;
        }

        query.include("user");
        query.addWhereEqualTo("user", CET.getCetUser());
        query.findObjects(context, findListener);
    }

    /**
     * Called from saveRank after the matching cache field was set to a new object. Each case saves
     * the whole row and calls the listener with the cached object on success, or with Bmob's code
     * and message on failure.
     */
    private synchronized static void newRank(final Context context, final RankSaveListener listener, final Rank.RankType rankType) {
        switch (rankType) {

            case DATE:
                String date = RecordUtil.getToday();
                int num = RecordUtil.getTodayRecord();
                int time = RecordUtil.getTodayTime();

                rankDate.setDate(date);
                rankDate.setNum(num);
                rankDate.setTime(time);
                rankDate.setUser(CET.getCetUser());

                // If CET has no user at this point, nothing is saved and the listener gets no
                // callback.
                if (rankDate.getUser() != null) {
                    rankDate.save(context.getApplicationContext(), new SaveListener() {
                        @Override
                        public void onSuccess() {
                            Log.i(TAG, "rankDate保存成功");
                            listener.onSuccess(rankType, rankDate);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            Log.i(TAG, "rankDate保存失败|" + i + "|" + s);
                            listener.onError(i, s);
                        }
                    });
                }
                break;

            case TOTAL:
                int wordNum = 0;
                int recordNum = 0;

                // Same count and sum over "dic" as updateRankTotal, so a new total row starts from
                // the words already recited locally.
                Cursor cursor = sqLite.getReadableDatabase().rawQuery("select count(recitedtime) as wordNum,sum(recitedtime) as recordNum from dic where recitedtime > 0 ", null);
                if (cursor.moveToFirst()) {
                    wordNum = cursor.getInt(cursor.getColumnIndex("wordNum"));
                    recordNum = cursor.getInt(cursor.getColumnIndex("recordNum"));
                }
                cursor.close();

                rankTotal.setWordNum(wordNum);
                rankTotal.setRecordNum(recordNum);

                if (rankTotal.getUser() != null) {
                    rankTotal.save(context.getApplicationContext(), new SaveListener() {
                        @Override
                        public void onSuccess() {
                            Log.i(TAG, "rankTotal保存成功");
                            listener.onSuccess(rankType, rankTotal);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            Log.i(TAG, "rankTotal保存失败|" + i + "|" + s);
                            listener.onError(i, s);
                        }
                    });
                }
                break;

            case WEEK:
                String week = RecordUtil.getCurrentWeek();
                int todayNum = RecordUtil.getTodayRecord();

                rankWeek.setWeek(week);
                rankWeek.setNum(todayNum);
                // A new week row starts with day 1, and num set to today's record count only.
                rankWeek.setDay(1);
                rankWeek.setUser(CET.getCetUser());

                if (rankWeek.getUser() != null) {
                    rankWeek.save(context.getApplicationContext(), new SaveListener() {
                        @Override
                        public void onSuccess() {
                            Log.i(TAG, "rankWeek保存成功");
                            listener.onSuccess(rankType, rankWeek);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            Log.i(TAG, "rankWeek保存失败|" + i + "|" + s);
                            listener.onError(i, s);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Returns whatever saveRank or the other save methods last cached. The result is null for a
     * type not yet loaded or created, so callers should check it.
     */
    public static Rank getRank(Rank.RankType rankType) {
        switch (rankType) {
            case DATE:
                return rankDate;

            case TOTAL:
                return rankTotal;

            case WEEK:
                return rankWeek;
        }
        return null;
    }

    /**
     * Called from saveRank once the matching row was found and cached. Each case changes the
     * cached object, sends only the changed values to its objectId, then calls the listener.
     */
    private static void updateRank(final Context context, final RankSaveListener listener, final Rank.RankType rankType) {
        switch (rankType) {
            case DATE:
                String date = RecordUtil.getToday();
                int num = RecordUtil.getTodayRecord();
                int time = RecordUtil.getTodayTime();

                rankDate.setDate(date);
                rankDate.setNum(num);
                rankDate.setTime(time);

                RankDate rank = new RankDate();
                rank.setDate(date);
                rank.setNum(num);
                rank.setTime(time);
                rank.setUser(CET.getCetUser());

                String rankId = rankDate.getObjectId();
                // A row returned by the server carries an objectId. If it were missing, no request
                // would be made and the listener would not be called.
                if (rankId != null) {
                    rank.update(context.getApplicationContext(), rankId, new UpdateListener() {
                        @Override
                        public void onSuccess() {
                            Log.i(TAG, "rankDate更新成功");
                            listener.onSuccess(rankType, rankDate);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            Log.i(TAG, "rankDate更新失败|" + i + "|" + s);
                            listener.onError(i, s);
                        }
                    });
                }
                break;

            case TOTAL:

                // The same "dic" count and sum used by updateRankTotal, recomputed so the stored
                // total matches the local table at the moment of the call.
                int wordNum = 0;
                int recordNum = 0;

                Cursor cursor = sqLite.getReadableDatabase().rawQuery("select count(recitedtime) as wordNum,sum(recitedtime) as recordNum from dic where recitedtime > 0 ", null);
                if (cursor.moveToFirst()) {
                    wordNum = cursor.getInt(cursor.getColumnIndex("wordNum"));
                    recordNum = cursor.getInt(cursor.getColumnIndex("recordNum"));
                }
                cursor.close();

                rankTotal.setWordNum(wordNum);
                rankTotal.setRecordNum(recordNum);

                // As in updateRankTotal, only the two counts are sent, while the listener receives
                // the fully cached rankTotal, user included.
                RankTotal totalUpdate = new RankTotal();
                totalUpdate.setWordNum(wordNum);
                totalUpdate.setRecordNum(recordNum);

                String totalId = rankTotal.getObjectId();
                if (totalId != null) {
                    totalUpdate.update(context.getApplicationContext(), totalId, new UpdateListener() {
                        @Override
                        public void onSuccess() {
                            Log.i(TAG, "rankTotal更新成功");
                            listener.onSuccess(rankType, rankTotal);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            Log.i(TAG, "rankTotal更新失败|" + i + "|" + s);
                            listener.onError(i, s);
                        }
                    });
                }
                break;

            // saveRank never routes WEEK here, because it reports an existing week row directly.
            case WEEK:
                break;
        }
    }

    /**
     * Callback for saveRank. onSuccess gets the requested type and the cached row that was saved
     * or updated. onError gets Bmob's code and message, or 301 when no user is set.
     */
    public interface RankSaveListener {
        void onSuccess(Rank.RankType rankType, Rank rank);

        void onError(int i, String s);
    }
}
