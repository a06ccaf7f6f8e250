/*
 * Shows the classes of one category, passed in as the "categoryId" extra, and lets the user ask to
 * join one. SelectClassAsyncTask fetches and decrypts the list off the UI thread, then swaps it
 * into selecList, which SelectClassAdapter renders. A row's join button runs JoinClassAsyncTask,
 * which on success reloads the list and marks the caller for refresh. The loading, empty and
 * failure layouts are toggled only from the tasks' UI-thread callbacks. Both back paths return
 * result 1 once a join has succeeded, and a detail screen returning result 1 triggers another
 * reload.
 */
package com.coder.tssf.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.tssf.utils.CCM_File_down_up;
import com.coder.tssf.utils.Constants;
import com.coder.tssf.utils.Decrypt_Utils;
import com.coder.tssf.utils.PublicUtils;
import com.coder.tssf.views.MyPublicDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectClassActivity extends Activity {
	private Button back_class_select_button;
	private ListView class_select_listview;
	private String categoryId;
	private PublicUtils pu;
	/**
	 * Current rows, one map per class keyed by the JSON field names. Each finished list load
	 * replaces the whole list; it is never edited in place. The adapter and the item click handler
	 * read it.
	 */
	private ArrayList<HashMap<String, String>> selecList;
	private SelectClassAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Set after a successful join, and never cleared while this screen lives. It makes both back
	 * paths hand result 1 to the launching activity.
	 */
	private boolean RefresLastActivity=false;
	private LinearLayout select_class_jiazai_layout;
	private LinearLayout no_info_layout;
	private LinearLayout load_fail_layout;
	private RelativeLayout network_set_layout;
	private Button load_fail_button;
	private Dialog joinDialog;
	/**
	 * When false, the next list load skips showing the loading layout once. A successful join
	 * clears it, and the list task's progress step sets it back to true.
	 */
	private boolean dialogFlag=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_class);
		pu = new PublicUtils(this);
		selecList = new ArrayList<HashMap<String, String>>();
		// Rows with no logo, or whose logo is still loading or fails, show the default head image.
		// Logos are drawn with 10-pixel rounded corners and cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.note_def_head)
		.showImageForEmptyUri(R.drawable.note_def_head)
		.showImageOnFail(R.drawable.note_def_head)
		.displayer(new RoundedBitmapDisplayer(10))
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		imageLoader=ImageLoader.getInstance();
		categoryId=getIntent().getStringExtra("categoryId");
		back_class_select_button=(Button) findViewById(R.id.back_class_select_button);
		class_select_listview=(ListView) findViewById(R.id.class_select_listview);
		select_class_jiazai_layout=(LinearLayout) findViewById(R.id.select_class_jiazai_layout);
		no_info_layout=(LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_layout=(LinearLayout) findViewById(R.id.load_fail_layout);
		network_set_layout=(RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_button=(Button) findViewById(R.id.load_fail_button);
		adapter=new SelectClassAdapter();
		class_select_listview.setAdapter(adapter);
		back_class_select_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (RefresLastActivity) {
					setResult(1);
				}
				finish();
			}
		});
		network_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chooses the general settings screen when this flag is set and the wireless
				// settings screen otherwise.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the failure views before retrying; the task's progress step shows the
				// loading layout again.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				new SelectClassAsyncTask().executeOnExecutor(Constants.exec, categoryId);	
			}
		});
		class_select_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				intent.setClass(SelectClassActivity.this, Class_Particulars_Activity.class);
				intent.putExtra("classId", selecList.get(position).get("classId"));
				// Request code 1 is matched in onActivityResult, which reloads when the detail
				// screen reports a change.
				startActivityForResult(intent, 1);
			}
		});
		// Initial load, using the category id taken from the launching intent.
		new SelectClassAsyncTask().executeOnExecutor(Constants.exec, categoryId);	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the statistics service sees this screen's start and end.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == 1) {
			// Hides the stale list until the reload finishes. The list is shown again only if that
			// load succeeds.
			class_select_listview.setVisibility(View.GONE);		
			new SelectClassAsyncTask().executeOnExecutor(Constants.exec, categoryId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the first back key event like the back button, so a joined class still makes the
		// caller refresh. Held-key repeats and other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (RefresLastActivity) {
				setResult(1);
			}
			finish();
			return true;
		}
		return false;
	}
	/**
	 * Sends the join request for one class id (params[0]). It reports true only when the decrypted
	 * reply has code "1000" and a "data" field. An empty reply, another code, a missing "data"
	 * field or any exception gives false.
	 */
	private class JoinClassAsyncTask extends
	AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag=false;
			// Runs onProgressUpdate on the UI thread, which shows the modal loading dialog before
			// the network call.
			publishProgress(1);
			String jsonStr = null;
			try {
				CCM_File_down_up httputil=new CCM_File_down_up();
				// Blocking request that sends the user id, OAuth token pair and device id as query
				// parameters alongside the class id.
				String jsonStrDes=httputil.read_Json_NoThread("https://api.example/Mobile/Index/addClassAction?mid="+pu.getUid()+"&oauth_token="+pu.getOauth_token()+"&oauth_token_secret="+pu.getOauth_token_secret()+"&deviceId="+pu.getImeiNum()+"&classId="+params[0]);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is encrypted and is decrypted with the shared HTTP key
					// before JSON parsing.
					jsonStr=Decrypt_Utils.decode(Constants.HTTP_KEY, jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					if (jsonO.getString("code").equals("1000")) {
						if (jsonO.has("data")) {
							return true;
						}
					}else {
						return false;
					}
				}
			} catch (Exception e) {
				flag=false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				joinDialog = MyPublicDialog.createLoadingDialog(SelectClassActivity.this, "加载中...");
				joinDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all UI work when the activity is closing.
			if (!isFinishing()) {
				if (joinDialog != null && joinDialog.isShowing()) {
					joinDialog.dismiss();
				}
				if (result) {
					// Suppresses the loading layout for the reload below, since the join dialog
					// was just on screen.
					dialogFlag=false;
					new SelectClassAsyncTask().executeOnExecutor(Constants.exec, categoryId);		
					Toast.makeText(getApplicationContext(), "加入成功", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent();
					// Tells screens listening for the refresh action that class membership
					// changed.
					intent.setAction(Constants.REFRESHBROADCAST);
					sendBroadcast(intent);
					RefresLastActivity=true;
				} else {
					Toast.makeText(getApplicationContext(), "加入失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * Loads the class list for a category id (params[0]) into its own arrayList, so separate loads
	 * do not share rows. Success means the decrypted reply's code is "1000". With that code but no
	 * "data", the list stays empty and the empty view is shown.
	 */
	private class SelectClassAsyncTask extends
	AsyncTask<String, Integer, Boolean> {
		private ArrayList<HashMap<String, String>> arrayList=new ArrayList<HashMap<String,String>>();
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag=false;
			publishProgress(1);
			String jsonStr = null;
			try {
				CCM_File_down_up httputil=new CCM_File_down_up();
				String jsonStrDes=httputil.read_Json_NoThread("https://api.example/Mobile/Index/getClassListAction?mid="+pu.getUid()+"&oauth_token="+pu.getOauth_token()+"&oauth_token_secret="+pu.getOauth_token_secret()+"&deviceId="+pu.getImeiNum()+"&categoryId="+params[0]);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					jsonStr=Decrypt_Utils.decode(Constants.HTTP_KEY, jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code=jsonO.getString("code");
					if (code.equals("1000")) {
						if (jsonO.has("data")) {
							String jsonDec=jsonO.getString("data");
							JSONArray jsonArray = new JSONArray(jsonDec);
							// Every listed key must be present in each entry. getString throws on
							// a missing one, and that fails the whole load.
							for (int i = 0; i < jsonArray.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								jsonObject.getString("categoryId");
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
					}
					// Reached only when parsing finished without an exception; an exception in the
					// loop goes to the catch and yields false.
					flag=code.equals("1000");
				}
			} catch (Exception e) {
				flag=false;
				e.printStackTrace();
			}
			return flag;

		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				if (dialogFlag) {
					select_class_jiazai_layout.setVisibility(View.VISIBLE);
				}
				dialogFlag=true;
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!isFinishing()) {
				select_class_jiazai_layout.setVisibility(View.GONE);
				// The list is swapped even on failure, so the rows shown are whatever this task
				// parsed before stopping.
				selecList=arrayList;
				adapter.notifyDataSetChanged();
				if (result) {
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// Example: code "1000" with an empty data array leaves size 0, so the empty
					// layout shows above a visible but empty list.
					if (selecList.size()==0) {
						no_info_layout.setVisibility(View.VISIBLE);
					}else {
						no_info_layout.setVisibility(View.GONE);
					}
					class_select_listview.setVisibility(View.VISIBLE);
				}else {
					// Failure shows the retry button and the network settings shortcut, and leaves
					// the list's visibility unchanged.
					load_fail_layout.setVisibility(View.VISIBLE);
					network_set_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * Renders selecList directly, and getCount and getView always read the current field. A
	 * notifyDataSetChanged after each swap is therefore enough.
	 */
	class SelectClassAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return selecList.size();
		}

		@Override
		public Object getItem(int position) {
			return selecList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each binding below must reset every view it changes.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectClassActivity.this).inflate(
						R.layout.select_class_item, null);
			}
			ImageView class_img=(ImageView) convertView.findViewById(R.id.class_img);
			ImageView forbid_class_img=(ImageView) convertView.findViewById(R.id.forbid_class_img);
			TextView class_name_text=(TextView) convertView.findViewById(R.id.class_name_text);
			TextView class_create_tx=(TextView) convertView.findViewById(R.id.class_create_tx);
			TextView class_numm_tx=(TextView) convertView.findViewById(R.id.class_numm_tx);
			TextView staus_tx=(TextView) convertView.findViewById(R.id.staus_tx);
			TextView now_selectclass_state=(TextView) convertView.findViewById(R.id.now_selectclass_state);
			Button join_class_bt=(Button) convertView.findViewById(R.id.join_class_bt);
			HashMap<String, String> hashMap = selecList.get(position);
			String className=hashMap.get("className");
			String createName=hashMap.get("createName");
			final String classId=hashMap.get("classId");
			String logo=hashMap.get("logo");
			String memberNum=hashMap.get("memberNum");
			String status=hashMap.get("status");
			// The logo loads asynchronously with the options built in onCreate.
			imageLoader.displayImage(logo, class_img, options);
			class_name_text.setText(className);
			class_create_tx.setText("创建者："+createName);
			class_numm_tx.setText("人数："+memberNum);
			// Statuses 1, 2 and 4 hide the join button and show the status text; status 3 shows
			// only the button. A status outside these matches no branch and keeps the recycled
			// row's previous visibilities and text.
			now_selectclass_state.setText("当前状态：");
			// status: 1 joined, 2 pending review, 3 may join, 4 joining forbidden
			if (status.equals("1")) {
				join_class_bt.setVisibility(View.GONE);
				staus_tx.setVisibility(View.VISIBLE);
				staus_tx.setText("已加入");
				staus_tx.setTextColor(getResources().getColor(R.color.hui7_new));
				forbid_class_img.setVisibility(View.GONE);
			}else if (status.equals("2")) {
				join_class_bt.setVisibility(View.GONE);
				staus_tx.setVisibility(View.VISIBLE);
				staus_tx.setText("待审核");
				staus_tx.setTextColor(getResources().getColor(R.color.hui7_new));
				forbid_class_img.setVisibility(View.GONE);
			}else if (status.equals("3")) {
				staus_tx.setVisibility(View.GONE);
				join_class_bt.setVisibility(View.VISIBLE);
				forbid_class_img.setVisibility(View.GONE);
			}else if (status.equals("4")) {
				join_class_bt.setVisibility(View.GONE);
				staus_tx.setVisibility(View.VISIBLE);
				staus_tx.setText("禁止加入");
				staus_tx.setTextColor(getResources().getColor(R.color.hong_new));
				forbid_class_img.setVisibility(View.VISIBLE);
			}
			// A new listener is set on every bind, so the button joins the class of the current
			// row and not one this view showed before.
			join_class_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new JoinClassAsyncTask().executeOnExecutor(Constants.exec, classId);		
					}
			});
			return convertView;
		}	
	}
}
