/*
 * Shows the courses of the major passed in the "major_id" extra and opens the video screen for a
 * tapped course. A background task fetches the list, decrypts it and parses it into maps in its
 * own list, and hands that list to the activity only on success. arrayList_all is shared by the
 * adapter, the item click listener and the task, and it is swapped whole before
 * notifyDataSetChanged. If the video screen, started with request code 1, returns result 2, this
 * activity returns 2 itself when it is closed by the title button or the back key.
 */
package com.coder.tssf.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.baidu.mobstat.StatService;
import com.coder.tssf.utils.CCM_File_down_up;
import com.coder.tssf.utils.Constants;
import com.coder.tssf.utils.Decrypt_Utils;
import com.coder.tssf.utils.PublicUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程列表
 * @ClassName: Course_List_Activity 
 */
public class Course_List_Activity extends Activity {
	//标题返回
	private Button back_title_button;
	
	//课程列表
	private ListView course_listview;
	/**
	 * Supplies the device IMEI that is appended to every request URL.
	 */
	private   PublicUtils pu;
	private String major_id;
	private Course_Adapter adapter;
	private  ImageLoader imageLoader;
	private  DisplayImageOptions options;
	/**
	 * Rows currently shown. Each map holds treeid, name, lessonNum, middlePicture, status,
	 * studentNum, subtitle and type. The list is replaced whole, never edited in place, when a
	 * load succeeds.
	 */
	private  ArrayList<HashMap<String, String>> arrayList_all;
	
	/**
	 * Retry button, shown together with load_fail_layout after a failed load.
	 */
	private Button load_fail_button;
	private LinearLayout load_fail_layout;
	/**
	 * Loading view: onProgressUpdate shows it and onPostExecute hides it.
	 */
	private LinearLayout search_jiazai_layout;
	private RelativeLayout network_set_layout;
	private LinearLayout no_info_layout;
	
