/*
 * Shows a small draggable floating button in its own non-modal window above the host activity, and
 * lets it expand into one of two button menus that each open a ContainerActivity screen. onCreate
 * wires the buttons, starts a phone-bind check, places the window from showGravity and starts a
 * timer. The timer posts a tick every 50 ms to the handler. Each tick fades the button, and after
 * the idle countdown ends the handler slides the view partly out of sight. The touch listener
 * drags the window by rewriting the shared params, and any touch resets the countdown. A
 * "com.phone.bind" broadcast or the check result switches the icons between their bound and
 * unbound drawables.
 */
package cn.zenvomex.littlesdk.imp.middle.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;

import java.util.Timer;
import java.util.TimerTask;

public class FloatDialog extends Dialog {
	private View view;
	private WindowManager.LayoutParams params;

	private LinearLayout leftFloat;
	private LinearLayout rightFloat;
	private Button button3;
	private Button buttonl2;
	private ImageView floatButton;

	private Activity activity;
	/**
	 * Packed position code: bits 2-3 pick horizontal (1 = left, 3 = centre, else right) and bits
	 * 0-1 pick vertical (1 = top, 3 = middle, else bottom); 7 means left edge, vertical middle.
	 */
	private int showGravity = 7;

	/**
	 * True while one of the two menus is open; dragging, snapping and the idle fade are all
	 * skipped while it is set.
	 */
	private boolean showAttach = false;
	private float initialTouchX;
	private float initialTouchY;
	/**
	 * Window position saved at ACTION_DOWN; the click listener compares against it to tell a tap
	 * from a drag.
	 */
	private int initialX;
	private int initialY;
	private Timer timer;
	private Point windowSize = new Point();
	/**
	 * Idle countdown in timer ticks. startTimer and every touch reset it to 20, so this starting
	 * value is replaced before the first tick.
	 */
	private int timeCount = 8;
	/**
	 * Sizes in dp until initFloatScale turns them into pixels. Their difference is how far the
	 * window moves when the left-side menu opens.
	 */
	private double floatLogo = 62;// 特殊尺寸
	private double floatView = 151.333;// 特殊尺寸

	/**
	 * Sent with every screen intent and with the phone check. The check runs inside onCreate, so
	 * set the token before the dialog is first shown.
	 */
	private String accessToken = "";

