/*
 * Shows one game's details, chosen by the "id" string in the Bundle, and lets the user download
 * the game. The constructor binds the views in Init, then httpGetGameDetail asks WebAPI for the
 * game. The callback turns the "game" JSON object into a GameDetail, or into an error text, and
 * posts it through sendData to handler. The handler hides the progress layout, then either stores
 * the detail and fills the views through initPage and LoadData, or toasts the error. Both download
 * buttons share one listener that reads data when clicked.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.data.GameDetail;
import cn.zenvomex.littlesdk.imp.middle.manager.BitmapManager;
import cn.zenvomex.littlesdk.imp.middle.manager.Download;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.web.RPC;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//游戏详细信息
public class GameView implements IContainerView {
	private ContainerActivity activity;
	private TextView text_tag;
	private TextView game_name;// 游戏名称
	private TextView game_capacity;// 大小
	private TextView game_type;// 类型
	private TextView game_integration;// 积分
	private TextView game_language;// 语言
	private TextView game_stag;// 标签
	private ImageView imageView;//游戏图片
	private RatingBar ratingBar;//游戏评分
	private TextView game_text;//简介
	private GameDetail data;
	private BitmapManager bManager;
	private LinearLayout linearLayout;
	private String id = "";//游戏id
	
	public GameView(ContainerActivity activity, Bundle data){
		this.activity = activity;
		activity.setContentView(activity.getResources().getIdentifier("ggod_game_info", "layout", activity.getPackageName()));
		// Bundle.getString returns null when there is no "id" key, and that null is what gets
		// passed to WebAPI.gameDetail.
		id = data.getString("id");
		Init();
		if(this.data == null){
			httpGetGameDetail();
		}else{
			initPage(this.data);
		}
	}

	private void Init() {
		linearLayout = (LinearLayout) activity.findViewById(activity.getResources().getIdentifier("myprogressbar", "id", activity.getPackageName()));	
		text_tag = (TextView) activity.findViewById(activity.getResources().getIdentifier("icon_game_tag", "id", activity.getPackageName()));
		game_name = (TextView) activity.findViewById(activity.getResources().getIdentifier("icon_game_name", "id", activity.getPackageName()));
		game_capacity = (TextView) activity.findViewById(activity.getResources().getIdentifier("icon_game_capacity", "id", activity.getPackageName()));
		game_type = (TextView) activity.findViewById(activity.getResources().getIdentifier("icon_game_type", "id", activity.getPackageName()));
		game_integration = (TextView) activity.findViewById(activity.getResources().getIdentifier("icon_game_integration", "id", activity.getPackageName()));
		game_language = (TextView) activity.findViewById(activity.getResources().getIdentifier("icon_game_language", "id", activity.getPackageName()));
		game_stag = (TextView) activity.findViewById(activity.getResources().getIdentifier("icon_game_stag", "id", activity.getPackageName()));
		imageView = (ImageView) activity.findViewById(activity.getResources().getIdentifier("icon_game_image", "id", activity.getPackageName()));
		ratingBar = (RatingBar) activity.findViewById(activity.getResources().getIdentifier("icon_game_ratingbar", "id", activity.getPackageName()));
		game_text = (TextView) activity.findViewById(activity.getResources().getIdentifier("icon_game_text", "id", activity.getPackageName()));
		
		// BitmapManager is built with the decoded icon_default bitmap, and LoadData later asks it
		// to fill imageView from the game's icon.
		bManager = new BitmapManager(BitmapFactory.decodeResource(activity.getResources(),
				activity.getResources().getIdentifier("icon_default", "drawable", activity.getPackageName())));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads data at click time; a click before the request succeeds, or after it
				// failed, finds data null and does nothing.
				if (data != null) {
					downloadGame(data.getDownloadUrl());
				}
			}
		};
		((Button)activity.findViewById(activity.getResources().getIdentifier("icon_game_button","id", activity.getPackageName()))).setOnClickListener(listener);
		((Button)activity.findViewById(activity.getResources().getIdentifier("icon_game_bottom_button","id", activity.getPackageName()))).setOnClickListener(listener);
		ImageView back = (ImageView)activity.findViewById(activity.getResources().getIdentifier( "icon_back","id", activity.getPackageName()));
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
	
	/**
	 * No branch touches views directly; every outcome is posted as a message, so the views are
	 * only changed in handleMessage.
	 */
	public void httpGetGameDetail() {
		WebAPI.gameDetail(id, new RPC.Callback(){

			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				try {
					// A response with an "error" key becomes message 1 with that text. Otherwise
					// every listed field of "game" is required: getString throws JSONException on
					// a missing key, and the catch turns that into the parse-error message.
					if(res.has("error"))
						sendData(1, "获取失败:" + res.getString("error"), handler);
					else{
						JSONObject obj = res.getJSONObject("game");
						GameDetail one = new GameDetail();
						one.setId(obj.getString("id"));
						one.setGameName(obj.getString("name"));
						one.setIcon(obj.getString("icon"));
						one.setGameType(obj.getString("type"));
						one.setTags(obj.getString("tags"));
						one.setFileSize(obj.getString("size"));
						one.setLanguage(obj.getString("language"));
						one.setScore(obj.getString("score"));
						one.setDesc(obj.getString("description"));
						one.setDownloadUrl(obj.getString("url"));
						sendData(0, one, handler);
					}
				} catch (JSONException e) {
					sendData(1, "json解析出错!", handler);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				sendData(1, "获取失败!", handler);
			}
			
		});
	}

	/**
	 * Field initializers run before the constructor body, so the handler exists by the time the
	 * constructor calls httpGetGameDetail. The no-argument Handler binds to the looper of the
	 * thread that builds the view.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// The progress layout is hidden before the switch, so it disappears after any reply,
			// whether success or error.
			linearLayout.setVisibility(View.GONE);
			switch(msg.what) {
			// A what of 0 carries a GameDetail, and 1 or 2 carries a String; each cast relies on
			// sendData being called with the matching pair.
			case 0:
				GameDetail gameDetail = (GameDetail) msg.obj;
				initPage(gameDetail);
				break;
			case 1: {
				String error = (String) msg.obj;
				Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
				break;
			}
			case 2:
				String error = (String) msg.obj;
				Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * The detail is stored in the field first because LoadData and the download listener read
	 * data, not this argument.
	 */
	public void initPage(GameDetail dataDetail) {
		data = dataDetail;
		LoadData();
	}
	
	public void LoadData() {
		bManager.loadBitmap(data.getIcon(), imageView);
		text_tag.setText(data.getTags());
		game_name.setText(data.getGameName());
		game_type.setText("类型："+data.getGameType());
		game_stag.setText("标签："+data.getTags());
		game_capacity.setText("大小："+data.getFileSize());
		game_language.setText("语言："+data.getLanguage());
		game_integration.setText("积分："+data.getGameScore());
		// The score string must parse as a float: "4.5" sets a rating of 4.5, while non-numeric
		// text makes parseFloat throw NumberFormatException.
		ratingBar.setRating(Float.parseFloat(data.getScore()));
		game_text.setText(data.getDesc());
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
	public void onDestory() {
		
	}

	@Override
	public void onResume() {
		
	}
	
	private void downloadGame(String url){
		try {
			// Saves under "/39yx/" and uses the text after the last '/' as the file name. For
			// "a/b/game.apk", split gives three parts and index 2 is "game.apk". A null url throws
			// inside the try and ends in the failure toast.
			Download download = new Download(activity, "/39yx/",url, url.split("/")[url.split("/").length -1]);
			download.download();
			Toast.makeText(activity, "正在下载",Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// The "downloading" toast is skipped and a failure toast shown instead.
			e.printStackTrace();
			Toast.makeText(activity, "下载失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Takes a pooled Message from the given handler, sets the code and payload, and queues it for
	 * that handler's thread.
	 */
	private void sendData(int num, Object data, Handler callback) {
		Message msg = callback.obtainMessage();
		msg.what = num;
		msg.obj = data;
		msg.sendToTarget();
	}
	
}
