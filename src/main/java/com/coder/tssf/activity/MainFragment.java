/*
 * Builds the home screen: a list of featured courses under a header that holds a banner carousel
 * with page dots, login and class prompts, a notice banner, and up to three class topics with
 * image thumbnails or playable voice clips. BoutiqueCourseTask fetches and decrypts one JSON
 * response off the UI thread, and its onPostExecute swaps in the course, banner and class lists
 * and calls judgeTatolQuestionLayout to bind the topic rows. lazyLoad starts the first load, and
 * pull-to-refresh, the retry button and a refresh broadcast each start a new task. All three topic
 * rows share one MediaPlayer and one AnimationDrawable field, so starting a clip in one row stops
 * the one already playing. The root view is built once and cached in v, and onDestroy releases the
 * player and unregisters the receiver that the first onCreateView registered.
 */
package com.coder.tssf.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.tssf.adapter.ImagePagerAdapter;
import com.coder.tssf.entity.Gambit;
import com.coder.tssf.entity.MyClass;
import com.coder.tssf.utils.CCM_File_down_up;
import com.coder.tssf.utils.Constants;
import com.coder.tssf.utils.Decrypt_Utils;
import com.coder.tssf.utils.PublicUtils;
import com.coder.tssf.utils.UILApplication;
import com.coder.tssf.views.AutoScrollViewPager;
import com.coder.tssf.views.XListView;
import com.coder.tssf.views.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/** 首页 */
public class MainFragment extends BaseFragment implements IXListViewListener{
	/**
	 * Set to true only after a task finishes with a successful parse, so lazyLoad can tell whether
	 * data has ever arrived; a failed load leaves it false.
	 */
	private boolean mHasLoadedOnce; // 判断数据是否已经被加载过一次
	private Button load_fail_button;
	private RelativeLayout network_set_layout;
	private LinearLayout main_jiazai_layout, load_fail_layout;
	/**
	 * Rows for the featured course list, read directly by BoutiqueCourseAdapter; onPostExecute
	 * replaces the whole list object rather than adding to it, so the adapter always reads the
	 * latest load.
	 */
	private ArrayList<HashMap<String, String>> arrayList_boutique;
	/**
	 * Banner entries with title, img and url keys; its size decides how many page dots are created
	 * and whether the carousel loops.
	 */
	private ArrayList<HashMap<String, String>> arraylist_carousel;

	/**
	 * Static so that hideNotification can reach it without an instance; each new view inflation
	 * overwrites it, so it points at the banner of the most recently built view.
	 */
	private static RelativeLayout mainfragment_notification_warn;
	private RelativeLayout mainfragment_message_loginbutton;
	private RelativeLayout mainfragment_message_islogin;
	private RelativeLayout mainfragment_classtopics_layout;
	private RelativeLayout mainfragment_classtopics_layout_info1;
	private RelativeLayout mainfragment_classtopics_layout_info2;
	private RelativeLayout mainfragment_classtopics_layout_info3;
	private RelativeLayout mainfragment_classtopics_total;
	private RelativeLayout mainfragment_excellent_courses;

	/**
	 * Each of the three topic rows in the header has its own set of views with the same roles:
	 * avatar, gender icon, up to three thumbnails, an image-count label, a voice bubble with icon,
	 * duration text and a loading spinner.
	 */
	private ImageView item_main_class_topics1_user_head_img; // 课题头像
	private ImageView item_main_class_topics1_user_sex; // 课题性别
	private ImageView item_main_class_topics1_img1;
	// 提问图片
	private ImageView item_main_class_topics1_img2;
	// 提问图片
	private ImageView item_main_class_topics1_img3;
	// 提问图片
	private ImageView item_main_class_topics1_video_question_img;
	// 声音
	private TextView item_main_class_topics1_user_name; // 课题用户名

	private TextView item_main_class_topics1_user_classname; // 用户班级名称
	private TextView item_main_class_topics1_user_time;
	// 课题时间
	private TextView item_main_class_topics1_look_number_text; // 观看数量
	private TextView item_main_class_topics1_reply_number_text; // 回复数量
	private TextView item_main_class_topics1_gambit_content_text; // 课题内容
	private RelativeLayout item_main_class_topics1_pic_ly;
	private RelativeLayout item_main_class_topics1_voice_ly;
	private RelativeLayout item_main_class_topics1_video_question_bj_layout;
	// 视频问题背景
	private ProgressBar item_main_class_topics1_voice_progress_header;
	// XListView 的头部的进度条
	private TextView item_main_class_topics1_voice_time_text;
	// 视频的时间

	// 课题2
	private ImageView item_main_class_topics2_user_head_img; // 课题头像
	private ImageView item_main_class_topics2_user_sex; // 课题性别
	private ImageView item_main_class_topics2_img1;
	// 提问图片
	private ImageView item_main_class_topics2_img2;
	// 提问图片
	private ImageView item_main_class_topics2_img3;
	// 提问图片
	private ImageView item_main_class_topics2_video_question_img;
	// 声音
	private TextView item_main_class_topics2_user_name; // 课题用户名

	private TextView item_main_class_topics2_user_classname; // 用户班级名称
	private TextView item_main_class_topics2_user_time;
	// 课题时间
	private TextView item_main_class_topics2_look_number_text; // 观看数量
	private TextView item_main_class_topics2_reply_number_text; // 回复数量
	private TextView item_main_class_topics2_gambit_content_text; // 课题内容
	private RelativeLayout item_main_class_topics2_pic_ly;
	private RelativeLayout item_main_class_topics2_voice_ly;
	private RelativeLayout item_main_class_topics2_video_question_bj_layout;
	// 视频问题背景
	private ProgressBar item_main_class_topics2_voice_progress_header;
	// XListView 的头部的进度条
	private TextView item_main_class_topics2_voice_time_text;
	// 视频的时间

	// 课题3
	private ImageView item_main_class_topics3_user_head_img; // 课题头像
	private ImageView item_main_class_topics3_user_sex; // 课题性别
	private ImageView item_main_class_topics3_img1;
	// 提问图片
	private ImageView item_main_class_topics3_img2;
	// 提问图片
	private ImageView item_main_class_topics3_img3;
	// 提问图片
	private ImageView item_main_class_topics3_video_question_img;
	// 声音
	private TextView item_main_class_topics3_user_name; // 课题用户名

	private TextView item_main_class_topics3_user_classname; // 用户班级名称
	private TextView item_main_class_topics3_user_time;
	// 课题时间
	private TextView item_main_class_topics3_look_number_text; // 观看数量
	private TextView item_main_class_topics3_reply_number_text; // 回复数量
	private TextView item_main_class_topics3_gambit_content_text; // 课题内容
	private RelativeLayout item_main_class_topics3_pic_ly;
	private RelativeLayout item_main_class_topics3_voice_ly;
	private RelativeLayout item_main_class_topics3_video_question_bj_layout;
	// 视频问题背景
	private ProgressBar item_main_class_topics3_voice_progress_header;
	// XListView 的头部的进度条
	private TextView item_main_class_topics3_voice_time_text;
	// 视频的时间
	private TextView item_main_class_topics3_imgsize_tx;
	private TextView item_main_class_topics1_imgsize_tx;
	private TextView item_main_class_topics2_imgsize_tx;
	private TextView mainfragment_message_islogin_text,mainfragment_notification_warn_text;

	/**
	 * One dot per banner entry, rebuilt on every successful load; onPageSelected indexes it with
	 * the page position modulo the banner count.
	 */
	private ImageView[] imageViewpoints; // 圆点
	/**
	 * Single adapter instance set on the list once; later loads only call notifyDataSetChanged on
	 * it.
	 */
	private BoutiqueCourseAdapter courseAdapter;
	private XListView my_listview;
	private PublicUtils pu;
	/**
	 * v holds the inflated root and survives across onCreateView calls, which lets the fragment
	 * skip re-inflating and re-registering the receiver when its view is requested again.
	 */
	private View headerView, v;
	/**
	 * Banner pager inside the header; it is told to auto-scroll only when there is more than one
	 * banner.
	 */
	private AutoScrollViewPager viewpa;
	private LinearLayout viewGroup;
	/**
	 * RefreshHandler delays pull-to-refresh work on the main thread; handler comes from the host
	 * activity in onAttach and receives the empty messages 0 and 1 sent from this fragment.
	 */
	private Handler RefreshHandler,handler;
	/**
	 * Classes whose status is "1" in the last successful load; an empty list changes both the
	 * login button target and the prompt text when no topics are shown.
	 */
	private ArrayList<MyClass> myclassList;
	private MyBroadcastReciver myBroadcast;
	/**
	 * One player shared by all three voice bubbles; playMusic stops and resets it before loading a
	 * new URL, and onDestroy releases it.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer(); // 实例化多媒体 并且进行播放
	/**
	 * Starts as an empty animation so isRunning is false before any clip plays; onPrepared
	 * replaces it with the playing row's icon animation, so it always tracks the bubble most
	 * recently started.
	 */
	private AnimationDrawable animationDrawable = new AnimationDrawable();
	/**
	 * Set to true as soon as lazyLoad or the refresh broadcast starts a task, which keeps lazyLoad
	 * from starting a second one even if that task fails.
	 */
	private boolean isPrepared;