	//上一个界面是否需要刷新
	private boolean lastRefreshActivity=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_course_list);
		pu=new PublicUtils(this);
		// Loading, an empty URI and a failure all show the same default course picture. In-sample
		// scaling and RGB_565 keep decoded bitmaps small, and memory plus disk caching avoids
		// downloading again when rows are recycled.
		options = new DisplayImageOptions.Builder() 
		.showImageOnLoading(R.drawable.my_course_def) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.my_course_def) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.my_course_def) // 设置图片加载或解码过程中发生错误显示的图片
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)  
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.build(); 
		imageLoader=ImageLoader.getInstance();
		// If the extra is missing this is null, and string concatenation then puts the text null
		// into the request URL.
		major_id = getIntent().getStringExtra("major_id");
		arrayList_all=new ArrayList<HashMap<String,String>>();
	
		back_title_button=(Button) findViewById(R.id.back_title_button);
		course_listview=(ListView) findViewById(R.id.course_listview);
		
		search_jiazai_layout=(LinearLayout) findViewById(R.id.search_jiazai_layout);
		network_set_layout=(RelativeLayout) findViewById(R.id.network_set_layout);
		load_fail_layout=(LinearLayout) findViewById(R.id.load_fail_layout);
		no_info_layout=(LinearLayout) findViewById(R.id.no_info_layout);
		load_fail_button=(Button) findViewById(R.id.load_fail_button);
		
		//标题返回
		back_title_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes result 2 on only when the video screen reported 2 earlier, so the calling
				// screen refreshes only when needed.
				if(lastRefreshActivity){
					Course_List_Activity.this.setResult(2);
				}
				finish();
			}
		});
		// The adapter reads arrayList_all on each call, so it starts empty and picks up the new
		// list once onPostExecute swaps it in.
		adapter=new Course_Adapter();
		course_listview.setDivider(null);
		course_listview.setAdapter(adapter);
		// On API 11 and later the task runs on the shared Constants.exec executor; older releases
		// use plain execute.
		if(Constants.API_LEVEL_11){
			new MyAsyncTask().executeOnExecutor(Constants.exec, major_id);
		}else{
			new MyAsyncTask().execute(major_id);
		}
		load_fail_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the failure views before retrying; the new task's progress update then
				// shows the loading view.
				load_fail_layout.setVisibility(View.GONE);
				network_set_layout.setVisibility(View.GONE);
				if(Constants.API_LEVEL_11){
					new MyAsyncTask().executeOnExecutor(Constants.exec, major_id);
				}else{
					new MyAsyncTask().execute(major_id);
				}
			}
		});
		
		course_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				HashMap<String, String> hashMap=arrayList_all.get(position);
				String treeid=hashMap.get("treeid");
				String name=hashMap.get("name");
				String middlePicture=hashMap.get("middlePicture");
				String subtitle=hashMap.get("subtitle");
				
				Intent intent=new Intent(Course_List_Activity.this,VideoViewPlayingActivity.class);
				intent.putExtra("flag", "online");
				intent.putExtra("treeid",treeid);
				intent.putExtra("tree_name", name);
				intent.putExtra("pic", middlePicture);
				// Request code 1 lets onActivityResult recognise the reply from the video screen.
				startActivityForResult(intent,1);
			}
		});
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
public  void onActivityResult(int requestCode, int resultCode, Intent data) {
	     // Only request code 1 with result 2 sets the flag. It is never reset, so every later
	     // close passes 2 back.
	     switch (requestCode) {
	     case 1:
		     if(resultCode == 2){
		     lastRefreshActivity=true;
		     }
		     break;
	     }
	     super.onActivityResult(requestCode, resultCode, data);
}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the activity. Repeated back events and all other
		// keys return false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			//通知上一个界面刷新
			if(lastRefreshActivity){
				this.setResult(2);
			}
			finish();
			return true;
		}
		return false;

	}
	
	
	/**
	 * 课程list数据集合
	 * @ClassName: Course_Adapter 
	 */
	class Course_Adapter extends BaseAdapter{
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
		    public View getView(int position, View convertView, ViewGroup parent)
		    {
		         // Reuses recycled rows and inflates a new row only when none is offered; the row
		         // is inflated with no parent.
		         if (convertView == null)
		         {
		        	 convertView = LayoutInflater.from(Course_List_Activity.this).inflate(R.layout.search_result_item, null);
		         }

		        ImageView course_img=(ImageView) convertView.findViewById(R.id.course_img);
		 		TextView course_name_text=(TextView) convertView.findViewById(R.id.course_name_text);
		 		TextView sub_text=(TextView) convertView.findViewById(R.id.sub_text);
		 		
		 		HashMap<String, String> hashMap=arrayList_all.get(position);
				String treeid=hashMap.get("treeid");
				String name=hashMap.get("name");
				String middlePicture=hashMap.get("middlePicture");
				String subtitle=hashMap.get("subtitle");
				
				sub_text.setText(subtitle);
				course_name_text.setText(name);
				// The default picture shows until the download for this row finishes or fails.
				imageLoader.displayImage(middlePicture, course_img, options); 

		 	
		        return convertView;
		    }
	}
	
	private class MyAsyncTask extends AsyncTask<String, Integer, Boolean > {

		/**
		 * Each task fills its own list and hands it over only on success, so a failed retry leaves
		 * arrayList_all untouched.
		 */
		private ArrayList<HashMap<String,String >>arrayList=new ArrayList<HashMap<String,String>>();
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag=false;
			// publishProgress makes onProgressUpdate run on the UI thread, showing the loading
			// view before the network call starts.
			publishProgress(1);
			try {
				String urlPath="https://api.example/Mobile/Index/getCourseListAction?&major_id=" + params[0]+"&deviceId="+pu.getImeiNum();
				// A null or empty response skips parsing and leaves flag false, which shows the
				// failure views.
				String jsonStrDes=	 new CCM_File_down_up().read_Json_NoThread(urlPath);
				if(!TextUtils.isEmpty(jsonStrDes)){
				    // The response is decrypted with the shared key before it is parsed as JSON.
				    String  jsonStr=Decrypt_Utils.decode(Constants.HTTP_KEY,jsonStrDes);
				    JSONObject jsonO=new JSONObject(jsonStr);
					String code=jsonO.getString("code");
					// A code other than 1000, or a missing data key, leaves the list empty but
					// still counts as success, so onPostExecute shows the empty-state view.
					if(code.equals("1000")){
						if(jsonO.has("data")){
							String jsonDec=jsonO.getString("data");
                            JSONArray jsonArray=new JSONArray(jsonDec);
							for (int i = 0; i < jsonArray.length(); i++) {
								 HashMap<String, String> hashMap=new HashMap<String, String>();
				                JSONObject jsonObject = jsonArray.getJSONObject(i);
				                // getString throws when a key is missing, so one incomplete course
				                // sends control to the catch and fails the whole load.
				                String treeid=jsonObject.getString("id");
				            	String lessonNum=jsonObject.getString("lessonNum");
				            	String middlePicture=jsonObject.getString("pic");
				            	String status=jsonObject.getString("status");
				            	String studentNum=jsonObject.getString("studentNum");
				            	String subtitle=jsonObject.getString("subtitle");
				            	String name=jsonObject.getString("title");
				            	String type=jsonObject.getString("type");
				            	hashMap.put("treeid", treeid);
				            	hashMap.put("name", name);
				            	hashMap.put("lessonNum", lessonNum);
				            	hashMap.put("middlePicture", middlePicture);
				            	hashMap.put("status", status);
				            	hashMap.put("studentNum", studentNum);
				            	hashMap.put("subtitle", subtitle);
				            	hashMap.put("type", type);
				            	arrayList.add(hashMap);	
				            }
						}
				            flag=true;
					 }else{
						flag=true;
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
			if(values[0]==1)
				search_jiazai_layout.setVisibility(View.VISIBLE);
		}
		
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Skips all view updates if the activity is already finishing.
			if(!Course_List_Activity.this.isFinishing()){
				search_jiazai_layout.setVisibility(View.GONE);
				if(result){
					arrayList_all=arrayList;
					adapter.notifyDataSetChanged();
					network_set_layout.setVisibility(View.GONE);
					load_fail_layout.setVisibility(View.GONE);
					// For example, a reply whose data array is empty gives size 0, which hides the
					// list and shows no_info_layout.
					if(arrayList_all.size()==0){
						course_listview.setVisibility(View.GONE);
						no_info_layout.setVisibility(View.VISIBLE);
					}else{
						course_listview.setVisibility(View.VISIBLE);
						no_info_layout.setVisibility(View.GONE);
					}
				}else{
					load_fail_layout.setVisibility(View.VISIBLE);
					network_set_layout.setVisibility(View.VISIBLE);
					course_listview.setVisibility(View.GONE);
				}
			}
		}
	}
	
}
