/*
 * Shows one course's details (title, learner count, score rating and introduction) for the treeid
 * passed in the fragment arguments. The root view is inflated once, cached in v, and detached from
 * any old parent on each onCreateView. lazyLoad starts a background fetch. isPrepared blocks
 * overlapping requests, mHasLoadedOnce stops any refetch after a success, and a failed load clears
 * isPrepared so a later call retries. The task decrypts and parses the reply in the background and
 * fills the views on the UI thread.
 */
package com.coder.tssf.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.tssf.utils.CCM_File_down_up;
import com.coder.tssf.utils.Constants;
import com.coder.tssf.utils.Decrypt_Utils;
import com.coder.tssf.utils.PublicUtils;
import com.coder.tssf.utils.UILApplication;

import org.json.JSONObject;

/**
 * 课程详情
 */
public class Course_Particulars_Fragment extends BaseFragment {

	private TextView course_name;
	private TextView study_text;
	private RatingBar ratingBar1;
	private TextView difficulty_text;
	private TextView course_introduce_content_text;

	/**
	 * Empty when no arguments bundle was supplied; setTreeid can replace it before loading.
	 */
	private String treeid;

	private PublicUtils pu;

	/**
	 * Cached root view, reused across onCreateView calls so the found views and the loaded data
	 * survive view recreation.
	 */
	private View v;

	// 是否已经开始加载
	private boolean isPrepared;
    /**
     * Set only after a successful load; from then on lazyLoad returns at once.
     */
    private  boolean mHasLoadedOnce;
	
    private LinearLayout particulars_jiazai_layout;
	private LinearLayout course_info_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
		UILApplication.getInstance().addActivity(getActivity());
	
		Bundle args = getArguments();
		treeid = args != null ? args.getString("treeid") : "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (v == null) {
			v = inflater.inflate(R.layout.course_particulars_fragment,
					container, false);

			course_name = (TextView) v.findViewById(R.id.course_name);
			study_text = (TextView) v.findViewById(R.id.study_text);
			ratingBar1 = (RatingBar) v.findViewById(R.id.ratingBar1);
			difficulty_text = (TextView) v.findViewById(R.id.difficulty_text);
			course_introduce_content_text = (TextView) v.findViewById(R.id.course_introduce_content_text);
			particulars_jiazai_layout=(LinearLayout) v.findViewById(R.id.particulars_jiazai_layout);
			course_info_layout=(LinearLayout) v.findViewById(R.id.course_info_layout);
		}

		// The cached view may still be attached to the previous container, and adding a view that
		// already has a parent throws, so it is detached first.
		ViewGroup p = (ViewGroup) v.getParent();
		if (p != null) {
			p.removeView(v);
		}
		return v;
	}

	@Override
	protected void lazyLoad() {
		// isVisible comes from BaseFragment. A load starts only while the fragment is visible, no
		// request is in flight and no load has succeeded.
		if (isPrepared || !isVisible || mHasLoadedOnce ) {
			return;
		}

		if (Constants.API_LEVEL_11) {
			new CourseParticularsAsyncTask().executeOnExecutor(Constants.exec,
					treeid);
		} else {
			new CourseParticularsAsyncTask()
					.execute(treeid);
		}

		// Stays true until onPostExecute clears it, so repeated calls during the request start no
		// second task.
		isPrepared = true;
	}
	
	
	public String getTreeid() {
		return treeid;
	}

	public void setTreeid(String treeid) {
		this.treeid = treeid;
	}



	@Override
	public void onStart() {
		super.onStart();
	}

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

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class CourseParticularsAsyncTask extends
			AsyncTask<String, Integer, Boolean> {

		String title="";
		String score="";
		String studNum="";
		String info="";
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				String urlPath = "https://api.example/"
						+ "Mobile/Index/getCourserIntroAction?treeid="
						+ params[0] + "&deviceId=" + pu.getImeiNum();
				String jsonStrDes = new CCM_File_down_up()
						.read_Json_NoThread(urlPath);
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(
							Constants.HTTP_KEY, jsonStrDes);

					Log.v("devtag", "获取课程详情信息:" + jsonStr);

					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Any code other than 1000, or a missing data key, counts as failure and
					// leaves the details hidden.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONObject jsonObject = new JSONObject(jsonDec);
						title = jsonObject.getString("title");
						score = jsonObject.getString("score");
						studNum = jsonObject.getString("studNum");
						info = jsonObject.getString("info");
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

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values[0]==1){
				particulars_jiazai_layout.setVisibility(View.VISIBLE);
			}
				
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			isPrepared = false; // 这次加载结束；没有加载成功时，再次可见会重新加载
			// getActivity() returns null once the fragment is detached, and the views are then
			// left alone.
			if (Course_Particulars_Fragment.this.getActivity()!=null) {
			
				 particulars_jiazai_layout.setVisibility(View.GONE);
				if (result) {
					// 标题
					course_name.setText(title);
					
					//学习人数
					study_text.setText("学习人数："+studNum);
					
					// A score of "0" hides the rating and its label, while "3.5" shows three and a
					// half stars. An empty score leaves both views as the layout set them.
					if (!TextUtils.isEmpty(score)) {
						if (score.equals("0")) {
							ratingBar1.setVisibility(View.GONE);
							difficulty_text.setVisibility(View.GONE);
						} else {
							ratingBar1.setVisibility(View.VISIBLE);
							difficulty_text.setVisibility(View.VISIBLE);
							ratingBar1.setRating(Float.parseFloat(score));
						}
					}
				
					// An empty introduction is replaced by placeholder text.
					if (TextUtils.isEmpty(info)) {
						course_introduce_content_text.setText("暂无介绍");
					} else {
						course_introduce_content_text.setText(info);
					}

					// The details block becomes visible only after a successful load, so a failure
					// leaves it hidden.
					course_info_layout.setVisibility(View.VISIBLE);
					mHasLoadedOnce=true;

				}

			}

		}
	}

}
