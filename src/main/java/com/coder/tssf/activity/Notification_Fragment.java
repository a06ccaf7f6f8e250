/*
 * Shows a logged-in user two paged lists on one screen, notifications and site messages, and
 * switches between them with two tab buttons. Each list is filled by its own AsyncTask on
 * Constants.exec: the task downloads and decodes a JSON response, copies each item into a string
 * map off the UI thread, then merges the page into the shared list in onPostExecute. A string mode
 * passed to each task decides the outcome: "0" is a first load or retry and attaches the adapter,
 * "1" appends the next page, and "2" is a pull-to-refresh that restarts from page 1. Because both
 * tabs share one screen area, the isShowNotifi* and isShowMess* flags record which loading, empty
 * and failure panels belong to each tab, and refreshNotifiView or refreshMessView restores them on
 * a tab switch. The host activity calls onMainAction when the page is shown. It resets everything
 * when the user is logged out, and starts one reload of both lists after a login, guarded by
 * refreshThis.
 */
package com.coder.tssf.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.tssf.utils.CCM_File_down_up;
import com.coder.tssf.utils.Constants;
import com.coder.tssf.utils.DateUtil;
import com.coder.tssf.utils.Decrypt_Utils;
import com.coder.tssf.utils.PublicUtils;
import com.coder.tssf.utils.UILApplication;
import com.coder.tssf.views.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing OnMainListener lets the host tab activity call onMainAction when this page is shown
 * and onShowNoRead when there is unread content.
 */
public class Notification_Fragment extends BaseFragment implements MainBottomTabPagerActivity.OnMainListener {
    private Button             noti_button, miss_button, load_fail_button, notifi_load_fail_button;
    private LinearLayout       jiazai_layout, no_info_layout, load_fail_layout, notifi_jiazai_layout, notifi_no_info_layout,
            notifi_load_fail_layout, login_ly;
    private Button             login_bt;
    private CustomListView     noti_listview, mess_listview;
    private NotifiAdapter      notifiAdapter;
    /**
     * Root view cached across onCreateView calls, so inflation, view lookup and adapter creation
     * happen only the first time the view is built.
     */
    private View               v;
    /**
     * isLoadNoti is set when lazyLoad starts the first notification load and again in
     * onMainAction, so lazyLoad starts that load at most once.
     */
    private boolean            isLoadNoti      = false;
    /**
     * Set in every NotificatAsyncTask onPostExecute that runs while the fragment is attached,
     * whatever the result. While false, clicking the notification tab starts a first load.
     */
    private boolean            mHasLoadedOnce;
    /**
     * The list NotifiAdapter reads. After a load finishes it refers to the same object as
     * notiArrayList.
     */
    private ArrayList<HashMap<String, String>> notiList;
    private MessAdapter        messAdapter;
    /**
     * The list MessAdapter reads. After a load finishes it refers to the same object as
     * messArrayList.
     */
    private ArrayList<HashMap<String, String>> messList;
    private PublicUtils        pu;
    /**
     * Set after every attached MessAsyncTask finish and by onMainAction. While false, clicking the
     * message tab starts a first load.
     */
    private boolean            isLoadMess      = false;                                                         // 站内信是否已经加载过
    /**
     * Read by both tasks' onPostExecute to hide the other tab's panels, and by the retry handlers
     * to pick which list to show.
     */
    private boolean            isNotification  = true;                                                          // 判断当前正在使用的是通知还是消息;true-通知;false-消息
    private ImageView          head_no_read_img;
    /**
     * Last message page requested, 1-based. Load-more increments it before starting the task, and
     * a successful mode 0 or 2 load puts it back to 1.
     */
    private int                page            = 1;
    /**
     * Same role as page, for the notification list.
     */
    private int                notifipage      = 1;
    /**
     * Page totals taken from the server response ("totalPages" for messages, "totalPage" for
     * notifications). Load-more asks for another page only while the total is greater than the
     * current page.
     */
    private int                totalpage, notifiTotalpage;
    /**
     * Accumulators: a successful first-page load replaces them with a new list, and each page is
     * appended. The adapters see them through messList and notiList.
     */
    private ArrayList<HashMap<String, String>> messArrayList, notiArrayList;
    /**
     * Kept separately from the real view visibility, because a task may finish while the other tab
     * is in front. refreshNotifiView and refreshMessView rebuild the panels from these flags.
     */
    private boolean            isShowNotifiJiazai = false, isShowNotifiNotInfo = false, isShowNotifiLoadFail = false,
            isShowMessJiazai = false, isShowMessNotInfo = false, isShowMessLoadFail = false;
             // 是否显示这些提示信息

    private boolean refreshThis = true;            // 页面显示时是否需要重新加载数据

