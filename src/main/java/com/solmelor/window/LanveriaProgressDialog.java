/*
 * An AlertDialog that shows a loading image. Its layout is decoded from a JSON file chosen by
 * StaticParameter.appid and by screen-width band. show() calls super.show(), which runs onCreate
 * on the first show. It then scales the window by fixed design sizes taken from the same bands.
 * The back key, and the cancel button where it is shown, first close one popup fetched from
 * PopupwindowManager and then dismiss the dialog. Only the back key notifies the onCancelListener.
 */
package com.solmelor.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelor.base.JSONParseLayout;
import com.solmelor.common.AnimationExecuter;
import com.solmelor.common.LogUtil;
import com.solmelor.data.StaticParameter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LanveriaProgressDialog extends AlertDialog implements View.OnClickListener{
	private static final String TAG = "LanveriaProgressDialog";
	private CharSequence mTitle;
	private View view;
	private ImageView mImageView;
	private TextView mTipsView;
	private AnimationDrawable animation;
	private Button loadingCancel;//取消网络链接

	/**
	 * Called only from onKeyDown on the back key; a click on the cancel button does not reach it.
	 */
	private onCancelListener listener = null;

	HashMap<String, HashMap<String, Integer>> _huodong_hashmap;
	/**
	 * Holds the same activity strongly; onCreate uses it to build the layout and to run the
	 * animation.
	 */
	private Context _context;

	/**
	 * show() returns early when the activity is gone or finishing, and dismiss() when it is gone or
	 * destroyed (API 17 and up can tell), because window calls on a finished or destroyed activity fail.
	 */
	private WeakReference<Activity> weaker;
	
	public LanveriaProgressDialog(Activity context) {
		super(context);
		_context = context;
		weaker = new WeakReference<Activity>(context);
	}

	public LanveriaProgressDialog(Activity context, CharSequence title,
			HashMap<String, HashMap<String, Integer>> huodong_hashmap) {
		super(context);
		mTitle = title;
		_context = context;
		_huodong_hashmap = huodong_hashmap;
		weaker = new WeakReference<Activity>(context);
	}

	public LanveriaProgressDialog(Activity context,
			HashMap<String, HashMap<String, Integer>> huodong_hashmap) {
		super(context);
		_context = context;
		_huodong_hashmap = huodong_hashmap;
		weaker = new WeakReference<Activity>(context);
	}

	public void setOnCancelListener(onCancelListener listener) {
		this.listener = listener;
	}

	public interface onCancelListener {
		public void onCancel();
	}

	/**
	 * setCancelable(false) stops the default back-key cancel, but onKeyDown handles BACK itself,
	 * so back still closes the dialog.
	 */
	public static LanveriaProgressDialog show(Activity context, CharSequence title) {
		LanveriaProgressDialog dialog = new LanveriaProgressDialog(context);
		// The window feature has to be requested before show(), because show() creates the
		// content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.mTitle = title;
		dialog.show();
		return dialog;
	}

	private int width;
	private int height;
	@Override
	public void show() {
		if(weaker.get() == null || weaker.get().isFinishing()){
			return;
		}
		super.show();
		int width;
		int height;
		// Design sizes for appids other than 1001: 142x98 for widths up to 860 or above 1920,
		// 250x162 for 861 to 1280, and 426x294 for 1281 to 1920.
		if (!StaticParameter.appid.equals("1001")) {
			width = 142;
			height = 98;
			if (StaticParameter.screen_width <= 1280
					&& StaticParameter.screen_width > 860) {
				width = 250;
				height = 162;
			} else if (StaticParameter.screen_width <= 1920
					&& StaticParameter.screen_width > 1280) {
				width = 426;
				height = 294;
			}
		} else {
			// For appid 1001 the width starts as screen_width itself. The height is 66, or 93 for
			// 861 to 1280, 139 for 1281 to 1920, and 186 for 1921 to 2560.
			width = StaticParameter.screen_width;
			height = 66;
			if (StaticParameter.screen_width <= 1280
					&& StaticParameter.screen_width > 860) {
				height = 93;
			} else if (StaticParameter.screen_width <= 1920
					&& StaticParameter.screen_width > 1280) {
				height = 139;
			} else if (StaticParameter.screen_width <= 2560
					&& StaticParameter.screen_width > 1920) {
				height = 186;
			}
			LogUtil.d(TAG, "加载框大小:" + width + "--" + height);
		}
		// 按屏幕尺寸缩放加载框
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Multiplying before the integer division keeps precision. Example: on a 1920x1080 screen
		// with a 1280x720 standard, the 426x294 band gives a width of 1920*426/1280 = 639 and a
		// height of 1080*294/720 = 441. Both standard dimensions must be nonzero.
		params.height = StaticParameter.screen_height * height / StaticParameter.standard_height;
		params.width = StaticParameter.screen_width * width / StaticParameter.standard_width;
		window.setAttributes(params);
	}
	
	@Override
	public void dismiss() {
		if(weaker.get() == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && weaker.get().isDestroyed())){
			return;
		}
		super.dismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout file follows the same width bands as show(), so each file is paired with its
		// window size: res/01 for 861 to 1280, res/03 for 1281 to 1920, and res/02 otherwise.
		if (!StaticParameter.appid.equals("1001")) {
			String json_path = "res/02/loading.json";
			if (StaticParameter.screen_width <= 1280
					&& StaticParameter.screen_width > 860) {
				json_path = "res/01/loading.json";
			} else if (StaticParameter.screen_width <= 1920
					&& StaticParameter.screen_width > 1280) {
				json_path = "res/03/loading.json";
			} 
			JSONParseLayout layout = new JSONParseLayout(_context);
			view = layout.decodeJSONLayout(json_path);
			// Children are read by position: 0 is the background, 1 the loading image, 2 the
			// cancel button and 3 the tips text. The JSON has to keep this order or these casts
			// fail.
			ImageView layout_bg = (ImageView) ((RelativeLayout) view).getChildAt(0);
			// A resource id of 0 means none is configured, so the image from the JSON layout
			// stays.
			if(StaticParameter.loading_dialog_bg!=0){
				layout_bg.setBackgroundResource(StaticParameter.loading_dialog_bg);
			}
			mImageView = (ImageView) ((RelativeLayout) view).getChildAt(1);
			if(StaticParameter.loading_dialog_show!=0){
				mImageView.setImageResource(StaticParameter.loading_dialog_show);
			}
			
			// Appid 9302 centres both images, sizes the loading image to 320 design units scaled
			// on each axis, and hides the tips text.
			if (StaticParameter.appid.equalsIgnoreCase("9302")) {
				RelativeLayout.LayoutParams bg_param = (RelativeLayout.LayoutParams) layout_bg.getLayoutParams();
				bg_param.addRule(RelativeLayout.CENTER_IN_PARENT);
				layout_bg.setLayoutParams(bg_param);
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
				param.addRule(RelativeLayout.CENTER_IN_PARENT);
				param.setMargins(0, 0, 0, 0);
				param.width = StaticParameter.screen_width * 320 / StaticParameter.standard_width;
				param.height = StaticParameter.screen_height * 320 / StaticParameter.standard_height;
				mImageView.setLayoutParams(param);
				
				mTipsView = (TextView) ((RelativeLayout) view).getChildAt(3);
				mTipsView.setVisibility(View.GONE);
			}

			loadingCancel = (Button) ((RelativeLayout) view).getChildAt(2);
			if(StaticParameter.loading_button_bg!=0){
				loadingCancel.setBackgroundResource(StaticParameter.loading_button_bg);
			}
			// The button appears only when is_show_loading_cancel is set, but its click handler is
			// attached either way.
			loadingCancel.setVisibility(StaticParameter.is_show_loading_cancel ? View.VISIBLE : View.GONE);
			loadingCancel.setOnClickListener(this);
			
		} else {

			// Appid 1001 takes only the loading image, so the cancel button and tips view stay
			// null. The "lower" file covers widths up to 860 and also above 2560.
			String json_path = "res/02/1001_loading_lower.json";
			if (StaticParameter.screen_width <= 1280
					&& StaticParameter.screen_width > 860) {
				json_path = "res/01/1001_loading.json";
			} else if (StaticParameter.screen_width <= 1920
					&& StaticParameter.screen_width > 1280) {
				json_path = "res/03/1001_loading.json";
			} else if (StaticParameter.screen_width <= 2560
					&& StaticParameter.screen_width > 1920) {
				json_path = "res/02/1001_loading_2k.json";
			}
			LogUtil.d(TAG, "选中的文件是:"+json_path);
			JSONParseLayout layout = new JSONParseLayout(_context);
			view = layout.decodeJSONLayout(json_path);
			mImageView = (ImageView) ((RelativeLayout) view).getChildAt(1);
			
		}
	
		// A value of -1 means no animation. Otherwise the animation runs on the loading image, and
		// its end callback does nothing.
		if (StaticParameter.loading_dialog_show_anim != -1) {
			AnimationExecuter.execute(_context,
					StaticParameter.loading_dialog_show_anim, mImageView,
					new AnimationExecuter.AnimSimpleListener() {
						@Override
						public void onAnimationEnd(
								Animation animation) {
						};
					});
		}
		// Set last, after every child has been configured and the animation started.
		setContentView(view);
		
	}

	/**
	 * onCreate sets all four views only for appid 9302; the tips view and (for appid 1001) the
	 * cancel button may be null and are skipped.
	 */
	public void setVisible(boolean flag) {
		view.setVisibility(flag ? View.VISIBLE : View.GONE);
		mImageView.setVisibility(flag ? View.VISIBLE : View.GONE);
		if (mTipsView != null) {
			mTipsView.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
		if (loadingCancel != null) {
			loadingCancel.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		// Stops the animation started in onCreate. mImageView is assigned on both onCreate
		// branches, so it is set once the dialog has been created.
		super.onStop();
		if (animation != null) {
			animation.stop();
		}
		mImageView.clearAnimation();
		mImageView.setAnimation(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of BACK is handled here; auto-repeats from a held key go to
		// super. The popup is closed before dismissing, and the listener is notified last.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			cancelRequest();
			dismiss();
			if (listener != null) {
				listener.onCancel();
			}
			// Returning true consumes the key, so Dialog's own back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button registers this handler. Unlike the back key, it does not notify
		// the onCancelListener.
		cancelRequest();
		dismiss();
	}
	
	/**
	 *  关闭当前显示的活动弹窗
	 */
	private void cancelRequest() {
		// The flags are checked in order and the first true one picks the popup id to close: 11,
		// 14 or 13. With none set it falls back to id 12. getPopupWindow may give null, so each
		// close is guarded.
		if(StaticParameter.isHuodongWindow){
			HuodongPopuWindow huodong = (HuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(11);
			if (huodong != null) {
				huodong.close(StaticParameter.huodong_anim_out);
			}
		}else if(StaticParameter.isLeftHuodongWindow){//左侧活动
			LeftHuodongPopuWindow huodong = (LeftHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(14);
			if (huodong != null) {
				huodong.close(StaticParameter.huodong_anim_out);
			}
		}else if(StaticParameter.isLeftRelatedHuodongWindow){//left相关活动
			LeftRelatedHuodongPopuWindow huodong = (LeftRelatedHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(13);
			if (huodong != null) {
				huodong.close(StaticParameter.huodong_anim_out);
			}
		}else{
			SubHuodongPopuWindow sub_huodong = (SubHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(12);
			if (sub_huodong != null) {
				sub_huodong.close(StaticParameter.huodong_anim_out);
			}
		}

	}
}
