/*
 * Loads a list of top-level categories from a server and shows them in a ListView, with a side
 * popup that holds an expandable two-level list of each category's departments. MainAsyncTask
 * downloads and decrypts the JSON on a background thread. It fills hashMaps (category id to
 * Department list) directly and builds a row list that onPostExecute swaps into arrayList_all for
 * MyAdapter. Tapping a row either copies that category's departments into groupList and childList
 * and opens pop_right, or, when the category has none, starts SelectClassActivity. A result of 1
 * from that screen is remembered so this activity also returns 1 when it finishes.
 */
package com.coder.tssf.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.tssf.entity.Department;
import com.coder.tssf.utils.CCM_File_down_up;
import com.coder.tssf.utils.Constants;
import com.coder.tssf.utils.Decrypt_Utils;
import com.coder.tssf.utils.PublicUtils;
import com.coder.tssf.utils.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllClassActivity extends Activity {

	
	private ListView mylist;
	private MyAdapter adapter;
	private Display currentDisplay;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private PopupWindow pop_right;
	private View right_view;
	private RelativeLayout right_gone_view;
	private ExpandableListView expandlist;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Rows for MyAdapter; each map holds id, name, iconUrl and opt, where opt "1" marks the single
	 * row whose popup is open and "0" every other row.
	 */
	private ArrayList<HashMap<String, String>> arrayList_all;
	/**
	 * Keyed by top-level category id; an empty list means tapping that row opens
	 * SelectClassActivity instead of the popup.
	 */
	private HashMap<String, ArrayList<Department>> hashMaps;
	/**
	 * groupList and childList are parallel: childList at index i holds the grandchild maps of the
	 * group at index i, and both are rebuilt together on each row tap.
	 */
	private ArrayList<HashMap<String, String>> groupList;
	private ArrayList<ArrayList<HashMap<String, String>>> childList;
	/**
	 * Expanded state per group, keyed by the group index as a string ("0", "1", ...), toggled by
	 * group taps rather than read from the ExpandableListView.
	 */
	private HashMap<String, Boolean> hashMapexgroup;
	private EventListExpandableListAdapter expandableListAdapter;
	private PublicUtils pu;
	private LinearLayout jiazai_layout,load_fail_layout;
	private RelativeLayout network_set_layout;
	/**
	 * Taken from the "form" extra; the value "refisterActivity" makes this screen always finish
	 * with result 1.
	 */
	private String form;
	private Button load_fail_button,back_department_title_button;
	private ImageView all_course_mylist_shadow;
	private RelativeLayout all_course_mylist_total;
	/**
	 * Set once a child screen returns result 1 and never cleared, so every later finish reports
	 * result 1 to the caller.
	 */
	private boolean RefresLastActivity = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_course);
		pu = new PublicUtils(this);
		UILApplication.getInstance().addActivity(this);
		arrayList_all = new ArrayList<HashMap<String, String>>();
		hashMaps = new HashMap<String, ArrayList<Department>>();
		groupList = new ArrayList<HashMap<String, String>>();
		childList = new ArrayList<ArrayList<HashMap<String, String>>>();
		hashMapexgroup = new HashMap<String, Boolean>();
		// The same placeholder is shown while loading, for an empty URI and on failure; RGB_565
		// uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.classify_def)
				.showImageForEmptyUri(R.drawable.classify_def)
				.showImageOnFail(R.drawable.classify_def)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();

		imageLoader = ImageLoader.getInstance();
		form = getIntent().getStringExtra("form");
		currentDisplay = getWindowManager().getDefaultDisplay();
		screenWidth = currentDisplay.getWidth();
		screenHeight = currentDisplay.getHeight();

		mylist = (ListView) findViewById(R.id.mylist);
		back_department_title_button = (Button) findViewById(R.id.back_department_title_button);
		network_set_layout = (RelativeLayout) findViewById(R.id.network_set_layout);
		jiazai_layout = (LinearLayout) findViewById(R.id.jiazai_layout);
		load_fail_layout = (LinearLayout) findViewById(R.id.load_fail_layout);
		load_fail_button = (Button) findViewById(R.id.load_fail_button);
		all_course_mylist_total = (RelativeLayout) findViewById(R.id.all_course_mylist_total);
		adapter = new MyAdapter();
		mylist.setAdapter(adapter);


		right_view = getLayoutInflater().inflate(
				R.layout.allcourse_right_view, null);

		pop_right = new PopupWindow(right_view);
		// Integer division gives five eighths of the screen width, e.g. 1080 px: 540 + 135 = 675
		// px.
		pop_right.setWidth(screenWidth / 2 + screenWidth / 8);
		pop_right.setHeight(screenHeight);
		pop_right.setOutsideTouchable(true);
		expandlist = (ExpandableListView) right_view.findViewById(R.id.expandlist);
		expandableListAdapter = new EventListExpandableListAdapter();
		expandlist.setAdapter(expandableListAdapter);
		right_gone_view = (RelativeLayout) findViewById(R.id.right_gone_view);
		all_course_mylist_shadow = (ImageView) findViewById(R.id.all_course_mylist_shadow);

		// Does the same work as the back key in onKeyDown: the first press closes an open popup,
		// and a press with no popup finishes the activity.
		back_department_title_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				changeShadow(false);
				cancellJiantou();
				all_course_mylist_shadow.setVisibility(View.GONE);
				if (pop_right != null && pop_right.isShowing()) {
					if (groupList.size() > 0) {
						for (int j = 0; j < groupList.size(); j++) {
							expandlist.collapseGroup(j);
						}
					}
					pop_right.dismiss();
					
					// Clearing every opt flag keeps the arrow hidden when rows are rebound after
					// notifyDataSetChanged.
					for (int i = 0; i < arrayList_all.size(); i++) {
						HashMap<String, String> hashMap = arrayList_all.get(i);
						hashMap.put("opt", "0");
					}
					adapter.notifyDataSetChanged();

				} else {
					// setResult must come before finish() for the caller to receive it.
					if (RefresLastActivity) {
						setResult(1);
					}
					if ("refisterActivity".equals(form)) {
						setResult(1);
					}
					finish();
				}
			}
		});

		network_set_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Above API 11 the general settings screen is opened; API 11 and below go to
				// wireless settings.
				if (Constants.API_LEVEL_11) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
				} else {
					startActivity(new Intent(
							Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		load_fail_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				network_set_layout.setVisibility(View.GONE);
				load_fail_layout.setVisibility(View.GONE);
				if (Constants.API_LEVEL_11) {
					// Above API 11 the task runs on the shared Constants.exec executor
					// rather than the default one.
					new MainAsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new MainAsyncTask().execute();
				}
			}
		});

		// The first load runs as soon as the views are wired up; load_fail_button starts the same
		// task again after a failure.
		if (Constants.API_LEVEL_11) {
			new MainAsyncTask().executeOnExecutor(Constants.exec);
	
		} else {
			new MainAsyncTask().execute();
		}

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrayList_all.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList_all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused, so every view and listener below is set again on each
			// bind to match the current position.
			if (convertView == null) {
				convertView = LayoutInflater.from(AllClassActivity.this)
						.inflate(R.layout.main_list_select_item, null);
			}
			RelativeLayout mian_zong_layout = (RelativeLayout) convertView
					.findViewById(R.id.mian_zong_layout);

			TextView course_name_text = (TextView) convertView
					.findViewById(R.id.course_name_text);
			ImageView course_img = (ImageView) convertView
					.findViewById(R.id.course_img);

			final ImageView mian_button_jiantou = (ImageView) convertView
					.findViewById(R.id.mian_button_jiantou);

			HashMap<String, String> hashMap = arrayList_all.get(position);
			final String id = hashMap.get("id");
			String name = hashMap.get("name");
			String iconUrl = hashMap.get("iconUrl");
			String opt = hashMap.get("opt");
			// The arrow follows opt rather than the recycled view's last state, so only the
			// selected row shows it after scrolling.
			mian_button_jiantou.setVisibility("1".equals(opt) ? View.VISIBLE : View.GONE);

			imageLoader.displayImage(iconUrl, course_img, options);
			course_name_text.setText(name);
			mian_zong_layout.setOnClickListener(new OnClickListener() {
				
				
				public void onClick(View v) {
					// Hides the arrows on all attached rows first, so only the tapped row's arrow
					// is shown again below.
					cancellJiantou();
			
					final ArrayList<Department> arrayList = hashMaps.get(id);
					// Groups are collapsed while the old group count still applies, so no expanded
					// state carries over to the new groups at the same indices.
					if (groupList.size() > 0) {
						for (int j = 0; j < groupList.size(); j++) {
							expandlist.collapseGroup(j);
						}
					}	
					if (arrayList.size() != 0) {
						groupList.clear();
						childList.clear();
						for (int i = 0; i < arrayList.size(); i++) {
							Department department = arrayList.get(i);
							HashMap<String, String> hashMap2 = new HashMap<String, String>();
							hashMap2.put("id", department.getId());
							hashMap2.put("name", department.getName());
							hashMap2.put("level", department.getLevel());
							hashMap2.put("ischild", department.getIschild());

							groupList.add(hashMap2);
							childList.add(department.getList());
						}
						// Resets the toggle state for every new group index; entries for higher
						// indices left from a larger earlier category stay in the map but are not
						// read.
						for (int j = 0; j < groupList.size(); j++) {
							hashMapexgroup.put(j + "", false);
						}

						expandableListAdapter.notifyDataSetChanged();
						// Anchored under right_gone_view with a 1 px downward offset.
						pop_right.showAsDropDown(right_gone_view, 0, 1);

						all_course_mylist_shadow.setVisibility(View.VISIBLE);

						changeShadow(true);
						mian_button_jiantou.setVisibility(View.VISIBLE);

						// 标记当前点击项，其余恢复初始状态
						for (int i = 0; i < arrayList_all.size(); i++) {
							HashMap<String, String> hashMap2 = arrayList_all
									.get(i);
							if (i == position) {
								hashMap2.put("opt", "1");
							} else {
								hashMap2.put("opt", "0");
							}
						}
						notifyDataSetChanged();
					} else {
						changeShadow(false);

						mian_button_jiantou.setVisibility(View.GONE);

						all_course_mylist_shadow.setVisibility(View.GONE);

						Intent intent = new Intent(AllClassActivity.this, SelectClassActivity.class);
						intent.putExtra("categoryId", id);
						// Request code 1 is the one onActivityResult checks for result 1.
						startActivityForResult(intent, 1);

						if (pop_right != null && pop_right.isShowing()) {
							pop_right.dismiss();
							if (groupList.size() > 0) {
								for (int j = 0; j < groupList.size(); j++) {
									expandlist.collapseGroup(j);
								}
							}
						}
						for (int i = 0; i < arrayList_all.size(); i++) {
							HashMap<String, String> hashMap2 = arrayList_all
									.get(i);
							hashMap2.put("opt", "0");
						}
						notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}

	}
	/**
	 * Only the children currently attached to the ListView are touched, so it affects the visible
	 * rows only.
	 */
	public void changeShadow(boolean show) {

		for (int i = 0; i < mylist.getChildCount(); i++) {
			ImageView imageView = (ImageView) mylist.getChildAt(i).findViewById(
					R.id.mian_button_jiantou_shadow);
			if (show) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Like changeShadow, it hides the arrow only in the row views currently attached; opt in
	 * arrayList_all is left unchanged.
	 */
	public void cancellJiantou() {

		for (int i = 0; i < mylist.getChildCount(); i++) {
			ImageView img = (ImageView) mylist.getChildAt(i).findViewById(
					R.id.mian_button_jiantou);
			img.setVisibility(View.GONE);
		}
	}
	/**
	 * Reads groupList and childList directly, so callers must refill both and call
	 * notifyDataSetChanged before showing the popup.
	 */
	public class EventListExpandableListAdapter extends
			BaseExpandableListAdapter {

		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		public int getChildrenCount(int groupPosition) {
			// Before the first row tap childList is empty, so the count is 0 instead of indexing
			// into an empty list.
			return childList.size() != 0 ? childList.get(groupPosition).size()
					: 0;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AllClassActivity.this)
						.inflate(R.layout.all_course_child_item, null);
			}

			RelativeLayout child_ly = (RelativeLayout) convertView
					.findViewById(R.id.child_ly);
			TextView child_tx = (TextView) convertView.findViewById(R.id.child_tx);

			
			HashMap<String, String> hashMap = childList.get(groupPosition).get(
					childPosition);
			String name = hashMap.get("name");
			final String id = hashMap.get("id");

			child_tx.setText(name);
			// Each grandchild opens SelectClassActivity with its own id under request code 1.
			child_ly.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					Intent intent = new Intent(AllClassActivity.this, SelectClassActivity.class);
					intent.putExtra("categoryId", id);
					startActivityForResult(intent, 1);

				}
			});

			return convertView;

		}

		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		public int getGroupCount() {
			return groupList.size();
		}

		public long getGroupId(int groupPosition) {
			return 0;
		}

		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AllClassActivity.this).inflate(
						R.layout.all_course_group_item, null);
			}
			RelativeLayout group_ly = (RelativeLayout) convertView
					.findViewById(R.id.group_ly);
			TextView group_tx = (TextView) convertView
					.findViewById(R.id.group_tx);
			ImageView group_img = (ImageView) convertView
					.findViewById(R.id.group_img);

			HashMap<String, String> hashMap = groupList.get(groupPosition);
			final String id = hashMap.get("id");
			String name = hashMap.get("name");
			group_tx.setText(name);
			final String ischild = hashMap.get("ischild");
			// ischild "0" means the group has no grandchildren: the expand indicator is hidden,
			// and a tap opens SelectClassActivity instead of expanding.
			if (ischild.equals("0")) {
				group_img.setVisibility(View.GONE);
			}else{
				group_img.setVisibility(View.VISIBLE);
			}
			group_ly.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					if (ischild.equals("0")) {
						Intent intent = new Intent(AllClassActivity.this, SelectClassActivity.class);
						intent.putExtra("categoryId", id);
						startActivityForResult(intent, 1);
					} else {
						// Expansion is driven by hashMapexgroup; it is reset to false for each
						// group whenever the popup is refilled.
						if (!hashMapexgroup.get(groupPosition + "")) {
							expandlist.expandGroup(groupPosition);
							hashMapexgroup.put(groupPosition + "", true);
						} else {
							expandlist.collapseGroup(groupPosition);

							hashMapexgroup.put(groupPosition + "", false);
						}
					}
				}
			});

			return convertView;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled; held-key repeats and other keys
		// return false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			
			if (pop_right != null && pop_right.isShowing()) {
				pop_right.dismiss();
				if (groupList.size() > 0) {
					for (int j = 0; j < groupList.size(); j++) {
						expandlist.collapseGroup(j);
					}
				}
				for (int i = 0; i < arrayList_all.size(); i++) {
					HashMap<String, String> hashMap = arrayList_all.get(i);
					hashMap.put("opt", "0");
				}
				adapter.notifyDataSetChanged();

			} else {
				if (RefresLastActivity) {
					setResult(1);
				}
				if ("refisterActivity".equals(form)) {
					setResult(1);
				}
				finish();
			}
			// Shadows and arrows are cleared in both branches, including just after finish() has
			// been called.
			changeShadow(false);
			 cancellJiantou();
			all_course_mylist_shadow.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any child started with request code 1 that returns 1 marks this screen to report result
		// 1 as well.
		if (requestCode == 1 && resultCode == 1) {
			RefresLastActivity = true;
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class MainAsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Rows are collected here off the UI thread and handed to arrayList_all only in
		 * onPostExecute on success, so a failed load leaves the shown list untouched.
		 */
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Runs onProgressUpdate on the UI thread, which shows jiazai_layout while the request
			// is in progress.
			publishProgress(1);
		
			try {
	
			
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread("https://tstc.example/Mobile/Index/getDirectionAction?deviceId="
								+ pu.getImeiNum()
								);
				// An empty response skips parsing, and flag stays false, so the failure layouts
				// are shown.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The response body is decoded with Constants.HTTP_KEY before it is parsed as
					// JSON.
					String jsonStr = Decrypt_Utils.decode(Constants.HTTP_KEY, jsonStrDes);
					
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					
					// Only code "1000" with a data field counts as success; any other code returns
					// false without touching the lists.
					if (code.equals("1000")&&jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						
						JSONArray jsonArray = new JSONArray(jsonDec);
						for (int i = 0; i < jsonArray.length(); i++) {
							ArrayList<Department> departments = new ArrayList<Department>();
							
							HashMap<String, String> hashMap = new HashMap<String, String>();
							
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String id = jsonObject.getString("id");
							String name = jsonObject.getString("name");
							String iconUrl = jsonObject.getString("iconUrl");
							hashMap.put("name", name);
							hashMap.put("id", id);
							hashMap.put("iconUrl", iconUrl);
							hashMap.put("opt", "0");
							
							arrayList.add(hashMap);
							// A category without children, or with an empty children value, gets
							// an empty department list, so its row opens SelectClassActivity
							// directly.
							if (jsonObject.has("children")) {
								String children = jsonObject.getString("children");
								if (!TextUtils.isEmpty(children)) {
									JSONArray childArray = new JSONArray(children);
									
									for (int j = 0; j < childArray.length(); j++) {
										
										Department department = new Department();
										JSONObject childObject = childArray.getJSONObject(j);
										String childId = childObject.getString("id");
										String childName = childObject.getString("name");
										String childLevel = childObject.getString("level");
										department.setId(childId);
										department.setName(childName);
										department.setLevel(childLevel);
										// ischild is set only when a non-empty grandchildren value
										// is present: "1" for at least one entry, "0" for an empty
										// array.
										if (childObject.has("children")) {
											String children2 = childObject.getString("children");
											if (!TextUtils.isEmpty(children2)) {
												JSONArray grandchildArray = new JSONArray(children2);
										
													ArrayList<HashMap<String, String>> grandchildren = new ArrayList<HashMap<String, String>>();
												for (int k = 0; k < grandchildArray.length(); k++) {
												
													HashMap<String, String> grandchildMap = new HashMap<String, String>();
													JSONObject grandchildObject = grandchildArray.getJSONObject(k);
													String grandchildId = grandchildObject.getString("id");
													String grandchildName = grandchildObject.getString("name");
													String grandchildLevel = grandchildObject.getString("level");
													grandchildMap.put("id", grandchildId);
													grandchildMap.put("name", grandchildName);
													grandchildMap.put("level", grandchildLevel);
													grandchildren.add(grandchildMap);
												}
												department.setList(grandchildren);
												if (grandchildren.size() == 0) {
													department.setIschild("0");
													
												}else{
													department.setIschild("1");
												}
											}
										}	
										departments.add(department);
									}
								}
							}
							// hashMaps is written from the background thread, and a retry
							// overwrites entries with the same id instead of adding duplicates.
							hashMaps.put(id, departments);
						}
						
						flag = true;
					}else{
						flag = false;
					}
				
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
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			jiazai_layout.setVisibility(View.GONE);
			// UI changes are skipped if the activity is already finishing when the task completes.
			if (!isFinishing()) {
				if (result) {
					load_fail_layout.setVisibility(View.GONE);
						// MyAdapter reads the field on every call, so replacing the reference and
						// notifying is enough to show the new rows.
						arrayList_all = arrayList;
						adapter.notifyDataSetChanged();
					
				} else {
					load_fail_layout.setVisibility(View.VISIBLE);
					network_set_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