    /**
     * 创建这个Fragment，用来初始化一些相关的数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        UILApplication.getInstance().addActivity(getActivity());
        // PublicUtils supplies the login state, user id, tokens and device id that every request
        // and login check here uses.
        pu = new PublicUtils(getActivity());
        // All four lists are created before any view exists, because the adapters and tasks
        // dereference them without null checks.
        notiList = new ArrayList<HashMap<String, String>>();
        messList = new ArrayList<HashMap<String, String>>();
        messArrayList = new ArrayList<HashMap<String, String>>();
        notiArrayList = new ArrayList<HashMap<String, String>>();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached v is reused, so the lists and their adapters keep their data
        // when the fragment's view is created again. The listeners below are attached on every
        // call.
        if (v == null) {
            v = inflater.inflate(R.layout.notification_fragment, container, false);

            noti_button = (Button) v.findViewById(R.id.noti_button);
            miss_button = (Button) v.findViewById(R.id.miss_button);
            noti_listview = (CustomListView) v.findViewById(R.id.noti_listview);        // 通知列表
            mess_listview = (CustomListView) v.findViewById(R.id.mess_listview);        // 站内信列表
            head_no_read_img = (ImageView) v.findViewById(R.id.head_no_read_img);
            jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);          // 站内信加载
            notifi_jiazai_layout = (LinearLayout) v.findViewById(R.id.notifi_jiazai_layout);// 通知加载
            load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
            notifi_load_fail_button = (Button) v.findViewById(R.id.notifi_load_fail_button);
            no_info_layout = (LinearLayout) v.findViewById(R.id.no_info_layout);        // 站内信无内容显示
            notifi_no_info_layout = (LinearLayout) v.findViewById(R.id.notifi_no_info_layout);// 通知无内容显示
            notifi_load_fail_layout = (LinearLayout) v.findViewById(R.id.notifi_load_fail_layout);// 通知列表加载失败显示
            load_fail_layout = (LinearLayout) v.findViewById(R.id.load_fail_layout);    // 站内信列表加载失败显示
            login_ly = (LinearLayout) v.findViewById(R.id.login_ly);
            login_bt = (Button) v.findViewById(R.id.login_bt);

            // The adapters are created here but attached to the lists only by a successful task in
            // mode "0", through setAdapter.
            notifiAdapter = new NotifiAdapter();
            messAdapter = new MessAdapter();
            // Passes "0" to pu.setNoticeNum the first time the view is built.
            pu.setNoticeNum("0");

            // 首次创建视图时尝试加载通知
            lazyLoad();
        }

        //判断登陆
        if (TextUtils.isEmpty(pu.getIsLogin())) {
            // An empty pu.getIsLogin() is treated as logged out: the login prompt replaces both
            // lists.
            login_ly.setVisibility(View.VISIBLE);
            noti_listview.setVisibility(View.GONE);
            mess_listview.setVisibility(View.GONE);
        } else {
            login_ly.setVisibility(View.GONE);
        }

        // Notification tab. It restyles both buttons and, if logged in, restores this tab's panels
        // and starts a first load when none has finished yet.
        noti_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity().getApplicationContext(), "NotificationAndMessage", "通知", 1);
                // Must be set before refreshNotifiView and before any task finishes, so a later
                // onPostExecute hides the message panels instead of these.
                isNotification = true;
                noti_button.setBackgroundResource(R.drawable.notification_down);
                miss_button.setBackgroundResource(R.drawable.mess_up);
                noti_button.setTextColor(getResources().getColor(R.color.white));
                miss_button.setTextColor(getResources().getColor(R.color.shenhese));

                if (!TextUtils.isEmpty(pu.getIsLogin())) {
                    // The list stays hidden while the load-failure panel is meant to show, so the
                    // retry button is not covered by an empty list.
                    if (!isShowNotifiLoadFail) {
                        noti_listview.setVisibility(View.VISIBLE);
                    } else {
                        noti_listview.setVisibility(View.GONE);
                    }
                    mess_listview.setVisibility(View.GONE);

                    // Restores the loading, empty and failure panels from the notification flags
                    // and hides all message panels.
                    refreshNotifiView();
                    // mHasLoadedOnce becomes true even after a failed load, so after a failure
                    // only the retry button or pull-to-refresh loads again.
                    if (!mHasLoadedOnce) {
                        new NotificatAsyncTask("0").executeOnExecutor(Constants.exec, String.valueOf(1));
                    }
                } else {
                    // When logged out, all six status panels are hidden and only the login prompt
                    // remains.
                    jiazai_layout.setVisibility(View.GONE);
                    load_fail_layout.setVisibility(View.GONE);
                    no_info_layout.setVisibility(View.GONE);
                    notifi_jiazai_layout.setVisibility(View.GONE);
                    notifi_no_info_layout.setVisibility(View.GONE);
                    notifi_load_fail_layout.setVisibility(View.GONE);
                }
            }
        });

        // Message tab. It mirrors the notification tab and also hides the unread badge that
        // onShowNoRead shows.
        miss_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity().getApplicationContext(), "NotificationAndMessage", "站内信", 1);
                isNotification = false;
                head_no_read_img.setVisibility(View.GONE);
                noti_button.setBackgroundResource(R.drawable.notification_up);
                miss_button.setBackgroundResource(R.drawable.mess_down);
                noti_button.setTextColor(getResources().getColor(R.color.shenhese));
                miss_button.setTextColor(getResources().getColor(R.color.white));

                if (!TextUtils.isEmpty(pu.getIsLogin())) {
                    noti_listview.setVisibility(View.GONE);
                    if (!isShowMessLoadFail) {
                        mess_listview.setVisibility(View.VISIBLE);
                    } else {
                        mess_listview.setVisibility(View.GONE);
                    }
                    refreshMessView();
                    // The first message load starts only if no MessAsyncTask has finished yet and
                    // onMainAction has not already queued one.
                    if (!isLoadMess)
                        new MessAsyncTask("0").executeOnExecutor(Constants.exec, String.valueOf(1));
                } else {
                    jiazai_layout.setVisibility(View.GONE);
                    load_fail_layout.setVisibility(View.GONE);
                    no_info_layout.setVisibility(View.GONE);
                    notifi_jiazai_layout.setVisibility(View.GONE);
                    notifi_no_info_layout.setVisibility(View.GONE);
                    notifi_load_fail_layout.setVisibility(View.GONE);
                }
            }
        });

        //未登录时,点击登陆按钮
        login_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens LoginActivity with request code 1. onActivityResult only forwards to
                // super, so the lists are loaded after login when onMainAction runs with the user
                // logged in.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("from", "myclassFragment");
                startActivityForResult(intent, 1);
            }
        });

        // '通知'加载失败，点击重新加载
        notifi_load_fail_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry clears the three notification flags so the next onPostExecute sets them
                // from its own result.
                notifi_load_fail_layout.setVisibility(View.GONE);

                // 当点击重新加载之后，就假设这些提示信息为不显示，为了刷新数据成功之后更新它们
                isShowNotifiJiazai = false;
                isShowNotifiNotInfo = false;
                isShowNotifiLoadFail = false;
                // The failure path hid the list, so the list matching the current tab is shown
                // again before the reload.
                if (isNotification) {
                    noti_listview.setVisibility(View.VISIBLE);
                    mess_listview.setVisibility(View.GONE);
                } else {
                    mess_listview.setVisibility(View.VISIBLE);
                    noti_listview.setVisibility(View.GONE);
                }

                // Mode "0" makes a successful result reset notifipage to 1, start a fresh
                // accumulator and attach the adapter again.
                new NotificatAsyncTask("0").executeOnExecutor(Constants.exec, String.valueOf(1));
            }
        });

        // '站内信'加载失败，点击重新加载
        load_fail_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_fail_layout.setVisibility(View.GONE);

                isShowMessJiazai = false;
                isShowMessNotInfo = false;
                isShowMessLoadFail = false;
                if (isNotification) {
                    noti_listview.setVisibility(View.VISIBLE);
                    mess_listview.setVisibility(View.GONE);
                } else {
                    mess_listview.setVisibility(View.VISIBLE);
                    noti_listview.setVisibility(View.GONE);
                }
                // Same retry flow for messages, again in mode "0" and starting from page 1.
                new MessAsyncTask("0").executeOnExecutor(Constants.exec, String.valueOf(1));
            }
        });

        // 通知下拉刷新实现
        noti_listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新之后，就假设这些提示信息为不显示，为了刷新数据成功之后更新它们
                isShowNotifiJiazai = false;
                isShowNotifiNotInfo = false;
                isShowNotifiLoadFail = false;

                // Pull-to-refresh resets the paging state before asking for page 1. For example,
                // after pages 1 to 3 are loaded, a successful refresh replaces all those rows with
                // the rows of page 1 alone.
                notifipage = 1;
                notifiTotalpage = 0;
                new NotificatAsyncTask("2").executeOnExecutor(Constants.exec, String.valueOf(1));
            }
        });

        // 站内信下拉刷新实现
        mess_listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isShowMessJiazai = false;
                isShowMessNotInfo = false;
                isShowMessLoadFail = false;

                // Message pull-to-refresh. It resets page and totalpage and asks for page 1 in
                // mode "2".
                page = 1;
                totalpage = 0;
                new MessAsyncTask("2").executeOnExecutor(Constants.exec, String.valueOf(1));
            }
        });

        // The cached v may still be attached to the container of an earlier view. Android refuses
        // to add a view that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    /**
     * 当fragment可见且已登录时，首次加载通知列表
     */
    @Override
    protected void lazyLoad() {
        // Three conditions must hold: no first load yet, isVisible from BaseFragment, and no
        // finished notification load. A logged-out user returns early without setting isLoadNoti,
        // so a later call can still load.
        if (!isLoadNoti && isVisible && !mHasLoadedOnce) {
            if (TextUtils.isEmpty(pu.getIsLogin()))
                return;
            new NotificatAsyncTask("0").executeOnExecutor(Constants.exec, String.valueOf(1));
            // Set right after the task starts, so a second call before the task finishes cannot
            // queue a duplicate.
            isLoadNoti = true;
        }
    }

