/*
 * Shows the signed-in user's classes in a list. MyClassAsyncTask builds the query from the stored
 * uid, tokens and device ID, decrypts the reply, and turns its data array into string maps.
 * onPostExecute then swaps them into classList, refreshes the adapter and switches between the
 * loading, failure, empty-prompt and list views. A load runs in onCreate and when the retry button
 * is tapped. It also runs on return from a child screen started with request code 1, when that
 * screen returns result 1 or the PublicUtils class-state flag is set; the flag is cleared before
 * reloading.
 */
package com.coder.tssf.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.tssf.utils.CCM_File_down_up;
import com.coder.tssf.utils.Constants;
import com.coder.tssf.utils.Decrypt_Utils;
import com.coder.tssf.utils.PublicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyClassActivity extends Activity {
	/**
	 * The adapter and the item-click handler both read this list. onPostExecute replaces it with a
	 * new list rather than changing it in place. Each map holds the keys className, createName,
	 * createUid, classId, logo, memberNum and status.
	 */
	private ArrayList<HashMap<String, String>> classList;
	private ImageLoader imageLoader;
	private Button back_class_title_button;//返回
	private Button add_class_title_button;//加入班级
	private ListView class_listview;
	private MyClassAdapter adapter;
	private DisplayImageOptions options;// 图片加载配置
	private PublicUtils pu;
	private RelativeLayout network_set_ly;//点击去网络设置
	/**
	 * Shown through onProgressUpdate while a load runs and hidden again in onPostExecute.
	 */
	private LinearLayout class_jiazai_layout;// 加载隐藏的布局
	/**
	 * Made visible together with network_set_ly when a load fails, and hidden again before a
	 * retry.
	 */
	private LinearLayout load_fail_layout;// 加载失败的布局
	/**
	 * Prompt shown only when a load succeeds with zero classes; tapping it opens the class list
	 * screen.
	 */
	private LinearLayout add_class_layouts;// 加入班级
	private Button load_fail_button;// 加载失败的点击重新加载的按钮
	private Dialog ExitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_class);
		pu = new PublicUtils(MyClassActivity.this);
		// The default head image stands in while loading, for an empty URI and on failure. Corners
		// are rounded with radius 10, and RGB_565 decoding uses 2 bytes per pixel instead of 4 for
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.note_def_head) // 设置图片下在期间显示的图片
				.showImageForEmptyUri(R.drawable.note_def_head) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.note_def_head) // 设置图片加载或解码过程中发生错误显示的图片
				.displayer(new RoundedBitmapDisplayer(10))// 设置成圆角图片
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build(); // 构建完成
		imageLoader = ImageLoader.getInstance();
		classList = new ArrayList<HashMap<String, String>>();
		back_class_title_button = (Button) findViewById(R.id.back_class_title_button);
		add_class_title_button = (Button) findViewById(R.id.add_class_title_button);
		class_listview = (ListView) findViewById(R.id.class_listview);
		adapter = new MyClassAdapter();
		class_listview.setAdapter(adapter);
		network_set_ly = (RelativeLayout) findViewById(R.id.network_set_ly);
		class_jiazai_layout = (LinearLayout) findViewById(R.id.class_jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		add_class_layouts = (LinearLayout) findViewById(R.id.add_class_layouts);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		back_class_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add_class_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyClassActivity.this,
						AllClassActivity.class);
				// Only this button passes the "form" extra; the empty-list prompt opens the same
				// screen without it.
				intent.putExtra("form", "myClassActivity");
				startActivityForResult(intent, 1);
			}
		});
		network_set_ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The newer API levels open the general settings screen, while older ones open
				// wireless settings.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(
							android.provider.Settings.ACTION_SETTINGS));// 设置
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));// 设置
				}
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the failure views are hidden here; the task's progress step shows the
				// loading layout.
				load_fail_layout.setVisibility(View.GONE);
				network_set_ly.setVisibility(View.GONE);
				new MyClassAsyncTask().executeOnExecutor(Constants.exec);
			}
		});
		
		add_class_layouts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyClassActivity.this,
						AllClassActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		class_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(MyClassActivity.this, Class_Particulars_Activity.class);
				// The row's classId and a fixed myClassState of "1" go to the detail screen.
				// Request code 1 makes onActivityResult check whether a reload is needed on
				// return.
				intent.putExtra("classId", classList.get(position).get("classId"));
				intent.putExtra("myClassState", "1");
				startActivityForResult(intent, 1);
			}
		});
		
		new MyClassAsyncTask().executeOnExecutor(Constants.exec);
	
	}

	// 自定义适配器
	class MyClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return classList.size();
		}

		@Override
		public Object getItem(int position) {
			return classList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row layout is inflated only when no recycled view is given; its child views are
			// looked up again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyClassActivity.this)
						.inflate(R.layout.class_item_layout, null);
			}
			ImageView class_img = (ImageView) convertView
					.findViewById(R.id.class_img);
			TextView class_name_text = (TextView) convertView
					.findViewById(R.id.class_name_text);
			TextView class_create_tx = (TextView) convertView
					.findViewById(R.id.class_create_tx);
			TextView class_numm_tx = (TextView) convertView
					.findViewById(R.id.class_numm_tx);
			TextView shenhe_tx = (TextView) convertView
					.findViewById(R.id.shenhe_tx);
			TextView now_class_state = (TextView) convertView
					.findViewById(R.id.now_class_state);

			HashMap<String, String> hashMap = classList.get(position);
			String className = hashMap.get("className");
			String createName = hashMap.get("createName");
			String createUid = hashMap.get("createUid");
			String classId = hashMap.get("classId");
			String logo = hashMap.get("logo");
			String memberNum = hashMap.get("memberNum");
			String status = hashMap.get("status");// 1已加入，其他为待审核

			imageLoader.displayImage(logo, class_img, options);
			class_name_text.setText(className);
			class_create_tx.setText("创建者：" + createName);
			class_numm_tx.setText("人数：" + memberNum);
			String nowStateString = "当前状态：";
			// Status "1" shows "已加入" and any other value shows "待审核"; both are wrapped in a red
			// font tag rendered by Html.fromHtml.
			if (status.equals("1")) {
				String jionString = "已加入";
				now_class_state.setText(Html.fromHtml(nowStateString
						+ "<font color=red>" + jionString + "</font>"));
			} else {
				String checksString = "待审核";
				now_class_state.setText(Html.fromHtml(nowStateString
						+ "<font color=red>" + checksString + "</font>"));
			}
			return convertView;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计分析
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计分析
		StatService.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 always reloads; otherwise a reload happens only if the class-state flag is set.
		// The list and empty prompt are hidden first, so only the loading layout shows during the
		// reload.
		if (requestCode == 1 && resultCode == 1) {
			class_listview.setVisibility(View.GONE);
			add_class_layouts.setVisibility(View.GONE);
			new MyClassAsyncTask().executeOnExecutor(Constants.exec);
		}else {
			if (pu.getClassState()) {
				class_listview.setVisibility(View.GONE);
				add_class_layouts.setVisibility(View.GONE);
				pu.setClassState(false);
				new MyClassAsyncTask().executeOnExecutor(Constants.exec);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 异步加载我的班级
	 * 
	 */
	private class MyClassAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Each task builds its own list on the background thread, and it reaches classList only on
		 * the UI thread in onPostExecute.
		 */
		private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				CCM_File_down_up ccm_File_down_up = new CCM_File_down_up();
				String jsonStrDes = ccm_File_down_up
						.read_Json_NoThread("https://api.example/Mobile/Index/myClassAction?&mid="
								+ pu.getUid() + "&oauth_token="
								+ pu.getOauth_token() + "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&deviceId="
								+ pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(Constants.HTTP_KEY, jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Code "1000" without a data key leaves the list empty but still counts as
					// success, which leads to the join prompt.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONArray jsonArray = new JSONArray(jsonDec);
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String className = jsonObject.getString("className");
							String createName = jsonObject.getString("createName");
							String createUid = jsonObject.getString("createUid");
							String classId = jsonObject.getString("classId");
							String logo = jsonObject.getString("logo");
							String memberNum = jsonObject.getString("memberNum");
							String status = jsonObject.getString("status");
							hashMap.put("className", className);
							hashMap.put("createName", createName);
							hashMap.put("createUid", createUid);
							hashMap.put("classId", classId);
							hashMap.put("logo", logo);
							hashMap.put("memberNum", memberNum);
							hashMap.put("status", status);
							arrayList.add(hashMap);
						}
					}
					// Success depends only on the code; an exception during parsing turns it into
					// false.
					flag = code.equals("1000");
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				class_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				class_jiazai_layout.setVisibility(View.GONE);
				// The list is replaced even when result is false, with whatever rows the task
				// collected before it stopped.
				classList = arrayList;
				adapter.notifyDataSetChanged();
				if (result) {
					network_set_ly.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// An empty successful result shows the join prompt and keeps the list visible
					// behind it.
					if (classList.size()==0) {
						add_class_layouts.setVisibility(View.VISIBLE);
					}else {
						add_class_layouts.setVisibility(View.GONE);
					}
					class_listview.setVisibility(View.VISIBLE);
				} else {
					// 加载失败
					load_fail_layout.setVisibility(View.VISIBLE);
					network_set_ly.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so its window does not outlive the activity.
		if (ExitDialog != null && ExitDialog.isShowing()) {
			ExitDialog.dismiss();
		}
		super.onDestroy();
	}
	
}
