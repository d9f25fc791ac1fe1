/*
 * Flashes random words on a layout in a loop. Each run adds a FlashView for a randomly chosen
 * word, starts it, and reposts itself on the layout 3000 ms later. Instances are made only through
 * the nested builder, whose start copies the given list and begins the loop.
 */
package com.evronex.util;

import android.content.Context;
import android.widget.RelativeLayout;

import com.evronex.Constant;
import com.evronex.entity.exam.Recitable;
import com.evronex.widget.FlashView;

import java.util.ArrayList;

public class FlashUtil implements Runnable, Constant {
    private ArrayList<Recitable> flashWords = new ArrayList<>();
    private RelativeLayout flash;
    private Context context;
    private static final int FLASH_TIME = 3000;

    private FlashUtil(Context context, RelativeLayout flashLayout) {
        this.flash = flashLayout;
        this.context = context;
    }


    @Override
    public void run() {
        // With an empty list nothing is reposted, so the loop ends.
        if (!flashWords.isEmpty()) {
            // Math.random() is below 1, so the index runs from 0 to size-1; with 4 words it is 0
            // to 3.
            int random = (int) (Math.random() * flashWords.size());
            Recitable randomWord = flashWords.get(random);
            FlashView fv = new FlashView(context, randomWord);
            flash.addView(fv);
            fv.start();
            flash.postDelayed(this, FLASH_TIME);
        } else {
            try {
                finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void start() {
        // Removing pending posts first stops a restart from running two loops on the same layout.
        flash.removeCallbacks(this);
        flash.post(this);
    }

    private void start(ArrayList<Recitable> testList) {
        flashWords.clear();
        this.flashWords.addAll(testList);
        start();
    }

    public static class builder {
        private FlashUtil flash;

        public builder(Context context, RelativeLayout flashLayout) {
            flash = new FlashUtil(context, flashLayout);
        }

        public void start(ArrayList<Recitable> testList) {
            flash.start(testList);
        }
    }
}
