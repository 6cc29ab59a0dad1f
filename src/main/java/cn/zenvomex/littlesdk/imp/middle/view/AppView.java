/*
 * Builds a store screen that fetches three things from the server: the user's balance, a catalogue
 * of gifts that can be bought with it, and the gift codes the user already owns. Init wires up the
 * views and starts three WebAPI requests. Each callback fills a shared list or text view,
 * refreshes or creates its adapter, and posts a message to the handler, which hides the progress
 * bar and shows any error text. An exchange started from AppAdapter calls giftChange and, on
 * success, fetches all three again. The shop and detail tabs only switch which list is visible.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.data.GifUserList;
import cn.zenvomex.littlesdk.imp.middle.data.GiftList;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.web.RPC;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppView implements IContainerView {
	private ContainerActivity activity;
	/**
	 * Access token taken from the bundle and passed to every WebAPI request on this screen.
	 */
	private String token;
	private TextView moneyTV;
	private ListView exchangeList;
	private AppAdapter adapter;
	private GiftAdapter giftadapter;
	/**
	 * One progress bar is shared by every request. Each request shows it before it starts, and the
	 * handler hides it on any message, so when several requests are running it disappears as soon
	 * as the first one answers.
	 */
	private LinearLayout linearLayout;
	/**
	 * Both lists are created once in Init and passed by reference to their adapters. The callbacks
	 * change them in place and then call notifyDataSetChanged, and never assign new lists, so the
	 * adapters keep showing the current contents.
	 */
	private List<GiftList> data = null;
	private List<GifUserList> userList = null;
	private ListView list;

	/**
	 * The layout must be set before Init, because every findViewById call there searches the views
	 * it inflates.
	 */
	public AppView(ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		this.token = bundle.getString("ACCESS_TOKEN");
		activity.setContentView(activity.getResources().getIdentifier("ggod_jin", "layout", activity.getPackageName()));
		Init();
	}

	private void Init() {
		data = new ArrayList<GiftList>();
		userList = new ArrayList<GifUserList>();
		exchangeList = (ListView) activity.findViewById(activity.getResources().getIdentifier("gift_list", "id", activity.getPackageName()));
		exchangeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes userList directly because the adapter set on exchangeList is
				// GiftAdapter, which wraps that same list.
				final GifUserList gift = userList.get(position);
				// Rows with an empty url do nothing when tapped. A non-empty url is offered in a
				// confirmation dialog and, if confirmed, opened with ACTION_VIEW by whatever app
				// handles that URI.
				if (gift.getUrl().length() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("礼包兑换");// 设置对话框的标题
					builder.setMessage("你是否要跳转转到官网礼包兑换页？");
					// 设置Button按钮和其响应事件
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse(gift.getUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							activity.startActivity(intent);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create();
					// 显示对话框
					builder.show();
				}
			}
		});
		list = (ListView) activity.findViewById(activity.getResources().getIdentifier("icon_jin_list", "id", activity.getPackageName()));
		moneyTV = (TextView) activity.findViewById(activity.getResources().getIdentifier("money", "id", activity.getPackageName()));
		final LinearLayout detialList = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier("detial_list", "id", activity.getPackageName()));
		linearLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier("myprogressbar", "id", activity.getPackageName()));
		ImageView back = (ImageView) activity.findViewById(activity.getResources().getIdentifier("icon_back", "id", activity.getPackageName()));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		// The two tab areas only swap visibility between the catalogue list and the detail
		// section; neither fetches new data.
		activity.findViewById(activity.getResources().getIdentifier("shop_layout", "id", activity.getPackageName())).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.setVisibility(View.VISIBLE);
				detialList.setVisibility(View.GONE);
			}
		});
		activity.findViewById(activity.getResources().getIdentifier("detial_layout", "id", activity.getPackageName())).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.setVisibility(View.GONE);
				detialList.setVisibility(View.VISIBLE);
			}
		});
		// The three requests start one after another without waiting for each other, so their
		// callbacks can arrive in any order.
		jinHttpGetMoney();
		jinHttpGetList();
		jinHttpGetGiftList();
	}

	private void jinHttpGetGiftList() {
		linearLayout.setVisibility(View.VISIBLE);
		WebAPI.gift_user_list(token, new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					// A "code" of "1" means the server reports an error, and its "msg" is shown.
					// Any other code means "msg" holds a JSON array encoded as a string, which is
					// parsed below.
					if (res.getString("code").equals("1")) {
						sendData(1, "获取失败:" + res.getString("msg"), handler);
					} else {
						String msg = res.getString("msg");
						JSONArray array = new JSONArray(msg);
						// The old codes are cleared only when the new array has entries, so an
						// empty reply leaves the previously loaded codes in the list.
						if (array.length() > 0) {
							userList.clear();
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = new JSONObject(array.getString(i));
							GifUserList gift = new GifUserList();
							gift.setCode(obj.getString("code"));
							gift.setName(obj.getString("name"));
							gift.setUrl(obj.getString("url"));
							userList.add(gift);
						}
					}
					// When the list is still empty no adapter is created or refreshed, but the
					// message 0 sent below still hides the progress bar.
					if (userList.size() > 0) {
						if (giftadapter != null) {
							giftadapter.notifyDataSetChanged();
						} else {
							giftadapter = new GiftAdapter(activity, userList);
							exchangeList.setAdapter(giftadapter);
						}
					}
					// Also reached after the error branch, so an error posts message 1 and then
					// message 0. The handler hides the bar for both and shows a toast only for 1.
					sendData(0, "", handler);
				} catch (JSONException e) {
					sendData(1, "json解析出错!", handler);
				}
			}

			@Override
			public void onFailure(int statusCode, String content) {
				sendData(1, "获取失败!", handler);
			}
		});
	}

	private void jinHttpGetList() {
		linearLayout.setVisibility(View.VISIBLE);
		WebAPI.gift(token, new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.getString("code").equals("1")) {
						sendData(1, "获取失败:" + res.getString("msg"), handler);
					} else {
						// Unlike the gift-code list, the catalogue is cleared before parsing, so
						// an empty array empties it. The else branch below then refreshes an
						// existing adapter so the list shows as empty.
						data.clear();
						String msg = res.getString("msg");
						JSONArray array = new JSONArray(msg);
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = new JSONObject(array.getString(i));
							GiftList gift = new GiftList();
							gift.setContent(obj.getString("content"));
							gift.setIcon(obj.getString("icon"));
							gift.setCost(obj.getString("cost"));
							gift.setLeft(obj.getString("left"));
							gift.setName(obj.getString("name"));
							gift.setId(obj.getString("id"));
							data.add(gift);
						}
					}
					if (data.size() > 0) {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						} else {
							adapter = new AppAdapter(activity, data);
							list.setAdapter(adapter);
						}
					} else {
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					sendData(0, "", handler);
				} catch (JSONException e) {
					sendData(1, "json解析出错!", handler);
				}
			}

			@Override
			public void onFailure(int statusCode, String content) {
				sendData(1, "获取失败!", handler);
			}
		});
	}

	/**
	 * Public, unlike the other fetches, so code outside this class can refresh the balance as
	 * well.
	 */
	public void jinHttpGetMoney() {
		linearLayout.setVisibility(View.VISIBLE);
		WebAPI.get_money(token, new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					if (res.getString("code").equals("1")) {
						sendData(1, "获取失败:" + res.getString("msg"), handler);
					} else {
						String msg = res.getString("msg");
						JSONObject obj = new JSONObject(msg);
						String money = obj.getString("money");
						// The balance comes as a JSON object encoded inside the "msg" string; its
						// "money" value is shown unchanged after a fixed label.
						moneyTV.setText("39币余额：" + money);
					}
					sendData(0, "", handler);
				} catch (JSONException e) {
					sendData(1, "json解析出错!", handler);
				}
			}

			@Override
			public void onFailure(int statusCode, String content) {
				sendData(1, "获取失败!", handler);
			}
		});
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates AppView. As a field initializer it is assigned before the constructor body runs
	 * Init, so it already exists when the requests start. A "what" of 0 only hides the bar; 1 and
	 * 2 also show msg.obj as a long toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			linearLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				break;
			case 1:
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * obtainMessage returns a message already addressed to callback, and sendToTarget queues it
	 * there, so handleMessage updates the UI on the handler's thread no matter which thread calls
	 * this.
	 */
	private void sendData(int num, Object data, Handler callback) {
		Message msg = callback.obtainMessage();
		msg.what = num;
		msg.obj = data;
		msg.sendToTarget();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onDestory() {

	}

	/**
	 * Adapter for the exchange catalogue. It holds the same list object as AppView.data, so it
	 * shows AppView's in-place updates; rows read data by position in getView, not through
	 * getItem.
	 */
	public class AppAdapter extends BaseAdapter {
		private Context context;
		private List<GiftList> data;
		private LayoutInflater inflater;

		public AppAdapter(Context context, List<GiftList> data) {
			this.context = context;
			this.data = data;
			this.inflater = LayoutInflater.from(context);
		}

		public class ListItem {
			public ImageView image;
			public TextView title = null;
			public TextView detial = null;
			public TextView exchange = null;
			public TextView num = null;
			public TextView exchangeClick = null;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * On success it fetches the catalogue, the owned codes and the balance again, so remaining
		 * stock, new codes and the new balance are all shown. Each of those calls also shows and
		 * hides the shared progress bar.
		 */
		private void jinHttpExchange(String gif_id) {
			linearLayout.setVisibility(View.VISIBLE);
			WebAPI.giftChange(token, gif_id, new RPC.Callback() {
				@Override
				public void onSuccess(JSONObject res, Header[] headers) {
					try {
						if (res.getString("code").equals("1")) {
							sendData(1, "获取失败:" + res.getString("msg"), handler);
						} else {
							jinHttpGetList();
							jinHttpGetGiftList();
							jinHttpGetMoney();
							Toast.makeText(context, "恭喜！兑换成功，请到兑换记录查看", Toast.LENGTH_SHORT).show();
						}
						sendData(0, "", handler);
					} catch (JSONException e) {
						sendData(1, "json解析出错!", handler);
					}
				}

				@Override
				public void onFailure(int statusCode, String content) {
					sendData(1, "获取失败!", handler);
				}
			});
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItem listitem = null;
			// Row recycling: a new row inflates the layout once and caches its child views in a
			// ListItem stored as the tag, and a reused row reads that holder back instead of
			// searching again.
			if (convertView == null) {
				convertView = inflater.inflate(activity.getResources().getIdentifier("ggod_39moneylist", "layout", activity.getPackageName()), null);
				listitem = new ListItem();
				listitem.image = (ImageView) convertView.findViewById(activity.getResources().getIdentifier("imageView1", "id", activity.getPackageName()));
				listitem.title = (TextView) convertView.findViewById(activity.getResources().getIdentifier("textView1", "id", activity.getPackageName()));
				listitem.detial = (TextView) convertView.findViewById(activity.getResources().getIdentifier("textView7", "id", activity.getPackageName()));
				listitem.exchange = (TextView) convertView.findViewById(activity.getResources().getIdentifier("textView4", "id", activity.getPackageName()));
				listitem.exchangeClick = (TextView) convertView.findViewById(activity.getResources().getIdentifier("textView5", "id", activity.getPackageName()));
				listitem.num = (TextView) convertView.findViewById(activity.getResources().getIdentifier("textView2", "id", activity.getPackageName()));
				convertView.setTag(listitem);
			} else {
				listitem = (ListItem) convertView.getTag();
			}
			final GiftList gift = data.get(position);
			ImageLoader.getInstance().displayImage(gift.getIcon(), listitem.image);
			listitem.title.setText(gift.getName());
			listitem.detial.setText(gift.getContent());
			listitem.exchange.setText(gift.getCost() + "个");
			// A new listener is attached on every bind, so a reused row's button exchanges the
			// gift now at this position, which the final local gift captures, not the gift the row
			// showed before.
			listitem.exchangeClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("兑换礼包");// 设置对话框的标题
					builder.setMessage("你是否要兑换？");
					// 设置Button按钮和其响应事件
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							jinHttpExchange(gift.getId());
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.create();
					// 显示对话框
					builder.show();
				}
			});
			listitem.num.setText("礼包剩余：" + gift.getLeft() + "个");
			return convertView;
		}
	}

	/**
	 * Adapter for the gift codes the user owns; it shares AppView.userList by reference. Taps on
	 * its rows are handled by the item listener that Init sets on exchangeList.
	 */
	public class GiftAdapter extends BaseAdapter {
		private Context context;
		private List<GifUserList> data;
		private LayoutInflater inflater;

		public GiftAdapter(Context context, List<GifUserList> data) {
			this.context = context;
			this.data = data;
			this.inflater = LayoutInflater.from(context);
		}

		public class ListItem {
			public TextView title = null;
			public TextView detial = null;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItem listitem = null;
			// Same holder pattern as AppAdapter, with a different layout whose textView1 and
			// textView2 show the gift name and its code.
			if (convertView == null) {
				convertView = inflater.inflate(activity.getResources().getIdentifier("ggod_39giftlist", "layout", activity.getPackageName()), null);
				listitem = new ListItem();
				listitem.title = (TextView) convertView.findViewById(activity.getResources().getIdentifier("textView1", "id", activity.getPackageName()));
				listitem.detial = (TextView) convertView.findViewById(activity.getResources().getIdentifier("textView2", "id", activity.getPackageName()));
				convertView.setTag(listitem);
			} else {
				listitem = (ListItem) convertView.getTag();
			}
			GifUserList gift = data.get(position);
			listitem.title.setText("礼包名称：" + gift.getName());
			listitem.detial.setText("礼包码：" + gift.getCode());
			return convertView;
		}
	}
}
