/*
 * Shows short messages in two ways. One is a ToastPopupWindow kept in static fields and reused
 * while callers pass the same context and root view. The other is a standard Toast built from the
 * com_toast layout. The two showMessage overloads differ only in passing a duration to the popup.
 */
package com.evronex.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.R;
import com.evronex.widget.ToastPopupWindow;

public class ComUtil {
    private static ToastPopupWindow toast;
    private static Context context;
    private static View root;

    /**
     * show message
     *
     * @param context
     * @param root
     * @param text
     */

    public static void showMessage(Context context, View root, String text) {
        // Context and root are compared by reference, and a change in either creates a fresh popup
        // bound to the new pair. On the first call both cached fields are null, so a caller
        // passing null for both gets no popup.
        if (ComUtil.context != context || ComUtil.root != root) {
            ComUtil.context = context;
            ComUtil.root = root;
            toast = new ToastPopupWindow(context);
            toast.setText(text).showAtLocation(root, Gravity.CENTER, 0, 0);
        } else {
            if (toast != null)
                toast.setText(text).showAtLocation(root, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * show message
     *
     * @param context
     * @param root
     * @param text
     * @param duration
     */
    public static void showMessage(Context context, View root, String text, int duration) {
        if (ComUtil.context != context || ComUtil.root != root) {
            ComUtil.context = context;
            ComUtil.root = root;
            toast = new ToastPopupWindow(context);
            toast.setText(text).showAtLocation(root, Gravity.CENTER, 0, 0, duration);
        } else {
            if (toast != null)
                toast.setText(text).showAtLocation(root, Gravity.CENTER, 0, 0, duration);
        }
    }

    /**
     * show message
     *
     * @param context
     * @param text
     * @param duration Toast.LENGTH_SHORT | Toast.LENGTH_LONG
     */
    public static void showToast(Context context, String text, int duration) {
        // Unlike showMessage, nothing is cached here: every call inflates and shows a new centred
        // Toast.
        Toast toast = new Toast(context);
        View toastView = LayoutInflater.from(context).inflate(R.layout.com_toast, null);
        TextView t = (TextView) toastView.findViewById(R.id.toast);
        t.setText(text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(toastView);
        toast.show();
    }
}
