/*
 * Shows a screen inside ContainerActivity that lists other games fetched from a web call, with row
 * buttons to open a page, download after a confirmation, or open a gift-redemption screen. The
 * constructor sets the layout and reads ACCESS_TOKEN, then Init finds the views and starts
 * httpGetGameList. httpGetGameList shows the progress panel, parses the response into MoreGameList
 * entries appended to the shared data list, and binds or refreshes the adapter. Results reach
 * mHandler through sendData, and the handler hides the panel for every message. The IContainerView
 * hooks do nothing.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.data.MoreGameList;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.web.RPC;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreGame implements IContainerView{
	private ContainerActivity mActivity;
	private ListView list;
	private MoreGameAdapter adapter;
	private LinearLayout ll=null;
	private List<MoreGameList> data=null;
	private String accessToken;
	/**
	 * 隐藏进度条并提示消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message hides the progress panel, including what=0, which carries no text.
			// Codes 1 and 2 also show msg.obj as a long toast, so obj must be a String for them.
			ll.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				Toast.makeText(mActivity, (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(mActivity, (String)msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};			
	/**
	 * data must be non-null because ACCESS_TOKEN is read from it, and the token is later passed on
	 * to the gift-redemption screen. setContentView has to run before Init, because Init looks its
	 * views up in this layout.
	 */
	public MoreGame(ContainerActivity activity,Bundle data){
		this.mActivity = activity;
		mActivity.setContentView(mActivity.getResources().getIdentifier("ggod_moregame", "layout", activity.getPackageName()));
		accessToken=data.getString("ACCESS_TOKEN");
		Init();
	}
	
	/**
	 * All views are resolved by name through getIdentifier, which returns 0 for a name missing
	 * from the host package's resources.
	 */
	private void Init(){
		// Created before the request starts so the callback always has a list to append to; the
		// adapter later shares this same list object.
		data=new ArrayList<MoreGameList>();
		list=(ListView)mActivity.findViewById(mActivity.getResources().getIdentifier("icon_moregame_list", "id", mActivity.getPackageName()));
		ll=(LinearLayout)mActivity.findViewById(mActivity.getResources().getIdentifier("myprogressbar", "id", mActivity.getPackageName()));
		ImageView iv_back=(ImageView)mActivity.findViewById(mActivity.getResources().getIdentifier("icon_back", "id", mActivity.getPackageName()));
		iv_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				 // Closing the host activity is the only way back from this screen.
				 mActivity.finish();
			}});
	    httpGetGameList();
	 }
	
	/**
	 * Shows the progress panel, then fills data from the server asynchronously; nothing is cleared
	 * first, so each call appends to what is already there.
	 */
	public void httpGetGameList(){
		ll.setVisibility(View.VISIBLE);

		WebAPI.game_get_list( new RPC.Callback() {

			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					// code 为 "1" 表示获取失败
					if(!res.getString("code").equals("1")){
						String dataString=res.getString("msg");
						Log.d("kxd", "msg = "+dataString);
						JSONArray dataJa=new JSONArray(dataString);
						for(int i=0;i<dataJa.length();i++){
							 // Each element is read as text and parsed again. A missing key throws
							 // JSONException, and the items added before it stay in data.
							 JSONObject dataItem=new JSONObject(dataJa.getString(i));
							 MoreGameList moregame=new MoreGameList();
							 moregame.setContent(dataItem.getString("content"));
							 moregame.setDownload(dataItem.getString("download"));
							 moregame.setIcon(dataItem.getString("icon"));
							 moregame.setName(dataItem.getString("name"));
							 moregame.setType(dataItem.getString("type"));
							 moregame.setUrl(dataItem.getString("url"));
							 data.add(moregame);
						}
						
						//刷新列表
						if (data.size() > 0) {
							// An empty result binds nothing. The first non-empty result creates
							// the adapter over the shared list, and later results only notify it,
							// because the adapter reads that same list.
							if (adapter == null) {
								adapter = new MoreGameAdapter(mActivity,data);	
								list.setAdapter(adapter);
							} else {
								Log.d("kxd", "notifyDataSetChanged");
								adapter.notifyDataSetChanged();
							}
						} 

					}
					else{
						
						String errorMsg =  "获取失败:" + res.getString("msg");
						sendData(1, errorMsg, mHandler);
					}
					
					
					// Sent on both branches. After an error toast it hides the already hidden
					// panel again, which is harmless.
					sendData(0, "", mHandler);
					

				} catch (JSONException e) {
					// Also reached when msg is not a JSON array or an item lacks a field.
					sendData(1, "json解析出错!", mHandler);

				}
			}

			@Override
			public void onFailure(int statusCode, String content) {
				// Covers failures reported by the RPC layer, such as a bad HTTP status.
				sendData(1, "获取失败!", mHandler);

			}

		});


}
	@Override
	public void onResume() {
	}

	@Override
	public void onDestory() {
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

	/**
	 * Binds each MoreGameList to a row of the shoplist layout. The child views are cached in a
	 * ListItem stored as the row's tag, so recycled rows skip the lookups.
	 */
	public class MoreGameAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		// 此对象中包含的xml文件中对应的组件声明
		public class ListItem {
			public ImageView image;
			public TextView title;
			public TextView djxz;
			public TextView gyjj;
			public TextView lbdh;
			public LinearLayout type;
			public TextView detial;
		}
		private List<MoreGameList> data;
		public MoreGameAdapter(Context context,
				List<MoreGameList> data) {
			this.context=context;
			this.data = data;
			inflater = LayoutInflater.from(context);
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

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItem listitem = null;
			// A null convertView means a fresh row, which is inflated and has its views looked up
			// once. Otherwise the cached ListItem is reused.
			if (convertView == null) {
				// 解析shoplist的xml布局文件
				convertView = inflater.inflate(mActivity.getResources().getIdentifier("shoplist", "layout", mActivity.getPackageName()), null);
				listitem = new ListItem();
				listitem.image=(ImageView)convertView.findViewById( mActivity.getResources().getIdentifier("imageView1", "id", mActivity.getPackageName()));
				listitem.title=(TextView)convertView.findViewById(mActivity.getResources().getIdentifier("textView1", "id", mActivity.getPackageName()));
				listitem.detial=(TextView)convertView.findViewById(mActivity.getResources().getIdentifier("textView7", "id", mActivity.getPackageName()));
				listitem.type=(LinearLayout)convertView.findViewById(mActivity.getResources().getIdentifier("ll_type", "id", mActivity.getPackageName()));
				listitem.gyjj=(TextView)convertView.findViewById(mActivity.getResources().getIdentifier("textView3", "id", mActivity.getPackageName()));
				listitem.lbdh=(TextView)convertView.findViewById(mActivity.getResources().getIdentifier("textView5", "id", mActivity.getPackageName()));
				listitem.djxz=(TextView)convertView.findViewById(mActivity.getResources().getIdentifier("textView2", "id", mActivity.getPackageName()));
				convertView.setTag(listitem);
			} else {
				listitem = (ListItem) convertView.getTag();
			}
			// Listeners are set again on every bind, and each one captures jgame, so a recycled
			// row acts on the game at its current position.
			final MoreGameList jgame =data.get(position);
			
			ImageLoader.getInstance().displayImage(jgame.getIcon(), listitem.image);
			Log.d("kxd", "imageurl = "+jgame.getIcon());
			listitem.title.setText(jgame.getName());
			listitem.detial.setText(jgame.getContent());
			String type=jgame.getType();
			setType(listitem.type,type);
			// Opens the game's url with ACTION_VIEW. context is the activity passed in at
			// creation, so startActivity needs no new-task flag.
			listitem.gyjj.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(android.view.View v) {
					 Uri uri = Uri.parse(jgame.url);  
					 Intent intent = new Intent(Intent.ACTION_VIEW, uri);    
					 context.startActivity(intent);  
				}});
			// Asks for confirmation first; only the positive button opens the download URL, and
			// the negative button just dismisses the dialog.
			listitem.djxz.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(android.view.View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		            builder.setTitle("点击下载");
		            builder.setMessage("你是否要下载？");
		            builder.setPositiveButton("确定",new DialogInterface.OnClickListener()
		            {
		                @Override
		                public void onClick(DialogInterface dialog, int which)
		                {
		                	Uri uri = Uri.parse(jgame.download);  
		   				 Intent intent = new Intent(Intent.ACTION_VIEW, uri);    
		   				 context.startActivity(intent);
		                }
		            });
		            builder.setNegativeButton("取消",null);
		            builder.create();
		            builder.show(); 
				}});
			
			// After confirmation, starts another ContainerActivity with FUNCTION_CODE set to
			// FUNC_CODE_GAMES and the current token. overridePendingTransition(0, 0) turns off the
			// switch animation.
			listitem.lbdh.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(android.view.View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		            builder.setTitle("礼包兑换");
		            builder.setMessage("你是否要跳转转到礼包兑换页？");
		            builder.setPositiveButton("确定",new DialogInterface.OnClickListener()
		            {
		                @Override
		                public void onClick(DialogInterface dialog, int which)
		                {
		                	Intent intent = new Intent();
		            		Bundle bundle = new Bundle();
		            		bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_GAMES);
		            		bundle.putString("ACCESS_TOKEN", accessToken);
		            		intent.putExtras(bundle);
		            		intent.setClass(mActivity, ContainerActivity.class);
		            		mActivity.startActivity(intent);
		            		mActivity.overridePendingTransition(0, 0);
		                }
		            });
		            builder.setNegativeButton("取消",null);
		            builder.create();
		            builder.show(); 
				}});
			return convertView;
			
		}
		/**
		 * Splits comma-separated codes into one 50x30 pixel tag each, so "1,3" gives tags with the
		 * cl and hh drawables. Codes outside 1–6 still add a tag, but with no background. Old tags
		 * are removed first so a recycled row does not keep them.
		 */
		private void setType(LinearLayout ll,String type){
			 Log.d("kxd", "type = "+type);
			 String[] finaltype=type.split(",");
			 ll.removeAllViewsInLayout();
			 TextView tv;
			 for(int i=0;i<finaltype.length;i++){
				 tv=new TextView(context);
				 tv.setWidth(50);
				 tv.setHeight(30);
				 if(finaltype[i].equals("1")){
					  tv.setBackgroundResource(mActivity.getResources().getIdentifier("cl", "drawable", mActivity.getPackageName()));
			       }else if(finaltype[i].equals("2")){
			    	   tv.setBackgroundResource(mActivity.getResources().getIdentifier("dz", "drawable", mActivity.getPackageName()));
			       }else if(finaltype[i].equals("3")){
			    	   tv.setBackgroundResource(mActivity.getResources().getIdentifier("hh", "drawable", mActivity.getPackageName()));
			       }else if(finaltype[i].equals("4")){
			    	   tv.setBackgroundResource(mActivity.getResources().getIdentifier("kp", "drawable", mActivity.getPackageName()));
			       }else if(finaltype[i].equals("5")){
			    	   tv.setBackgroundResource(mActivity.getResources().getIdentifier("qb", "drawable", mActivity.getPackageName()));
			       }else if(finaltype[i].equals("6")){
			    	   tv.setBackgroundResource(mActivity.getResources().getIdentifier("rpg", "drawable", mActivity.getPackageName()));
			       }
				 ll.addView(tv,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			 }
		}
	  }
	
	/**
	 * obtainMessage takes a pooled Message bound to handler. sendToTarget queues it on the Looper
	 * of the thread that created mHandler, and handleMessage runs there.
	 */
	private void sendData(int what, Object obj, Handler handler) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		msg.sendToTarget();
	}
}