    /**
     * 刷新通知界面隐藏和显示情况
     */
    private void refreshNotifiView() {
        // Both tabs share one panel area, so the notification panels follow their flags and all
        // three message panels are forced hidden.
        if (isShowNotifiJiazai) {
            notifi_jiazai_layout.setVisibility(View.VISIBLE);
        } else {
            notifi_jiazai_layout.setVisibility(View.GONE);
        }
        if (isShowNotifiLoadFail) {
            notifi_load_fail_layout.setVisibility(View.VISIBLE);
        } else {
            notifi_load_fail_layout.setVisibility(View.GONE);
        }
        if (isShowNotifiNotInfo) {
            notifi_no_info_layout.setVisibility(View.VISIBLE);
        } else {
            notifi_no_info_layout.setVisibility(View.GONE);
        }
        jiazai_layout.setVisibility(View.GONE);
        load_fail_layout.setVisibility(View.GONE);
        no_info_layout.setVisibility(View.GONE);
    }

    /**
     * 刷新站内信界面隐藏和显示情况
     */
    private void refreshMessView() {
        // Mirror of refreshNotifiView: message panels follow their flags, and the notification
        // panels are hidden.
        if (isShowMessJiazai) {
            jiazai_layout.setVisibility(View.VISIBLE);
        } else {
            jiazai_layout.setVisibility(View.GONE);
        }
        if (isShowMessLoadFail) {
            load_fail_layout.setVisibility(View.VISIBLE);
        } else {
            load_fail_layout.setVisibility(View.GONE);
        }
        if (isShowMessNotInfo) {
            no_info_layout.setVisibility(View.VISIBLE);
        } else {
            no_info_layout.setVisibility(View.GONE);
        }
        notifi_jiazai_layout.setVisibility(View.GONE);
        notifi_no_info_layout.setVisibility(View.GONE);
        notifi_load_fail_layout.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // Tongji
        StatService.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Tongji
        StatService.onResume(this);
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to super. The login result is not read here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * updateUi == true,就是说这个页面显示
     */
    @Override
    public void onMainAction(boolean updateUi) {
        // Does nothing when updateUi is false.
        if (updateUi) {
            // Logged out: hide the badge, lists and panels, return both lists to page 1 with no
            // totals, clear every panel flag, and re-arm refreshThis so the next logged-in display
            // reloads.
            if (TextUtils.isEmpty(pu.getIsLogin())) {
                refreshThis = true;
                head_no_read_img.setVisibility(View.GONE);
                login_ly.setVisibility(View.VISIBLE);
                noti_listview.setVisibility(View.GONE);
                mess_listview.setVisibility(View.GONE);
                notifi_jiazai_layout.setVisibility(View.GONE);
                notifi_no_info_layout.setVisibility(View.GONE);
                notifi_load_fail_layout.setVisibility(View.GONE);
                jiazai_layout.setVisibility(View.GONE);
                load_fail_layout.setVisibility(View.GONE);
                no_info_layout.setVisibility(View.GONE);

                notifipage = 1;
                notifiTotalpage = 0;
                page = 1;
                totalpage = 0;

                isShowNotifiJiazai = false;
                isShowNotifiNotInfo = false;
                isShowNotifiLoadFail = false;
                isShowMessJiazai = false;
                isShowMessNotInfo = false;
                isShowMessLoadFail = false;

                // Scrolls both lists back to the top so a later login does not open mid-list.
                noti_listview.setSelection(0);
                mess_listview.setSelection(0);
            } else {
                // The reload after login runs once per re-arm of refreshThis. The three load flags
                // are set first so that tab clicks and lazyLoad do not queue a second first load
                // while these tasks run.
                if (refreshThis) {
                    isLoadNoti = true;
                    isLoadMess = true;
                    mHasLoadedOnce = true;
                    // The adapters may still be attached, so the lists are emptied right away
                    // instead of showing the previous account's rows until the tasks finish.
                    notiList.clear();
                    messList.clear();
                    login_ly.setVisibility(View.GONE);
                    if (isNotification) {
                        noti_listview.setVisibility(View.VISIBLE);
                        mess_listview.setVisibility(View.GONE);
                    } else {
                        noti_listview.setVisibility(View.GONE);
                        mess_listview.setVisibility(View.VISIBLE);
                    }

                    // Both lists load in mode "0", so each attaches its adapter on success. They
                    // run on Constants.exec, so their order of completion is not fixed.
                    new MessAsyncTask("0").executeOnExecutor(Constants.exec, String.valueOf(1));
                    new NotificatAsyncTask("0").executeOnExecutor(Constants.exec, String.valueOf(1));
                    // Later displays while logged in reuse the loaded data. Only the logged-out
                    // branch sets refreshThis back to true.
                    refreshThis = false;
                }
            }
        }
    }

    /**
     * 当有新的未读消息的时候，显示
     */
    @Override
    public void onShowNoRead() {
        // The badge appears only for a logged-in user. Clicking the message tab hides it again.
        if (!TextUtils.isEmpty(pu.getIsLogin()))
            head_no_read_img.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the messList field on every call. Reassigning messList and calling
     * notifyDataSetChanged is therefore enough to show new data.
     */
    class MessAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messList.size();
        }

        @Override
        public Object getItem(int position) {
            return messList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewgroup) {
            View mView = convertView;
            if (mView == null) {
                // A new row is inflated only when there is no recycled view to reuse.
                mView = LayoutInflater.from(getActivity()).inflate(R.layout.mess_list_item, null);
            }

            TextView mess_tx, mess_tm_tx;
            HashMap<String, String> hashMap = new HashMap<String, String>();
            mess_tx = (TextView) mView.findViewById(R.id.mess_tx);
            mess_tm_tx = (TextView) mView.findViewById(R.id.mess_tm_tx);

            hashMap = messList.get(i);
            String id = hashMap.get("id");
            String userId = hashMap.get("userId");
            String type = hashMap.get("type");
            String content = hashMap.get("content");
            String createdTime = hashMap.get("createdTime");
            String isRead = hashMap.get("isRead");

            // Content is shown after a tab character, with surrounding whitespace trimmed.
            mess_tx.setText("\t" + content.trim());
            // createdTime is parsed as a long and formatted by DateUtil, and only the first 10
            // characters of that string are shown.
            mess_tm_tx.setText(DateUtil.getDateString(Long.parseLong(createdTime)).substring(0, 10));

            // An isRead value of "0" gives the qianhui2_new colour to both texts. Any other value
            // gives hei_new.
            if (isRead.equals("0")) {
                mess_tx.setTextColor(getResources().getColor(R.color.qianhui2_new));
                mess_tm_tx.setTextColor(getResources().getColor(R.color.qianhui2_new));
            } else {
                mess_tx.setTextColor(getResources().getColor(R.color.hei_new));
                mess_tm_tx.setTextColor(getResources().getColor(R.color.hei_new));
            }

            return mView;
        }

    }

