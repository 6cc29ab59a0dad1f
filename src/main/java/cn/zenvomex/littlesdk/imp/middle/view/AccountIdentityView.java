/*
 * Shows an identity-verification form inside a ContainerActivity and sends the entered name and ID
 * number, with an access token, through WebAPI.identify. The constructor inflates the layout,
 * finds its views by resource name and registers this object as the click listener for the confirm
 * and close buttons. onClick either runs startAuth or finishes the activity. startAuth checks the
 * input locally, then closes the activity only when the server reply has "ok" equal to "1". The
 * IContainerView lifecycle hooks do nothing, and the two boolean hooks return false so the events
 * stay unhandled.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.web.RPC;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountIdentityView implements IContainerView, View.OnClickListener {

	/**
	 * Static, so all instances share one value; each new view overwrites it with the token from
	 * its own bundle, and startAuth sends whichever token was stored last.
	 */
	private static String accesstoken;
	private Button sj_identity_auth;
	private Button sj_identity_close;
	private ContainerActivity activity;
	private EditText sj_identity_name;
	private EditText sj_identity_number;

	public AccountIdentityView(final ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		accesstoken = bundle.getString("ACCESS_TOKEN");
		// Layout and view ids are resolved by name at runtime, so the layout must be set before
		// the findViewById calls below, which search the content it inflates.
		activity.setContentView(activity.getResources().getIdentifier("sj_identity_view", "layout", activity.getPackageName()));
		sj_identity_name = (EditText) activity.findViewById(activity.getResources().getIdentifier("sj_identity_edit_name", "id", activity.getPackageName()));
		sj_identity_number = (EditText) activity.findViewById(activity.getResources().getIdentifier("sj_identity_edit_number", "id", activity.getPackageName()));
		sj_identity_auth = (Button) activity.findViewById(activity.getResources().getIdentifier("sj_identity_confirm", "id", activity.getPackageName()));
		sj_identity_close = (Button) activity.findViewById(activity.getResources().getIdentifier("sj_identity_close", "id", activity.getPackageName()));
		sj_identity_auth.setOnClickListener(this);
		sj_identity_close.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		// Ids are looked up again by name on each click and compared with the clicked view's id,
		// instead of keeping the Button references.
		if (v.getId() == activity.getResources().getIdentifier("sj_identity_confirm", "id", activity.getPackageName())) {
			startAuth();
		}
		if (v.getId() == activity.getResources().getIdentifier("sj_identity_close", "id", activity.getPackageName())) {
			activity.finish();
		}
	}

	private void startAuth() {
		// Checks run in order and stop at the first failure, so only one toast shows; lengths are
		// measured after trimming, on the values that are sent.
		if (sj_identity_name.getText().toString().trim().length() == 0) {
			Toast.makeText(activity, "请输入姓名！", Toast.LENGTH_SHORT).show();
			return;
		} else if (sj_identity_number.getText().toString().trim().length() == 0) {
			Toast.makeText(activity, "请输入身份证号码！", Toast.LENGTH_SHORT).show();
			return;
		} else if (sj_identity_number.getText().toString().trim().length() != 18) {
			Toast.makeText(activity, "身份证号码输入有误！", Toast.LENGTH_SHORT).show();
			return;
		}

		// Sends the trimmed strings, the same values the checks above measured.
		WebAPI.identify(accesstoken, sj_identity_name.getText().toString().trim(), sj_identity_number.getText().toString().trim(),
				new RPC.Callback()
		{
			@Override
			public void onSuccess(JSONObject res, Header[] headers) 
			{
				super.onSuccess(res, headers);
				try
				{
					// getString throws JSONException when "ok" is missing, which reaches the catch
					// and shows the same failure toast as any value other than "1"; in both cases
					// the form stays open for another try.
					if (res.getString("ok").equals("1"))
					{
						Toast.makeText(activity, "认证成功!", Toast.LENGTH_SHORT).show();
						activity.finish();
					}
					else
					{
						Toast.makeText(activity, "认证失败，请您确认输入的信息是否正确!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) 
				{
					e.printStackTrace();
					Toast.makeText(activity, "认证失败，请您确认输入的信息是否正确!", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, String content)
			{
				super.onFailure(statusCode, content);
			}
		});
	}

}
