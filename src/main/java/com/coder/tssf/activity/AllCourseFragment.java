/*
 * Shows the catalogue of course directions as a list and, for a tapped direction with departments,
 * an overlay of those departments that can expand to sub-entries. On first visible creation a
 * background task fetches and decodes the catalogue, fills the department map and swaps in the
 * top-level rows. Row taps rebuild the shared group and child lists behind the expandable adapter,
 * and the per-row "opt" flag records which row shows its arrow. Tapping a leaf opens the course
 * list activity with the id as "major_id". A broadcast closes the overlay and clears every row's
 * flag.
 */
package com.coder.tssf.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

/**
 * 全部课程
 */


public class AllCourseFragment extends BaseFragment{
	private View v;

	/**
	 * Built with the host activity in onCreate, and asked for the device identifier sent with the
	 * catalogue request.
	 */
	private PublicUtils pu;
	/**
	 * Taken from the host activity in onAttach and messaged when a course list returns result code
	 * 2.
	 */
	private Handler handler;
	/**
	 * Top-level rows for the main list, with keys "id", "name", "iconUrl" and "opt"; it is
	 * replaced by the task's list only when a load succeeds.
	 */
	private ArrayList<HashMap<String, String>> arrayList_all;
	private ListView mylist;
	private ImageView mylist_shadow;
	private RelativeLayout expand_ly;
	private RelativeLayout network_set_layout;
	private LinearLayout jiazai_layout, load_fail_layout;
	private MyAdapter adapter;
	private Button load_fail_button;
	private MyReceiver receiver;

	/**
	 * Set once the first load task has started, so later lazyLoad calls return early and reloads
	 * come only from the retry button.
	 */
	private boolean isPrepared;
	/**
	 * Set only after a load succeeds.
	 */
	private boolean mHasLoadedOnce;
	// 展开列表
	private ExpandableListView expandlist;
	// 展开列表的所有数据
	private HashMap<String, ArrayList<Department>> hashMaps;
	// 展开列表的组列表数据
	private ArrayList<HashMap<String, String>> groupList;
	// 展开列表的子列表数据
	private ArrayList<ArrayList<HashMap<String, String>>> childList;
	// 展开列表的适配器
	private EventListExpandableListAdapter expandableListAdapter;
	// 展开列表中开关的数据
	private HashMap<String, Boolean> hashMapexgroup;

	// 图片加载
	private ImageLoader imageLoader;
	// 图片加载的选项
	private DisplayImageOptions options;

	/**
	 * Creates the data holders before any view or task uses them, and registers the close
	 * broadcast receiver on the host activity; onDestroy unregisters it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		pu = new PublicUtils(getActivity());
		UILApplication.getInstance().addActivity(getActivity());
		arrayList_all = new ArrayList<HashMap<String, String>>();
		hashMaps = new HashMap<String, ArrayList<Department>>();
		groupList = new ArrayList<HashMap<String, String>>();
		childList = new ArrayList<ArrayList<HashMap<String, String>>>();
		hashMapexgroup = new HashMap<String, Boolean>();
		// Every image state falls back to the same placeholder; RGB_565 takes half the memory per
		// pixel of ARGB_8888, and IN_SAMPLE_INT downsamples by a whole-number factor.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.classify_def)
				.showImageForEmptyUri(R.drawable.classify_def)
				.showImageOnFail(R.drawable.classify_def).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		imageLoader = ImageLoader.getInstance();
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.TSSF_CLOSE_POP);
		getActivity().registerReceiver(receiver, filter);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in v and reused on later calls, so lookups, adapters and the
		// first load happen only once per fragment instance.
		if (v == null) {
			v = inflater.inflate(R.layout.all_course_fragment, container, false);
			mylist = (ListView) v.findViewById(R.id.mylist);
			network_set_layout = (RelativeLayout) v
					.findViewById(R.id.network_set_layout);
			jiazai_layout = (LinearLayout) v.findViewById(R.id.jiazai_layout);
			load_fail_layout = (LinearLayout) v
					.findViewById(R.id.load_fail_layout);
			load_fail_button = (Button) v.findViewById(R.id.load_fail_button);
			mylist_shadow = (ImageView) v.findViewById(R.id.mylist_shadow);
			adapter = new MyAdapter();
			mylist.setAdapter(adapter);

			expand_ly = (RelativeLayout) v.findViewById(R.id.expand_ly);
			expandlist = (ExpandableListView) v.findViewById(R.id.expandlist);
			expandableListAdapter = new EventListExpandableListAdapter();
			expandlist.setAdapter(expandableListAdapter);

			// The first load starts from here once the views it updates exist.
			lazyLoad();
		}
		// Listeners are set again on each call; replacing a listener leaves only one in place.
		network_set_layout
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v ) {
						if (Constants.API_LEVEL_11) {
							startActivity(new Intent(Settings.ACTION_SETTINGS));
						} else {
							startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
						}
					}
				});
		// Retry hides the failure views and starts a new task directly, bypassing the isPrepared
		// check in lazyLoad.
		load_fail_button
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						load_fail_layout.setVisibility(View.GONE);
						network_set_layout.setVisibility(View.GONE);
						if (Constants.API_LEVEL_11) {
							new MainAsyncTask().executeOnExecutor(
									Constants.exec);
						} else {
							new MainAsyncTask().execute();
						}

					}
				});

		// An empty listener still makes the overlay clickable, so taps on it are taken by the
		// overlay and do not reach the list underneath.
		expand_ly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v ) {
			}
		});

		// A reused view may still be attached to a previous container, and a view can have only
		// one parent, so it is detached before it is returned.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	@Override
	protected void lazyLoad() {
		// Loads only when not yet started, visible (the inherited isVisible flag), and not already
		// loaded.
		if (isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// On API 11 and later the task runs on the shared executor in Constants.
		if (Constants.API_LEVEL_11) {
			new MainAsyncTask().executeOnExecutor(Constants.exec);
		} else {
			new MainAsyncTask().execute();
		}
		isPrepared = true;
	}

	/**
	 * The host must be a MainBottomTabPagerActivity, or the cast throws ClassCastException.
	 */
	public void onAttach( Activity activity) {
		super.onAttach(activity);
		MainBottomTabPagerActivity mActivity = (MainBottomTabPagerActivity) activity;
		handler = mActivity.getHandler();
	}

