/*
 * Collects an account (phone or email) and a password, checks them on the UI thread, then runs a
 * background task that posts them to the login endpoint, decrypts the reply with a shared key and
 * parses its JSON. On success the task's onPostExecute stores the user's fields through
 * PublicUtils, saves a Base64 login marker built from the device ID plus token, and broadcasts a
 * refresh action. It then calls jumpIntent, which starts the push service and chooses a result
 * code and next screen from the "from" extra. Results coming back from the register screen are
 * passed on unchanged to this screen's caller.
 */
package com.coder.tssf.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.coder.tssf.utils.CCM_File_down_up;
import com.coder.tssf.utils.Constants;
import com.coder.tssf.utils.Decrypt_Utils;
import com.coder.tssf.utils.NetworkUtil;
import com.coder.tssf.utils.PublicUtils;
import com.coder.tssf.utils.UILApplication;
import com.coder.tssf.views.MyPublicDialog;

import org.json.JSONObject;

// 登录
public class LoginActivity extends Activity {
	private EditText et_login_email;//电话或者邮箱
	private EditText et_login_password;//密码
	private TextView tv_login_register;//去注册
	private TextView forget_password;//忘记密码
	private Button btn_login_submit;//登录
	
	/**
	 * Set by the submit handler only when both fields are non-empty, then read by doInBackground
	 * and by onPostExecute.
	 */
	private String email;
	private String password;
	private Dialog dialog;// 进度条对话框
	private PublicUtils pu;//工具类
	/**
	 * Compared against fixed strings in jumpIntent; a value matching none of them leaves this
	 * screen open with no result set.
	 */
	private String from;
	private Button back_title_button;//返回
	private Dialog dialog_other;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		UILApplication.getInstance().addActivity(this);
		pu=new PublicUtils(this);
		from=getIntent().getStringExtra("from");
		btn_login_submit=(Button) findViewById(R.id.btn_login_submit);
		back_title_button=(Button) findViewById(R.id.back_title_button);
		et_login_email=(EditText) findViewById(R.id.et_login_email);
		et_login_password=(EditText) findViewById(R.id.et_login_password);
		tv_login_register=(TextView) findViewById(R.id.tv_login_register);
		forget_password=(TextView) findViewById(R.id.forget_password);
		// Prefills the account that an earlier successful login stored with setAccount.
		String account=pu.getAccount();
		if(!TextUtils.isEmpty(account)){
			et_login_email.setText(account);
		}
		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//登陆按钮的点击
		btn_login_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatService.onEvent(getApplicationContext(), "UserLogin", "登录", 1); 
				boolean net_state=NetworkUtil.isNetworkAvailable(LoginActivity.this);
				// Without a network, only a toast is shown; otherwise just the first empty field
				// is flagged with setError, and the task starts only when both are filled.
				if (net_state) {
					//判断邮箱密码是否为空的
					email = et_login_email.getText().toString();
					password = et_login_password.getText().toString();
					if (TextUtils.isEmpty(email)) {
						et_login_email.setError("请输入电话号码或邮箱");
						et_login_email.setHintTextColor(getResources().getColor(R.color.hong_new));
					}else if (TextUtils.isEmpty(password)) {
						et_login_password.setError("请输入密码");
						et_login_password.setHintTextColor(getResources().getColor(R.color.hong_new));
					}else {
						// On newer API levels the task runs on the shared Constants.exec executor;
						// older levels fall back to execute().
						if (Constants.API_LEVEL_11) {
							new LoginAsyncTask().executeOnExecutor(Constants.exec);
						}else {
							new LoginAsyncTask().execute();
						}

					}
				}else {
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//去注册界面
		tv_login_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
				// Request code 1 lets onActivityResult pass the register screen's result code 1 or
				// 2 on to this screen's caller.
				startActivityForResult(intent, 1);
			}
			
		});
		
		//忘记密码
		forget_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LoginActivity.this,ForgotPassword_Activity.class);
				startActivity(intent);
			}
		});
		
	}
	
	
	
	
	
	
	
	
	/**
	 * Runs only after a successful login. It starts the push service with the "api_key" meta-data
	 * value, then sets result 2 for every source except "myclassFragment", which gets 1. Sources
	 * that name a screen call finish() and then start that screen, so it opens in place of the
	 * login screen.
	 */
	private void jumpIntent(){
		/**
		 * 启动百度推送服务
		 *  apikey  百度开发者申请的key
		 */
		PushManager.startWork(getApplicationContext(), 0, PublicUtils.getMetaValue(LoginActivity.this, "api_key"));
		if (from.equals("mainActivity")) {//从首页的个人按钮来的登录
			setResult(2);
			finish();
		}else if (from.equals("SettingActivity")) {//从设置里面来的登录
			setResult(2);
			finish();
			Intent intent=new Intent(LoginActivity.this,User_Info_Activity.class);
			startActivity(intent);
		}else if (from.equals("my_course_activity")) {//从个人的我的课程来的
			setResult(2);
			finish();
			Intent intent=new Intent(LoginActivity.this,My_Course_Activity.class);
			startActivity(intent);
		}else if (from.equals("my_question_activity")) {//从个人的我的问题来的
			setResult(2);
			finish();
			Intent intent=new Intent(LoginActivity.this,My_Question_Activity.class);
			startActivity(intent);
		}else if (from.equals("myclassAcitvity")) {//从我的班级里面进来的
			setResult(2);
			finish();
			Intent intent=new Intent(LoginActivity.this,MyClassActivity.class);
			startActivity(intent);
		}else if (from.equals("myclassFragment")) {//从我的班级里面进来的
			setResult(1);
			finish();
		}else if (from.equals("downloadManagerActvity")) {//从我的下载管理进来的
			setResult(2);
			finish();
			Intent intent=new Intent(LoginActivity.this,Download_Centre_Activity.class);
			startActivity(intent);
		}else if (from.equals("close_login")) {//登录后直接关闭
			setResult(2);
			finish();
		}
	
	}
	
	

	
	//登录
	private class LoginAsyncTask extends AsyncTask<String, Integer, Boolean>{
		private String msg;
		String uid;//用户id
		String oauth_token;//token
		String oauth_token_secret;//秘钥 
		String uname;//用户名
		String phoneNumber;// 电话
		String emailNumber;// 邮箱
		String userSex; // 性别
		String uface ;
		String signature;//个人签名
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// The value 1 makes onProgressUpdate show the loading dialog on the UI thread before
			// the request starts.
			publishProgress(1);
	    	try{
	    		CCM_File_down_up ccm_File_down_up=new CCM_File_down_up();
	    		String jsonStrDes=ccm_File_down_up.read_Json_Post_login("https://api.example/Mobile/Index/loginAction?deviceId="+pu.getImeiNum(), email.trim(), password.trim());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					// The reply is ciphertext and is decoded with Constants.HTTP_KEY before JSON
					// parsing; an empty reply skips parsing, so flag stays false and msg stays
					// null.
					String jsonStr= Decrypt_Utils.decode(Constants.HTTP_KEY, jsonStrDes);
		    		JSONObject jsonO = new JSONObject(jsonStr);
					String code=jsonO.getString("code");
					msg=jsonO.getString("msg");
					Log.v("code=", code);
					// Only code "1000" with a data object counts as success; any other code
					// returns false, and the server's msg is shown in the failure toast. A missing
					// data key throws JSONException, which the catch turns into false.
					if (code.equals("1000")&&jsonO.has("data")) {
						JSONObject jsonObject=jsonO.getJSONObject("data");
						uid=jsonObject.getString("uid");
						oauth_token=jsonObject.getString("oauth_token");
						
						oauth_token_secret=jsonObject.getString("oauth_token_secret");
						uname=jsonObject.getString("nickname");
						phoneNumber=jsonObject.getString("mobile");
						emailNumber=jsonObject.getString("email");
						userSex=jsonObject.getString("sex");
						uface=jsonObject.getString("userface");
						signature=jsonObject.getString("signature");
						flag =true;
					}else {
						flag =false;
					}
				}
			}catch(Exception e){
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				//获得进度对话框
				if (!isFinishing()) {
					dialog=MyPublicDialog.createLoadingDialog(LoginActivity.this, "加载中...");
					dialog.show();
				}
			}
		}


		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// When the activity is finishing, nothing is saved and no toast is shown.
			if (!isFinishing()) {
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				if (result) {
					//把登录信息保存到本地上面去
					pu.setUid(Integer.parseInt(uid));
					pu.setUname(uname);
					pu.setMotto(signature);
					pu.setUface(uface);
					pu.setAccount(email.trim());
					pu.setSex(userSex);
					pu.setPhone(phoneNumber);
					pu.setEmail(emailNumber);
					pu.setOauth_token(oauth_token);
					pu.setOauth_token_secret(oauth_token_secret);
					String devicesId=PublicUtils.getIMEI(LoginActivity.this);
					// Worked example: device ID "abc" and token "xyz" give "abcxyz", and Base64
					// with DEFAULT flags gives "YWJjeHl6" followed by a newline.
					String tokenSource=devicesId+oauth_token;
					String encodeStr=Base64.encodeToString(tokenSource.getBytes(), Base64.DEFAULT);
					pu.setIsLogin(encodeStr);
					Intent intent = new Intent();
					// Receivers registered for REFRESHBROADCAST are told that the login state has
					// changed.
					intent.setAction(Constants.REFRESHBROADCAST);
					sendBroadcast(intent);

					jumpIntent();   
				}else {
					Toast.makeText(getApplicationContext(), "登录失败："+msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//统计分析
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//统计分析
		StatService.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The register screen's result code is passed on unchanged, and this screen closes for
		// either code.
		if (requestCode == 1 && resultCode == 1) {
			setResult(1);
			finish();
		}else if (requestCode == 1 && resultCode == 2) {
			setResult(2);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	

	/**
	 * 按返回键直接关闭当前界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
        // Only the first back press closes the screen and is reported as handled; repeats and
        // other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK &&event.getRepeatCount() == 0) {
			finish();
			flag = true;
        }
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing the dialogs before super.onDestroy keeps their windows from outliving the
		// activity.
		if (dialog_other != null && dialog_other.isShowing()) {
			dialog_other.dismiss();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();	
	}
}
