/*
 * Holds one process-wide TextToSpeech engine. init creates it if none exists and marks it usable
 * only after the engine reports success and accepts US English. speek queues text only when that
 * flag is set. destroy shuts the engine down and clears both the engine and the flag, so a later
 * init starts over.
 */
package com.evronex.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class TtsUtil {

	private static Context context;
	private static TextToSpeech tts;
	
	private final static String TAG = TtsUtil.class.getSimpleName();
	private static boolean hasInit = false;
	
	public static void init(Context context){
		TtsUtil.context = context;
		// A repeated init keeps the existing engine and only replaces the stored context.
		if(tts == null){
			tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if(status == TextToSpeech.SUCCESS){
						int result = tts.setLanguage(Locale.US);
						if(result==TextToSpeech.LANG_MISSING_DATA || result==TextToSpeech.LANG_NOT_SUPPORTED){
							Log.i(TAG, "not available");
							Toast.makeText(context, "语音初始化失败", Toast.LENGTH_SHORT).show();
						} else {
							Log.i(TAG, "init succeed");
							hasInit = true;
						}
					}
				}
			});
		}
	}
	
	public static boolean speek(String word){
		if(hasInit){
			// QUEUE_ADD appends to what is already playing instead of cutting it off.
			tts.speak(word, TextToSpeech.QUEUE_ADD, null);
			return true;
		}else if(context != null){
			Toast.makeText(context, "发音失败，请进入  设置与附加功能  页面进行检查。", Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	
	public static void destroy(){
		if(tts != null)
		tts.shutdown();
		// A MainActivity created later in this process needs a new engine.
		tts = null;
		hasInit = false;
	}
}
