/*
 * Floating word card that appears at a random spot, then fades out and removes itself. run is the
 * fade timer: it re-posts itself every 50 ms, lowering the background alpha and text alpha from
 * goneTime, and detaches the view at 0. Touching the card shows a toast, restores the starting
 * opacity and halts the fade. Dragging moves it, and lifting schedules a new fade after PICK_TIME.
 * start and show are the entry points that post the first tick, and state tells run whether to
 * fade.
 */
package com.evronex.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.Constant;
import com.evronex.activity.MainActivity;
import com.evronex.entity.exam.Recitable;

import java.util.Random;

/**
 * 浮现记忆移动随机图标类 主要包括显示值，倒计时控制和触摸后暂停消失控制
 */
public class FlashView extends LinearLayout implements Runnable,Constant,
																  View.OnTouchListener {
	/**
	 * 浮现记忆图标消失倒数
	 */
	private static final int PICK_TIME = 5000;
	/**
	 * 极限时间设置
	 */
	public static final int TIME_LONG = 70;
	public static final int TIME_SHORT = 20;
	/**
	 * show takes a starting goneTime. At 84, the first tick's text alpha is (84+1)*3 = 255, full
	 * opacity.
	 */
	public static final int MAX_GONETIME = 84;
	/**
	 * 倒计时
	 */
	private int goneTime = GONE_TIME;
	/**
	 *  浮窗开始显示相隔时间
	 */
	private static final int SHOW_TIME = 3000;
	/**
	 *  浮窗半透明到消失时间
	 */
	private static final int GONE_TIME = 40;
	/**
	 * 拖动前x,y坐标
	 */
	private float x, y;
	/**
	 * 拖动后x,y坐标
	 */
	private int mx, my;
	/**
	 * 包装布局
	 */
	private RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * 随机背景，从FLASHVIEW_BACKGROUND随机抽取
	 */
	private int randomBackground;
	
	private TextView englishView;
	private TextView chineseView;
	private Recitable word;
	private Context context;
	
	/**
	 * Only picks the background and state. The two text views are created by the two-argument
	 * constructor.
	 */
	public FlashView(Context context) {
		super(context);
		randomBackground = FLASHVIEW_BACKGROUND[new Random()
				.nextInt(FLASHVIEW_BACKGROUND.length)];
		state = State.ONSHOW;
	}
	
	/**
	 * 浮现记忆窗口初始化 初始化包含背景、英文、汉语值
	 * @param context
	 * @param recitable
	 */
	public FlashView(Context context, Recitable recitable) {
		this(context);
		
		this.context=context;
		this.word=recitable;
		
		englishView=new TextView(context);
		chineseView=new TextView(context);
		
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(randomBackground);
		Drawable background = getBackground();
		// Starts faint: background alpha 40 of 255, and text alpha 40*3 = 120.
		background.setAlpha(goneTime);
		this.setBackgroundDrawable(background);
		this.addView(englishView);
		this.addView(chineseView);
		
		englishView.setText(recitable.getEnglish());
		chineseView.setText(recitable.getChinese());
		englishView.setTextSize(16); 
		chineseView.setTextSize(16);
		englishView.setMaxLines(2); 
		chineseView.setMaxLines(2);
		englishView.setTextColor(Color.argb(goneTime * 3, 0, 0, 0));
		chineseView.setTextColor(Color.argb(goneTime * 3, 0, 0, 0));
		
		this.setOnTouchListener(this);
		
		// Keeps the top-left corner in the first two thirds of the screen. For example, a width of
		// 1080 gives a left margin in [0, 720).
		int leftMargin= (int) (Math.random() * (MainActivity.getDeviceWidth()*2/3));
		int topMargin = (int)(Math.random() * (MainActivity.getDeviceHeight()*2/3));
		lp.setMargins(leftMargin,topMargin, 0, 0);
		this.setPadding(5, 5,5,5);
		this.setLayoutParams(lp);
	}
	
	/**
	 * 浮现记忆图标显示状态 拖拽时、消失时、显示时
	 */
	private enum State {
		ONPICK, ONGONE, ONSHOW
	};
	private State state;

	/**
	 * 计时器 利用postDelayed定时更新浮动窗口透明值和文字颜色
	 */
	@Override
	public void run() {
		// The first tick after start or show turns ONSHOW into ONGONE, so fading begins in the
		// same call.
		if (state == State.ONSHOW) {
			state = State.ONGONE;
		}
		if (state == State.ONGONE) {
			// Each tick lowers goneTime by 1. From the default 40 this takes 40 ticks of 50 ms,
			// about 2 seconds.
			if (goneTime > 0) {
				Drawable background = getBackground();
				background.setAlpha(goneTime);
				this.setBackgroundDrawable(background);
				englishView.setTextColor(Color.argb((goneTime + 1) * 3, 0, 0, 0));
				chineseView.setTextColor(Color.argb((goneTime + 1) * 3, 0, 0, 0));
				goneTime--;
				postDelayed(this, 50);
			} else {
				// Besides hiding the view, it is removed from its parent so that finished cards do
				// not pile up in the layout.
				this.setVisibility(GONE);
				if (this.getParent() != null) {
					ViewGroup vp = (ViewGroup) this.getParent();
					vp.removeView(this);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			String msg=word.getEnglish()+"\n"+word.getChinese();
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			// Stores the finger's offset inside the view, so a drag keeps that point under the
			// finger. Setting ONPICK also makes a pending tick do nothing, which stops the fade
			// chain.
			x = event.getRawX() - v.getLeft();
			y = event.getRawY() - v.getTop();
			state = State.ONPICK;
			goneTime = GONE_TIME;
			englishView.setTextColor(Color.argb(goneTime * 3, 0, 0, 0));
			chineseView.setTextColor(Color.argb(goneTime * 3, 0, 0, 0));
			Drawable background = getBackground();
			background.setAlpha(goneTime);
			this.setBackgroundDrawable(background);
			break;
		case MotionEvent.ACTION_MOVE:
			mx = (int) (event.getRawX() - x);
			my = (int) (event.getRawY() - y);
			// Moves the view at once during a drag. The margins are also written to lp so a later
			// layout pass keeps the new spot.
			if (state == State.ONPICK)
				v.layout(mx, my, mx + v.getWidth(), my + v.getHeight());
			lp.leftMargin = mx;
			lp.topMargin = my;
			break;
		case MotionEvent.ACTION_UP:
			// Drops a pending tick, as show does, so only one fade chain runs.
			removeCallbacks(this);
			// The fade restarts 5 seconds after release and goes through the ONSHOW to ONGONE
			// switch in run.
			postDelayed(this, PICK_TIME);
			state = State.ONSHOW;
			break;
		}
		// Consuming every event keeps the MOVE and UP events coming to this listener.
		return true;
	}

	/**
	 * 浮窗启动消失计时
	 */
	public void start()
	{
		// First tick after 3 seconds; run then begins the fade immediately.
		postDelayed(this,SHOW_TIME);
	}
	
	/**
	 * 浮窗显示和重启显示
	 * @param time
	 */
	public void show(int time)
	{
		// Removing the pending tick first keeps a single fade chain. post then starts fading at
		// once from the given time.
		removeCallbacks(this);
		setVisibility(VISIBLE);
		goneTime = time;
		state=State.ONSHOW;
		post(this);
	}
}