	/**
	 * Reports page pause and resume to the statistics service so time spent on this screen is
	 * recorded.
	 */
	@Override
	public void onPause() {
		StatService.onPause(this); 
		super.onPause();
	}
	
	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	class MyAdapter extends BaseAdapter {

		public int getCount() {
			return arrayList_all.size();
		}

		public Object getItem(int position) {
			return arrayList_all.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views are recycled, so each call sets the arrow visibility from "opt" instead of
		 * trusting what the recycled view last showed.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.main_list_item, null);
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
			final String name = hashMap.get("name");
			String iconUrl = hashMap.get("iconUrl");
			String opt = hashMap.get("opt");
			// Only the row whose "opt" is "1" shows its arrow, which keeps the selection right
			// when rows scroll and are rebound.
			mian_button_jiantou.setVisibility("1".equals(opt) ? View.VISIBLE : View.GONE);

			imageLoader.displayImage(iconUrl, course_img, options);
			course_name_text.setText(name);

			mian_zong_layout
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v ) {
							// All arrows currently on screen are hidden first; the tapped row's
							// arrow is made visible further down when the overlay opens.
							cancellJiantou();
							ArrayList<Department> arrayList = hashMaps.get(id);
							// Groups are collapsed while groupList still has its old size, because
							// collapseGroup takes positions in the old data.
							if (groupList.size() > 0) {
								for (int j = 0; j < groupList.size(); j++) {
									expandlist.collapseGroup(j);
								}
							}
							// 清空展开列表的组列表数据
							groupList.clear();
							// 清空展开列表的子列表数据
							childList.clear();
							// A direction with departments opens the overlay; one with none goes
							// straight to the course list.
							if (arrayList.size() != 0) {
								// getChildCount covers only the row views currently on screen, so
								// only those get the shadow image.
								for (int i = 0; i < mylist.getChildCount(); i++) {
									View vmyView = mylist.getChildAt(i);
									ImageView imageView = (ImageView) vmyView
											.findViewById(R.id.mian_button_jiantou_shadow);

									imageView.setVisibility(View.VISIBLE);

								}
								mylist_shadow.setVisibility(View.VISIBLE);
								mian_button_jiantou.setVisibility(View.VISIBLE);
								// Each department becomes one group map, and its grandchild list
								// becomes that group's child list at the same index, keeping
								// groupList and childList in step.
								for (int i = 0; i < arrayList.size(); i++) {
									Department department = arrayList.get(i);
									HashMap<String, String> hashMap = new HashMap<String, String>();
									hashMap.put("id", department.getId());
									hashMap.put("name", department.getName());
									hashMap.put("level", department.getLevel());
									hashMap.put("ischild",
											department.getIschild());
									// 添加展开列表的组列表数据
									groupList.add(hashMap);
									// 添加展开列表的子列表数据
									childList.add(department.getList());
								}
								// Expansion flags are keyed by the group index as a string, e.g.
								// "0", "1", "2" for three groups, and all start collapsed.
								for (int j = 0; j < groupList.size(); j++) {
									hashMapexgroup.put(j + "", false);
								}
								// 更新展开列表
								expandableListAdapter.notifyDataSetChanged();

								if (expand_ly.getVisibility() == View.GONE) {
									expand_ly.setVisibility(View.VISIBLE);
								}
								// Marks only the tapped row: with three rows and position 1, the
								// flags become "0", "1", "0".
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
								// Request code 1 lets onActivityResult pick up the result of this
								// launch.
								Intent intent = new Intent(getActivity(),
										Course_List_Activity.class);
								intent.putExtra("major_id", id);
								startActivityForResult(intent, 1);
								expand_ly.setVisibility(View.GONE);
								mylist_shadow.setVisibility(View.GONE);
								for (int i = 0; i < mylist.getChildCount(); i++) {
									View vmyView = mylist.getChildAt(i);
									ImageView imageView = (ImageView) vmyView
											.findViewById(R.id.mian_button_jiantou_shadow);
									imageView.setVisibility(View.GONE);
								}
								// groupList was cleared above, so on this path the loop has no
								// groups to collapse.
								if (groupList.size() > 0) {
									for (int j = 0; j < groupList.size(); j++) {
										expandlist.collapseGroup(j);
									}
								}
								// Clearing every flag means no row shows an arrow after the list
								// is redrawn.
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
	 * Collects rows in its own list and fills the shared department map while it runs, then hands
	 * the rows to the adapter on the UI thread.
	 */
	private class MainAsyncTask extends AsyncTask<String, Integer, Boolean> {
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress value 1 makes onProgressUpdate show the loading layout on the UI thread
			// before the network call.
			publishProgress(1);
			try {
				CCM_File_down_up ccm_File_down_up = new CCM_File_down_up();
				String jsonStrDes = ccm_File_down_up
						.read_Json_NoThread("https://courses.example/Mobile/Index/getDirectionAction?deviceId="
								+ pu.getImeiNum());
				// An empty response leaves flag false, so the failure views are shown.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(Constants.HTTP_KEY,
							jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Only code "1000" with a "data" field counts as success; any other code
					// returns false, and a missing field or bad JSON throws and also returns
					// false.
					if (code.equals("1000") && jsonO.has("data")) {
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
							// New rows start unselected.
							hashMap.put("opt", "0");
							arrayList.add(hashMap);

							// Departments come from the "children" array; a direction without it
							// gets an empty department list, which makes its row open the course
							// list directly.
							if (jsonObject.has("children")) {
								String children = jsonObject
										.getString("children");
								if (!TextUtils.isEmpty(children)) {
									JSONArray childArray = new JSONArray(
											children);
									for (int j = 0; j < childArray.length(); j++) {
										Department department = new Department();
										JSONObject childObject = childArray
												.getJSONObject(j);
										String childId = childObject
												.getString("id");
										String childName = childObject
												.getString("name");
										String childLevel = childObject
												.getString("level");
										department.setId(childId);
										department.setName(childName);
										department.setLevel(childLevel);
										if (childObject.has("children")) {
											String children2 = childObject
													.getString("children");
											if (!TextUtils
													.isEmpty(children2)) {
												JSONArray grandchildArray = new JSONArray(
														children2);
												ArrayList<HashMap<String, String>> grandchildren = new ArrayList<HashMap<String, String>>();
												for (int k = 0; k < grandchildArray
														.length(); k++) {
													HashMap<String, String> grandchildMap = new HashMap<String, String>();
													JSONObject grandchildObject = grandchildArray
															.getJSONObject(k);
													String grandchildId = grandchildObject
															.getString("id");
													String grandchildName = grandchildObject
															.getString("name");
													String grandchildLevel = grandchildObject
															.getString("level");
													grandchildMap.put("id",
															grandchildId);
													grandchildMap.put("name",
															grandchildName);
													grandchildMap.put("level",
															grandchildLevel);
													grandchildren.add(grandchildMap);

												}
												// The grandchild list is set only when the
												// "children" text is non-empty; ischild is "1" if at
												// least one grandchild was parsed and "0" if the
												// array was empty.
												department.setList(grandchildren);
												if (grandchildren.size() == 0) {
													department
															.setIschild("0");
												} else {
													department
															.setIschild("1");
												}
											}
										}
										departments.add(department);
									}
								}
							}
							// The map is keyed by the direction id that row taps use in their
							// lookup.
							hashMaps.put(id, departments);
						}
						flag = true;
					} else {
						flag = false;
					}
				}

			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int value = values[0];
			if (value == 1) {
				jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * The loading layout is hidden first; if the fragment is no longer attached, the other
		 * views are left unchanged.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			jiazai_layout.setVisibility(View.GONE);
			if (getActivity() == null) {
				return;
			} else {
				if (result) {
					load_fail_layout.setVisibility(View.GONE);
					mHasLoadedOnce = true;
					// On failure the previous rows stay in place, because the list is swapped only
					// here.
					arrayList_all = arrayList;
					adapter.notifyDataSetChanged();
				} else {
					load_fail_layout.setVisibility(View.VISIBLE);
					network_set_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// 展开列表的适配器
	public class EventListExpandableListAdapter extends
			BaseExpandableListAdapter {
		/**
		 * Reads the same groupList and childList that a row tap rebuilds, so notifyDataSetChanged
		 * must follow each rebuild.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are constant and hasStableIds returns false, so the list goes by position, not id.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.all_course_child_item, null);
			}
			RelativeLayout child_ly = (RelativeLayout) convertView
					.findViewById(R.id.child_ly);
			TextView child_tx = (TextView) convertView
					.findViewById(R.id.child_tx);

			HashMap<String, String> hashMap = childList.get(groupPosition).get(
					childPosition);
			String name = hashMap.get("name");
			final String id = hashMap.get("id");
			child_tx.setText(name);

			child_ly.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							Course_List_Activity.class);
					intent.putExtra("major_id", id);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Returns 0 while childList is empty, before any row has been tapped.
		 */
		public int getChildrenCount(int groupPosition) {
			return childList.size() != 0 ? childList.get(groupPosition).size()
					: 0;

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
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.all_course_group_item, null);
			}

			RelativeLayout group_ly = (RelativeLayout) convertView
					.findViewById(R.id.group_ly);
			TextView group_tx = (TextView) convertView
					.findViewById(R.id.group_tx);
			final ImageView group_img = (ImageView) convertView
					.findViewById(R.id.group_img);

			HashMap<String, String> hashMap = groupList.get(groupPosition);
			String name = hashMap.get("name");
			final String id = hashMap.get("id");
			group_tx.setText(name);

			// A group with ischild "0" has no sub-entries, so its indicator is hidden and a tap
			// opens the course list instead of expanding.
			final String ischild = hashMap.get("ischild");
			if (ischild.equals("0")) {
				group_img.setVisibility(View.GONE);
			} else {
				group_img.setVisibility(View.VISIBLE);
			}

			group_ly.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ischild.equals("0")) {
						Intent intent = new Intent(getActivity(),
								Course_List_Activity.class);
						intent.putExtra("major_id", id);
						startActivityForResult(intent, 1);
						
					} else {
						// Expansion is toggled by hand from the stored flag: a group whose flag is
						// false expands and sets it true, and the next tap collapses it and sets
						// it false.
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

	/**
	 * Result code 2 from a course list started with request code 1 sends message 0 to the host
	 * activity's handler.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == 2) {
			handler.sendEmptyMessage(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Unregisters the receiver registered in onCreate, on the same activity.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Hides the arrow on each row view on screen; rows bound later take their arrow from "opt" in
	 * getView.
	 */
	public void cancellJiantou() {
		for (int i = 0; i < mylist.getChildCount(); i++) {
			View vmyView = mylist.getChildAt(i);
			ImageView imageView = (ImageView) vmyView
					.findViewById(R.id.mian_button_jiantou);
			imageView.setVisibility(View.GONE);
		}

	}

	/**
	 * Listens for the close broadcast and resets the screen to the closed state.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Undoes what a row tap sets up: hides arrows, shadows and the overlay, collapses
			// groups, and clears every row flag before redrawing.
			if (intent.getAction().equals(Constants.TSSF_CLOSE_POP)) {
				cancellJiantou();
				expand_ly.setVisibility(View.GONE);
				mylist_shadow.setVisibility(View.GONE);
				for (int i = 0; i < mylist.getChildCount(); i++) {
					View vmyView = mylist.getChildAt(i);
					ImageView imageView = (ImageView) vmyView
							.findViewById(R.id.mian_button_jiantou_shadow);
					imageView.setVisibility(View.GONE);
				}
				if (groupList.size() > 0) {
					for (int j = 0; j < groupList.size(); j++) {
						expandlist.collapseGroup(j);
					}
				}
				for (int i = 0; i < arrayList_all.size(); i++) {
					HashMap<String, String> hashMap2 = arrayList_all.get(i);
					hashMap2.put("opt", "0");
				}
				adapter.notifyDataSetChanged();
			}
		}

	}

}