	public FloatDialog(Activity activity) {
		// The theme is looked up by name in the host app's resources. If the name is missing,
		// getIdentifier returns 0 and Dialog falls back to its default theme.
		super(
				activity,
				activity.getResources().getIdentifier("Sj_MyDialog", "style",
						activity.getPackageName()));
		this.activity = activity;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Read only in onCreate, so a change after the first show has no effect on placement.
	 */
	public void setShowGravity(int showGravity) {
		this.showGravity = showGravity;
	}

	/**
	 * Each call multiplies again. With density 2 the sizes become 124 and 302.666 px after one
	 * call, and would double again after a second call.
	 */
	public void initFloatScale() {
		float density = this.getContext().getResources().getDisplayMetrics().density;
		floatLogo = floatLogo * density;
		floatView = floatView * density;
	}

	/**
	 * Listens on the activity for the bind broadcast handled by mBroadcastReceiver.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.phone.bind");
		this.activity.registerReceiver(
				FloatDialog.this.mBroadcastReceiver, myIntentFilter);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.registerBoradcastReceiver();
        getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		
		// Scale before anything reads floatLogo or floatView.
		this.initFloatScale();
		view = LayoutInflater.from(activity).inflate(
				activity.getResources().getIdentifier("ggod_float_combine",
						"layout", activity.getPackageName()), null);
		this.setContentView(view);

		leftFloat = (LinearLayout) findViewById(activity.getResources()
				.getIdentifier("float_left", "id", activity.getPackageName()));
		buttonl2 = (Button) findViewById(activity.getResources()
				.getIdentifier("button_l_2", "id",
						activity.getPackageName()));
		buttonl2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showInfo(1);
			}
		});
		Button buttonl3 = (Button) findViewById(activity.getResources()
				.getIdentifier("button_l_3", "id",
						activity.getPackageName()));
		buttonl3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showInfo(0);
			}
		});
		Button buttonl4 = (Button) findViewById(activity.getResources()
				.getIdentifier("button_l_4", "id",
						activity.getPackageName()));
		buttonl4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showGames();
			}
		});
		Button buttonl5 = (Button) findViewById(activity.getResources()
				.getIdentifier("button_l_5", "id",
						activity.getPackageName()));
		buttonl5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMoreGame();
			}
		});
		// Both menus start hidden, so only the floating button shows until it is tapped.
		leftFloat.setVisibility(View.GONE);

		rightFloat = (LinearLayout) findViewById(activity.getResources()
				.getIdentifier("float_right", "id", activity.getPackageName()));
		Button button1 = (Button) findViewById(activity
				.getResources()
				.getIdentifier("button1", "id", activity.getPackageName()));
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMoreGame();
			}
		});
		Button button2 = (Button) findViewById(activity
				.getResources()
				.getIdentifier("button2", "id", activity.getPackageName()));
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showGames();
			}
		});
		Button button4 = (Button) findViewById(activity
				.getResources()
				.getIdentifier("button4", "id", activity.getPackageName()));
		button4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showInfo(0);
			}
		});
		button3 = (Button) findViewById(activity.getResources().getIdentifier(
				"button3", "id", activity.getPackageName()));
		button3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showInfo(1);
			}
		});
		rightFloat.setVisibility(View.GONE);

		floatButton = (ImageView) findViewById(activity.getResources()
				.getIdentifier("floatButton", "id", activity.getPackageName()));
		// The check's callback sets backgrounds on floatButton, buttonl2 and button3, so it must
		// start after all three are looked up.
		this.startCheckPhone();
		floatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onTouch returns false, so a click still fires after a drag. A move of 5 px or
				// more on either axis since ACTION_DOWN is treated as a drag, and the menu is not
				// toggled.
				if (Math.abs(params.x - initialX) < 5
						&& Math.abs(params.y - initialY) < 5) {
					if (!showAttach) {
						showAttach();
					} else {
						hideAttach();
					}
				}
			}
		});
		floatButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch restarts the idle countdown and restores full button opacity.
				timeCount = 20;
				// 更改透明度
				floatButton.getBackground().setAlpha(200);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!showAttach) {
						// Plays the idle slide in reverse, from 50 px left of place, or from width
						// minus 50 px right of place, back to 0, so the button comes fully back
						// into view.
						if (params.x <= windowSize.x / 2) {
							// 左移动画
							AnimationSet animationSet = new AnimationSet(true);
							TranslateAnimation translateAnimation = new TranslateAnimation(
									-50, 0, 0, 0);
							animationSet.setDuration(100);
							animationSet.addAnimation(translateAnimation);
							animationSet.setFillAfter(true);
							view.startAnimation(animationSet);
						} else {
							// 右移动画
							AnimationSet animationSet = new AnimationSet(true);
							TranslateAnimation translateAnimation = new TranslateAnimation(
									view.getWidth() - 50, 0, 0, 0);
							animationSet.setDuration(100);
							animationSet.addAnimation(translateAnimation);
							animationSet.setFillAfter(true);
							view.startAnimation(animationSet);
						}
					}
					initialX = params.x;
					initialY = params.y;
					// This is the finger's offset inside the view. On MOVE, subtracting it from
					// the raw screen position keeps the touched point under the finger: with a 20
					// px offset at raw x 300, params.x becomes 280.
					initialTouchX = event.getX();
					initialTouchY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					if (!showAttach) {
						// The midpoint counts as the left side. On a 1080 px wide screen, x = 540
						// snaps to 0.
						if (params.x <= windowSize.x / 2) {
							// Snaps to whichever edge is nearer; 0 is the left edge, where a left
							// menu starts, so a tap there stays a tap.
							params.x = 0;
							Window window = getWindow();
							window.setAttributes(params);
						} else {
							params.x = windowSize.x;
							Window window = getWindow();
							window.setAttributes(params);
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (!showAttach) {
						params.x = (int) (event.getRawX() - initialTouchX);
						params.y = (int) (event.getRawY() - initialTouchY);
						Window window = getWindow();
						window.setAttributes(params);
					}
					break;
				}
				// Returning false lets the click listener also see the gesture.
				return false;
			}
		});
		this.setCancelable(false);

		Window window = getWindow();
		// params is the window's own attributes object, shared by every handler in this class.
		// Each change to it is followed by setAttributes so that it takes effect.
		params = window.getAttributes();
		// RGBA_8888 so the background can be see-through.
		params.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so input focus stays with the activity and touches
		// outside the button reach it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;// 无模式对话框
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// With left/top gravity, params.x and params.y are offsets from the top-left corner.
		params.gravity = Gravity.LEFT | Gravity.TOP;// 以左上角为出发点定位
		Display display = window.getWindowManager().getDefaultDisplay();
		windowSize.x = display.getWidth();
		windowSize.y = display.getHeight();
		// For example, 14 is 0b1110: horizontal 3 places it at half the width, and vertical 2
		// places it at the screen height.
		int horizontal = showGravity >> 2 & 3;
		int vertical = showGravity & 3;
		if (horizontal == 1) {
			params.x = 0;
		} else if (horizontal == 3) {
			params.x = windowSize.x / 2;
		} else {
			params.x = windowSize.x;
		}
		if (vertical == 1) {
			params.y = 0;
		} else if (vertical == 3) {
			params.y = windowSize.y / 2;
		} else {
			params.y = windowSize.y;
		}
		window.setAttributes(params);
		this.startTimer();
	}

	/**
	 * On the right half, the window first moves left by the menu width, so the left-side menu
	 * opens toward the screen centre. On the left half, the right-side menu opens without moving
	 * the window.
	 */
	private void showAttach() {
		if (params.x > windowSize.x / 2) {
			params.x = params.x - (int) (floatView - floatLogo);
			Window window = getWindow();
			window.setAttributes(params);
			leftFloat.setVisibility(View.VISIBLE);
			Log.e("width", "width----->" + leftFloat.getWidth());
		} else {
			rightFloat.setVisibility(View.VISIBLE);
		}
		showAttach = true;
	}

	private void startCheckPhone() {
		LittleApiImp.checkPhone(accessToken, new InnerCallback() {
			// The same callback object is passed to every retry, so this count is shared. Failures
			// are retried while count is at most 3, which means at most 4 retries and 5 calls in
			// all.
			private int count = 0;

			@Override
			public void onSuccess(String data) {
				// Only a result of "0" swaps in the unbound icons; any other result leaves the
				// icons unchanged.
				if ("0".equals(data)) {
					int id = activity
							.getResources()
							.getIdentifier(
									"zenvomex_company_logo_nobind",
									"drawable",
									activity.getPackageName());
					floatButton.setBackgroundResource(id);
					buttonl2.setBackgroundResource(activity.getResources()
							.getIdentifier("icon_ac_nobind",
									"drawable", activity.getPackageName()));
					button3.setBackgroundResource(activity.getResources()
							.getIdentifier("icon_ac_nobind", "drawable",
									activity.getPackageName()));
				}
			}

			@Override
			public void onFailed(String message) {
				if (count <= 3) {
					count++;
					LittleApiImp.checkPhone(accessToken, this);
				}
			}
		});
	}

	private void hideAttach() {
		// Which menu is open is read from visibility, not from position.
		if (leftFloat.getVisibility() == View.VISIBLE) {
			leftFloat.setVisibility(View.GONE);
			// Adds back the shift made by showAttach. Truncation goes toward zero, so 178.666 is
			// taken as 178 in both directions, and the window returns to exactly where it was.
			params.x = params.x - (int) (floatLogo - floatView);
			Window window = getWindow();
			window.setAttributes(params);
		} else {
			rightFloat.setVisibility(View.GONE);
		}
		showAttach = false;
	}

	/**
	 * 跳转到用户信息中心
	 */
	private void showInfo(int selected) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_INFO);
		// buttonl2 and button3 pass 1; buttonl3 and button4 pass 0.
		bundle.putInt("selected", selected);
		bundle.putString("ACCESS_TOKEN", accessToken);
		intent.putExtras(bundle);
		intent.setClass(activity, ContainerActivity.class);
		activity.startActivity(intent);
		// 去除activity之间的跳转动画
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Same as showMoreGame except for the function code.
	 */
	private void showGames() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_GAMES);
		bundle.putString("ACCESS_TOKEN", accessToken);
		intent.putExtras(bundle);
		intent.setClass(activity, ContainerActivity.class);
		activity.startActivity(intent);
		// 去除activity之间的跳转动画
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * 跳转到更多游戏页面
	 */
	private void showMoreGame() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_MOREGAME);
		bundle.putString("ACCESS_TOKEN", accessToken);
		intent.putExtras(bundle);
		intent.setClass(activity, ContainerActivity.class);
		activity.startActivity(intent);
		// 去除activity之间的跳转动画
		activity.overridePendingTransition(0, 0);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String ops = intent.getStringExtra("bind");
			// "1" puts back the bound icons, undoing what a check result of "0" set.
			if ("1".equals(ops)) {
				button3.setBackgroundResource(activity.getResources()
						.getIdentifier("point_ac_style",
								"drawable", activity.getPackageName()));
				buttonl2.setBackgroundResource(activity.getResources()
						.getIdentifier("point_ac_style",
								"drawable", activity.getPackageName()));
				floatButton.setBackgroundResource(activity.getResources()
						.getIdentifier("zenvomex_company_logo",
								"drawable", activity.getPackageName()));
			}

		}

	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 0 is the tick the timer sends. Ticks do nothing while a menu is open or once
			// the count reaches 0. Alpha falls 7 per tick, from 193 at 19 to 67 at 1 and 60 at 0.
			if (msg.arg1 == 0 && !showAttach && timeCount > 0) {
				timeCount--;
				floatButton.getBackground().setAlpha(
						200 - (20 - timeCount) * 7);
				// With no touch, the count reaches 1 on the 19th tick, which is about 2.4 s after
				// start. Fill-after keeps the view shifted until the next ACTION_DOWN slides it
				// back.
				if (timeCount == 1) {
					if (params.x <= windowSize.x / 2 && !showAttach) {
						// 左移动画
						AnimationSet animationSet = new AnimationSet(true);
						TranslateAnimation translateAnimation = new TranslateAnimation(
								0, -50, 0, 0);
						animationSet.setDuration(500);
						animationSet.addAnimation(translateAnimation);
						animationSet.setFillAfter(true);
						view.startAnimation(animationSet);
					} else if (params.x > windowSize.x / 2 && !showAttach) {
						// 右移动画
						AnimationSet animationSet = new AnimationSet(true);
						TranslateAnimation translateAnimation = new TranslateAnimation(
								0, view.getWidth() - 50, 0, 0);
						animationSet.setDuration(500);
						animationSet.addAnimation(translateAnimation);
						animationSet.setFillAfter(true);
						view.startAnimation(animationSet);
					}
				}
			}
		}
	};

	private void startTimer() {
		timer = new Timer();
		timeCount = 20;
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 0;
				handler.sendMessage(msg);
			}
		};
		// TimerTask runs on the timer's own thread, so it only posts a message and the handler
		// does the view work. The first tick comes after 1500 ms, then one every 50 ms.
		timer.schedule(task, 1500, 50);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onCreate starts the timer the first time; a dialog shown again after a dismiss starts it
		// here.
		if (timer == null) {
			this.startTimer();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// The window goes on dismiss and when the activity is destroyed: stop the ticks.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}

}