    /**
     * Loads one page of site messages. params[0] is the page number as a string, and isload_more
     * is the mode "0", "1" or "2".
     */
    private class MessAsyncTask extends AsyncTask<String, Integer, Boolean> {
        private String msg;
        private String isload_more;
        /**
         * Rows are filled on the worker thread and merged only in onPostExecute. The adapter
         * therefore never sees a half-read page, and the shared list is changed only on the UI
         * thread.
         */
        private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(); // 本次请求的数据，在界面线程中并入列表

        public MessAsyncTask(String isload_more) {
            this.isload_more = isload_more;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Publishes progress before the request, so the loading panel can be shown on the UI
            // thread.
            publishProgress(1);
            // The result is false only for an empty response or an exception in decoding or
            // parsing. A response carrying another code still counts as success, with no rows.
            boolean success = true;
            // The request carries the user id, both tokens, the device id, preNum=10 and the
            // requested page.
            String url = "https://server.example/Mobile/Index/getSiteMessageAction?mid=" + String.valueOf(pu.getUid())
                    + "&oauth_token=" + pu.getOauth_token() + "&preNum=10&page=" + params[0] + "&oauth_token_secret="
                    + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum();
            try {
                // The call runs in doInBackground, so the download happens on the executor thread.
                String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(url);
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // The body is decoded with Constants.HTTP_KEY before it is parsed as JSON.
                    String jsonStr = Decrypt_Utils.decode(Constants.HTTP_KEY, jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");

                    // Written from the worker thread and read by the load-more listener. If the
                    // key is absent, the previous total stays.
                    if (jsonO.has("totalPages"))
                        totalpage = jsonO.getInt("totalPages");
                    msg = jsonO.getString("msg");
                    // Rows are taken only when code is "1000" and "data" exists. "data" is read as
                    // a string and parsed again as an array.
                    if (code.equals("1000") && jsonO.has("data")) {
                        String data = jsonO.getString("data");
                        JSONArray array = new JSONArray(data);

                        // Six fields of each item are copied as strings. getString throws for a
                        // missing field, which sends the task to the catch block and makes the
                        // result false.
                        for (int i = 0; i < array.length(); i++) {
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            JSONObject jsonObject = array.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String userId = jsonObject.getString("userId");
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            String createdTime = jsonObject.getString("createdTime");
                            String isRead = jsonObject.getString("isRead");

                            hashMap.put("id", id);
                            hashMap.put("userId", userId);
                            hashMap.put("type", type);
                            hashMap.put("content", content);
                            hashMap.put("createdTime", createdTime);
                            hashMap.put("isRead", isRead);

                            rows.add(hashMap);
                        }

                    } else {
                        // Codes "2004" and "2001" make onProgressUpdate clear the stored user info
                        // and show a toast, while the task still returns true with no rows.
                        if (code.equals("2004")) {
                            publishProgress(2);
                        } else if (code.equals("2001")) {
                            publishProgress(3);
                        }
                    }
                } else {
                    success = false;
                }
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }

            return success;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Value 1 shows the loading panel only for a first load or retry. For load-more and
            // pull-to-refresh it is hidden.
            if (values[0] == 1) {
                if (!isload_more.equals("1") && !isload_more.equals("2")) {
                    isShowMessJiazai = true;
                    jiazai_layout.setVisibility(View.VISIBLE);
                } else {
                    jiazai_layout.setVisibility(View.GONE);
                    isShowMessJiazai = false;
                }
            } else if (values[0] == 2) {
                // Value 2 shows a toast saying the account has logged in on another device and
                // asking the user to log in again. Value 3 only asks the user to log in. Both
                // first clear the user info.
                pu.clearUserInfo();
                Toast.makeText(getActivity(), "检测您的账号已经在其他设备登录，请重新登录。", Toast.LENGTH_LONG).show();
            } else if (values[0] == 3) {
                pu.clearUserInfo();
                Toast.makeText(getActivity(), "请登录您的账号。", Toast.LENGTH_LONG).show();
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the fragment is detached, nothing is updated, including isLoadMess.
            if (getActivity() != null) {
                isShowMessJiazai = false;
                jiazai_layout.setVisibility(View.GONE);
                // Modes "0" and "2" start a fresh accumulator and page 1 only on success. For
                // example, with 20 rows from pages 1 and 2, a successful refresh returning 10 rows
                // leaves exactly those 10. After a failure the existing rows are kept.
                if (result && !isload_more.equals("1")) {
                    messArrayList = new ArrayList<HashMap<String, String>>(); // 第一页（首次加载、重新加载、下拉刷新）重新开始
                    page = 1;
                }
                messArrayList.addAll(rows);
                // messList and messArrayList refer to the same list from here on, so a later
                // load-more appends to what the adapter shows.
                messList = messArrayList;
                messAdapter.notifyDataSetChanged();

                if (result) {
                    // Mode "0" is the only place the adapter gets attached to the message list.
                    if (isload_more.equals("0"))
                        mess_listview.setAdapter(messAdapter);
                    if (isload_more.equals("1")) {
                        mess_listview.onLoadMoreComplete();
                        messAdapter.notifyDataSetChanged();
                    }
                    if (isload_more.equals("2")) {
                        page = 1;
                        mess_listview.onRefreshComplete();
                        messAdapter.notifyDataSetChanged();
                    }

                    // An empty result shows the no-information panel and turns load-more off.
                    // Otherwise load-more is turned on and a new listener replaces any earlier
                    // one.
                    if (messList.size() == 0) {
                        no_info_layout.setVisibility(View.VISIBLE);
                        isShowMessNotInfo = true;
                        mess_listview.setCanLoadMore(false);
                    } else {
                        no_info_layout.setVisibility(View.GONE);
                        isShowMessNotInfo = false;
                        mess_listview.setCanLoadMore(true);
                        mess_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

                            @Override
                            public void onLoadMore() {
                                // page is incremented before the task starts. For example, with
                                // totalpage 3 and page 1, the request is for page 2. At page 3 the
                                // list is told it has no more pages.
                                if (totalpage > page) {
                                    new MessAsyncTask("1").executeOnExecutor(Constants.exec, String.valueOf(++page));
                                } else {
                                    mess_listview.onLoadMoreComplete_full();
                                }
                            }
                        });

                    }
                } else {
                    // On failure the list is hidden behind the retry panel, and both the refresh
                    // and load-more indicators are ended so neither stays spinning.
                    mess_listview.setVisibility(View.GONE);
                    load_fail_layout.setVisibility(View.VISIBLE);
                    isShowMessLoadFail = true;
                    mess_listview.setCanLoadMore(false);
                    mess_listview.onRefreshComplete();
                    mess_listview.onLoadMoreComplete();
                }
                // Set whatever the result, so the message tab does not reload a failed list by
                // itself. Only retry, pull-to-refresh or onMainAction load again.
                isLoadMess = true;
                // When the notification tab is in front, the message panels this task just set are
                // hidden again. The flags still hold them for refreshMessView.
                if (isNotification) {
                    jiazai_layout.setVisibility(View.GONE);
                    load_fail_layout.setVisibility(View.GONE);
                    no_info_layout.setVisibility(View.GONE);
                }
                super.onPostExecute(result);
            }
        }

    }

    /**
     * Reads the notiList field on every call, so the list replaced in onPostExecute shows after
     * notifyDataSetChanged.
     */
    class NotifiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notiList.size();
        }

        @Override
        public Object getItem(int position) {
            return notiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewgroup) {
            View mView = convertView;
            if (mView == null) {
                // A new row is inflated only when there is no recycled view.
                mView = LayoutInflater.from(getActivity()).inflate(R.layout.notifi_list_item, null);
            }
            TextView notifi_title, notifi_publisher, notifi_tx, notifi_tm_tx;
            HashMap<String, String> hashMap = new HashMap<String, String>();
            notifi_title = (TextView) mView.findViewById(R.id.notifi_title);
            notifi_publisher = (TextView) mView.findViewById(R.id.notifi_publisher);
            notifi_tx = (TextView) mView.findViewById(R.id.notifi_tx);
            notifi_tm_tx = (TextView) mView.findViewById(R.id.notifi_tm_tx);

            hashMap = notiList.get(i);
            String id = hashMap.get("id");
            String description = hashMap.get("description");
            String title = hashMap.get("title");
            String send_time = hashMap.get("send_time");
            String sendName = hashMap.get("sendName");

            // The publisher name gets the label "发布人:", and the description is shown after two tab
            // characters.
            notifi_publisher.setText("发布人:" + sendName.trim());
            notifi_title.setText(title.trim());
            notifi_tx.setText("\t\t" + description.trim());
            // send_time is parsed as a long and formatted by DateUtil, and only the first 10
            // characters are shown.
            notifi_tm_tx.setText(DateUtil.getDateString(Long.parseLong(send_time)).substring(0, 10));

            return mView;
        }

    }

    /**
     * Same flow as MessAsyncTask, for notifications. Its request adds platform=android, and the
     * page total is read from "totalPage".
     */
    private class NotificatAsyncTask extends AsyncTask<String, Integer, Boolean> {
        private String msg;
        private String isload_more;
        private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>(); // 本次请求的数据，在界面线程中并入列表

        public NotificatAsyncTask(String isload_more) {
            this.isload_more = isload_more;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            publishProgress(1);
            boolean success = true;
            // The request carries the user id, both tokens, the device id, preNum=10, the page and
            // the platform.
            String url = "https://server.example/Mobile/Index/getPushLogAction?mid=" + String.valueOf(pu.getUid())
                    + "&oauth_token=" + pu.getOauth_token() + "&preNum=10&page=" + params[0] + "&oauth_token_secret="
                    + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum() + "&platform=android";

            try {
                String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(url);
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // The response is decoded with the same Constants.HTTP_KEY as the message
                    // request before it is parsed as JSON.
                    String jsonStr = Decrypt_Utils.decode(Constants.HTTP_KEY, jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");

                    // The key here is singular, unlike the message endpoint's "totalPages". If the
                    // key is absent, the previous notifiTotalpage stays.
                    if (jsonO.has("totalPage"))
                        notifiTotalpage = jsonO.getInt("totalPage");

                    msg = jsonO.getString("msg");
                    if (code.equals("1000") && jsonO.has("data")) {
                        String data = jsonO.getString("data");
                        JSONArray array = new JSONArray(data);

                        // Six fields of each item are copied. A missing field throws, so the whole
                        // page fails with a false result.
                        for (int i = 0; i < array.length(); i++) {
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            JSONObject jsonObject = array.getJSONObject(i);
                            String description = jsonObject.getString("description");
                            String id = jsonObject.getString("id");
                            String platform = jsonObject.getString("platform");
                            String send_time = jsonObject.getString("send_time");
                            String title = jsonObject.getString("title");
                            String sendName = jsonObject.getString("sendName");

                            hashMap.put("id", id);
                            hashMap.put("description", description);
                            hashMap.put("platform", platform);
                            hashMap.put("send_time", send_time);
                            hashMap.put("title", title);
                            hashMap.put("sendName", sendName);

                            rows.add(hashMap);
                        }

                    } else {
                        // Same handling as for messages: code "2004" or "2001" clears the user
                        // info through onProgressUpdate, and the result stays true.
                        if (code.equals("2004")) {
                            publishProgress(2);
                        } else if (code.equals("2001")) {
                            publishProgress(3);
                        }
                    }
                } else {
                    success = false;
                }
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }

            return success;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The notification loading panel is shown only in mode "0". It is hidden for load-more
            // and pull-to-refresh.
            if (values[0] == 1) {
                if (!isload_more.equals("1") && !isload_more.equals("2")) {
                    notifi_jiazai_layout.setVisibility(View.VISIBLE);
                    isShowNotifiJiazai = true;
                } else {
                    notifi_jiazai_layout.setVisibility(View.GONE);
                    isShowNotifiJiazai = false;
                }
            } else if (values[0] == 2) {
                pu.clearUserInfo();
                Toast.makeText(getActivity(), "检测您的账号已经在其他设备登录，请重新登录。", Toast.LENGTH_LONG).show();
            } else if (values[0] == 3) {
                pu.clearUserInfo();
                Toast.makeText(getActivity(), "请登录您的账号。", Toast.LENGTH_LONG).show();
            }

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (getActivity() != null) {
                isShowNotifiJiazai = false;
                notifi_jiazai_layout.setVisibility(View.GONE);
                // Modes "0" and "2" replace the accumulator and reset notifipage only on success.
                // Load-more appends to the current rows.
                if (result && !isload_more.equals("1")) {
                    notiArrayList = new ArrayList<HashMap<String, String>>(); // 第一页（首次加载、重新加载、下拉刷新）重新开始
                    notifipage = 1;
                }
                notiArrayList.addAll(rows);
                // From here on notiList is the same object as notiArrayList.
                notiList = notiArrayList;
                notifiAdapter.notifyDataSetChanged();

                if (result) {
                    // The adapter is attached to the notification list only by a successful mode
                    // "0" load.
                    if (isload_more.equals("0"))
                        noti_listview.setAdapter(notifiAdapter);
                    if (isload_more.equals("1")) {
                        noti_listview.onLoadMoreComplete();
                        notifiAdapter.notifyDataSetChanged();
                    }
                    if (isload_more.equals("2")) {
                        notifipage = 1;
                        noti_listview.onRefreshComplete();
                        notifiAdapter.notifyDataSetChanged();
                    }

                    // Nothing loaded means the no-information panel shows and load-more is
                    // disabled. Otherwise a new load-more listener is installed on every success.
                    if (notiList.size() == 0) {
                        isShowNotifiNotInfo = true;
                        notifi_no_info_layout.setVisibility(View.VISIBLE);
                        noti_listview.setCanLoadMore(false);
                    } else {
                        isShowNotifiNotInfo = false;
                        notifi_no_info_layout.setVisibility(View.GONE);
                        noti_listview.setCanLoadMore(true);
                        noti_listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

                            @Override
                            public void onLoadMore() {
                                // For example, with notifiTotalpage 2 and notifipage 1, page 2 is
                                // requested and notifipage becomes 2. The next load-more then
                                // reports the list as full.
                                if (notifiTotalpage > notifipage) {
                                    new NotificatAsyncTask("1").executeOnExecutor(Constants.exec, String.valueOf(++notifipage));
                                } else {
                                    noti_listview.onLoadMoreComplete_full();
                                }
                            }
                        });

                    }
                } else {
                    // Failure hides the list behind the retry panel and ends both the
                    // pull-to-refresh and load-more indicators.
                    noti_listview.setVisibility(View.GONE);
                    notifi_load_fail_layout.setVisibility(View.VISIBLE);
                    isShowNotifiLoadFail = true;
                    noti_listview.setCanLoadMore(false);
                    noti_listview.onRefreshComplete();
                    noti_listview.onLoadMoreComplete();
                }

                // Set whatever the result, so neither the notification tab nor lazyLoad starts
                // another first load.
                mHasLoadedOnce = true;
                // When the message tab is in front, the notification panels just set are hidden.
                // The flags keep them for refreshNotifiView.
                if (!isNotification) {
                    notifi_jiazai_layout.setVisibility(View.GONE);
                    notifi_no_info_layout.setVisibility(View.GONE);
                    notifi_load_fail_layout.setVisibility(View.GONE);
                }
                super.onPostExecute(result);
            }
        }

    }
}
