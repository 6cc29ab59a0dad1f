/*
 * Lists news entries in a pull-to-refresh list with paging, five per page, and opens a tapped
 * entry's detail link in ContainerActivity. httpGetNews requests a page from WebAPI.getNews and
 * hands either a parsed list (code 0) or an error text (code 1) to the handler through sendData.
 * The handler hides the loading view and, depending on the isRefresh and isLoadMore flags,
 * replaces the list, appends to it, or performs the first fill. The refresh and load-more listener
 * is installed only in initPage, so paging can start only after a first successful load.
 */
package cn.zenvomex.littlesdk.imp.middle.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.control.pushtorefresh.ListViewRefreshMore;
import cn.zenvomex.littlesdk.imp.middle.data.NewAndInfo;
import cn.zenvomex.littlesdk.web.RPC;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFragment extends BaseFragment {

    /**
     * The list the adapter shows: load-more appends to it in place, while a refresh replaces it
     * with a new list and a new adapter.
     */
    private List<NewAndInfo> dataInfos;

    private ListViewRefreshMore list;
    private LinearLayout linearLayout;
    private ActivityAdpater sAdapter;

    /**
     * 1-based page number; onRefresh resets it to 1 and onLoadMore advances it by one.
     */
    private int pageIndex = 1;
    private int pageSize = 5;
    /**
     * Mode flags set by the list listener and cleared when the handler gets the reply; with both
     * false, a reply is treated as the first load.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The loading view is hidden on every reply, success or error.
            linearLayout.setVisibility(View.GONE);
            switch (msg.what) {
                // 成功
                case 0:
                    List<NewAndInfo> newAndInfos = (List<NewAndInfo>) msg.obj;

                    // A refresh rebuilds the adapter and listener from the fresh page through
                    // initPage; updateAdapter then notifies that new adapter.
                    if (isRefresh) {
                        isRefresh = false;
                        list.onRefreshComplete();
                        list.onLoadMoreComplete(false);
                        initPage(newAndInfos);
                        updateAdapter();
                    } else if (isLoadMore) {
                        isLoadMore = false;
                        // An empty page leaves the list unchanged and only shows a message.
                        int j = newAndInfos.size();
                        if (j == 0) {
                            showMsg("亲，没有多余的数据了!");
                        } else {
                            for (int i = 0; i < j; i++) {
                                dataInfos.add(newAndInfos.get(i));
                            }
                            updateAdapter();
                        }
                        list.onLoadMoreComplete(false);
                    } else {
                        // First load: neither flag is set, so the page just fills the list.
                        initPage(newAndInfos);
                    }

                    break;

                // Codes 1 and 2 both show the message text; httpGetNews sends only 1, which also ends a
                // pending refresh or load-more and takes back the page load-more advanced.
                case 1:
                    if (isRefresh) {
                        isRefresh = false;
                        list.onRefreshComplete();
                    } else if (isLoadMore) {
                        isLoadMore = false;
                        // Worked example: a failed request for page 3 leaves pageIndex at 2, so
                        // the next load-more asks for page 3 again.
                        pageIndex--;
                        list.onLoadMoreComplete(false);
                    }
                    showMsg((String) msg.obj);
                    break;

                case 2:
                    showMsg((String) msg.obj);
                    break;

            }
        }
    };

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
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        int ggod_s = getResources().getIdentifier("ggod_s", "layout", getActivity().getPackageName());
        View viewText = inflater.inflate(ggod_s, null);
        int icon_s_list = getResources().getIdentifier("icon_s_list", "id", getActivity().getPackageName());
        list = (ListViewRefreshMore) viewText.findViewById(icon_s_list);
        int myprogressbar = getResources().getIdentifier("myprogressbar", "id", getActivity().getPackageName());
        linearLayout = (LinearLayout) viewText.findViewById(myprogressbar);
        // The first page is requested before the list listener exists, so its reply reaches the
        // handler with both mode flags false.
        httpGetNews(pageIndex, pageSize);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The index comes from the adapter's getItemId, which ActivityAdpater sets equal
                // to the position it is given.
                int index = (int) parent.getAdapter().getItemId(position);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_NEWS);
                // The tapped entry's detail url is passed under the key link.
                bundle.putString("link", dataInfos.get(index).getDetailUrl());
                intent.putExtras(bundle);
                intent.setClass(getActivity(), ContainerActivity.class);
                getActivity().startActivity(intent);// 跳转到包含另外一个Fragment的activity
                getActivity().overridePendingTransition(0, 0);// 取消动画
            }
        });

        return viewText;
    }

    /**
     * Requests one page and reports through the handler: a parsed list under code 0, otherwise a
     * message under code 1.
     */
    public void httpGetNews(int pageindex, int pagesize) {
        WebAPI.getNews(GGodSdkImp.instance().getAppId(), pageindex, pagesize,
                new RPC.Callback() {

                    @Override
                    public void onSuccess(JSONObject res, Header[] headers) {
                        try {
                            // A reply carrying an error key is reported as a failure, with the
                            // server's text appended to the message.
                            if (!res.has("error")) {
                                List<NewAndInfo> news = new ArrayList<NewAndInfo>();
                                // Each entry must carry id, title, content, date and url; one
                                // missing field throws and discards the whole page with the
                                // parse-error message.
                                JSONArray array = res.getJSONArray("news");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    NewAndInfo ginfo = new NewAndInfo();
                                    ginfo.setId(object.getString("id"));
                                    ginfo.setTitle(object.getString("title"));
                                    ginfo.setContent(object.getString("content"));
                                    ginfo.setCreateDate(object.getString("date"));
                                    ginfo.setDetailUrl(object.getString("url"));
                                    news.add(ginfo);
                                }
                                sendData(0, news, handler);
                            } else {
                                sendData(1, "获取失败:" + res.getString("error"),
                                        handler);
                            }
                        } catch (JSONException e) {
                            sendData(1, "json解析出错!", handler);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Transport failures report a fixed message; the code and text passed in
                        // are not shown to the user.
                        sendData(1, "获取失败!", handler);
                    }
                });
    }

    /**
     * 这个方法用来填充数据
     */
    public void initPage(List<NewAndInfo> msg) {
        // Called for the first load and for every refresh: it swaps in the new list, builds a new
        // adapter on it and installs the refresh and load-more listener again. If the fragment is
        // no longer attached, getResources throws and the exception is only printed.
        try {
            dataInfos = msg;
            int ggod_s_list_style = getResources().getIdentifier("ggod_s_list_style", "layout", getActivity().getPackageName());
            sAdapter = new ActivityAdpater(getActivity(), ggod_s_list_style, dataInfos);
            list.setAdapter(sAdapter);
            list.setOnRefreshListener(new ListViewRefreshMore.OnRefreshLoadingMoreListener() {

                @Override
                public void onRefresh() {
                    isRefresh = true;
                    pageIndex = 1;
                    httpGetNews(pageIndex, pageSize);
                }

                @Override
                public void onLoadMore() {
                    isLoadMore = true;
                    // The page advances before the request and is rolled back on failure, so a
                    // failed page is asked for again.
                    pageIndex++;
                    httpGetNews(pageIndex, pageSize);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * adapter更新
     */
    private void updateAdapter() {

        // sAdapter stays null until the first initPage runs.
        if (sAdapter != null) {
            sAdapter.notifyDataSetChanged();
        }
    }

}
