/*
 * Inflates the support layout and, when the game/support request returns, fills the QQ, phone and
 * email fields with the reply's text. Tapping the phone opens a call dialog only once a number has
 * been shown. The other button opens ContainerActivity on the manual service screen with no
 * transition.
 */
package cn.zenvomex.littlesdk.imp.middle.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.dialog.CallPhoneDailog;
import cn.zenvomex.littlesdk.web.RPC;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Support tab of the account centre: the game's QQ, phone and email from game/support; a tap on
 * the phone number offers to call it, and the manual service button opens its page (15).
 */
public class SupportFragment extends BaseFragment {

    private TextView qq, phone, email;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String pkg = getActivity().getPackageName();
        // Inflated with no parent, so the root layout parameters from XML are not applied.
        View view = inflater.inflate(getResources().getIdentifier("ggod_support", "layout", pkg), null);
        qq = (TextView) view.findViewById(getResources().getIdentifier("support_qq", "id", pkg));
        phone = (TextView) view.findViewById(getResources().getIdentifier("support_phone", "id", pkg));
        email = (TextView) view.findViewById(getResources().getIdentifier("support_email", "id", pkg));
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phone.getText().toString();
                // Empty text means the reply has not arrived or held no number, so no dialog
                // opens.
                if (number.length() > 0) {
                    new CallPhoneDailog(getActivity(), number).show();
                }
            }
        });
        view.findViewById(getResources().getIdentifier("support_rgzz", "id", pkg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ContainerActivity.class);
                // This key picks the manual service screen when ContainerActivity builds its view.
                intent.putExtra("FUNCTION_CODE", Constants.FUNC_CODE_RGZZ);
                startActivity(intent);
                // Zero for both animations makes the switch instant.
                getActivity().overridePendingTransition(0, 0);
            }
        });

        // 回调在主线程, 直接写界面
        WebAPI.getSupport(GGodSdkImp.instance().getAppId(), new RPC.Callback() {
            @Override
            public void onSuccess(JSONObject res, Header[] headers) {
                // A reply carrying an "error" key shows that text in a toast and leaves the fields
                // as they were.
                if (res.has("error")) {
                    showMsg("获取失败:" + res.optString("error"));
                } else {
                    // optString gives "" for a missing key, so an absent field blanks its view.
                    qq.setText(res.optString("qq"));
                    phone.setText(res.optString("phone"));
                    email.setText(res.optString("email"));
                }
            }

            @Override
            public void onFailure(int code, String err) {
                // A failed request shows a fixed toast; the code and error text are not shown.
                showMsg("获取失败!");
            }
        });
        return view;
    }
}
