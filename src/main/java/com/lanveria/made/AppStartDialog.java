/*
 * Shows a full-screen start dialog that lays four suit icons in a row over the inflated
 * start_screen layout and bounces them up and down endlessly. onCreate builds the view tree
 * through addAnimation, which stores the four ImageViews in fields, and only then starts one
 * animation per icon through doAnimation, so those fields must be filled before any animation
 * call. Each icon gets its own AnimationSet from makeAnimation, started 300 ms after the previous
 * icon so the row moves as a wave. The dialog also consumes the initial Back key-down.
 */
package com.lanveria.made;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class AppStartDialog extends AlertDialog {
	private ImageView icon1;
	private ImageView icon2;
	private ImageView icon3;
	private ImageView icon4;
	
	/**
	 * Length in ms of each of the three moves in one bounce cycle, so one full cycle spans 1500
	 * ms.
	 */
	private int animTime = 500;
	/**
	 * Delay in ms between icons, so icon1 to icon4 start at 0, 300, 600 and 900 ms.
	 */
	private int animOffset = 300;
	
	public AppStartDialog(Activity context){
		super(context,AppGame.GetStyle("Transparent"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(AppGame.GetLayout("start_screen"), null);
		FrameLayout layout = addAnimation(view);
		setContentView(layout);
		// Runs only after addAnimation has assigned icon1 to icon4; calling it earlier would pass
		// null targets.
		doAnimation(icon1,animOffset*0);
		doAnimation(icon2,animOffset*1);
		doAnimation(icon3,animOffset*2);
		doAnimation(icon4,animOffset*3);
	}

	//牌动画
	private FrameLayout addAnimation(View view) {
		final float left_scale = 0.5f; //居左比例
		final float top_scale = 0.6f;  //居顶比例
		final int diff = 30;
		// The inflated layout is added first, so the icons added after it draw on top of it.
		FrameLayout layout = new FrameLayout(getContext());
		layout.addView(view);
		WindowManager m = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = m.getDefaultDisplay().getWidth();
		int height = m.getDefaultDisplay().getHeight();
		Log.d("017", "width "+width+"  height"+height);
		int iconId = AppGame.GetDrawable("spade");
		icon1 = new ImageView(getContext());
		icon1.setImageResource(iconId);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		// Margins are absolute pixels taken from the display size. With a 1280-pixel-wide display
		// the centre is 640, and the four icons get left margins 490, 570, 650 and 730, which
		// places them 80 pixels apart, all at 60% of the height.
		lp.topMargin = (int)(height*top_scale);
		lp.leftMargin = (int)(width*left_scale)-diff-120;
		layout.addView(icon1,lp); 
		
		iconId = AppGame.GetDrawable("heart");
		icon2 = new ImageView(getContext());
		icon2.setImageResource(iconId);
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int)(height*top_scale);
		lp.leftMargin = (int)(width*left_scale)-diff-40;
		layout.addView(icon2,lp); 
		
		iconId = AppGame.GetDrawable("plum");
		icon3 = new ImageView(getContext());
		icon3.setImageResource(iconId);
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int)(height*top_scale);
		lp.leftMargin = (int)(width*left_scale)-diff+40;
		layout.addView(icon3,lp); 
		
		iconId = AppGame.GetDrawable("square");
		icon4 = new ImageView(getContext());
		icon4.setImageResource(iconId);
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int)(height*top_scale);
		lp.leftMargin = (int)(width*left_scale)-diff+120;
		layout.addView(icon4,lp); 
		return layout;
	}
	private void doAnimation(final View target,int offset)
	{
		// Clears any animation still attached to the view before a fresh one is started on it.
		target.clearAnimation();
		final Animation anim = makeAnimation();
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Restarting from the end listener makes the loop endless. Resetting the offset to
				// 0 keeps the stagger to the first pass only, so later passes follow straight on
				// and each icon keeps the phase gap it got at its first start.
				anim.setStartOffset(0);
				target.startAnimation(anim);
			}
		});
		anim.setStartOffset(offset);
		target.startAnimation(anim);
	}
	
	//牌动画
	private Animation makeAnimation() {
		// Passing false lets each child keep its own interpolator instead of sharing the set's
		// interpolator.
		AnimationSet anim = new AnimationSet(false);
		// item 0
		TranslateAnimation transAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);// 向上
		// RELATIVE_TO_SELF values are multiples of the icon's own height. This move goes up one
		// height, the next goes down two, and the last goes up one, so each cycle ends where it
		// began.
		transAnim.setDuration(animTime);
		transAnim.setInterpolator(new DecelerateInterpolator());  
		// Keeps this move's end offset applied once it finishes, so the later moves add onto it
		// instead of snapping back to the start.
		transAnim.setFillAfter(true);
		anim.addAnimation(transAnim);

		// item 1
		transAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2);// 向下
		transAnim.setDuration(animTime);
		transAnim.setInterpolator(new AccelerateDecelerateInterpolator()); 
		transAnim.setFillAfter(true);
		// Start offsets of 500 and 1000 ms chain the three moves one after another inside the set.
		transAnim.setStartOffset(animTime*1);
		anim.addAnimation(transAnim);

		// item 2
		transAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);// 向上
		transAnim.setDuration(animTime);
		transAnim.setInterpolator(new AccelerateInterpolator()); 
		transAnim.setFillAfter(true);
		transAnim.setStartOffset(animTime*2);
		anim.addAnimation(transAnim);

		anim.setFillAfter(true);
		anim.setFillBefore(false);
		anim.setRepeatCount(3);
		// The set pushes its duration to each child, so this is one step; the offsets chain the three.
		anim.setDuration(animTime);

		return anim;
	}
	
	@Override
    public void onStart() {
        super.onStart();
    }
	
	@Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Consumes only the first Back key-down; held-key repeats and every other key go to the
		// default dialog handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
