/*
 * Offers one static interlude-animation call whose body does nothing.
 */
package com.evronex.util;

import android.content.Context;

public class AnimationUtil {

    public static void showInterludeAnimation(Context context) {
    }
}
