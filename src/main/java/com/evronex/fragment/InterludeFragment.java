/*
 * Fills the interlude layout with one FlashView per random word, up to the ten DicUtil returns,
 * each scaling up from its centre from nothing to full size.
 */
package com.evronex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.evronex.R;
import com.evronex.entity.exam.Recitable;
import com.evronex.util.DicUtil;
import com.evronex.widget.FlashView;

import java.util.List;

public class InterludeFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.frag_interlude, container, false);
		AnimationSet animations = new AnimationSet(true);
		List<Recitable> words = DicUtil.getRandomWords(10);
		for(int i = 0; i < words.size(); i++) {
			FlashView flash = new FlashView(getActivity(), words.get(i));
			Animation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			// Starts are staggered 10 ms apart, so ten words finish within about 590 ms (last
			// offset 90 plus 500).
			animation.setStartOffset(i * 10);
			animation.setDuration(500);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setFillAfter(true);
			// Fill-after keeps each word at full size once its animation ends.
			flash.setAnimation(animation);
			animations.addAnimation(animation);
			view.addView(flash);
		}
		animations.startNow();
		return view;
	}
}
