/*
 * Shows the personal centre tab: either a login/register prompt or the stored user's avatar, name
 * and shortened signature, plus entries for courses, questions, classes, downloads and settings.
 * Login state comes from PublicUtils, where an empty getIsLogin() value means logged out; each
 * gated entry then opens LoginActivity with a "from" tag instead of its own screen. Screens are
 * opened with request code 1 so that onActivityResult can redraw the header, and a result of 2
 * also messages the Handler taken from the host activity in onAttach. The host can force the same
 * redraw through onMainUpadtection.
 */
package com.coder.tssf.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.tssf.utils.PublicUtils;
import com.coder.tssf.utils.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 个人中心
 * 
 */
public class PersonCentreFragment extends BaseFragment implements
		MainBottomTabPagerActivity.OnMainUpdateListener {
	// 登录，注册
	private RelativeLayout user_img_loginregistion;
	/**
	 * Login button inside the logged-out prompt; clicking it always goes to LoginActivity,
	 * whatever the stored state.
	 */
	private Button me_my_loginId;
	// 显示用户信息
	private RelativeLayout user_img_layout;
	// 用户头像，用户名，个性签名
	private TextView user_img_qianming;
	private TextView user_img_name;
	private ImageView slide_menu_top_head_img;
	// 用户信息修改设置
	private RelativeLayout sliding_my_course_layout;// 我的课程
	private RelativeLayout sliding_my_questions_layout;// 我的问题
	private RelativeLayout sliding_my_class_layout;// 我的班级
	private RelativeLayout sliding_my_down_layout;// 下载中心
	private RelativeLayout sliding_my_set_layout;// 设置
	// 定义Handler对象
	private Handler handler;
	private Button me_my_regiterId;
	// 显示图片
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	// 存储在本地的用户信息
	private PublicUtils pu;
	/**
	 * Root view, inflated once and reused on later onCreateView calls so that the views found in
	 * it survive the fragment's view being recreated.
	 */
	private View v;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers the host activity with the application-wide list before anything else runs.
		UILApplication.getInstance().addActivity(getActivity());
		pu = new PublicUtils(getActivity());
		// 初始化ImageLoader
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.note_def_head)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.note_def_head)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.note_def_head)
				// 设置成圆角图片
				.displayer(new RoundedBitmapDisplayer(200))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// pu, options and imageLoader are all set here, before the first onCreateView, because
		// setUserInfo needs all three.
		imageLoader = ImageLoader.getInstance();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == v) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			v = inflater.inflate(R.layout.person_centre_fragment, container,false);
			// 登陆，注册，提示语
			user_img_loginregistion = (RelativeLayout) v
					.findViewById(R.id.user_img_loginregistion);
			me_my_loginId = (Button) v.findViewById(R.id.me_my_loginId);
			user_img_layout = (RelativeLayout) v
					.findViewById(R.id.user_img_layout);
			slide_menu_top_head_img = (ImageView) v
					.findViewById(R.id.user_img_picture);
			user_img_name = (TextView) v.findViewById(R.id.user_img_name);
			user_img_qianming = (TextView) v.findViewById(R.id.user_img_qianming);
			// 我的课程，我的问题，我的班级，我的下载，相关设置
			sliding_my_course_layout = (RelativeLayout) v
					.findViewById(R.id.sliding_my_course_layout);
			sliding_my_questions_layout = (RelativeLayout) v
					.findViewById(R.id.sliding_my_questions_layout);
			sliding_my_class_layout = (RelativeLayout) v
					.findViewById(R.id.sliding_my_class_layout);
			sliding_my_down_layout = (RelativeLayout) v
					.findViewById(R.id.sliding_my_down_layout);
			sliding_my_set_layout = (RelativeLayout) v
					.findViewById(R.id.sliding_my_set_layout);
		}
		
		// 设置用户信息
		setUserInfo();
		// Listeners are set again on every call; this only replaces the previous ones on the same
		// reused views.
		me_my_loginId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("from", "mainActivity");
				startActivityForResult(intent, 1);
			}
		});
		user_img_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header is hidden while logged out, but the check is kept so that a stale tap
				// still routes to login.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("from", "mainActivity");
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(getActivity(),User_Info_Activity.class);
					startActivityForResult(intent, 1);
				}
			}
		});
		sliding_my_course_layout.setOnClickListener(new View.OnClickListener() {
			// 我的课程
			@Override
			public void onClick(View v) {
            	//百度统计
            	StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "我的课程", 1);
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("from", "my_course_activity");
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(getActivity(),My_Course_Activity.class);
					startActivityForResult(intent, 1);
				}
			}
		});
		sliding_my_questions_layout.setOnClickListener(new View.OnClickListener() {
			// 我的问答
			@Override
			public void onClick(View v) {
            	//百度统计
            	StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "我的问答", 1);
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("from", "my_question_activity");
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(getActivity(),My_Question_Activity.class);
					startActivityForResult(intent, 1);
				}
			}
		});
		sliding_my_class_layout.setOnClickListener(new View.OnClickListener() {
			// 我的班级
			@Override
			public void onClick(View v) {
            	//百度统计
            	StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "我的班级", 1);
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("from", "myclassAcitvity");
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(getActivity(),MyClassActivity.class);
					startActivityForResult(intent, 1);
				}
			}
		});
		// Unlike the other gated entries, the download centre is opened with startActivity, so
		// returning from it never triggers onActivityResult.
		sliding_my_down_layout.setOnClickListener(new View.OnClickListener() {
			// 下载中心
			@Override
			public void onClick(View v) {
            	//百度统计
            	StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "下载中心", 1);
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("from", "downloadManagerActvity");
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(getActivity(),Download_Centre_Activity.class);
					startActivity(intent);
				}
			}
		});
		// Settings is not gated on login and opens the same way in both states.
		sliding_my_set_layout.setOnClickListener(new View.OnClickListener() {
			// 设置信息
			@Override
			public void onClick(View v) {
            	//百度统计
            	StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", "设置", 1);
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		// A cached v may still be attached to the container from an earlier pass, and returning a
		// view that already has a parent would throw when it is added again.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	/**
	 * Nothing is deferred to the lazy-load hook; this tab loads everything in onCreateView.
	 */
	@Override
	protected void lazyLoad() {
		
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast makes MainBottomTabPagerActivity a required host; attaching this fragment to
		// any other activity throws ClassCastException.
		super.onAttach(activity);
		// 得到Activity的引用
		MainBottomTabPagerActivity mActivity = (MainBottomTabPagerActivity) activity;
		// 得到Handler的引用
		handler = mActivity.getHandler();
	}

	/**
	 * 设置用户信息
	 */
	private void setUserInfo() {
		// Both branches load the avatar; when the stored URI is empty or fails, the options show
		// note_def_head instead.
		if (TextUtils.isEmpty(pu.getIsLogin())) {
			imageLoader.displayImage(pu.getUface(),slide_menu_top_head_img, options);
			user_img_loginregistion.setVisibility(View.VISIBLE);
			user_img_layout.setVisibility(View.GONE);
		} else {
			imageLoader.displayImage(pu.getUface(),slide_menu_top_head_img, options);
			user_img_loginregistion.setVisibility(View.GONE);
			user_img_layout.setVisibility(View.VISIBLE);
			user_img_name.setText(pu.getUname());
			String motto = pu.getMotto();
			// 设置用户个性签名
			if (motto.length() != 0) {
				// Signatures longer than 20 characters are cut. For example, a 26-character motto
				// shows its first 20 characters followed by "...", while a 20-character one is
				// shown whole.
				if (motto.length() > 20) {
					user_img_qianming.setText(motto.substring(0, 20)
							+ "...");
				} else {
					user_img_qianming.setText(motto);
				}
			} else {
				// An empty motto is set as-is, which clears any signature left over from an
				// earlier user.
				user_img_qianming.setText(motto);
			}
		}
	}

	/**
	 * 重写onActivityResult方法，定义返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled. Result 1 just redraws the header, while result 2 also
		// sends message 0 to the host so that it can update too.
		if (requestCode == 1 && resultCode == 1) {
			setUserInfo();
		} else if (requestCode == 1 && resultCode == 2) {
			setUserInfo();
			handler.sendEmptyMessage(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	// 百度统计
	@Override
	public void onResume() {
		// The analytics session is started before the superclass call and stopped in onPause, so
		// each visible period is counted once.
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	// 当首页有用户操作的时候，重新设置用户信息
	@Override
	public void onMainUpadtection() {
		// Lets the host trigger the same header refresh when user data changes elsewhere.
		setUserInfo();
	}
}
