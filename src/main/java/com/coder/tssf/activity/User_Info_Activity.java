/*
 * Shows and edits the signed-in user's profile: avatar, nickname, phone, email, sex and signature.
 * onCreate first fills the views from values stored locally through PublicUtils. If a login marker
 * is present and the network is up, User_Info_AsyncTask fetches the server copy and writes it into
 * both the views and local storage. Picking an avatar goes from a dialog to a camera or
 * gallery-crop intent that writes one fixed JPEG under FILE_SAVEPATH, and onActivityResult records
 * that file in jpegFile. Saving always runs in two steps: setUserFace posts the image with the
 * credentials, then its callback starts Save_AsyncTask to post the text fields.
 */
package com.coder.tssf.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.tssf.utils.CCM_File_down_up;
import com.coder.tssf.utils.Constants;
import com.coder.tssf.utils.Decrypt_Utils;
import com.coder.tssf.utils.HttpUtil;
import com.coder.tssf.utils.NetworkUtil;
import com.coder.tssf.utils.PublicUtils;
import com.coder.tssf.utils.TextUitl;
import com.coder.tssf.utils.UILApplication;
import com.coder.tssf.views.MyPublicDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class User_Info_Activity extends Activity{
	private Button back_title_button, tv_setting_save_userinfo_title;
	private ImageView iv_setting_user_photo;
	private RelativeLayout setting_user_photo_layout, setting_middle_three_version_layout, setting_middle_four_suggest_layout;
	private TextView et_setting_user_nickname_content, iv_setting_username_phone_arrow, iv_setting_username_arrow;
	private EditText iv_setting_signature;
	private RadioGroup rg_setting_sex_title;
	private RadioButton rb_setting_sex_male, rb_setting_sex_female;
	/**
	 * Set only by the radio group listener, so it stays null until the user changes the choice;
	 * Save_AsyncTask sends whatever value it holds.
	 */
	private String sex;
	/**
	 * Directory for the single avatar file that the camera, picker and crop intents all write and
	 * that onActivityResult checks for.
	 */
	private static final String FILE_SAVEPATH = Constants.HEAD_PIC_URL;
	private PublicUtils pu ;//声明工具类
	/**
	 * dialog covers the save chain and infodialog covers the profile fetch; each task dismisses
	 * its own, and onDestroy closes both.
	 */
	private Dialog dialog, infodialog;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Replaced by the fetched province list when User_Info_AsyncTask succeeds.
	 */
	private ArrayList<HashMap<String, String>> arrayList_all;
	/**
	 * Null until a camera or picker result comes back OK with the head file present; setUserFace
	 * receives it as both image parts.
	 */
	private File jpegFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		//add activity
		UILApplication.getInstance().addActivity(this);
		//实例化工具
		pu = new PublicUtils(User_Info_Activity.this);
		//声明ImageLoader
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.note_def_head) 	// 设置图片下载期间显示的图片  
		.showImageForEmptyUri(R.drawable.note_def_head)    // 设置图片Uri为空或是错误的时候显示的图片  
		.showImageOnFail(R.drawable.note_def_head)        // 设置图片加载或解码过程中发生错误显示的图片  
		.displayer(new RoundedBitmapDisplayer(10))  //设置成圆角图片 
		.cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中  
		.cacheOnDisk(true)                         // 设置下载的图片是否缓存在SD卡中   
		.considerExifParams(true)                   // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示  
		.bitmapConfig(Bitmap.Config.RGB_565)        // 设置图片的解码类型
		.build();  
		imageLoader = ImageLoader.getInstance();  
		arrayList_all = new ArrayList<HashMap<String, String>>();
		back_title_button = (Button)super.findViewById(R.id.back_title_button);
		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 1 is also what the back key returns in onKeyDown, so both exits look
				// the same to the caller.
				setResult(1);
				finish();
			}
		});
		
		//设置头像
		iv_setting_user_photo= (ImageView)super.findViewById(R.id.iv_setting_user_photo);
		setting_user_photo_layout= (RelativeLayout)super.findViewById(R.id.setting_user_photo_layout);
		setting_user_photo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(User_Info_Activity.this.getApplicationContext(), "EditUserInfo", "修改头像", 1);
				showDialog();
			}
		});
		//昵称
		et_setting_user_nickname_content = (TextView)super.findViewById(R.id.et_setting_user_nickname_content);
		setting_middle_three_version_layout= (RelativeLayout)super.findViewById(R.id.setting_middle_three_version_layout);
		setting_middle_three_version_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//修改手机号码
				Intent intent= new Intent(User_Info_Activity.this, ChangePhoneNumberActivity.class);
				// Request code 2; onActivityResult refreshes phone and email only when this screen
				// returns result code 2.
				startActivityForResult(intent, 2);
			}
		});
		iv_setting_username_phone_arrow = (TextView)super.findViewById(R.id.iv_setting_username_phone_arrow);
		setting_middle_four_suggest_layout= (RelativeLayout)super.findViewById(R.id.setting_middle_four_suggest_layout);
		setting_middle_four_suggest_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//修改邮箱
				Intent intent= new Intent(User_Info_Activity.this, ChangeEmailActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		iv_setting_username_arrow = (TextView)super.findViewById(R.id.iv_setting_username_arrow);
		//性别选择
		rg_setting_sex_title = (RadioGroup)super.findViewById(R.id.rg_setting_sex_title);
		rb_setting_sex_male = (RadioButton)super.findViewById(R.id.rb_setting_sex_male);
		rb_setting_sex_female = (RadioButton)super.findViewById(R.id.rb_setting_sex_female);
		//个性签名
		iv_setting_signature= (EditText)super.findViewById(R.id.iv_setting_signature);
		tv_setting_save_userinfo_title = (Button)super.findViewById(R.id.tv_setting_save_userinfo_title);

		tv_setting_save_userinfo_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the signature is checked for emoji; if it has any, the save chain does not
				// start.
				if(TextUitl.containsEmoji(iv_setting_signature.getText().toString().trim())){
					Toast.makeText(User_Info_Activity.this, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
				}else{
					StatService.onEvent(User_Info_Activity.this.getApplicationContext(), "EditUserInfo", "修改用户信息", 1);
					dialog = MyPublicDialog.createLoadingDialog(User_Info_Activity.this, "加载中...");
					dialog.show();
					// When no new picture was chosen, jpegFile is null and setUserFace posts only
					// the credentials, but the text save still follows from its callback.
					setUserFace(jpegFile, jpegFile);
				}
			}
		});
		//默认本地信息
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
		imageLoader.displayImage(pu.getUface(), iv_setting_user_photo, options);
		et_setting_user_nickname_content.setText(pu.getUname());

		// An empty stored phone shows a prompt that no phone is bound instead of a blank.
		if(pu.getPhone().length()>0){
			iv_setting_username_phone_arrow.setText(pu.getPhone());
		}else{
			iv_setting_username_phone_arrow.setText("您还没有绑定手机哟！");
		}
		if(pu.getEmail().length()>0){
			iv_setting_username_arrow.setText(pu.getEmail());
		}else{
			iv_setting_username_arrow.setText("您还没有绑定邮箱哟！");
		}
		if(pu.getMotto().length()>0){
			// A stored signature longer than 25 characters is cut; for example, a 30-character
			// motto shows its first 25 characters plus "...".
			if(pu.getMotto().length()>25){
				iv_setting_signature.setText(pu.getMotto().substring(0, 25) + "...");
			}else{
				iv_setting_signature.setText(pu.getMotto());
			}
		}
		String savedSex=pu.getSex();
		if (!TextUtils.isEmpty(savedSex)) {
			// "secret" has no button of its own and is shown as male; any other value leaves both
			// buttons unchecked.
			if(savedSex.equals("male")||savedSex.equals("secret")){
				rb_setting_sex_male.setChecked(true);
			}else if(savedSex.equals("female")){
				rb_setting_sex_female.setChecked(true);
			}
		}
		rg_setting_sex_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the group's current checked id instead of checkedId; any id other than the
				// two buttons, including none, falls to "male".
				switch (group.getCheckedRadioButtonId()) {
				case R.id.rb_setting_sex_male:
					sex="male";
					break;
				case R.id.rb_setting_sex_female:
					sex="female";
					break;
				default:
					sex="male";
					break;
				}
			}
		});
		//判断登录
		if (!TextUtils.isEmpty(pu.getIsLogin())) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				//获取用户信息
				if (Constants.API_LEVEL_11) {
					new User_Info_AsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new User_Info_AsyncTask().execute();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
		}
	}
	//修改用户信息
	private class Save_AsyncTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// Progress here does nothing beyond super; the loading dialog was already shown by the
			// save button.
			publishProgress(1);
			try {
				CCM_File_down_up ccm_file_down_up = new CCM_File_down_up();
				// Posts uid, sex, nickname, signature and both tokens, with the device id in the
				// query string.
				String res = ccm_file_down_up
						.read_Json_Post_UserInfo(
								"https://api.example/Mobile/Index/setUserInfoAction?deviceId=" + pu.getImeiNum(),
								String.valueOf(pu.getUid()), sex,
								et_setting_user_nickname_content.getText().toString()
								.trim(),
								iv_setting_signature.getText().toString().trim(),
								pu.getOauth_token(), pu.getOauth_token_secret());
				if (!TextUtils.isEmpty(res)) {
					// The response is decrypted with HTTP_KEY before parsing; success needs code
					// "1000" compared as a string plus a data key, and an empty response leaves
					// flag false.
					res = Decrypt_Utils.decode(Constants.HTTP_KEY, res);
					Log.i("info", "获取修改个人信息:" + res);
					JSONObject jsonO = new JSONObject(res);
					String code=jsonO.getString("code");
					//1000表示成功
					if(code.equals("1000") &&jsonO.has("data")){
						String data=jsonO.getString("data");
						flag=true;
					}else{
						flag =false;
					}
				}
			} catch (Exception e) {
				flag =false;
				e.printStackTrace();
			}
			return flag;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// UI work is skipped once the activity is finishing, so no dialog or toast touches a
			// closing window.
			if(!User_Info_Activity.this.isFinishing()){
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.i("info", "结果" + result);
				if (result) {
					// Only the signature is written back locally on success; sex and nickname are
					// not stored here.
					pu.setMotto(iv_setting_signature.getText().toString().trim());
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}


	/**
	 * 上传头像
	 */
	public void setUserFace(File original, File big) {
		// Both files must be non-null to attach; otherwise only mid and the two tokens go out. An
		// exception from put is caught and the request is still sent with the fields already
		// added.
		RequestParams params =new RequestParams();
		try {
			if(original!=null && big!=null){
				params.put("original",original);
				params.put("big",big);
			}
			else{
				// no picture chosen: send only the user fields
			}
			params.put("mid",pu.getUid()+"");
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike the text save, this response's code is read as an int and compared with 1000.
		HttpUtil.post("https://api.example/Mobile/Index/setUserFaceAction?deviceId="+ pu.getImeiNum(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String jsonStr) {
				super.onSuccess(jsonStr);
				try {
					jsonStr = Decrypt_Utils.decode(Constants.HTTP_KEY, jsonStr);
					JSONObject jsonObject = new JSONObject(jsonStr);
					String msg = jsonObject.getString("msg");
					int code = jsonObject.getInt("code");
					if(code==1000){
						if(jsonObject.has("data")){
							String data = jsonObject.getString("data");
							if(!TextUtils.isEmpty(data)){
								JSONObject dataJson = new JSONObject(data);
								// Stores the new avatar URL locally; the image view is not
								// redisplayed here.
								String userface = dataJson.getString("userface");
								pu.setUface(userface);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The text save starts whether or not parsing worked, and onFailure starts it too,
				// so the profile fields are sent after every avatar attempt.
				new Save_AsyncTask().execute(""); 
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				new Save_AsyncTask().execute("");
			}
		});
	}
	//获取个人信息
	private class User_Info_AsyncTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * These fields shadow the activity's sex field and keep fetched values until
		 * onPostExecute. sex, motto and userface start empty, while uname, email and phonenumber
		 * start null.
		 */
		private String sex = "", motto = "", uname, email , phonenumber ,userface= "";
		
		/**
		 * Filled with one map per province entry, keyed area_id, title and pid.
		 */
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			publishProgress(1);
			try {
				CCM_File_down_up ccm_file_down_up = new CCM_File_down_up();
				// A GET with uid, both tokens and device id in the query string; the body comes
				// back encrypted.
				String jsonStrDes = ccm_file_down_up
						.read_Json_NoThread("https://api.example/Mobile/Index/getUserInfoAction?mid="
								+ String.valueOf(pu.getUid())
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret() + "&deviceId="
								+ pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode(Constants.HTTP_KEY, jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code=jsonO.getString("code");
					String msg = jsonO.getString("msg");
					Log.v("user_info", "获取个人信息:msg:"+msg);
					// 1000表示成功
					if(code.equals("1000") &&jsonO.has("data")){
						String jsonDec = jsonO.getString("data");
							JSONObject jsonObject = new JSONObject(jsonDec);
							sex = jsonObject.getString("sex");
							uname = jsonObject.getString("nickname");
							motto = jsonObject.getString("signature");
							email= jsonObject.getString("email");
							phonenumber = jsonObject.getString("mobile");
							userface= jsonObject.getString("userface");
							Log.i("user_info", "=获取信息="+ sex+uname+motto+email+phonenumber);
							flag =true;
							if(jsonObject.has("provinceArr")){
								String string_provinceArr = jsonObject.getString("provinceArr");
								JSONArray jsonArray = new JSONArray(string_provinceArr);
								for (int i = 0; i < jsonArray.length(); i++) {
									HashMap<String, String> hashMap = new HashMap<String, String>();
									JSONObject jsonOb = jsonArray.getJSONObject(i);
									String area_id = jsonOb.getString("area_id");
									String title = jsonOb.getString("title");
									String pid = jsonOb.getString("pid");
									hashMap.put("area_id", area_id);
									hashMap.put("title", title);
									hashMap.put("pid", pid);
									arrayList.add(hashMap);
								}
							}
					}
					else if(code.equals("2004")){
						publishProgress(2);
					}else if(code.equals("2001")){
						//清除本地保存的登录信息
						publishProgress(3);
					}
				} 
			} catch (Exception e) {
				flag =false;
				e.printStackTrace();
			}
			return flag;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Value 1 comes from the start of doInBackground and shows the loading dialog unless
			// the activity is finishing.
			int i = values[0];
			if (i == 1) {
				if(!User_Info_Activity.this.isFinishing()){
					infodialog = MyPublicDialog.createLoadingDialog(User_Info_Activity.this, "加载中...");
					infodialog.show();
				}
			}else if(i==2){
				pu.clearUserInfo();
				Toast.makeText(getApplicationContext(), "检测您的账号已经在其他设备登录，请重新登录。", Toast.LENGTH_LONG).show();
			}else if(i==3){
				pu.clearUserInfo();
				Toast.makeText(getApplicationContext(), "请重新登录。", Toast.LENGTH_LONG).show();
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(!User_Info_Activity.this.isFinishing()){
				if (infodialog != null && infodialog.isShowing()) {
					infodialog.dismiss();
				}
				if (result) {
					// On success the stored profile is overwritten with the server copy; the
					// nickname is fetched but neither shown nor stored, and the avatar view is not
					// reloaded.
					arrayList_all=arrayList;
					iv_setting_signature.setText(motto);
					pu.setSex(sex);
					pu.setMotto(motto);
					pu.setEmail(email);
					pu.setPhone(phonenumber);
					pu.setUface(userface);
					//判断性别
					if(sex.equals("male")){
						rb_setting_sex_male.setChecked(true);
					}else if(sex.equals("female")){
						rb_setting_sex_female.setChecked(true);
					}
				}
			}
		}
	}

	/**
	 * Index 0 opens the gallery and index 1 the camera, matching the item check in showDialog.
	 */
	private String[] items = new String[] { "从手机相册选择", "拍一张" };
	private void showDialog() {
		new AlertDialog.Builder(this)
		.setTitle("设置头像")
		.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// 判断存储卡是否可以用，可用进行存储
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File savedir = new File(FILE_SAVEPATH);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}
				} else {
					PublicUtils.showToast(getApplicationContext(), "无法保存上传的头像，请检查SD卡是否存在", Toast.LENGTH_SHORT);
					return;
				}
				if (item == 0) {
					startActionPickCrop();// 从相册中去获取
				} else if (item == 1) {
					startActionCamera();// 用户点击了从照相机获取
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * 拍摄照片
	 */
	private void startActionCamera() {
		// The camera writes its photo straight to the fixed head file through EXTRA_OUTPUT.
		// isIntentAvailable keeps the app from launching an intent no app handles.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(FILE_SAVEPATH, "yunketang_head.jpg")));
		boolean intentAvailable = pu.isIntentAvailable(this,
				intent);
		if (intentAvailable) {
			startActivityForResult(intent, Constants.CAMERA_REQUEST_CODE);
		} else {
			Toast.makeText(getApplicationContext(), "检测到您的android相机出现问题。",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 相册选择照片
	 */
	// 用户点击了从相册获取
	private void startActionPickCrop() {
		// Gallery pick with crop extras; return-data is false, so the cropped JPEG lands in the
		// head file and not as a bitmap in the result intent.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		intent.putExtra("crop", "true");
		// 开启缩放
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(FILE_SAVEPATH, "yunketang_head.jpg")));
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, Constants.IMAGE_REQUEST_CODE);
	}

	// 裁剪
	public void startPhotoCrop(Uri uri) {
		// Crops the camera photo in place; it returns with IMAGE_REQUEST_CODE, so its result goes
		// through the picker branch of onActivityResult.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("output",
				Uri.fromFile(new File(FILE_SAVEPATH, "yunketang_head.jpg")));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, Constants.IMAGE_REQUEST_CODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture or pick leaves jpegFile unchanged, so the previously chosen picture,
		// if any, is still the one uploaded.
		File headFile = new File(FILE_SAVEPATH, "yunketang_head.jpg");
		if(resultCode == RESULT_OK && headFile.exists()){
			jpegFile = headFile; // 只有拍照或选图成功才换头像
			if (requestCode == Constants.CAMERA_REQUEST_CODE) {
				// The camera result starts the crop, then shows the uncropped photo at once; the
				// crop result later redraws the view from the same file.
				startPhotoCrop(Uri.fromFile(jpegFile));
				imageLoader.clearDiscCache();
				imageLoader.clearMemoryCache();
				imageLoader.displayImage("file://" + Uri.fromFile(jpegFile).getPath(), iv_setting_user_photo, options);
			}
			if (requestCode == Constants.IMAGE_REQUEST_CODE) {
				imageLoader.clearDiscCache();
				imageLoader.clearMemoryCache();
				imageLoader.displayImage("file://" + Uri.fromFile(jpegFile).getPath(), iv_setting_user_photo, options);
			}
		}
		// Request and result code 2 come from the phone and email screens, whose new values are
		// read back from local storage.
		if(requestCode==2 && resultCode==2){
			if(pu.getPhone().length()>0){
				iv_setting_username_phone_arrow.setText(pu.getPhone());
			}else{
				iv_setting_username_phone_arrow.setText("您还没有绑定手机哟！");
			}
			if(pu.getEmail().length()>0){
				iv_setting_username_arrow.setText(pu.getEmail());
			}else{
				iv_setting_username_arrow.setText("您还没有绑定邮箱哟！");
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
        // Only the first back-key event finishes the screen; repeats and other keys return false
        // and are not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            setResult(1);  
			finish();
			flag =true;
        }
        return flag;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// StatService resume and pause calls are paired so page time is recorded for this screen.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before super.onDestroy so no dialog window outlives the
		// activity.
		if (dialog != null&&dialog.isShowing()) {
			dialog.dismiss();
		}
		if (infodialog != null&&infodialog.isShowing()) {
			infodialog.dismiss();
		}
		super.onDestroy();
	}
}