	/**
	 * Creates the empty lists and the PublicUtils helper before any view exists, so the adapter
	 * and click handlers never see null lists; the activity is also registered with
	 * UILApplication.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UILApplication.getInstance().addActivity(getActivity());
		pu = new PublicUtils(getActivity());
		arrayList_boutique = new ArrayList<HashMap<String, String>>();
		arraylist_carousel = new ArrayList<HashMap<String, String>>();
		myclassList = new ArrayList<MyClass>();
		

	}

	/**
	 * Builds the view tree on the first call only, then on every call updates the login and notice
	 * areas from the saved state in pu and re-attaches all click listeners.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflation, view lookups, receiver registration and first load all sit inside this
		// check, so they happen once per fragment instance even if the system asks for the view
		// again.
		if (v == null) {
			v = inflater.inflate(R.layout.main_frament, container, false);
			my_listview = (XListView) v.findViewById(R.id.my_listview);

			arrayList_boutique = new ArrayList<HashMap<String, String>>();

			// The list never pages; only pull-to-refresh is used, reported through onRefresh.
			my_listview.setPullLoadEnable(false);
			my_listview.setXListViewListener(this);
			// The header is inflated without a parent because it is handed to addHeaderView, which
			// supplies its own layout parameters.
			headerView = getActivity().getLayoutInflater().inflate(
					R.layout.main_list_viewpager, null);
			viewpa = (AutoScrollViewPager) headerView
					.findViewById(R.id.viewpager); // 获取ViewPager
			viewGroup = (LinearLayout) headerView.findViewById(R.id.viewGroup); // 获取显示页点的容器
			mainfragment_classtopics_total = (RelativeLayout) headerView
					.findViewById(R.id.mainfragment_classtopics_total); // 查看全部课题

			// Passing false makes the header rows unselectable, so item clicks only come from
			// course rows; it must be added before setAdapter.
			my_listview.addHeaderView(headerView, null, false);
			courseAdapter = new BoutiqueCourseAdapter();
			my_listview.setAdapter(courseAdapter);
			mainfragment_message_islogin = (RelativeLayout) headerView
					.findViewById(R.id.mainfragment_message_islogin); // 通知消息是否登录
			mainfragment_message_loginbutton = (RelativeLayout) headerView
					.findViewById(R.id.mainfragment_message_loginbutton); // 登录或者是添加班级
			mainfragment_message_islogin_text = (TextView) headerView
					.findViewById(R.id.mainfragment_message_islogin_text); // 登录或者是添加班级提示TextView
			mainfragment_notification_warn = (RelativeLayout) headerView
					.findViewById(R.id.mainfragment_notification_warn); // 通知提示
			mainfragment_notification_warn_text = (TextView) headerView
					.findViewById(R.id.mainfragment_notification_warn_text); // 通知提示消息数量
			mainfragment_classtopics_total = (RelativeLayout) headerView
					.findViewById(R.id.mainfragment_classtopics_total); // 查看全部课题
			mainfragment_classtopics_layout = (RelativeLayout) headerView
					.findViewById(R.id.mainfragment_classtopics_layout);

			mainfragment_classtopics_layout_info1 = (RelativeLayout) headerView
					.findViewById(R.id.mainfragment_classtopics_layout_info1);
			item_main_class_topics1_user_head_img = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics1_user_head_img); // 课题头像
			item_main_class_topics1_user_name = (TextView) headerView
					.findViewById(R.id.item_main_class_topics1_user_name); // 课题用户名称
			item_main_class_topics1_user_time = (TextView) headerView
					.findViewById(R.id.item_main_class_topics1_user_time); // 课题时间
			item_main_class_topics1_user_sex = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics1_user_sex); // 课题性别
			item_main_class_topics1_look_number_text = (TextView) headerView
					.findViewById(R.id.item_main_class_topics1_look_number_text); // 观看数量
			item_main_class_topics1_reply_number_text = (TextView) headerView
					.findViewById(R.id.item_main_class_topics1_reply_number_text); // 回复数量
			item_main_class_topics1_user_classname = (TextView) headerView
					.findViewById(R.id.item_main_class_topics1_user_classname); // 课题标签分类
			item_main_class_topics1_gambit_content_text = (TextView) headerView
					.findViewById(R.id.item_main_class_topics1_gambit_content_text); // 课题内容
			item_main_class_topics1_pic_ly = (RelativeLayout) headerView
					.findViewById(R.id.item_main_class_topics1_pic_ly); // 课题相册
			item_main_class_topics1_img1 = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics1_img1); // 课题图片1
			item_main_class_topics1_img2 = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics1_img2); // 课题图片2
			item_main_class_topics1_img3 = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics1_img3); // 课题图片3
			item_main_class_topics1_imgsize_tx = (TextView) headerView
					.findViewById(R.id.item_main_class_topics1_imgsize_tx); // 课题图片数量
			item_main_class_topics1_voice_ly = (RelativeLayout) headerView
					.findViewById(R.id.item_main_class_topics1_voice_ly); // 课题声音播放布局
			item_main_class_topics1_video_question_bj_layout = (RelativeLayout) headerView
					.findViewById(R.id.item_main_class_topics1_video_question_bj_layout); // 课题声音背景布局
			item_main_class_topics1_video_question_img = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics1_video_question_img); // 课题声音
			item_main_class_topics1_voice_time_text = (TextView) headerView
					.findViewById(R.id.item_main_class_topics1_voice_time_text); // 课题声音时间
			item_main_class_topics1_voice_progress_header = (ProgressBar) headerView
					.findViewById(R.id.item_main_class_topics1_voice_progress_header); // 声音加载进度条

			mainfragment_classtopics_layout_info2 = (RelativeLayout) headerView
					.findViewById(R.id.mainfragment_classtopics_layout_info2);
			// 课题2
			item_main_class_topics2_user_head_img = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics2_user_head_img); // 课题头像
			item_main_class_topics2_user_name = (TextView) headerView
					.findViewById(R.id.item_main_class_topics2_user_name); // 课题用户名称
			item_main_class_topics2_user_time = (TextView) headerView
					.findViewById(R.id.item_main_class_topics2_user_time); // 课题时间
			item_main_class_topics2_user_sex = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics2_user_sex); // 课题性别
			item_main_class_topics2_look_number_text = (TextView) headerView
					.findViewById(R.id.item_main_class_topics2_look_number_text); // 观看数量
			item_main_class_topics2_reply_number_text = (TextView) headerView
					.findViewById(R.id.item_main_class_topics2_reply_number_text); // 回复数量
			item_main_class_topics2_user_classname = (TextView) headerView
					.findViewById(R.id.item_main_class_topics2_user_classname); // 课题标签分类
			item_main_class_topics2_gambit_content_text = (TextView) headerView
					.findViewById(R.id.item_main_class_topics2_gambit_content_text); // 课题内容
			item_main_class_topics2_pic_ly = (RelativeLayout) headerView
					.findViewById(R.id.item_main_class_topics2_pic_ly); // 课题相册
			item_main_class_topics2_img1 = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics2_img1); // 课题图片1
			item_main_class_topics2_img2 = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics2_img2); // 课题图片2
			item_main_class_topics2_img3 = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics2_img3); // 课题图片3
			item_main_class_topics2_imgsize_tx = (TextView) headerView
					.findViewById(R.id.item_main_class_topics2_imgsize_tx); // 课题图片数量
			item_main_class_topics2_voice_ly = (RelativeLayout) headerView
					.findViewById(R.id.item_main_class_topics2_voice_ly); // 课题声音播放布局
			item_main_class_topics2_video_question_bj_layout = (RelativeLayout) headerView
					.findViewById(R.id.item_main_class_topics2_video_question_bj_layout); // 课题声音背景布局
			item_main_class_topics2_video_question_img = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics2_video_question_img); // 课题声音
			item_main_class_topics2_voice_time_text = (TextView) headerView
					.findViewById(R.id.item_main_class_topics2_voice_time_text); // 课题声音时间
			item_main_class_topics2_voice_progress_header = (ProgressBar) headerView
					.findViewById(R.id.item_main_class_topics2_voice_progress_header); // 声音加载进度条

			mainfragment_classtopics_layout_info3 = (RelativeLayout) headerView
					.findViewById(R.id.mainfragment_classtopics_layout_info3);
			// 课题3
			item_main_class_topics3_user_head_img = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics3_user_head_img); // 课题头像
			item_main_class_topics3_user_name = (TextView) headerView
					.findViewById(R.id.item_main_class_topics3_user_name); // 课题用户名称
			item_main_class_topics3_user_time = (TextView) headerView
					.findViewById(R.id.item_main_class_topics3_user_time); // 课题时间
			item_main_class_topics3_user_sex = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics3_user_sex); // 课题性别
			item_main_class_topics3_look_number_text = (TextView) headerView
					.findViewById(R.id.item_main_class_topics3_look_number_text); // 观看数量
			item_main_class_topics3_reply_number_text = (TextView) headerView
					.findViewById(R.id.item_main_class_topics3_reply_number_text); // 回复数量
			item_main_class_topics3_user_classname = (TextView) headerView
					.findViewById(R.id.item_main_class_topics3_user_classname); // 课题标签分类
			item_main_class_topics3_gambit_content_text = (TextView) headerView
					.findViewById(R.id.item_main_class_topics3_gambit_content_text); // 课题内容
			item_main_class_topics3_pic_ly = (RelativeLayout) headerView
					.findViewById(R.id.item_main_class_topics3_pic_ly); // 课题相册
			item_main_class_topics3_img1 = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics3_img1); // 课题图片1
			item_main_class_topics3_img2 = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics3_img2); // 课题图片2
			item_main_class_topics3_img3 = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics3_img3); // 课题图片3
			item_main_class_topics3_imgsize_tx = (TextView) headerView
					.findViewById(R.id.item_main_class_topics3_imgsize_tx); // 课题图片数量
			item_main_class_topics3_voice_ly = (RelativeLayout) headerView
					.findViewById(R.id.item_main_class_topics3_voice_ly); // 课题声音播放布局
			item_main_class_topics3_video_question_bj_layout = (RelativeLayout) headerView
					.findViewById(R.id.item_main_class_topics3_video_question_bj_layout); // 课题声音背景布局
			item_main_class_topics3_video_question_img = (ImageView) headerView
					.findViewById(R.id.item_main_class_topics3_video_question_img); // 课题声音
			item_main_class_topics3_voice_time_text = (TextView) headerView
					.findViewById(R.id.item_main_class_topics3_voice_time_text); // 课题声音时间
			item_main_class_topics3_voice_progress_header = (ProgressBar) headerView
					.findViewById(R.id.item_main_class_topics3_voice_progress_header); // 声音加载进度条

			mainfragment_excellent_courses = (RelativeLayout) headerView
					.findViewById(R.id.mainfragment_excellent_courses);
			network_set_layout = (RelativeLayout) v
					.findViewById(R.id.network_set_layout);
			main_jiazai_layout = (LinearLayout) v
					.findViewById(R.id.main_jiazai_layout);
			load_fail_layout = (LinearLayout) v
					.findViewById(R.id.load_fail_layout);
			load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
			// Created on the main thread, so the runnable posted in onRefresh also runs there and
			// can touch views.
			RefreshHandler = new Handler();
			Log.i("info", "刚开始的时候状态==" + mainfragment_notification_warn.getVisibility());

			// 注册广播
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Constants.REFRESHBROADCAST); // 说明动作
			myBroadcast = new MyBroadcastReciver();
			// The receiver lives as long as the fragment; onDestroy unregisters it through the
			// host activity, the same one used here.
			getActivity().registerReceiver(myBroadcast, intentFilter); // 注册广播
			// Triggers the first fetch now that every view the task's callbacks touch has been
			// looked up.
			lazyLoad();
		}
		// An empty login value means the user is logged out; this branch runs on every view
		// request, so the prompts reflect a login that happened while the fragment was away.
		if (!TextUtils.isEmpty(pu.getIsLogin())) {
			mainfragment_message_islogin.setVisibility(View.VISIBLE);
			mainfragment_classtopics_total.setVisibility(View.VISIBLE);
			mainfragment_classtopics_layout.setVisibility(View.VISIBLE);
			// The notice count is stored as text; any value other than "0" shows the banner, for
			// example "3" produces the prompt for 3 new notices.
			if (!pu.getNoticeNum().equals("0")) {
				mainfragment_notification_warn.setVisibility(View.VISIBLE);
				mainfragment_notification_warn_text.setText("您有"
						+ pu.getNoticeNum() + "条新通知，请点击查看！");
			} else {
				mainfragment_notification_warn.setVisibility(View.GONE);

			}
		} else {
			// Logged out: the prompt asks the user to log in and the topic area and its "view all"
			// link are hidden.
			mainfragment_message_islogin.setVisibility(View.VISIBLE);
			mainfragment_message_islogin_text.setText(getResources().getString(R.string.string_notlogin));
			mainfragment_notification_warn.setVisibility(View.GONE);

			mainfragment_classtopics_total.setVisibility(View.GONE);
			mainfragment_classtopics_layout.setVisibility(View.GONE);

		}
		// The same button leads to one of three screens depending on login state and whether the
		// last load returned any active classes.
		mainfragment_message_loginbutton
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Logged in with at least one class opens the publishing screen with the
						// class list; logged in without classes opens the class list page;
						// otherwise it opens login.
						if (!TextUtils.isEmpty(pu.getIsLogin())) {
							if (myclassList.size() != 0) {
								// 发布课题
								Intent intent = new Intent(getActivity(),
										PublishGambitActivity.class);
								intent.putExtra("classList", myclassList);
								startActivity(intent);
							} else {// 进入班级页面
								Intent intent = new Intent(getActivity(),
										AllClassActivity.class);
								intent.putExtra("form", "mainActivity");
								startActivity(intent);
							}
						} else { // 登录
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							intent.putExtra("from", "mainActivity");
							startActivity(intent);
						}
					}
				});
		// Opens the video screen for the tapped featured course, passing its treeid, title and
		// picture.
		my_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 counts the list's leading rows too, and headerView added above is one of
				// them; subtracting 2 turns the tapped position into an index into
				// arrayList_boutique, so a tap on the first course reads element 0.
				HashMap<String, String> hashMap = arrayList_boutique
						.get(arg2 - 2);

				String treeid = hashMap.get("treeid");
				String tree_name = hashMap.get("title");
				String pic = hashMap.get("pic");
				// Any voice clip in the header is stopped before leaving, so audio does not keep
				// playing behind the video screen.
				stopAnimotionMusic();
				Intent intent = new Intent(getActivity(),
						VideoViewPlayingActivity.class);
				intent.putExtra("flag", "online");
				intent.putExtra("treeid", treeid);
				intent.putExtra("tree_name", tree_name);
				intent.putExtra("pic", pic);
				// Started for a result with request code 1; onActivityResult here only forwards to
				// the superclass.
				startActivityForResult(intent, 1);
			}
		});
		// 无网络设置按钮
		network_set_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Constants.API_LEVEL_11 picks the general settings screen; otherwise the wireless
				// settings screen is opened.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		// 加载失败按钮,再次请求数据
		load_fail_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the failure layouts before retrying; the new task's onPostExecute shows
				// them again if the retry also fails.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				// Type "0" makes the task show the loading layout while it runs; with API_LEVEL_11
				// the task runs on the shared Constants.exec executor instead of the default one.
				if (Constants.API_LEVEL_11) {
					BoutiqueCourseTask courseTask = new BoutiqueCourseTask("0");
					courseTask.executeOnExecutor(Constants.exec);
				} else {
					BoutiqueCourseTask courseTask = new BoutiqueCourseTask("0");
					courseTask.execute();
				}
			}
		});

		// 查看全部课题
		mainfragment_classtopics_total.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs an analytics event with count 1 before leaving, then stops any playing clip
				// and opens the topic list with an empty classId.
				StatService.onEvent(getActivity().getApplicationContext(),
						"SeeAllTopics", "查看所有问题", 1);
				stopAnimotionMusic();
				Intent intent = new Intent(getActivity(),
						Class_Gambit_Activity.class);
				intent.putExtra("classId", "");
				startActivity(intent);
			}
		});

		// 点击通知提示，查看通知消息
		mainfragment_notification_warn
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						StatService.onEvent(getActivity()
								.getApplicationContext(), "NoticeClick",
								"首页查看通知消息", 1);
						// Tells the host activity through message 1 and hides the banner here at
						// once, before any new count arrives.
						handler.sendEmptyMessage(1);
						mainfragment_notification_warn.setVisibility(View.GONE);
					}
				});
		// Because v is cached, it can still be attached to the container from an earlier call;
		// detaching it first is needed because a view can have only one parent.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	/**
	 * Guards on three flags so the fetch starts only once, only while visible, and never after a
	 * successful load.
	 */
	@Override
	protected void lazyLoad() {
		// 仅在可见且尚未开始加载时请求一次数据
		if (!isPrepared && isVisible && !mHasLoadedOnce) {
			if (Constants.API_LEVEL_11) {
				BoutiqueCourseTask courseTask = new BoutiqueCourseTask("0");
				courseTask.executeOnExecutor(Constants.exec);

			} else {
				BoutiqueCourseTask courseTask = new BoutiqueCourseTask("0");
				courseTask.execute();

			}
			// Set right after starting rather than in onPostExecute, so a repeated call while the
			// request is in flight does not start a second task.
			isPrepared = true;
		}
			
	}

