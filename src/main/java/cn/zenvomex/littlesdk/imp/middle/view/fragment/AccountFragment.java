/*
 * Shows the account screen: whether phone, email and identity are bound, plus buttons that open
 * the change-password, bind-phone, bind-email and identity screens inside ContainerActivity.
 * onCreate reads the access token from the fragment arguments, and onCreateView builds the view
 * and a local, sorted list of accounts. Each onResume asks LittleApiImp for the three binding
 * states and writes each reply both to its label and to a static flag. The button handlers read
 * those flags to choose between showing a message and opening the next screen, so a handler acts
 * on whatever the latest finished check reported.
 */
package cn.zenvomex.littlesdk.imp.middle.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountFragment extends BaseFragment {

    /**
     * Labels filled by the check callbacks. onResume, which starts the checks, runs after
     * onCreateView in the fragment lifecycle, so these are assigned by the time a check starts.
     */
    private TextView phoneState, emailState, identityState;
    /**
     * Static, so a bind state outlives this fragment instance and is seen by the next one until a
     * check overwrites it; false until a phone check succeeds.
     */
    private static boolean AlreadyBindPhone = false;
    private static boolean AlreadyBindEmail = false;
    private static boolean AlreadyBindIdentity = false;
    /**
     * Token sent with every check and forwarded to each screen this fragment opens.
     */
    private String accessToken = "";
    /**
     * Saved accounts plus the default account, sorted in onCreateView; element 0 is what the
     * change-password screen receives.
     */
    List<UserInfo> user;

    /**
     * Called when the activity's window has been attached to this activity. A
     * fragment will often use this to do initialization steps that depend on
     * the activity having already been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Called to do initial creation of a fragment,
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding ACCESS_TOKEN: getArguments() is null for a fragment created
        // without arguments, and this line then throws.
        accessToken = getArguments().getString("ACCESS_TOKEN");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("kxd", "onResume");
        // The checks rerun on every resume, so coming back from a bind screen refreshes the labels
        // and the flags.
        startCheckPhone();
        startCheckEmail();
        startCheckIdentity();
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout and ids are resolved by name in the host activity's package; getIdentifier
        // returns 0 for a name that package does not define.
        int ACCOUNT = getResources().getIdentifier("ggod_account", "layout", getActivity().getPackageName());
        View view = inflater.inflate(ACCOUNT, null);
        int YN1 = getResources().getIdentifier("account_YN_1", "id", getActivity().getPackageName());
        int YN2 = getResources().getIdentifier("account_YN_2", "id", getActivity().getPackageName());
        int YN3 = getResources().getIdentifier("account_YN_3", "id", getActivity().getPackageName());
        phoneState = (TextView) view.findViewById(YN1);
        emailState = (TextView) view.findViewById(YN2);
        identityState = (TextView) view.findViewById(YN3);

        // The default account held by UserManager is merged into the stored list below as an extra
        // entry.
        String defaultUser = UserManager.instance().getDefaultUser();

        user = UserManager.instance().getAll();

        if (!defaultUser.equals("") || user != null) {//默认用户信息

            // Only a non-empty default user name is added; the list is created here when
            // UserManager returned none.
            if (defaultUser != null && defaultUser.length() > 0) {
                String defaultPassword = UserManager.instance().getPassword();
                long loginTime = UserManager.instance().getLoginTime();
                boolean bind = UserManager.instance().getBind();
                UserInfo userTemp = new UserInfo();
                userTemp.setLogintime(loginTime);
                // This entry is always marked tourist and carries UserManager's password, login
                // time and bind flag; if it sorts first, that bind flag decides whether the change
                // button stays visible.
                userTemp.setTourist(true);
                userTemp.setPassword(defaultPassword);
                userTemp.setUsername(defaultUser);
                userTemp.setBind(bind);
                if (user == null) {
                    user = new ArrayList<UserInfo>();
                }
                user.add(userTemp);
            }
        }

        // No saved account is an empty list.
        if (user == null) {
            user = new ArrayList<UserInfo>();
        }
        // Collections.sort uses UserInfo's natural ordering, so which account ends up at index 0
        // is decided by UserInfo's compareTo.
        Collections.sort(user);

        // After sorting, element 0 is taken as the current account; with no account, or an
        // unbound tourist account, the change button is hidden.
        if (user.isEmpty() || user.get(0).isTourist && !user.get(0).isBind) {
            int CHANGE = getResources().getIdentifier("icon_ac_change", "id", getActivity().getPackageName());
            View icon_ac_change = view.findViewById(CHANGE);
            icon_ac_change.setVisibility(View.GONE);
        }

        // The listener is attached even when the button was hidden above; a GONE view takes no
        // clicks, so user.get(0) is only reached while the list is non-empty.
        int CHANGE = getResources().getIdentifier("icon_ac_change", "id", getActivity().getPackageName());
        view.findViewById(CHANGE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_CHANGE_PASSWORD);
                bundle.putString("ACCESS_TOKEN", accessToken);
                // The chosen account travels as a Serializable extra under the key user.
                bundle.putSerializable("user", user.get(0));
                intent.putExtras(bundle);
                intent.setClass(getActivity(), ContainerActivity.class);
                getActivity().startActivity(intent);//跳转到包含另外一个Fragment的activity
                // Zero for both animation resources turns the transition off, so the screen switch
                // is immediate.
                getActivity().overridePendingTransition(0, 0);// 取消动画
            }
        });
        int BANG = getResources().getIdentifier("icon_ac_bang", "id", getActivity().getPackageName());
        view.findViewById(BANG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag holds the result of the last finished phone check; before any check
                // finishes it is false or left from an earlier instance, and the bind screen
                // opens.
                if (AlreadyBindPhone) {
                    showMsg("已经绑定过手机!");
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_BIND_PHONE);
                    bundle.putString("ACCESS_TOKEN", accessToken);
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), ContainerActivity.class);
                    getActivity().startActivity(intent);//跳转到包含另外一个Fragment的activity
                    getActivity().overridePendingTransition(0, 0);// 取消动画
                }
            }
        });
        int EMAIL = getResources().getIdentifier("icon_ac_email", "id", getActivity().getPackageName());
        view.findViewById(EMAIL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the phone button, using the flag written by the email check.
                if (AlreadyBindEmail) {
                    showMsg("已经绑定过邮箱!");
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_BIND_EMIAL);
                    bundle.putString("ACCESS_TOKEN", accessToken);
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), ContainerActivity.class);
                    getActivity().startActivity(intent);//跳转到包含另外一个Fragment的activity
                    getActivity().overridePendingTransition(0, 0);// 取消动画
                }
            }
        });
        int IDENTITY = getResources().getIdentifier("icon_ac_identity", "id", getActivity().getPackageName());
        view.findViewById(IDENTITY).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set only by the success callback of startCheckIdentity.
                if (AlreadyBindIdentity) {
                    showMsg("已认证!");
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_BIND_IDENTITY);
                    bundle.putString("ACCESS_TOKEN", accessToken);
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), ContainerActivity.class);
                    getActivity().startActivity(intent);//跳转到包含另外一个Fragment的activity
                    getActivity().overridePendingTransition(0, 0);// 取消动画
                }
            }
        });


        return view;
    }

    /**
     * 认证
     */
    private void startCheckIdentity() {


        // Any reply other than the string 0 counts as verified. A failure leaves the label and the
        // flag as they were and is not retried.
        LittleApiImp.checkIdentity(accessToken, new InnerCallback() {
            @Override
            public void onSuccess(String info) {
                Log.d("kxd", "check identity , info = " + info);
                if ("0".equals(info)) {
                    AlreadyBindIdentity = false;
                    identityState.setText("未认证");
                    identityState.setTextColor(Color.RED);
                } else {
                    AlreadyBindIdentity = true;
                    identityState.setText("已认证");
                    identityState.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * 邮箱
     */
    private void startCheckEmail() {


        // Same rule as the identity check: 0 means not bound and any other reply means bound;
        // unlike that check, failures are retried.
        LittleApiImp.checkEmail(accessToken, new InnerCallback() {
            // Retry counter owned by this one callback object; a retry passes the same object back
            // in, so the count carries across attempts.
            private int count = 0;

            @Override
            public void onSuccess(String info) {

                if ("0".equals(info)) {
                    AlreadyBindEmail = false;
                    emailState.setText("未绑定");
                    emailState.setTextColor(Color.RED);
                } else {
                    AlreadyBindEmail = true;
                    emailState.setText("已绑定");
                    emailState.setTextColor(Color.WHITE);
                }

            }

            @Override
            public void onFailed(String msg) {
                // Worked count: failures at count 0, 1, 2 and 3 each increment and retry, so the
                // request goes out five times in all; the fifth failure, at count 4, shows the
                // message.
                if (count > 3) {
                    showMsg("获取失败!");
                } else {
                    count++;
                    LittleApiImp.checkEmail(accessToken, this);
                }
            }
        });

    }

    /**
     * 手机
     */
    private void startCheckPhone() {

        // Mirrors the email check for the phone binding, including the same retry limit of four
        // retries.
        LittleApiImp.checkPhone(accessToken, new InnerCallback() {
            private int count = 0;

            @Override
            public void onSuccess(String info) {
                if ("0".equals(info)) {
                    AlreadyBindPhone = false;
                    phoneState.setText("未绑定");
                    phoneState.setTextColor(Color.RED);
                } else {
                    AlreadyBindPhone = true;
                    phoneState.setText("已绑定");
                    phoneState.setTextColor(Color.WHITE);
                }

            }

            @Override
            public void onFailed(String msg) {
                if (count > 3) {
                    showMsg("获取失败!");
                } else {
                    count++;
                    LittleApiImp.checkPhone(accessToken, this);
                }
            }
        });

    }

}
