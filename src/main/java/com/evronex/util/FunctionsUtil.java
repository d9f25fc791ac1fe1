/*
 * Holds remote feature switches. initFunctions fetches every Functions row from the Bmob backend
 * asynchronously and replaces the static list on success. Each check finds a row with indexOf,
 * which uses Functions.equals against a probe built from the feature name. A feature counts as
 * enabled only when that row's status is exactly "on".
 */
package com.evronex.util;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.evronex.Constant;
import com.evronex.entity.com.Functions;

import java.util.ArrayList;
import java.util.List;

public class FunctionsUtil implements Constant {
    private static List<Functions> functions = new ArrayList<>();

    public static void initFunctions(Context context) {
        BmobQuery<Functions> query = new BmobQuery<>();
        query.findObjects(context, new FindListener<Functions>() {
            @Override
            public void onSuccess(List<Functions> list) {
                Log.i("functions", "初始化成功");
                functions = list;
            }

            @Override
            public void onError(int i, String s) {
                Log.i("functions", "初始化失败|" + i + "|" + s);
            }
        });
    }

    public static boolean canSendMessage() {
        // Until the fetch succeeds the list is empty, so this check and canRace return false.
        int index = functions.indexOf(new Functions("message"));
        boolean enabled = false;
        if(index!=-1){
            enabled = "on".equals(functions.get(index).getStatus());
        }
        return enabled;
    }

    public static boolean canRace() {
        int index = functions.indexOf(new Functions("race"));
        boolean enabled = false;
        if(index!=-1) {
            enabled = "on".equals(functions.get(index).getStatus());
        }
        return enabled;
    }
}
