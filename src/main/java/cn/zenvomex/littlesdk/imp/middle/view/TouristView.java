/*
 * Shows a saved-account login screen inside ContainerActivity. The header shows the first account
 * from the "account" bundle list, and clicking it toggles a dropdown of saved accounts while an
 * arrow rotates. Login and register are blocked until the agreement toggle is on. Login calls
 * LittleApiImp.login with retries; on success it saves the account through UserManager, reports to
 * the GGodSdkImp login callback and finishes the activity. Other screens open as ContainerActivity
 * with request code 1, and onResult handles what they return. The header, the list, the adapter's
 * delete buttons and the click handlers all share firstUserInfo, isTourist, is_clockwise and
 * sanjiu_agree.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.dialog.LoadingDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import cn.zenvomex.littlesdk.interfaces.IContainerView;

import java.util.List;

@SuppressLint("NewApi")
public class TouristView implements IContainerView, OnClickListener {

	private ContainerActivity activity;
	private RelativeLayout touristrelatelayout, relate;
	private Button login, register;
	private ListView default_lv;
	private TextView default_tv;
	private ImageView default_iv;
	private List<UserInfo> list;
	/**
	 * Account shown in the header and used by the login button; set from the list's first entry,
	 * then replaced by an item click or by deleting the shown row.
	 */
	private UserInfo firstUserInfo;
	/**
	 * True while the dropdown is closed; it flips only when the arrow animation ends, so it
	 * decides whether the next toggle opens or closes the list.
	 */
	private boolean is_clockwise = true;
	/**
	 * Start and end angles for the arrow, set just before each call to buttonAnimation.
	 */
	private float fromRoate, toRoate;
	private RotateAnimation animation;
	/**
	 * Agreement state, starting true; while false, both login and register show a toast instead of
	 * acting.
	 */
	private boolean sanjiu_agree = true;
	/**
	 * True when the selected account is a tourist that is not bound; sent as the "tourist" extra
	 * to the register screen.
	 */
	private boolean isTourist;

	private Button sanjiu_bt_agree_2;
	private TextView sanjiu_agree2_2;

	public TouristView(final ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		// Layouts, views and strings are looked up by name through getIdentifier at runtime, so
		// these names must exist in the host package's resources, since getIdentifier returns 0
		// when a name is missing.
		activity.setContentView(activity.getResources().getIdentifier("gameod_default_login", "layout", activity.getPackageName()));
		touristrelatelayout = (RelativeLayout) activity.findViewById(activity.getResources().getIdentifier("touristrelatelayout", "id", activity.getPackageName()));

		relate = (RelativeLayout) activity.findViewById(activity.getResources().getIdentifier("defaultrelate", "id", activity.getPackageName()));
		relate.setOnClickListener(this);

		login = (Button) activity.findViewById(activity.getResources().getIdentifier("defaultlogin", "id", activity.getPackageName()));
		login.setOnClickListener(this);

		register = (Button) activity.findViewById(activity.getResources().getIdentifier("defauleregister", "id", activity.getPackageName()));
		register.setOnClickListener(this);

		default_lv = (ListView) activity.findViewById(activity.getResources().getIdentifier("listview_default", "id", activity.getPackageName()));
		default_tv = (TextView) activity.findViewById(activity.getResources().getIdentifier("tv_default", "id", activity.getPackageName()));
		default_iv = (ImageView) activity.findViewById(activity.getResources().getIdentifier("imagearrow", "id", activity.getPackageName()));

		// A null or empty list leaves firstUserInfo null and the header text unchanged, so the
		// login button then does nothing; the adapter counts a null list as zero rows.
		list = (List<UserInfo>) bundle.getSerializable("account");
		if (null != list && list.size() > 0) {
			firstUserInfo = list.get(0);
			// Only a tourist that is not bound gets the red shortened label and the bind wording
			// on the register button. isTourist follows the header's account and is passed on to
			// the register screen.
			if (firstUserInfo.isTourist) {
				if (!firstUserInfo.isBind) {
					// The label keeps the first six characters, so a username such as "abcdef123"
					// shows as "游客@abcdef"; a name shorter than six characters makes substring
					// throw.
					default_tv.setText("游客@" + firstUserInfo.getUsername().substring(0, 6));
					default_tv.setTextColor(Color.RED);
					register.setText("绑定（注册为正式用户）");
					isTourist = true;
				} else {
					default_tv.setTextColor(Color.BLACK);
					default_tv.setText(firstUserInfo.getUsername());
				}
			} else {
				default_tv.setTextColor(Color.BLACK);
				default_tv.setText(firstUserInfo.getUsername());
			}

		}

		// Footer row under the account list with an "其他账户" button that hides this layout and opens
		// the plain login screen with request code 1.
		LinearLayout bottomlinear = new LinearLayout(activity);
		bottomlinear.setBackgroundColor(Color.WHITE);
		bottomlinear.setOrientation(LinearLayout.HORIZONTAL);
		
		Button bottombutton = new Button(activity);
		bottombutton.setTextColor(Color.BLACK);
		bottombutton.setText("其他账户");
		bottombutton.setGravity(Gravity.CENTER);
		bottombutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				touristrelatelayout.setVisibility(View.GONE);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_LOGIN);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivityForResult(intent, 1);
				activity.overridePendingTransition(0, 0);
			}
		});
		// Converts 40dp to pixels with rounding: at density 2.0 it gives 40*2+0.5=80.5, cast to
		// 80; at density 1.5 it gives 60.5, cast to 60.
		float dscale = activity.getResources().getDisplayMetrics().density;
		int bbttoh = (int) (40 * dscale + 0.5f);
		bottomlinear.addView(bottombutton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bbttoh));
		bottomlinear.setGravity(Gravity.CENTER);
		default_lv.addFooterView(bottomlinear);

		// The adapter holds the same list object as the list field, so rows it deletes also vanish
		// from the list the item-click handler indexes.
		default_lv.setAdapter(new AccountBaseAdapter(activity, list));
		default_lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the account list directly, and the header and register
				// button are rebuilt from the picked account the same way the constructor does it.
				firstUserInfo = list.get(position);
				isTourist = firstUserInfo.isTourist && !firstUserInfo.isBind;
				register.setText(isTourist ? "绑定（注册为正式用户）" : "注册");
				if (isTourist) {
					default_tv.setText("游客@" + firstUserInfo.getUsername().substring(0, 6));
					default_tv.setTextColor(Color.RED);
				} else {
					default_tv.setTextColor(Color.BLACK);
					default_tv.setText(firstUserInfo.getUsername());
				}
				// An item can only be clicked while the list is open, when is_clockwise is false,
				// so this normally hides the list and turns the arrow back from 180 to 0.
				if (is_clockwise) {
					default_lv.setVisibility(View.VISIBLE);
					fromRoate = 0;
					toRoate = 180;
				} else {
					default_lv.setVisibility(View.GONE);
					fromRoate = 180;
					toRoate = 0;
				}
				buttonAnimation();

			}
		});
		// Opens the find-password screen with request code 1; its result goes to onResult.
		activity.findViewById(activity.getResources().getIdentifier("password2", "id", activity.getPackageName())).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_FIND_PASSWORD);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivityForResult(intent, 1);
				activity.overridePendingTransition(0, 0);
			}
		});
		
		// Flips the agreement flag and swaps the button background between the "ok" and "unok"
		// drawables.
		sanjiu_bt_agree_2 = (Button) activity.findViewById(activity.getResources().getIdentifier("sanjiu_bt_agree_2", "id", activity.getPackageName()));
		sanjiu_bt_agree_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sanjiu_agree) {
					sanjiu_agree = false;
					sanjiu_bt_agree_2.setBackgroundResource(activity.getResources().getIdentifier("unok", "drawable", activity.getPackageName()));
				} else {
					sanjiu_agree = true;
					sanjiu_bt_agree_2.setBackgroundResource(activity.getResources().getIdentifier("ok", "drawable", activity.getPackageName()));
				}
			}
		});
		// Opens the agreement web view screen.
		sanjiu_agree2_2 = (TextView) activity.findViewById(activity.getResources().getIdentifier("sanjiu_agree2_2", "id", activity.getPackageName()));
		sanjiu_agree2_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_SJXY_WEBVIEW);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivityForResult(intent, 1);
				activity.overridePendingTransition(0, 0);
			}
		});
	}

	/**
	 * Returns false so key presses are not handled by this view.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * The layout is shown again first, since the register and other-account paths hid it. Result
	 * 10 carries credentials for a regular login, 20 closes the whole flow, and 30 carries a
	 * tourist that has just been bound, logged in as DEFAULTACCOUNT so the bind flag is saved. Any
	 * other code only reshows the layout.
	 */
	public void onResult(int requestCode, int resultCode, Intent data) {
		touristrelatelayout.setVisibility(View.VISIBLE);
		if (requestCode == 1 && resultCode == 10) {
			UserInfo user = new UserInfo();
			user.setUsername(data.getStringExtra("username"));
			user.setPassword(data.getStringExtra("password"));
			startLogin(user, Constants.USERACCOUNT);
		} else if (requestCode == 1 && resultCode == 20) {
			activity.finish();
		} else if (requestCode == 1 && resultCode == 30) {
			UserInfo user = new UserInfo();
			user.setUsername(data.getStringExtra("username"));
			user.setPassword(data.getStringExtra("password"));
			user.setBind(true);
			user.setTourist(true);
			startLogin(user, Constants.DEFAULTACCOUNT);
		}
	}

	/**
	 * Closing by back finishes the activity and reports failure code -1005 to the login callback.
	 */
	public boolean onBackPressed() {
		activity.finish();
		GGodSdkImp.instance().getLoginCallback().onFailed(-1005);
		return true;
	}

	public void onResume() {

	}

	/**
	 * Resets the login-processing state in GGodSdkImp when the view goes away.
	 */
	public void onDestory() {
		GGodSdkImp.instance().resetLoginProcessing();
	}

	public void onClick(View v) {
		// Ids are compared with values resolved by name on each click, because no generated R
		// constants are used here.
		int id = v.getId();
		// 注册
		if (id == activity.getResources().getIdentifier("defauleregister", "id", activity.getPackageName())) {
			if (!sanjiu_agree) {
				Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("sanjiu_agree_toast", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
			} else {
				touristrelatelayout.setVisibility(View.GONE);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_REGISTER);
				bundle.putBoolean("tourist", isTourist);
				intent.putExtras(bundle);
				intent.setClass(activity, ContainerActivity.class);
				activity.startActivityForResult(intent, 1);
				activity.overridePendingTransition(0, 0);
			}
			// 登录
		} else if (id == activity.getResources().getIdentifier("defaultlogin", "id", activity.getPackageName())) {
			if (!sanjiu_agree) {
				Toast.makeText(activity, activity.getResources().getString(activity.getResources().getIdentifier("sanjiu_agree_toast", "string", activity.getPackageName())), Toast.LENGTH_SHORT).show();
			} else if (firstUserInfo != null) {
				// Non-tourist accounts log in as USERACCOUNT and tourists as DEFAULTACCOUNT, which
				// also saves the bind flag on success. With no account in the header there is nothing
				// to log in.
				if(!firstUserInfo.isTourist) {
					startLogin(firstUserInfo, Constants.USERACCOUNT);
				} else {
					startLogin(firstUserInfo, Constants.DEFAULTACCOUNT);
				}
			}
		} else if (id == activity.getResources().getIdentifier("defaultrelate", "id", activity.getPackageName())) {
			if (is_clockwise) {
				default_lv.setVisibility(View.VISIBLE);
				fromRoate = 0;
				toRoate = 180;
			} else {
				default_lv.setVisibility(View.GONE);
				fromRoate = 180;
				toRoate = 0;
			}
			buttonAnimation();
		}
	}

	private void startLogin(final UserInfo user, final int account) {
		// The loading dialog stays up across all retries and is dismissed only on success or on
		// the final failure.
		final LoadingDialog dialog = new LoadingDialog(activity, activity.getResources().getString(activity.getResources().getIdentifier("zenvomex_start_to_login", "string", activity.getPackageName())));
		dialog.show();

		LittleApiImp.login(user.username, user.password, user.isTourist, user.isBind, new InnerCallback() {
			// Retry counter owned by this callback instance, which is passed back into each retry.
			// Tracing onFailed: counts 0, 1, 2 and 3 each trigger one more call, and the failure
			// that sees 4 stops, so five attempts are made in total.
			private int count = 0;

			public void onSuccess(String info) {
				// DEFAULTACCOUNT covers tourist accounts, which are stored with their bind flag;
				// USERACCOUNT covers regular accounts, which are stored by name and password only.
				if(account == Constants.DEFAULTACCOUNT) {
					UserManager.instance().saveUseInfo(user.username, user.password, user.isBind);
					if(!user.isBind) {
						Toast.makeText(activity, "你当前账户为游客账号，请尽快绑定你的账号，以免账号丢失！", Toast.LENGTH_SHORT).show();
					}
				} else if(account == Constants.USERACCOUNT){
					UserManager.instance().put(user.username, user.password);
				}
				Toast toast = Toast.makeText(activity, String.format(activity.getResources().getString(activity.getResources().getIdentifier("zenvomex_welcome_back", "string", activity.getPackageName())), user.username), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
				// Set before the login callback fires, so code run from onSuccess already sees the
				// new name.
				GGodSdkImp.loginName = user.username;
				GGodSdkImp.instance().getLoginCallback().onSuccess(info);
				dialog.dismiss();
				activity.finish();
			}

			public void onFailed(String error) {
				if (count > 3) {
					dialog.dismiss();
					// The error string is used as a key into the "LittleSDK" preferences, falling
					// back to the raw error text when no entry exists.
					Toast.makeText(activity, activity.getSharedPreferences("LittleSDK", Context.MODE_PRIVATE).getString(error, error), Toast.LENGTH_SHORT).show();
				} else {
					count++;
					LittleApiImp.login(user.username, user.password, user.isTourist, user.isBind, this);
				}
			}
		});
	}

	/**
	 * 实现创快捷切换账户的动画效果
	 */
	private void buttonAnimation() {
		// Rotates around the arrow's centre for one second; fill-after keeps it at the end angle
		// so it stays pointing up or down.
		animation = new RotateAnimation(fromRoate, toRoate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setFillAfter(true);
		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				// Header and list are disabled during the animation so a second toggle cannot
				// start before is_clockwise flips at the end.
				relate.setEnabled(false);
				default_lv.setEnabled(false);
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				if (is_clockwise) {
					is_clockwise = false;
				} else {
					is_clockwise = true;
				}
				relate.setEnabled(true);
				default_lv.setEnabled(true);
			}
		});

		default_iv.startAnimation(animation);
	}

	private class AccountBaseAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<UserInfo> data;

		public AccountBaseAdapter(Context context, List<UserInfo> data) {
			this.context = context;
			this.data = data;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * A null list gives zero rows, so the adapter is safe to build from an absent bundle
		 * entry.
		 */
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		public Object getItem(int position) {
			// Items and ids are not exposed; item clicks read the shared list by position instead.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ListItem listitem;
			// View-holder reuse: a new row is inflated and its views cached in the tag only when
			// no recycled view is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(activity.getResources().getIdentifier("gamegodaccount", "layout", activity.getPackageName()), null);
				listitem = new ListItem();
				listitem.info = (TextView) convertView.findViewById(context.getResources().getIdentifier("accountinfo", "id", context.getPackageName()));
				listitem.delete = (ImageView) convertView.findViewById(context.getResources().getIdentifier("deleteImageView", "id", context.getPackageName()));
				convertView.setTag(listitem);
			} else {
				listitem = (ListItem) convertView.getTag();
			}
			final UserInfo userInfo = data.get(position);
			if (userInfo.isTourist && !userInfo.isBind) {
				listitem.info.setText("游客@" + userInfo.getUsername().substring(0, 6));
				listitem.info.setTextColor(Color.RED);
			} else {
				listitem.info.setTextColor(Color.BLACK);
				listitem.info.setText(userInfo.getUsername());
			}
			// Holds the displayed text, shortened for unbound tourists, so it can be matched
			// against the header text to tell whether this row is the one shown.
			final String username = listitem.info.getText().toString();
			listitem.delete.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Tourist accounts are removed through deleteAccount without a name; regular
					// accounts are removed by username.
					if(userInfo.isTourist) {
						UserManager.instance().deleteAccount();
					} else {
						UserManager.instance().remove(userInfo.username);
					}
					// Deleting the shown account promotes the new first entry into the header, or,
					// when none remain, opens the quick-login screen and finishes this one.
					// Deleting any other row only drops it from the list.
					if (username.equals(default_tv.getText().toString())) {
						// position is captured when the row is bound; notifyDataSetChanged below
						// rebinds every row, so each delete button gets its new index.
						data.remove(position);
						if (data.size() > 0) {
							firstUserInfo = data.get(0);
							isTourist = firstUserInfo.isTourist && !firstUserInfo.isBind;
							register.setText(isTourist ? "绑定（注册为正式用户）" : "注册");
							if (isTourist) {
								default_tv.setText("游客@" + firstUserInfo.getUsername().substring(0, 6));
								default_tv.setTextColor(Color.RED);
							} else {
								default_tv.setTextColor(Color.BLACK);
								default_tv.setText(firstUserInfo.getUsername());
							}
						} else {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_QUICK_LOGIN);
							intent.putExtras(bundle);
							intent.setClass(activity, ContainerActivity.class);
							// Started with startActivity rather than for a result, because this
							// activity finishes right after.
							activity.startActivity(intent);
							activity.finish();
						}
					} else {
						data.remove(position);
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		/**
		 * Cached row views kept in the row's tag to avoid repeated id lookups.
		 */
		public final class ListItem {
			public TextView info;
			public ImageView delete;
		}
	}

}
