/*
 * Manages the word dictionaries stored in the SQLite "dic" and "diclist" tables. downloadDic
 * builds an AsyncTask that fetches a Dic's remote text file and parses each tab-separated line
 * into a Word or Phrase according to the Dic's type. It writes all rows plus one diclist entry
 * inside a transaction, reporting progress through ComUtil popups and a progress dialog. The
 * chosen dictionaries are kept in the "record" preferences as a '#'-separated index string, which
 * getDicIndexes turns into integers.
 */
package com.evronex.util;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evronex.CET;
import com.evronex.Constant;
import com.evronex.database.SQLite;
import com.evronex.entity.exam.Dic;
import com.evronex.entity.exam.Phrase;
import com.evronex.entity.exam.Recitable;
import com.evronex.entity.exam.Word;
import com.util.ProgressDialogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class DicUtil implements Constant {

    /**
     * Tags for the first publishProgress value. They tell onProgressUpdate whether the second
     * value is a parsed count or a saved index.
     */
    protected static final Integer PROGRESS_LOADWORDS = 1;
    protected static final Integer PROGRESS_SAVEWORDS = 2;

    /**
     * Returns the task unstarted, so the caller must execute it. context and root are used on the
     * UI thread for the dialog and the progress messages.
     */
    public static AsyncTask<Void, Integer, Boolean> downloadDic(final Context context, final View root, final Dic dic) {
        AsyncTask<Void, Integer, Boolean> downloadTask = new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressDialogUtil.showProgress(context, "正在下载词库 " + dic.getDicName() + "...", true);
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                SQLiteDatabase db = SQLite.getInstance(context).getWritableDatabase();
                ContentValues cv = new ContentValues();
                List<Recitable> list = new ArrayList<>();
                String dicname = dic.getName();
                InputStream is = null;

                try {
                    URL Url = new URL(dic.getDicFile().getFileUrl());
                    URLConnection conn = Url.openConnection();
                    conn.connect();
                    is = conn.getInputStream();
                    // The file is read as GBK text, one entry per line.
                    BufferedReader bin = new BufferedReader(new InputStreamReader(is, "GBK"));
                    String str = null;
                    while ((str = bin.readLine()) != null) {
                        // Fields are tab-separated and blank fields are dropped. Example:
                        // "apple\t\tn. fruit" keeps ["apple", "n. fruit"].
                        String[] word = str.split("\t");
                        List<String> strList = new ArrayList<>();
                        //remove blank strings
                        for (int i = 0; i < word.length; i++) {
                            if ("".equals(word[i].trim())) {
                            } else {
                                strList.add(word[i]);
                            }
                        }
                        // Lines with fewer than two non-blank fields are skipped. So are all lines
                        // of a dictionary whose type is neither "w" nor "p".
                        if (strList.size() > 1) {
                            StringBuilder sb = null;
                            // word dics
                            if ("w".equals(dic.getType())) {
                                sb = new StringBuilder();
                                // Word: the first field is the English and the rest are joined as
                                // the Chinese, each followed by a space, so "n. fruit" is stored
                                // as "n. fruit ".
                                for (int i = 1; i < strList.size(); i++) {
                                    sb.append(strList.get(i) + " ");
                                }
                                list.add(new Word(strList.get(0), sb.toString()));
                            }
                            // phrase dics
                            if ("p".equals(dic.getType())) {
                                sb = new StringBuilder();
                                // Phrase: every field except the last forms the English and the
                                // last is the Chinese, so "look", "after", "meaning" gives "look
                                // after " and "meaning".
                                for (int i = 0; i < strList.size() - 1; i++) {
                                    sb.append(strList.get(i) + " ");
                                }
                                list.add(new Phrase(sb.toString(), strList.get(strList.size() - 1)));
                            }
                        }
                        // Sent after every line, whether skipped or not, carrying how many entries
                        // have been kept so far.
                        publishProgress(PROGRESS_LOADWORDS, list.size());
                    }
                    // The words and their diclist row are stored together or not at all.
                    db.beginTransaction();
                    for (int i = 0; i < list.size(); i++) {
                        Recitable w = list.get(i);
                        cv.clear();
                        // wordindex is the 0-based position, in file order, among the kept lines,
                        // and each row is tagged with dicname.
                        cv.put("wordindex", i);
                        cv.put("english", w.getEnglish());
                        cv.put("chinese", w.getChinese());
                        cv.put("dicname", dicname);
                        db.insert("dic", null, cv);
                        publishProgress(PROGRESS_SAVEWORDS, i);
                    }
                    cv.clear();
                    cv.put("name", dic.getName());
                    cv.put("dicName", dic.getDicName());
                    cv.put("type", dic.getType());
                    cv.put("dicFile", dic.getDicFile().getFilename());
                    db.insert("diclist", null, cv);
                    db.setTransactionSuccessful();
                    is.close();
                    bin.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    // An exception before setTransactionSuccessful leaves the transaction
                    // unmarked, so endTransaction rolls back every inserted row. The inTransaction
                    // check skips this when the failure came before beginTransaction.
                    if (db.inTransaction())
                        db.endTransaction();
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // values[0] == compares Integer references. It matches because publishProgress is
                // given these same constant objects.
                if (values[0] == PROGRESS_LOADWORDS)
                    ComUtil.showMessage(context, root, "正在下载 " + dic.getDicName() + " ...\n读取单词(0/" + values[1] + ")");
                if (values[0] == PROGRESS_SAVEWORDS)
                    ComUtil.showMessage(context, root, "正在下载 " + dic.getDicName() + " ...\n保存单词(" + values[1] + "/" + dic.getCount() + ")");
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The dialog is closed on both success and failure, before the outcome message is
                // shown.
                ProgressDialogUtil.endProgress();
                if (result)
                    ComUtil.showMessage(context, root, "下载 " + dic.getDicName() + " 成功 !");
                else
                    ComUtil.showMessage(context, root, "下载 " + dic.getDicName() + " 失败 !");
            }
        };
        return downloadTask;
    }

    /**
     * Picks size rows at random from the whole dic table, across every dictionary, and returns
     * each as a Word whatever its dictionary type. A size of 0 gives an empty list.
     */
    public static List<Recitable> getRandomWords(int size) {
        List<Recitable> list = new ArrayList<>();
        SQLiteDatabase db = CET.getSqLite().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT \ndic.english,\ndic.chinese\nFROM\ndic\nORDER BY\nrandom()\nLIMIT 0, " + size, null);
        while (cursor.moveToNext()) {
            String chinese = cursor.getString(cursor.getColumnIndex("chinese"));
            String english = cursor.getString(cursor.getColumnIndex("english"));
            list.add(new Word(english, chinese));
        }
        cursor.close();
        return list;
    }

    public static Integer[] getDicIndexes(Context context) {
        // Example: the default "0#" splits to ["0"] and gives {0}, and "0#2#" gives {0, 2}. "#"
        // splits to an empty array and falls back to {0}. An empty record gives [""] and so an
        // empty result. Non-numeric entries make Integer.valueOf throw.
        String[] tDicsStr = getDicRecord(context).split("#");
        Integer[] dics = null;
        if (tDicsStr.length != 0) {
            // String.split already drops trailing empty strings, so this branch shortens the array
            // only when the whole record is empty.
            if (tDicsStr[tDicsStr.length - 1] == null || "".equals(tDicsStr[tDicsStr.length - 1])) {
                dics = new Integer[tDicsStr.length - 1];
            } else {
                dics = new Integer[tDicsStr.length];
            }
            for (int i = 0; i < dics.length; i++) {
                dics[i] = Integer.valueOf(tDicsStr[i]);
            }
        } else {
            // default dic to train
            dics = new Integer[]{0};
        }
        return dics;
    }

    public static String getDicRecord(Context context) {
        SharedPreferences settings = context.getSharedPreferences("record", Context.MODE_PRIVATE);
        // Defaults to "0#", selecting index 0.
        return settings.getString("dics", "0#");
    }

    public static void saveDicRecord(Context context, String dics) {
        SharedPreferences settings = context.getSharedPreferences("record", Context.MODE_PRIVATE);
        settings.edit().putString("dics", dics).commit();
    }

    public static List<Dic> getDefaultList() {
        List<Dic> dics = new ArrayList<>();
        // Types "w" and "p" select the Word and Phrase parsing in downloadDic.
        dics.add(new Dic("CET4", "w", "四级英语词汇"));
        dics.add(new Dic("CET6", "w", "六级英语词汇"));
        dics.add(new Dic("phrase", "p", "基础短语"));
        return dics;
    }

    public static void showMoreInfo(Context context, String english) {
        Toast.makeText(context, "正从网络中获取 " + english + " 更多信息...", Toast.LENGTH_LONG).show();
        // Builds a full-size WebView with JavaScript enabled and loads the online dictionary page
        // for the word. It shows the page inside a dialog whose only button closes it.
        WebView wv = new WebView(context);
        wv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl("http://wap.iciba.com/cword/" + english);
        new AlertDialog.Builder(context).setTitle("正获取 " + english + " 更多信息...").setView(wv).setPositiveButton("确定", null).show();
    }

}
