package com.evronex;

/**
 * 常量
 */
public interface Constant {

	/**
	 * Drawable ids for the backgrounds of FlashView, LetterView and CircleItemView.
	 */
	int[] FLASHVIEW_BACKGROUND = { R.drawable.bg_flash_1, R.drawable.bg_flash_2, R.drawable.bg_flash_3,
			R.drawable.bg_flash_4, R.drawable.bg_flash_5, R.drawable.bg_flash_6 };

	/**
	 * ARGB background colours for MatchView; no longer than FLASHVIEW_BACKGROUND.
	 */
	int[] MATCHVIEW_BACKGROUNDCOLOR = { 0xCC1E88E5, 0xCC43A047, 0xCCFB8C00, 0xCC8E24AA, 0xCCE53935, 0xCC00ACC1 };

	/**
	 * Signature permission of the "message" broadcast, so only this app sends and receives it.
	 */
	String MESSAGE_PERMISSION = "com.evronex.permission.MESSAGE";
}