	/**
	 * The host must be MainBottomTabPagerActivity: the cast fails for any other activity, and its
	 * handler is what the notice click and refresh broadcast send messages to.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MainBottomTabPagerActivity mActivity = (MainBottomTabPagerActivity) activity;
		handler = mActivity.getHandler();
	}
	/**
	 * Binds the loaded topics to the three fixed rows in the header; a size of 1, 2 or 3 fills
	 * that many rows and hides the rest, and an empty list shows a prompt instead. For each topic,
	 * images win over audio: a non-empty image list shows up to three thumbnails, else a non-empty
	 * audio URL shows a voice bubble, else neither. Click listeners capture final copies of each
	 * topic's fields, so they keep working after the list object goes out of scope.
	 */
	public void judgeTatolQuestionLayout(List<Gambit> gambitsList) {

	
		// 头像
		DisplayImageOptions optionsUserface = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.top_user_default_img)
				.showImageForEmptyUri(R.drawable.top_user_default_img)
				.showImageOnFail(R.drawable.top_user_default_img)
				.displayer(new RoundedBitmapDisplayer(10))
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// ImageLoader is a single shared instance, so both local variables refer to the same
		// loader; only the two option sets differ, with rounded corners for avatars.
		ImageLoader imageLoaderUserface = ImageLoader.getInstance();
		// 图片列表
		DisplayImageOptions optionsImgList = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageloader_imglist_default)
				.showImageForEmptyUri(R.drawable.imageloader_imglist_default)
				.showImageOnFail(R.drawable.imageloader_imglist_default)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true) // 加载图片时会在内存中加载缓存
				.cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader imageLoaderImgList = ImageLoader.getInstance();
		// 数据
		if (gambitsList.size() != 0) {
			// With topics to show, the login prompt is hidden and the topic area and its "view
			// all" link are shown.
			mainfragment_message_islogin.setVisibility(View.GONE);
			mainfragment_classtopics_total.setVisibility(View.VISIBLE);// 显示查看全部课题布局
			mainfragment_classtopics_layout.setVisibility(View.VISIBLE);
			// 每行先显示、清掉上次加载留下的图片和语音，下面按课题数隐藏用不到的行
			mainfragment_classtopics_layout_info2.setVisibility(View.VISIBLE);
			mainfragment_classtopics_layout_info3.setVisibility(View.VISIBLE);
			// Every row's images, voice bubble, extra thumbnails and count label are reset to
			// hidden before binding, so leftovers from a previous load with more images or audio
			// do not remain visible.
			item_main_class_topics1_pic_ly.setVisibility(View.GONE);
			item_main_class_topics1_voice_ly.setVisibility(View.GONE);
			item_main_class_topics1_img2.setVisibility(View.GONE);
			item_main_class_topics1_img3.setVisibility(View.GONE);
			item_main_class_topics1_imgsize_tx.setVisibility(View.GONE);
			item_main_class_topics2_pic_ly.setVisibility(View.GONE);
			item_main_class_topics2_voice_ly.setVisibility(View.GONE);
			item_main_class_topics2_img2.setVisibility(View.GONE);
			item_main_class_topics2_img3.setVisibility(View.GONE);
			item_main_class_topics2_imgsize_tx.setVisibility(View.GONE);
			item_main_class_topics3_pic_ly.setVisibility(View.GONE);
			item_main_class_topics3_voice_ly.setVisibility(View.GONE);
			item_main_class_topics3_img2.setVisibility(View.GONE);
			item_main_class_topics3_img3.setVisibility(View.GONE);
			item_main_class_topics3_imgsize_tx.setVisibility(View.GONE);

			// Sizes other than 1, 2 or 3 reach default, which binds no row, leaving the area in
			// the reset state above.
			switch (gambitsList.size()) {
			// One topic: rows two and three are hidden and only row one is filled from element 0.
			case 1:
				mainfragment_classtopics_layout_info2
						.setVisibility(View.GONE);
				mainfragment_classtopics_layout_info3
						.setVisibility(View.GONE);
				// Copied into final locals so the anonymous click listeners below can capture
				// them.
				final String id0 = gambitsList.get(0).getGid();
				final String hitNum0 = gambitsList.get(0).getGhitNum();
				final String postNum0 = gambitsList.get(0).getGpostNum();
				final String createdTime0 = gambitsList.get(0)
						.getGcreatedTime();
				final String userName0 = gambitsList.get(0).getGuserName();
				final String userFace0 = gambitsList.get(0).getGuserFace();
				final String userGender0 = gambitsList.get(0)
						.getGuserGender();
				final String audioDuration0 = gambitsList.get(0)
						.getGaudioDuration();
				final String title0 = gambitsList.get(0).getGtitle();
				final String classTitle0 = gambitsList.get(0).getGclassName();
				final ArrayList<String> imgList0 = gambitsList.get(0)
						.getGimgList();
				final String audioUrl0 = gambitsList.get(0).getGaudioUrl();
				imageLoaderUserface.displayImage(userFace0,
						item_main_class_topics1_user_head_img, optionsUserface);
				item_main_class_topics1_user_name.setText(userName0);
				item_main_class_topics1_user_time.setText(createdTime0);
				item_main_class_topics1_gambit_content_text.setText(title0);

				// Only the exact string "male" gets the male icon; any other value, including an
				// empty one, gets the female icon.
				if (userGender0.equals("male")) {
					item_main_class_topics1_user_sex
							.setBackgroundResource(R.drawable.user_male);
				} else {
					item_main_class_topics1_user_sex
							.setBackgroundResource(R.drawable.user_female);
				}
				item_main_class_topics1_user_classname
						.setText("班级：" + classTitle0);
				item_main_class_topics1_look_number_text.setText(hitNum0);
				item_main_class_topics1_reply_number_text.setText(postNum0);
				// Thumbnail rules: 1 image shows img1; 2 show img1 and img2; 3 or more show all
				// three, and more than 3 also shows the total, for example a list of 5 shows three
				// thumbnails and the label with 5.
				if (imgList0.size() != 0) {
					item_main_class_topics1_pic_ly
							.setVisibility(View.VISIBLE);
					item_main_class_topics1_voice_ly.setVisibility(View.GONE);
					item_main_class_topics1_img1.setVisibility(View.VISIBLE);
					imageLoaderImgList.displayImage(imgList0.get(0),
							item_main_class_topics1_img1, optionsImgList);
					// img2 and img3 were hidden by the reset above, so the single-image case needs
					// no extra step here.
					if (imgList0.size() == 2) {
						item_main_class_topics1_img2
								.setVisibility(View.VISIBLE);
						imageLoaderImgList.displayImage(imgList0.get(1),
								item_main_class_topics1_img2, optionsImgList);

					} else if (imgList0.size() >= 3) {
						// The count label appears only when some images are left out, since three
						// thumbnails already show everything at exactly 3.
						if (imgList0.size() > 3) {
							item_main_class_topics1_imgsize_tx
									.setVisibility(View.VISIBLE);
							item_main_class_topics1_imgsize_tx.setText("共"
									+ imgList0.size() + "张");
						}
						item_main_class_topics1_img2
								.setVisibility(View.VISIBLE);
						item_main_class_topics1_img3
								.setVisibility(View.VISIBLE);
						imageLoaderImgList.displayImage(imgList0.get(1),
								item_main_class_topics1_img2, optionsImgList);
						imageLoaderImgList.displayImage(imgList0.get(2),
								item_main_class_topics1_img3, optionsImgList);
					}
					// All three thumbnails get listeners even when fewer are shown; a hidden
					// thumbnail is GONE and takes no touches, so its index into the image list is
					// never used.
					item_main_class_topics1_img1
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											getActivity()
													.getApplicationContext(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl", imgList0.get(0));
									startActivity(intent);
								}
							});
					item_main_class_topics1_img2
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl", imgList0.get(1));
									startActivity(intent);
								}
							});

					item_main_class_topics1_img3
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl", imgList0.get(2));
									startActivity(intent);
								}
							});
				} else if (!TextUtils.isEmpty(audioUrl0)) {
					// Reached only when the topic has no images and a non-empty audio URL; the
					// bubble width is sized from the clip length before it is shown.
					item_main_class_topics1_pic_ly.setVisibility(View.GONE);
					item_main_class_topics1_voice_ly
							.setVisibility(View.VISIBLE);
					// mensureLayoutParam and videoLength both parse the duration text, so a
					// duration that is not a number throws here.
					mensureLayoutParam(
							item_main_class_topics1_video_question_bj_layout,
							audioDuration0);
					item_main_class_topics1_video_question_bj_layout
							.setVisibility(View.VISIBLE);
					item_main_class_topics1_voice_time_text
							.setVisibility(View.VISIBLE);
					// Shows the whole seconds followed by a double quote, so a duration of "7.4"
					// reads as 7".
					item_main_class_topics1_voice_time_text.setText(videoLength(audioDuration0)
							+ "\"");

					// With a single row there is no other bubble to reset, so this listener only
					// stops a running animation and playback before starting its own clip.
					item_main_class_topics1_video_question_bj_layout
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// animationDrawable belongs to whichever bubble played last,
									// here necessarily this row's, so stopping it halts the
									// current playback animation.
									if (animationDrawable.isRunning()) {
										animationDrawable.stop();
										stopMusic();
									}
									item_main_class_topics1_voice_progress_header
											.setVisibility(View.VISIBLE);
									playMusic(
											item_main_class_topics1_video_question_img,
											audioUrl0,
											item_main_class_topics1_voice_progress_header);
								}
							});
				}
				// Tapping anywhere on the row stops audio and opens the topic's detail page keyed
				// by its id.
				mainfragment_classtopics_layout_info1
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								stopAnimotionMusic();
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										Class_Gambit_Particulars_Activity.class);
								intent.putExtra("gambitId", id0);
								startActivity(intent);
							}
						});
				break;
			// Two topics: row three is hidden and rows one and two are filled from elements 0 and
			// 1.
			case 2:
				mainfragment_classtopics_layout_info3
						.setVisibility(View.GONE);
				// Both topics' fields are read into final locals before any view is touched, so
				// the listeners below capture stable values.
				final String id00 = gambitsList.get(0).getGid();
				final String hitNum00 = gambitsList.get(0).getGhitNum();
				final String postNum00 = gambitsList.get(0).getGpostNum();
				final String createdTime00 = gambitsList.get(0)
						.getGcreatedTime();
				final String userName00 = gambitsList.get(0).getGuserName();
				final String userFace00 = gambitsList.get(0).getGuserFace();
				final String userGender00 = gambitsList.get(0)
						.getGuserGender();
				final String audioDuration00 = gambitsList.get(0)
						.getGaudioDuration();
				final String title00 = gambitsList.get(0).getGtitle();
				final String classTitle00 = gambitsList.get(0)
						.getGclassName();
				final ArrayList<String> imgList00 = gambitsList.get(0)
						.getGimgList();
				final String audioUrl00 = gambitsList.get(0).getGaudioUrl();
				final String id01 = gambitsList.get(1).getGid();
				final String hitNum01 = gambitsList.get(1).getGhitNum();
				final String postNum01 = gambitsList.get(1).getGpostNum();
				final String createdTime01 = gambitsList.get(1)
						.getGcreatedTime();
				final String userName01 = gambitsList.get(1).getGuserName();
				final String userFace01 = gambitsList.get(1).getGuserFace();
				final String userGender01 = gambitsList.get(1)
						.getGuserGender();
				final String audioDuration01 = gambitsList.get(1)
						.getGaudioDuration();
				final String title01 = gambitsList.get(1).getGtitle();
				final String classTitle01 = gambitsList.get(1)
						.getGclassName();
				final ArrayList<String> imgList01 = gambitsList.get(1)
						.getGimgList();
				final String audioUrl01 = gambitsList.get(1).getGaudioUrl();

				imageLoaderUserface.displayImage(userFace00,
						item_main_class_topics1_user_head_img, optionsUserface);
				item_main_class_topics1_user_name.setText(userName00);
				item_main_class_topics1_user_time.setText(createdTime00);
				item_main_class_topics1_gambit_content_text
						.setText(title00);
				if (userGender00.equals("male")) {
					item_main_class_topics1_user_sex
							.setBackgroundResource(R.drawable.user_male);
				} else {
					item_main_class_topics1_user_sex
							.setBackgroundResource(R.drawable.user_female);
				}
				item_main_class_topics1_user_classname.setText("班级："
						+ classTitle00);
				item_main_class_topics1_look_number_text.setText(hitNum00);
				item_main_class_topics1_reply_number_text
						.setText(postNum00);
				imageLoaderUserface.displayImage(userFace01,
						item_main_class_topics2_user_head_img, optionsUserface);
				item_main_class_topics2_user_name.setText(userName01);
				item_main_class_topics2_user_time.setText(createdTime01);
				item_main_class_topics2_gambit_content_text
						.setText(title01);
				if (userGender01.equals("male")) {
					item_main_class_topics2_user_sex
							.setBackgroundResource(R.drawable.user_male);
				} else {
					item_main_class_topics2_user_sex
							.setBackgroundResource(R.drawable.user_female);
				}
				item_main_class_topics2_user_classname.setText("班级："
						+ classTitle01);
				item_main_class_topics2_look_number_text.setText(hitNum01);
				item_main_class_topics2_reply_number_text
						.setText(postNum01);
				// Row one follows the same image-then-audio rule as the single-topic case.
				if (imgList00.size() != 0) {
					item_main_class_topics1_pic_ly
							.setVisibility(View.VISIBLE);
					item_main_class_topics1_voice_ly.setVisibility(View.GONE);
					item_main_class_topics1_img1
							.setVisibility(View.VISIBLE);
					imageLoaderImgList.displayImage(imgList00.get(0),
							item_main_class_topics1_img1, optionsImgList);
					if (imgList00.size() == 2) {
						item_main_class_topics1_img2
								.setVisibility(View.VISIBLE);
						imageLoaderImgList.displayImage(imgList00.get(1),
								item_main_class_topics1_img2, optionsImgList);

					} else if (imgList00.size() >= 3) {
						if (imgList00.size() > 3) {
							item_main_class_topics1_imgsize_tx
									.setVisibility(View.VISIBLE);
							item_main_class_topics1_imgsize_tx.setText("共"
									+ imgList00.size() + "张");
						}
						item_main_class_topics1_img2
								.setVisibility(View.VISIBLE);
						item_main_class_topics1_img3
								.setVisibility(View.VISIBLE);
						imageLoaderImgList.displayImage(imgList00.get(1),
								item_main_class_topics1_img2, optionsImgList);
						imageLoaderImgList.displayImage(imgList00.get(2),
								item_main_class_topics1_img3, optionsImgList);
					}
					item_main_class_topics1_img1
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											getActivity()
													.getApplicationContext(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl", imgList00.get(0));
									startActivity(intent);
								}
							});
					item_main_class_topics1_img2
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl", imgList00.get(1));
									startActivity(intent);
								}
							});

					item_main_class_topics1_img3
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl", imgList00.get(2));
									startActivity(intent);
								}
							});
				} else if (!TextUtils.isEmpty(audioUrl00)) {
					// Voice bubble for topic one when it has audio and no images.
					item_main_class_topics1_pic_ly.setVisibility(View.GONE);
					item_main_class_topics1_voice_ly
							.setVisibility(View.VISIBLE);
					mensureLayoutParam(
							item_main_class_topics1_video_question_bj_layout,
							audioDuration00);
					item_main_class_topics1_video_question_bj_layout
							.setVisibility(View.VISIBLE);
					item_main_class_topics1_voice_time_text
							.setVisibility(View.VISIBLE);
					item_main_class_topics1_voice_time_text.setText(videoLength(audioDuration00)
							+ "\"");

					// Starting row one's clip must undo row two's state: if something is playing,
					// its animation and playback stop and row two's icon goes back to the idle
					// image, then row two's spinner is hidden before row one's is shown.
					item_main_class_topics1_video_question_bj_layout
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Both checks must pass, so a stopped player with a
									// still-running animation skips the reset; playMusic stops the
									// player itself in any case.
									if (animationDrawable.isRunning()) {
										if (mMediaPlayer.isPlaying()) {
											animationDrawable.stop();
											stopMusic();
											item_main_class_topics2_video_question_img
													.setImageResource(R.drawable.play_voice_false);
										}
									}
									item_main_class_topics2_voice_progress_header
											.setVisibility(View.GONE);
									item_main_class_topics1_voice_progress_header
											.setVisibility(View.VISIBLE);
									playMusic(
											item_main_class_topics1_video_question_img,
											audioUrl00,
											item_main_class_topics1_voice_progress_header);
								}
							});
				}
				// 第二项数据
				if (imgList01.size() != 0) {
					// Row two uses the same thumbnail rules, writing to the topics2 views.
					item_main_class_topics2_pic_ly
							.setVisibility(View.VISIBLE);
					item_main_class_topics2_voice_ly.setVisibility(View.GONE);
					item_main_class_topics2_img1
							.setVisibility(View.VISIBLE);
					imageLoaderImgList.displayImage(imgList01.get(0),
							item_main_class_topics2_img1, optionsImgList);
					if (imgList01.size() == 2) {
						item_main_class_topics2_img2
								.setVisibility(View.VISIBLE);
						imageLoaderImgList.displayImage(imgList01.get(1),
								item_main_class_topics2_img2, optionsImgList);

					} else if (imgList01.size() >= 3) {
						if (imgList01.size() > 3) {
							item_main_class_topics2_imgsize_tx
									.setVisibility(View.VISIBLE);
							item_main_class_topics2_imgsize_tx.setText("共"
									+ imgList01.size() + "张");
						}
						item_main_class_topics2_img2
								.setVisibility(View.VISIBLE);
						item_main_class_topics2_img3
								.setVisibility(View.VISIBLE);
						imageLoaderImgList.displayImage(imgList01.get(1),
								item_main_class_topics2_img2, optionsImgList);
						imageLoaderImgList.displayImage(imgList01.get(2),
								item_main_class_topics2_img3, optionsImgList);
					}
					item_main_class_topics2_img1
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											getActivity()
													.getApplicationContext(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl", imgList01.get(0));
									startActivity(intent);
								}
							});
					item_main_class_topics2_img2
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl", imgList01.get(1));
									startActivity(intent);
								}
							});

					item_main_class_topics2_img3
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl", imgList01.get(2));
									startActivity(intent);
								}
							});
				} else if (!TextUtils.isEmpty(audioUrl01)) {
					item_main_class_topics2_pic_ly.setVisibility(View.GONE);
					item_main_class_topics2_voice_ly
							.setVisibility(View.VISIBLE);
					mensureLayoutParam(
							item_main_class_topics2_video_question_bj_layout,
							audioDuration01);
					item_main_class_topics2_video_question_bj_layout
							.setVisibility(View.VISIBLE);
					item_main_class_topics2_voice_time_text
							.setVisibility(View.VISIBLE);
					item_main_class_topics2_voice_time_text.setText(videoLength(audioDuration01)
							+ "\"");

					item_main_class_topics2_video_question_bj_layout
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (animationDrawable.isRunning()) {
										if (mMediaPlayer.isPlaying()) {
											animationDrawable.stop();
											stopMusic();
											item_main_class_topics1_video_question_img
													.setImageResource(R.drawable.play_voice_false);
										}
									}
									item_main_class_topics1_voice_progress_header
											.setVisibility(View.GONE);
									item_main_class_topics2_voice_progress_header
											.setVisibility(View.VISIBLE);
									playMusic(
											item_main_class_topics2_video_question_img,
											audioUrl01,
											item_main_class_topics2_voice_progress_header);
								}
							});
				}
				// 第一项的点击
				mainfragment_classtopics_layout_info1
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								stopAnimotionMusic();
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										Class_Gambit_Particulars_Activity.class);
								intent.putExtra("gambitId", id00);
								startActivity(intent);
							}
						});
				// 第二项的点击
				mainfragment_classtopics_layout_info2
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								stopAnimotionMusic();
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										Class_Gambit_Particulars_Activity.class);
								intent.putExtra("gambitId", id01);
								startActivity(intent);
							}
						});
				break;
			// Three topics: every row is filled, so no row is hidden here.
			case 3:
				final String id000 = gambitsList.get(0).getGid();
				final String hitNum000 = gambitsList.get(0).getGhitNum();
				final String postNum000 = gambitsList.get(0).getGpostNum();
				final String createdTime000 = gambitsList.get(0)
						.getGcreatedTime();
				final String userName000 = gambitsList.get(0).getGuserName();
				final String userFace000 = gambitsList.get(0).getGuserFace();
				final String userGender000 = gambitsList.get(0)
						.getGuserGender();
				final String audioDuration000 = gambitsList.get(0)
						.getGaudioDuration();
				final String title000 = gambitsList.get(0).getGtitle();
				final String classTitle000 = gambitsList.get(0)
						.getGclassName();
				final ArrayList<String> imgList000 = gambitsList.get(0)
						.getGimgList();
				final String audioUrl000 = gambitsList.get(0).getGaudioUrl();
				final String id001 = gambitsList.get(1).getGid();
				final String hitNum001 = gambitsList.get(1).getGhitNum();
				final String postNum001 = gambitsList.get(1).getGpostNum();
				final String createdTime001 = gambitsList.get(1)
						.getGcreatedTime();
				final String userName001 = gambitsList.get(1).getGuserName();
				final String userFace001 = gambitsList.get(1).getGuserFace();
				final String userGender001 = gambitsList.get(1)
						.getGuserGender();
				final String audioDuration001 = gambitsList.get(1)
						.getGaudioDuration();
				final String title001 = gambitsList.get(1).getGtitle();
				final String classTitle001 = gambitsList.get(1)
						.getGclassName();
				final ArrayList<String> imgList001 = gambitsList.get(1)
						.getGimgList();
				final String audioUrl001 = gambitsList.get(1).getGaudioUrl();
				final String id002 = gambitsList.get(2).getGid();
				final String hitNum002 = gambitsList.get(2).getGhitNum();
				final String postNum002 = gambitsList.get(2).getGpostNum();
				final String createdTime002 = gambitsList.get(2)
						.getGcreatedTime();
				final String userName002 = gambitsList.get(2).getGuserName();
				final String userFace002 = gambitsList.get(2).getGuserFace();
				final String userGender002 = gambitsList.get(2)
						.getGuserGender();
				final String audioDuration002 = gambitsList.get(2)
						.getGaudioDuration();
				final String title002 = gambitsList.get(2).getGtitle();
				final String classTitle002 = gambitsList.get(2)
						.getGclassName();
				final ArrayList<String> imgList002 = gambitsList.get(2)
						.getGimgList();
				final String audioUrl002 = gambitsList.get(2).getGaudioUrl();
				// 第一项的课题内容
				imageLoaderUserface.displayImage(userFace000,
						item_main_class_topics1_user_head_img, optionsUserface);
				item_main_class_topics1_user_name.setText(userName000);
				item_main_class_topics1_user_time.setText(createdTime000);
				item_main_class_topics1_gambit_content_text
						.setText(title000);
				if (userGender000.equals("male")) {
					item_main_class_topics1_user_sex
							.setBackgroundResource(R.drawable.user_male);
				} else {
					item_main_class_topics1_user_sex
							.setBackgroundResource(R.drawable.user_female);
				}
				item_main_class_topics1_user_classname.setText("班级："
						+ classTitle000);
				item_main_class_topics1_look_number_text.setText(hitNum000);
				item_main_class_topics1_reply_number_text
						.setText(postNum000);

				// 第二项课题内容
				imageLoaderUserface.displayImage(userFace001,
						item_main_class_topics2_user_head_img, optionsUserface);
				item_main_class_topics2_user_name.setText(userName001);
				item_main_class_topics2_user_time.setText(createdTime001);
				item_main_class_topics2_gambit_content_text
						.setText(title001);
				if (userGender001.equals("male")) {
					item_main_class_topics2_user_sex
							.setBackgroundResource(R.drawable.user_male);
				} else {
					item_main_class_topics2_user_sex
							.setBackgroundResource(R.drawable.user_female);
				}
				item_main_class_topics2_user_classname.setText("班级："
						+ classTitle001);
				item_main_class_topics2_look_number_text.setText(hitNum001);
				item_main_class_topics2_reply_number_text
						.setText(postNum001);

				// 第三项课题内容
				imageLoaderUserface.displayImage(userFace002,
						item_main_class_topics3_user_head_img, optionsUserface);
				item_main_class_topics3_user_name.setText(userName002);
				item_main_class_topics3_user_time.setText(createdTime002);
				item_main_class_topics3_gambit_content_text
						.setText(title002);
				if (userGender002.equals("male")) {
					item_main_class_topics3_user_sex
							.setBackgroundResource(R.drawable.user_male);
				} else {
					item_main_class_topics3_user_sex
							.setBackgroundResource(R.drawable.user_female);
				}
				item_main_class_topics3_user_classname.setText("班级："
						+ classTitle002);
				item_main_class_topics3_look_number_text.setText(hitNum002);
				item_main_class_topics3_reply_number_text
						.setText(postNum002);
				// 第一项的图片或者是声音问题
				if (imgList000.size() != 0) {
					item_main_class_topics1_pic_ly
							.setVisibility(View.VISIBLE);
					item_main_class_topics1_voice_ly.setVisibility(View.GONE);
					item_main_class_topics1_img1
							.setVisibility(View.VISIBLE);
					imageLoaderImgList.displayImage(imgList000.get(0),
							item_main_class_topics1_img1, optionsImgList);
					// Logs how many image URLs topic one has.
					Log.i("info", "--图片数组长度--" + imgList000.size());
					if (imgList000.size() == 2) {

						item_main_class_topics1_img2
								.setVisibility(View.VISIBLE);
						imageLoaderImgList.displayImage(imgList000.get(1),
								item_main_class_topics1_img2, optionsImgList);
					} else if (imgList000.size() >= 3) {

						if (imgList000.size() > 3) {
							item_main_class_topics1_imgsize_tx
									.setVisibility(View.VISIBLE);
							item_main_class_topics1_imgsize_tx.setText("共"
									+ imgList000.size() + "张");
						}
						item_main_class_topics1_img2
								.setVisibility(View.VISIBLE);
						item_main_class_topics1_img3
								.setVisibility(View.VISIBLE);
						imageLoaderImgList.displayImage(imgList000.get(1),
								item_main_class_topics1_img2, optionsImgList);
						imageLoaderImgList.displayImage(imgList000.get(2),
								item_main_class_topics1_img3, optionsImgList);
					}
					item_main_class_topics1_img1
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											getActivity()
													.getApplicationContext(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl",
											imgList000.get(0));
									startActivity(intent);
								}
							});
					item_main_class_topics1_img2
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl",
											imgList000.get(1));
									startActivity(intent);
								}
							});

					item_main_class_topics1_img3
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl",
											imgList000.get(2));
									startActivity(intent);
								}
							});
				} else if (!TextUtils.isEmpty(audioUrl000)) {
					item_main_class_topics1_pic_ly.setVisibility(View.GONE);
					item_main_class_topics1_voice_ly
							.setVisibility(View.VISIBLE);
					mensureLayoutParam(
							item_main_class_topics1_video_question_bj_layout,
							audioDuration000);
					item_main_class_topics1_video_question_bj_layout
							.setVisibility(View.VISIBLE);
					item_main_class_topics1_voice_time_text
							.setVisibility(View.VISIBLE);
					item_main_class_topics1_voice_time_text.setText(videoLength(audioDuration000)
							+ "\"");
					// In the three-row case each bubble resets the other two rows' icons and
					// spinners before playing its own clip, so at most one row looks active.
					item_main_class_topics1_video_question_bj_layout
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									// Only when the animation and the player are both active are
									// the other rows' icons restored; spinners are hidden in every
									// case.
									if (animationDrawable.isRunning()) {
										if (mMediaPlayer.isPlaying()) {
											animationDrawable.stop();
											stopMusic();
											item_main_class_topics2_video_question_img
													.setImageResource(R.drawable.play_voice_false);
											item_main_class_topics3_video_question_img
													.setImageResource(R.drawable.play_voice_false);
										}
									}
									item_main_class_topics2_voice_progress_header
											.setVisibility(View.GONE);
									item_main_class_topics3_voice_progress_header
											.setVisibility(View.GONE);
									item_main_class_topics1_voice_progress_header
											.setVisibility(View.VISIBLE);
									playMusic(
											item_main_class_topics1_video_question_img,
											audioUrl000,
											item_main_class_topics1_voice_progress_header);
									Log.i("info", "语音文件地址----" + audioUrl000);
								}
							});
				}
				// 第二项课题图片与语音
				if (imgList001.size() != 0) {
					item_main_class_topics2_pic_ly
							.setVisibility(View.VISIBLE);
					item_main_class_topics2_voice_ly.setVisibility(View.GONE);
					item_main_class_topics2_img1
							.setVisibility(View.VISIBLE);
					imageLoaderImgList.displayImage(imgList001.get(0),
							item_main_class_topics2_img1, optionsImgList);
					if (imgList001.size() == 2) {
						item_main_class_topics2_img2
								.setVisibility(View.VISIBLE);
						imageLoaderImgList.displayImage(imgList001.get(1),
								item_main_class_topics2_img2, optionsImgList);

					} else if (imgList001.size() >= 3) {
						if (imgList001.size() > 3) {
							item_main_class_topics2_imgsize_tx
									.setVisibility(View.VISIBLE);
							item_main_class_topics2_imgsize_tx.setText("共"
									+ imgList001.size() + "张");
						}
						item_main_class_topics2_img2
								.setVisibility(View.VISIBLE);
						item_main_class_topics2_img3
								.setVisibility(View.VISIBLE);
						imageLoaderImgList.displayImage(imgList001.get(1),
								item_main_class_topics2_img2, optionsImgList);
						imageLoaderImgList.displayImage(imgList001.get(2),
								item_main_class_topics2_img3, optionsImgList);
					}
					// Tapping row two's first thumbnail also hides the spinners of rows one and
					// three before opening the image viewer.
					item_main_class_topics2_img1
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									item_main_class_topics1_voice_progress_header
											.setVisibility(View.GONE);
									item_main_class_topics3_voice_progress_header
											.setVisibility(View.GONE);
									Intent intent = new Intent(
											getActivity()
													.getApplicationContext(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl",
											imgList001.get(0));
									startActivity(intent);
								}
							});
					item_main_class_topics2_img2
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl",
											imgList001.get(1));
									startActivity(intent);
								}
							});

					item_main_class_topics2_img3
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl",
											imgList001.get(2));
									startActivity(intent);
								}
							});
				} else if (!TextUtils.isEmpty(audioUrl001)) {
					item_main_class_topics2_pic_ly.setVisibility(View.GONE);
					item_main_class_topics2_voice_ly
							.setVisibility(View.VISIBLE);
					mensureLayoutParam(
							item_main_class_topics2_video_question_bj_layout,
							audioDuration001);
					item_main_class_topics2_video_question_bj_layout
							.setVisibility(View.VISIBLE);
					item_main_class_topics2_voice_time_text
							.setVisibility(View.VISIBLE);
					item_main_class_topics2_voice_time_text.setText(videoLength(audioDuration001)
							+ "\"");
					item_main_class_topics2_video_question_bj_layout
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									if (animationDrawable.isRunning()) {
										if (mMediaPlayer.isPlaying()) {
											animationDrawable.stop();
											stopMusic();
											item_main_class_topics1_video_question_img
													.setImageResource(R.drawable.play_voice_false);
											item_main_class_topics3_video_question_img
													.setImageResource(R.drawable.play_voice_false);
										}
									}
									item_main_class_topics1_voice_progress_header
											.setVisibility(View.GONE);
									item_main_class_topics3_voice_progress_header
											.setVisibility(View.GONE);
									item_main_class_topics2_voice_progress_header
											.setVisibility(View.VISIBLE);
									playMusic(
											item_main_class_topics2_video_question_img,
											audioUrl001,
											item_main_class_topics2_voice_progress_header);
								}
							});
				}
				// 第三项课题图片与语音
				if (imgList002.size() != 0) {
					item_main_class_topics3_pic_ly
							.setVisibility(View.VISIBLE);
					item_main_class_topics3_voice_ly.setVisibility(View.GONE);
					item_main_class_topics3_img1
							.setVisibility(View.VISIBLE);
					imageLoaderImgList.displayImage(imgList002.get(0),
							item_main_class_topics3_img1, optionsImgList);
					if (imgList002.size() == 2) {
						item_main_class_topics3_img2
								.setVisibility(View.VISIBLE);
						imageLoaderImgList.displayImage(imgList002.get(1),
								item_main_class_topics3_img2, optionsImgList);

					} else if (imgList002.size() >= 3) {
						if (imgList002.size() > 3) {
							item_main_class_topics3_imgsize_tx
									.setVisibility(View.VISIBLE);
							item_main_class_topics3_imgsize_tx.setText("共"
									+ imgList002.size() + "张");
						}
						item_main_class_topics3_img2
								.setVisibility(View.VISIBLE);
						item_main_class_topics3_img3
								.setVisibility(View.VISIBLE);
						imageLoaderImgList.displayImage(imgList002.get(1),
								item_main_class_topics3_img2, optionsImgList);
						imageLoaderImgList.displayImage(imgList002.get(2),
								item_main_class_topics3_img3, optionsImgList);
					}
					item_main_class_topics3_img1
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											getActivity()
													.getApplicationContext(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl",
											imgList002.get(0));
									startActivity(intent);
								}
							});
					item_main_class_topics3_img2
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl",
											imgList002.get(1));
									startActivity(intent);
								}
							});

					item_main_class_topics3_img3
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											Show_Image_Activity.class);
									intent.putExtra("imgurl",
											imgList002.get(2));
									startActivity(intent);
								}
							});
				} else if (!TextUtils.isEmpty(audioUrl002)) {
					item_main_class_topics3_pic_ly.setVisibility(View.GONE);
					item_main_class_topics3_voice_ly
							.setVisibility(View.VISIBLE);
					mensureLayoutParam(
							item_main_class_topics3_video_question_bj_layout,
							audioDuration002);
					item_main_class_topics3_video_question_bj_layout
							.setVisibility(View.VISIBLE);
					item_main_class_topics3_voice_time_text
							.setVisibility(View.VISIBLE);
					item_main_class_topics3_voice_time_text.setText(videoLength(audioDuration002)
							+ "\"");
					// Row three's bubble mirrors rows one and two, resetting both of them before
					// playing.
					item_main_class_topics3_video_question_bj_layout
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (animationDrawable.isRunning()) {
										if (mMediaPlayer.isPlaying()) {
											animationDrawable.stop();
											stopMusic();
											item_main_class_topics1_video_question_img
													.setImageResource(R.drawable.play_voice_false);
											item_main_class_topics2_video_question_img
													.setImageResource(R.drawable.play_voice_false);
										}
									}
									item_main_class_topics1_voice_progress_header
											.setVisibility(View.GONE);
									item_main_class_topics2_voice_progress_header
											.setVisibility(View.GONE);
									item_main_class_topics3_voice_progress_header
											.setVisibility(View.VISIBLE);
									playMusic(
											item_main_class_topics3_video_question_img,
											audioUrl002,
											item_main_class_topics3_voice_progress_header);
								}
							});
				}

				// 第一项的点击
				mainfragment_classtopics_layout_info1
						.setOnClickListener(new OnClickListener() {

							// Each row's listener is set only when that row is filled; a row
							// hidden for a shorter list keeps its old listener but cannot be
							// tapped while GONE.
							@Override
							public void onClick(View v) {
								stopAnimotionMusic();
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										Class_Gambit_Particulars_Activity.class);
								intent.putExtra("gambitId", id000);
								startActivity(intent);
							}
						});
				// 第二项的点击
				mainfragment_classtopics_layout_info2
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								stopAnimotionMusic();
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										Class_Gambit_Particulars_Activity.class);
								intent.putExtra("gambitId", id001);
								startActivity(intent);
							}
						});
				mainfragment_classtopics_layout_info3
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								stopAnimotionMusic();
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										Class_Gambit_Particulars_Activity.class);
								intent.putExtra("gambitId", id002);
								startActivity(intent);
							}
						});

				break;
			// Reached only for more than three topics.
			default:
				break;
			}

		} else { // 隐藏查看全部课题布局，显示没有提问的布局
			// No topics: the prompt area is shown with text chosen by class membership and login
			// state.
			mainfragment_message_islogin.setVisibility(View.VISIBLE);
			mainfragment_classtopics_total.setVisibility(View.GONE);
			mainfragment_classtopics_layout.setVisibility(View.GONE);

			// Having classes but no topics, being logged out, and being logged in without classes
			// each get their own string resource.
			if (myclassList.size() != 0) {
				mainfragment_message_islogin_text.setText(getResources().getString(R.string.string_login_class_notmessage));
			} else {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					mainfragment_message_islogin_text.setText(getResources().getString(R.string.string_notlogin));
				} else {
					mainfragment_message_islogin_text.setText(getResources().getString(R.string.string_login_notclass));
				}
			}

		}

	}

	/**
	 * Sets the voice bubble's width from the whole-second length of the clip, keeping the height
	 * at 40 dip; longer clips get wider bubbles.
	 */
	private void mensureLayoutParam(
			RelativeLayout item_main_class_topics_layout,
			String audioDurationLongString) {
		// The layout parameters are changed in place and then set again, which makes the view lay
		// out with the new size.
		ViewGroup.LayoutParams layoutParams = item_main_class_topics_layout.getLayoutParams();
		// Uses the same truncation as the duration label, so the width bucket always matches the
		// shown number.
		String audioDurationLong = videoLength(audioDurationLongString);
		// Buckets: up to 10 s gives 80 dip, 11 to 30 gives 120, 31 to 50 gives 140, 51 to 60 gives
		// 150. For example "45.2" becomes "45" and falls in the 140 dip bucket; values over 60
		// leave the current width as it was.
		if (Integer.parseInt(audioDurationLong) <= 10) {
			layoutParams.width = (int) getResources().getDimension(
					R.dimen.woying_80_dip);
			layoutParams.height = (int) getResources().getDimension(
					R.dimen.woying_40_dip);
		} else if (Integer.parseInt(audioDurationLong) > 10
				&& Integer.parseInt(audioDurationLong) <= 30) {
			layoutParams.width = (int) getResources().getDimension(
					R.dimen.woying_120_dip);
			layoutParams.height = (int) getResources().getDimension(
					R.dimen.woying_40_dip);
		} else if (Integer.parseInt(audioDurationLong) > 30
				&& Integer.parseInt(audioDurationLong) <= 50) {
			layoutParams.width = (int) getResources().getDimension(
					R.dimen.woying_140_dip);
			layoutParams.height = (int) getResources().getDimension(
					R.dimen.woying_40_dip);
		} else if (Integer.parseInt(audioDurationLong) > 50
				&& Integer.parseInt(audioDurationLong) <= 60) {
			layoutParams.width = (int) getResources().getDimension(
					R.dimen.woying_150_dip);
			layoutParams.height = (int) getResources().getDimension(
					R.dimen.woying_40_dip);
		}
		// Re-applied even when no bucket matched, which is harmless because the parameters were
		// not changed.
		item_main_class_topics_layout.setLayoutParams(layoutParams);
	}

	/**
	 * Turns a duration string into its leading whole-second digits by cutting the text instead of
	 * rounding: values of 10 or more keep the first two characters, smaller values keep one.
	 */
	private String videoLength(String audioDurationLongString) {
		String audioDurationLong;
		// Examples: "12.8" is at least 10, so "12" is kept; "7.3" keeps "7". Float.valueOf throws
		// on text that is not a number, and the caller's parse depends on the cut text being
		// digits.
		if (Float.valueOf(audioDurationLongString) >= 10) {
			audioDurationLong = audioDurationLongString.substring(0, 2);
		} else {
			audioDurationLong = audioDurationLongString.substring(0, 1);
		}
		return audioDurationLong;
	}

	/**
	 * Plays one clip at the given URL in the shared player and drives the given row's icon and
	 * spinner: the spinner stays visible until the clip is prepared, the icon animates while
	 * playing and returns to the idle image on completion or error. Any exception while setting up
	 * hides the spinner and shows a toast.
	 */
	private void playMusic(final ImageView video_img, String name,
			final ProgressBar progresssbar) {
		try {
			// Stopping first is needed because reset alone would discard the clip without the
			// caller's icon being updated.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// Returns the player to its idle state, which setDataSource requires after any earlier
			// playback.
			mMediaPlayer.reset();// 把各项参数恢复到初始状态
			mMediaPlayer.setDataSource(name);
			// Prepares in the background so a network URL does not block the UI thread; playback
			// starts only from onPrepared.
			mMediaPlayer.prepareAsync();
			// Buffering progress is not shown; the listener body is empty.
			mMediaPlayer
					.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer mp,
								int percent) {
						}
					});
			// Runs on the main thread once the clip is ready: hides the spinner, starts playback,
			// swaps in the animated icon and stores its animation in the shared field so other
			// handlers can see it running.
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					progresssbar.setVisibility(View.GONE);
					mMediaPlayer.start();
					video_img.setImageResource(R.drawable.play_voice);
					// The cast requires play_voice to be an animation drawable.
					animationDrawable = (AnimationDrawable) video_img
							.getDrawable();
					animationDrawable.start();
				}
			});

			// When playback ends, the row's animation stops and its icon returns to
			// play_voice_false.
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopMusic();
					animationDrawable = (AnimationDrawable) video_img
							.getDrawable();
					animationDrawable.stop();
					video_img.setImageResource(R.drawable.play_voice_false);
				}

			});
			// On a playback error the spinner is hidden, the icon reset and a toast tells the user
			// the audio could not be played.
			mMediaPlayer.setOnErrorListener(new OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					progresssbar.setVisibility(View.GONE);
					animationDrawable = (AnimationDrawable) video_img
							.getDrawable();
					animationDrawable.stop();
					video_img.setImageResource(R.drawable.play_voice_false);
					Toast.makeText(getActivity(), "播放音频失败，网络不好或音频已经不存在。", Toast.LENGTH_LONG).show();

					// Returning false lets MediaPlayer also call the completion listener set
					// above.
					return false;
				}
			});

		} catch (Exception e) {
			// Covers failures such as an invalid URL in setDataSource, which can throw before any
			// listener is called.
			e.printStackTrace();
			progresssbar.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "播放音频失败，网络不好或音频已经不存在。", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stops only an active player; the object is kept for the next playMusic call, which resets
	 * it.
	 */
	private void stopMusic() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	/**
	 * Reports the page start to StatService before the superclass resume.
	 */
	@Override
	public void onResume() {
		// 统计页面开始
		StatService.onResume(this);
		super.onResume();
	}

	/**
	 * Reports the page end to StatService, paired with onResume.
	 */
	@Override
	public void onPause() {
		// 统计页面结束
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * Only forwards the result; the video screen's result is not used here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches the home data once per instance: doInBackground builds new lists without touching
	 * the fragment's fields, and onPostExecute, on the UI thread, swaps them in and refreshes the
	 * views. type "0" shows the loading layout during the fetch; type "1" ends the pull-to-refresh
	 * afterwards.
	 */
	private class BoutiqueCourseTask extends
			AsyncTask<String, Integer, Boolean> {
		/**
		 * noticeNum stays null unless the response carried it; onPostExecute only reads it after a
		 * successful parse, which needs it.
		 */
		private String type, noticeNum;
		/**
		 * Per-task lists, so a running task never changes what the adapter or click handlers are
		 * reading.
		 */
		private List<Gambit> gambitsList = new LinkedList<Gambit>();
		ArrayList<HashMap<String, String>> courseList = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> carouselList = new ArrayList<HashMap<String, String>>();
		ArrayList<MyClass> classList = new ArrayList<MyClass>();

		/**
		 * type must be "0" or "1" to trigger either the loading layout or stopRefresh; any other
		 * value triggers neither.
		 */
		public BoutiqueCourseTask(String type) {
			this.type = type;
		}

		/**
		 * Returns true only when the response is non-empty, decrypts to JSON with code "1000" and
		 * a data object, and every present section parses without an exception.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Value 1 reaches onProgressUpdate on the UI thread, which shows the loading layout
			// before the request blocks.
			publishProgress(1);
			try {
				// Synchronous request carrying the device id, a banner width of 800, uid and the
				// OAuth token pair from pu; doInBackground is already off the main thread.
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://tstc.example/Mobile/Index/getIndexAction?deviceId=" + pu.getImeiNum()
								+ "&bannerImgWidth=800" + "&type=1"
								+ "&mid=" + pu.getUid()
								+ "&oauth_token=" + pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret());
				// An empty response skips parsing and leaves flag false, so the failure layout is
				// shown.
				if(!TextUtils.isEmpty(jsonStrDes)){
					// The response body is decrypted with Constants.HTTP_KEY before it can be read
					// as JSON.
					String jsonStr = Decrypt_Utils.decode(Constants.HTTP_KEY, jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					Log.i("info", "首页数据---------" + jsonStr);
					String code = jsonO.getString("code");
					// Any other code, or a missing data field, counts as a failure.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONObject jsondata = new JSONObject(jsonDec);
						// noticeNum is required: getString throws when it is absent, which sends
						// the whole load to the catch and fails it.
						noticeNum = jsondata.getString("noticeNum");
						// Each section is optional: a missing or empty section leaves its list
						// empty without failing the load, but a field missing inside an entry
						// throws and fails it.
						if (jsondata.has("banner")) {
							String jsonBanner = jsondata.getString("banner");
							if (!TextUtils.isEmpty(jsonBanner)) {
								
								JSONArray jsonArray = new JSONArray(jsonBanner);
								for (int i = 0; i < jsonArray.length(); i++) {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									String title = jsonObject.getString("title");
									String img = jsonObject.getString("img");
									String url = jsonObject.getString("url");
									hashMap.put("title", title);
									hashMap.put("img", img);
									hashMap.put("url", url);
									carouselList.add(hashMap);
								}
							}

						}
						// 解析班级课题
						if (jsondata.has("classThread")) {

							// Topics are parsed into Gambit objects in server order; the header
							// shows at most the first three.
							String jsonClassThread = jsondata
									.getString("classThread");
							if (!TextUtils.isEmpty(jsonClassThread)) {
								JSONArray jsonClassThreadArray = new JSONArray(
										jsonClassThread);
								if (jsonClassThreadArray.length() != 0) {
									for (int i = 0; i < jsonClassThreadArray
											.length(); i++) {
										Gambit gambit = new Gambit();
										JSONObject jsonObject = jsonClassThreadArray
												.getJSONObject(i);
										String id = jsonObject.getString("id");
										String title = jsonObject
												.getString("title");
										String hitNum = jsonObject
												.getString("hitNum");
										String postNum = jsonObject
												.getString("postNum");
										String createdTime = jsonObject
												.getString("createdTime");
										String userId = jsonObject
												.getString("userId");
										String userName = jsonObject
												.getString("userName");
										String userFace = jsonObject
												.getString("userFace");
										String userGender = jsonObject
												.getString("userGender");
										String img = jsonObject.getString("img");
										// 图片数据
										ArrayList<String> imgList = new ArrayList<String>();
										// img holds a JSON array of HTML snippets rather than
										// plain URLs; an empty value gives an empty image list,
										// which makes the topic fall back to audio.
										if (!TextUtils.isEmpty(img)) {
											JSONArray imgArray = new JSONArray(img);

											for (int j = 0; j < imgArray
													.length(); j++) {
												// Each snippet is parsed with jsoup and the src of
												// its img tag kept, for example a snippet with one
												// img tag yields that tag's src.
												Document document = Jsoup
														.parse((String) imgArray.get(j));
												// 根据img的标签查找连接的url
												Elements imgElements = document
														.getElementsByTag("img");

												// Elements.attr returns the value from the first
												// matched element that has the attribute, or an
												// empty string when none does, so a snippet without
												// an image still adds an entry.
												String urlString = imgElements
														.attr("src");

												imgList.add(urlString);

											}
										}
										// 音频文件
										String audioId = jsonObject
												.getString("audioId");
										String audioDuration = jsonObject
												.getString("audioDuration");
										String audioUrlmg = jsonObject
												.getString("audioUrl");
										String className = jsonObject
												.getString("className");
										gambit.setGid(id);
										gambit.setGtitle(title);
										gambit.setGhitNum(hitNum);
										gambit.setGpostNum(postNum);
										gambit.setGcreatedTime(createdTime);
										gambit.setGuserId(userId);
										gambit.setGuserName(userName);
										gambit.setGuserFace(userFace);
										gambit.setGuserGender(userGender);
										gambit.setGimgList(imgList);
										gambit.setGaudioId(audioId);
										gambit.setGaudioDuration(audioDuration);
										gambit.setGaudioUrl(audioUrlmg);
										gambit.setGclassName(className);
										gambitsList.add(gambit);

									}
								}
							}
						}
						
						// 解析班级信息
						if (jsondata.has("myClass")) {
							String jsonMyClass = jsondata.getString("myClass");
							if (!TextUtils.isEmpty(jsonMyClass)) {
								JSONArray myClassArray = new JSONArray(jsonMyClass);
								if (myClassArray.length() > 0) {
									for (int i = 0; i < myClassArray.length(); i++) {
										MyClass myClassInfo = new MyClass();
										JSONObject jsonObject = myClassArray
												.getJSONObject(i);
										String classId = jsonObject.getString("classId");
										String className = jsonObject
												.getString("className");
										String status = jsonObject.getString("status");
										// Only classes with status "1" are kept; others are
										// skipped and count as no class for the login button and
										// prompts.
										if (status.equals("1")) {
											myClassInfo.setClassId(classId);
											myClassInfo.setClassName(className);
											classList.add(myClassInfo);
										}
									}
								}
							}
						}

						// 解析精品视频
						if (jsondata.has("tree")) {
							// Featured courses become string maps with the keys the adapter and
							// item click handler read.
							String jsonTree = jsondata.getString("tree");
							if (!TextUtils.isEmpty(jsonTree)) {
								JSONArray jsonArray = new JSONArray(jsonTree);
								for (int i = 0; i < jsonArray.length(); i++) {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									String subtitle = jsonObject
											.getString("subtitle");
									String title = jsonObject
											.getString("title");
									String pic = jsonObject.getString("pic");
									String treeid = jsonObject
											.getString("treeid");
									String studyNum = jsonObject
											.getString("studyNum");
									String lessonNum = jsonObject
											.getString("lessonNum");
									hashMap.put("subtitle", subtitle);
									hashMap.put("pic", pic);
									hashMap.put("treeid", treeid);
									hashMap.put("title", title);
									hashMap.put("studyNum", studyNum);
									hashMap.put("lessonNum", lessonNum);
									courseList.add(hashMap);
								}
							}
						}

						// Reached only after all present sections parsed, so a partial parse never
						// counts as success.
						flag = true;

					} else {
						flag = false;
					}
				}


			} catch (Exception e) {
				// Any JSON, decryption or network exception fails the load rather than crashing
				// the task.
				flag = false;
				e.printStackTrace();
			}

			return flag;
		}

		/**
		 * Runs on the UI thread; a pull-to-refresh (type "1") skips the full-screen loading layout
		 * because the list shows its own indicator.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				if (type.equals("0")) {
					main_jiazai_layout.setVisibility(View.VISIBLE);
				}
			}

		}

		/**
		 * Applies the result only while the fragment is attached, since the views and resources
		 * below need an activity.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// getActivity is null once the fragment is detached; the result is then dropped
			// entirely.
			if (getActivity() != null) {
				main_jiazai_layout.setVisibility(View.GONE);
				// On success the new lists replace the old ones, the topic rows are rebound, the
				// notice count is saved and the banner, dots and list are rebuilt.
				if (result) {
					// Assigning the new list object is enough for the adapter, which always reads
					// this field.
					arrayList_boutique = courseList;
					arraylist_carousel = carouselList;
					myclassList=classList;
					load_fail_layout.setVisibility(View.GONE);
					network_set_layout.setVisibility(View.GONE);
					judgeTatolQuestionLayout(gambitsList);
					// Saved through pu so that onCreateView can restore the banner from it on a
					// later view request.
					pu.setNoticeNum(noticeNum);
					if (!noticeNum.equals("0")) {
						mainfragment_notification_warn
								.setVisibility(View.VISIBLE);
						mainfragment_notification_warn_text.setText("您有"
								+ noticeNum + "条新通知，请点击查看！");
					} else {
						mainfragment_notification_warn
								.setVisibility(View.GONE);
					}
					// The list is shown if there are courses or banners, since the banners live in
					// its header; with neither it is hidden.
					if (arrayList_boutique.size() != 0
							|| arraylist_carousel.size() != 0) {
						my_listview.setVisibility(View.VISIBLE);
						// Dots are added to viewGroup without clearing it here; onRefresh and the
						// refresh broadcast clear the container before their loads, so dots from
						// an earlier load do not pile up.
						imageViewpoints = new ImageView[arraylist_carousel
								.size()]; // 创建一个内容是ImageView的数组

						for (int i = 0; i < imageViewpoints.length; i++) {
							imageViewpoints[i] = new ImageView(getActivity());
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							params.setMargins(0, 0, (int) getResources()
									.getDimension(R.dimen.woying_6_dip), 0);
							params.weight = 1.0f;
							imageViewpoints[i].setLayoutParams(params);
							// The first dot starts white to match page 0; all others start black.
							if (i == 0) {
								imageViewpoints[i]
										.setBackgroundResource(R.drawable.white); // 给数组中的第0元素设置白色的点.
							} else {
								imageViewpoints[i]
										.setBackgroundResource(R.drawable.black); // 给数组中的其他元素设置黑色的点.
							}
							// Each dot gets weight 1 and a right margin of 6 dip from the
							// dimension resource.
							viewGroup.addView(imageViewpoints[i]); // 将每个圆点添加到容器中
						}

						// A single banner neither loops nor auto-scrolls, since there is nothing
						// to scroll to.
						if (arraylist_carousel.size() == 1) {
							viewpa.setAdapter(new ImagePagerAdapter(
									getActivity(), arraylist_carousel)
									.setInfiniteLoop(false));
						} else {
							// Several banners loop, turn every 5000 ms, and start far into the
							// virtual range so the user can swipe backwards as well.
							viewpa.setAdapter(new ImagePagerAdapter(
									getActivity(), arraylist_carousel)
									.setInfiniteLoop(true));
							viewpa.setInterval(5000); // 设置每隔5秒切屏
							viewpa.startAutoScroll(); // 开始自动滚屏
							// The start is size times 10000, a multiple of the size, so it maps to
							// banner 0: with 3 banners the start is 30000, and 30000 % 3 = 0
							// matches the white first dot.
							viewpa.setCurrentItem(arraylist_carousel.size() * 10000); // 设置进来时从几开始轮播
						}
						// The listener keeps the dots in step with the pager from here on.
						viewpa.setOnPageChangeListener(new MyOnPageChangeListener());

						// Tells the list that arrayList_boutique now holds a new set of rows.
						courseAdapter.notifyDataSetChanged();
					} else {
						my_listview.setVisibility(View.GONE);
					}

					// Marks a successful load so lazyLoad never fetches again for this instance.
					mHasLoadedOnce=true;
				} else {
					// On failure the list is hidden and both the retry and network-settings
					// layouts are shown, whatever was displayed before.
					my_listview.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.VISIBLE);
					network_set_layout.setVisibility(View.VISIBLE);
				}
				// A pull-to-refresh load ends the list's refresh indicator whether the load
				// succeeded or not.
				if (type.equals("1")) {
					my_listview.stopRefresh();
				}
			}

		}

	}

	/**
	 * Shows the featured courses: one row per map in arrayList_boutique, with picture, title,
	 * subtitle, learner count and hours.
	 */
	class BoutiqueCourseAdapter extends BaseAdapter {
		/**
		 * Shared by all rows: a default course picture while loading, on empty URI and on failure,
		 * with memory and disk caching.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.my_course_def) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.my_course_def) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.my_course_def) // 设置图片加载或解码过程中发生错误显示的图片
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();
		ImageLoader imageLoader = ImageLoader.getInstance();

		@Override
		public int getCount() {
			// Reads the field each time, so a list swapped in by onPostExecute is picked up after
			// notifyDataSetChanged.
			return arrayList_boutique.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList_boutique.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when available; views are looked up on each call, and every field is
		 * set each time so reused rows never keep old values.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated without a parent; the list supplies the row's layout parameters when it
			// attaches it.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.boutique_course_item, null);
			}
			ImageView boutique_course_img = (ImageView) convertView
					.findViewById(R.id.boutique_course_img); // 图片
			TextView boutique_course_name = (TextView) convertView
					.findViewById(R.id.boutique_course_name); // 视频名称内容
			TextView boutique_course_name2 = (TextView) convertView
					.findViewById(R.id.boutique_course_name2); // 视频副标题
			TextView boutique_course_study_text = (TextView) convertView
					.findViewById(R.id.boutique_course_study_text); // 视频的学习人数
			TextView boutique_course_type_text = (TextView) convertView
					.findViewById(R.id.boutique_course_type_text); // 视频的课时数
			// position here excludes the header rows, unlike the click listener's position, so it
			// indexes the list directly.
			HashMap<String, String> hashMap = arrayList_boutique.get(position);
			String title = hashMap.get("title");
			String subtitle = hashMap.get("subtitle");
			String pic = hashMap.get("pic");
			String studyNum = hashMap.get("studyNum");
			String lessonNum = hashMap.get("lessonNum");
			boutique_course_study_text.setText(studyNum);
			// The lesson count is shown with the hour unit appended.
			boutique_course_type_text.setText(lessonNum + "小时");

			imageLoader.displayImage(pic, boutique_course_img, options);

			// Titles and subtitles longer than 20 characters are cut to 20 and end with "...": a
			// 25-character title shows its first 20 characters plus the ellipsis.
			if (title.length() > 20) {
				boutique_course_name.setText(title.substring(0, 20) + "...");
			} else {
				boutique_course_name.setText(title);
			}

			if (subtitle.length() > 20) {
				boutique_course_name2
						.setText(subtitle.substring(0, 20) + "...");
			} else {
				boutique_course_name2.setText(subtitle);
			}
			return convertView;
		}

	}

	/**
	 * Called by the list on pull-to-refresh; it stops audio, then reloads after a 2000 ms delay.
	 */
	@Override
	public void onRefresh() {
		// Audio is stopped first because the reload rebinds the topic rows.
		stopAnimotionMusic();
		// The runnable runs on the main thread through RefreshHandler, so it can clear the dot
		// container before the new task adds dots.
		RefreshHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Removes the old dots; onPostExecute adds a fresh set for the new banner count.
				viewGroup.removeAllViews();
				if (Constants.API_LEVEL_11) {
					BoutiqueCourseTask courseTask = new BoutiqueCourseTask("1");
					courseTask.executeOnExecutor(Constants.exec);
				} else {
					BoutiqueCourseTask courseTask = new BoutiqueCourseTask("1");
					courseTask.execute();
				}
			}
		}, 2000);

	}

	/**
	 * Paging is turned off in onCreateView, so this is not expected to be called.
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * Keeps exactly one dot white, the one for the page in view.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// The pager counts positions across the looping range, so the remainder gives the
			// banner index: with 3 banners, position 30004 gives 30004 % 3 = 1, the second dot.
			int selected = position % arraylist_carousel.size();// 取余
			// The selected dot is set white on every pass and every other dot black, so one loop
			// leaves a single white dot.
			for (int i = 0; i < imageViewpoints.length; i++) {
				imageViewpoints[selected].setBackgroundResource(R.drawable.white); // 当前页的点设为白色
				if (selected != i) {
					imageViewpoints[i].setBackgroundResource(R.drawable.black); // 其余的点设为黑色
				}
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Handles the refresh broadcast by clearing the list and reloading from scratch.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only for Constants.REFRESHBROADCAST, so this check always
			// holds for deliveries from that registration.
			if (intent.getAction().equals(
					Constants.REFRESHBROADCAST)) {
				// Message 0 goes to the host activity's handler before the reload starts.
				handler.sendEmptyMessage(0);
				my_listview.setVisibility(View.GONE);
				viewGroup.removeAllViews();
				// Stops lazyLoad from starting a second task while this reload is in flight.
				isPrepared=true;
				if (Constants.API_LEVEL_11) {
					BoutiqueCourseTask courseTask = new BoutiqueCourseTask("0");
					courseTask.executeOnExecutor(Constants.exec);

				} else {
					BoutiqueCourseTask courseTask = new BoutiqueCourseTask("0");
					courseTask.execute();
				}
			}
		}

	}

	/**
	 * Stops any voice clip and resets all three bubbles to their idle icons with spinners hidden;
	 * called before leaving the screen or refreshing.
	 */
	private void stopAnimotionMusic() {
		// Playback is stopped only while the shared animation runs; the idle icons and hidden
		// spinners below are applied in every case.
		if (animationDrawable.isRunning()) {
			stopMusic();
			animationDrawable.stop();

		}
		// Assumes the views were looked up, which holds once onCreateView has run.
		item_main_class_topics1_video_question_img
				.setImageResource(R.drawable.play_voice_false);
		item_main_class_topics2_video_question_img
				.setImageResource(R.drawable.play_voice_false);
		item_main_class_topics3_video_question_img
				.setImageResource(R.drawable.play_voice_false);
		item_main_class_topics1_voice_progress_header
				.setVisibility(View.GONE);
		item_main_class_topics2_voice_progress_header
				.setVisibility(View.GONE);
		item_main_class_topics3_voice_progress_header
				.setVisibility(View.GONE);
	}
	/**
	 * Lets other classes hide the notice banner without an instance; it acts on the view held in
	 * the static field.
	 */
	public static void hideNotification() {
		// The field is set only in onCreateView, so this must not be called before the first view
		// is built.
		mainfragment_notification_warn.setVisibility(View.GONE);
		Log.i("info", "点击通知后状态==" + mainfragment_notification_warn.getVisibility());
	}

	/**
	 * Releases the fragment's resources; the steps use views and the activity, so they run before
	 * super.onDestroy.
	 */
	@Override
	public void onDestroy() {

		// Stops the pager's timer so it does not keep firing after the fragment is gone.
		viewpa.stopAutoScroll(); // 停止自动滚屏
		// After release the player cannot be used again; the whole instance is being destroyed.
		mMediaPlayer.release();
		// Pairs with the registration in the first onCreateView, done through the same host
		// activity.
		getActivity().unregisterReceiver(myBroadcast); // 注销广播
		super.onDestroy();
	}
}
