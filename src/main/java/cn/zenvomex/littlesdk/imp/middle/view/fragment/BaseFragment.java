package cn.zenvomex.littlesdk.imp.middle.view.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the account centre and news fragments: a toast and a handler post.
 */
public class BaseFragment extends Fragment {

    public void showMsg(String msg) {
        // 已离开界面时不提示
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void sendData(int num, Object data, Handler callback) {
        // Delivered on the handler's own thread with what = num and obj = data. callback must not
        // be null.
        Message msg = callback.obtainMessage();
        msg.what = num;
        msg.obj = data;
        msg.sendToTarget();
    }
}
