/*
 * Registers an account by phone or by email, switching between the two forms with two tab labels.
 * The chosen mode is stored through PublicUtils.setRegister as "2" for phone or "1" for email, and
 * later steps read it back with getRegister to pick which form's fields to use. Requesting a
 * verification code starts a 60-second countdown on that form's button and runs GetCodeAsyncTask.
 * Submitting runs checkValid, and RegisterAsyncTask runs only if checkValid passes. Both tasks
 * post the form, decode the reply with Decrypt_Utils and treat a JSON "code" of "1000" as success.
 * A successful registration saves the returned account data, starts push work and opens
 * AllClassActivity for a result; when that returns, this screen finishes with result code 2.
 */
package com.coder.tssf.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

public class RegisterActivity extends Activity {

	private RelativeLayout register_phonebody_layout;
	private TextView iv_phoneregister;
	private EditText register_getphonetext_inputphonenumber;
	private EditText register_getphonetextnumber_inputnumber;
	private EditText register_getphonepassword_inputpassword;
	private EditText register_again_getphonepassword_inputpassword;
	private Button back_title_button;
	private RelativeLayout register_emailbody_layout;
	private TextView iv_emailregister;
	private PublicUtils pu;
	private EditText register_getemailtext_inputemailnumber;
	private EditText register_getemailpassword_inputpassword;
	private EditText register_again_getemailpassword_inputpassword;
	private EditText register_getemailtextnumber_inputnumber;
	private EditText register_getphoneperson_inputname;
	private EditText register_getemailperson_inputname;
	private Button register_getemailtext_button;
	private Button register_getphonetext_button;
	private TextView tv_register_agree_item;
	private Button btn_register_submit;
	private Dialog dialog;
	/**
	 * A copy of the form text, refreshed by judgeIsEmail, judgeIsPhone and checkValid; the two
	 * tasks read the EditText widgets directly instead of these strings.
	 */
	String emailnumber, phonenumber, phoneName, phoneText, phonePassword,
			againPhonePassword, emailName, emailText, emailPassword,
			againEmailPassword;
	/**
	 * Takes no parameters and is started with none. On success it keeps the server's account data
	 * in its fields so that onPostExecute can save them on the UI thread.
	 */
	private class RegisterAsyncTask extends AsyncTask<String, Integer, Boolean>{

		/**
		 * Set in doInBackground only when the reply has code "1000" and a "data" object;
		 * onPostExecute reads them only when the result is true.
		 */
		String uid, nickname, oauth_token, oauth_token_secret;
		/**
		 * Holds the server's "msg" for the failure toast; it stays empty if the reply was empty or
		 * parsing failed before "msg" was read.
		 */
		private String msg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			// publishProgress(1) makes onProgressUpdate run on the UI thread, so the loading
			// dialog appears as soon as the background work begins.
			publishProgress(1);
			try {
				String jsonStrDes = "";
				// Any mode other than "2" sends the email form. The fourth argument repeats the
				// mode value ("2" phone, "1" email), and the last argument is "2" in both
				// branches.
				if (pu.getRegister().equals("2")) {
					jsonStrDes = new CCM_File_down_up().read_Json_Post_register("https://api.example/Mobile/Index/regAction?deviceId=" + pu.getImeiNum(), register_getphonetext_inputphonenumber.getText().toString().trim(), 
							register_getphoneperson_inputname.getText().toString().trim(), register_getphonepassword_inputpassword.getText().toString().trim(), "2",
							register_getphonetextnumber_inputnumber.getText().toString().trim(), "2");
				} else {
					jsonStrDes = new CCM_File_down_up().read_Json_Post_register("https://api.example/Mobile/Index/regAction?deviceId=" + pu.getImeiNum(), register_getemailtext_inputemailnumber.getText().toString().trim(), 
							register_getemailperson_inputname.getText().toString().trim(), register_getemailpassword_inputpassword.getText().toString().trim(), "1",
							register_getemailtextnumber_inputnumber.getText().toString().trim(), "2");
				}
				// An empty reply skips parsing and leaves flag false, so the failure toast shows
				// the prefix with an empty msg.
				if(!TextUtils.isEmpty(jsonStrDes)){
					String jsonStr = Decrypt_Utils.decode(Constants.HTTP_KEY ,jsonStrDes);
					Log.i("info", "注册返回");
					JSONObject jsonO = new JSONObject(jsonStr);
					// getString throws JSONException when a key is absent; the catch below turns
					// that into a false result.
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000")) {
						// A "1000" reply without a "data" object leaves flag false and is reported
						// as a failure.
						if (jsonO.has("data")) {
							JSONObject jsonObject = jsonO.getJSONObject("data");
							uid = jsonObject.getString("uid");
							nickname = jsonObject.getString("nickname");
							oauth_token = jsonObject.getString("oauth_token");
							oauth_token_secret = jsonObject
									.getString("oauth_token_secret");
							flag = true;
						}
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
			// 1 is the only progress value published, so the dialog is created once per task.
			if (values[0] == 1) {
				dialog = MyPublicDialog.createLoadingDialog(
						RegisterActivity.this, "加载中...");
				dialog.show();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// If the user has already left the screen, nothing is saved and no toast is shown. The
			// dialog is then left to onDestroy to dismiss.
			if (!isFinishing()) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (result) {
					pu.setUname(nickname);
					// parseInt needs uid to be a decimal integer string, for example "1024"
					// becomes 1024.
					pu.setUid(Integer.parseInt(uid));
					pu.setOauth_token(oauth_token);
					pu.setOauth_token_secret(oauth_token_secret);
					String getphonetext_inputphonenumber = register_getphonetext_inputphonenumber.getText().toString().trim();
					String getemailtext_inputemailnumber = register_getemailtext_inputemailnumber.getText().toString().trim();
					// Both forms are checked whatever the mode is, so any non-empty phone or email
					// field is saved, including text typed before switching tabs.
					if (!TextUtils.isEmpty(getphonetext_inputphonenumber)) {
						pu.setPhone(register_getphonetext_inputphonenumber.getText().toString().trim());
					}
					if(!TextUtils.isEmpty(getemailtext_inputemailnumber)){
						pu.setEmail(register_getemailtext_inputemailnumber.getText().toString().trim());
					}
					String devicesId = PublicUtils.getIMEI(RegisterActivity.this);
					// The login marker is the device ID joined to the token, then Base64-encoded
					// with DEFAULT flags, which adds a trailing newline. For example, ID "123" and
					// token "ab" give "123ab", which encodes to "MTIzYWI=\n".
					String tokenSource = devicesId + oauth_token;
					String encodeStr = Base64.encodeToString(tokenSource.getBytes(), Base64.DEFAULT);
					pu.setIsLogin(encodeStr);
					
					// Push work starts only after a successful registration, using the manifest
					// meta-data value named api_key.
					PushManager.startWork(getApplicationContext(),
							0,
							PublicUtils.getMetaValue(RegisterActivity.this, "api_key"));
					
					// Started for a result with request code 1; onActivityResult then closes this
					// screen whatever result comes back.
					Intent intent = new Intent(RegisterActivity.this,AllClassActivity.class);
					// Any receiver must read the key "form" and compare it with this exact value.
					intent.putExtra("form","refisterActivity");
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(getApplicationContext(), "注册失败：" + msg,
							Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	private EmailTimeCount emailTimeCount;
	private PhoneTimeCount phoneTimeCount;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		UILApplication.getInstance().addActivity(this);
		pu = new PublicUtils(this);

		sp = this.getSharedPreferences(Constants.CACHE_FLAG, 0);
		back_title_button = (Button) findViewById(R.id.back_title_button);
		tv_register_agree_item = (TextView) findViewById(R.id.tv_register_agree_item);
		btn_register_submit = (Button) findViewById(R.id.btn_register_submit);
		
		register_phonebody_layout = (RelativeLayout) findViewById(R.id.register_phonebody_layout);
		iv_phoneregister = (TextView) findViewById(R.id.iv_phoneregister);
		// The phone tab starts highlighted, which matches the default mode "2" set further down.
		iv_phoneregister.setTextColor(getResources().getColor(
				R.color.huang3_new));
		register_getphoneperson_inputname = (EditText) findViewById(R.id.register_getphoneperson_inputname);
		register_getphonetext_inputphonenumber = (EditText) findViewById(R.id.register_getphonetext_inputphonenumber);
		register_getphonetextnumber_inputnumber = (EditText) findViewById(R.id.register_getphonetextnumber_inputnumber);
		register_getphonepassword_inputpassword = (EditText) findViewById(R.id.register_getphonepassword_inputpassword);
		register_again_getphonepassword_inputpassword = (EditText) findViewById(R.id.register_again_getphonepassword_inputpassword);
		
		// 60000 ms with 1000 ms ticks gives about one label update per second for one minute.
		phoneTimeCount = new PhoneTimeCount(60000, 1000);
		
		register_getphonetext_button = (Button) findViewById(R.id.register_getphonetext_button);
		register_emailbody_layout = (RelativeLayout) findViewById(R.id.register_emailbody_layout);
		iv_emailregister = (TextView) findViewById(R.id.iv_emailregister);
		iv_emailregister.setTextColor(getResources().getColor(R.color.hei_new));
		
		register_getemailperson_inputname = (EditText) findViewById(R.id.register_getemailperson_inputname);
		register_getemailtext_inputemailnumber = (EditText) findViewById(R.id.register_getemailtext_inputemailnumber);
		register_getemailtextnumber_inputnumber = (EditText) findViewById(R.id.register_getemailtextnumber_inputnumber);
		register_getemailpassword_inputpassword = (EditText) findViewById(R.id.register_getemailpassword_inputpassword);
		register_again_getemailpassword_inputpassword = (EditText) findViewById(R.id.register_again_getemailpassword_inputpassword);
		
		emailTimeCount = new EmailTimeCount(60000, 1000);
		register_getemailtext_button = (Button) findViewById(R.id.register_getemailtext_button);

		back_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The slide-right animation is applied right after finish so that it runs for this
				// exit.
				finish();
				overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out); 
			}
		});
		iv_phoneregister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register_phonebody_layout.setVisibility(View.VISIBLE);
				register_emailbody_layout.setVisibility(View.GONE);
				// Switching tabs only changes visibility and the mode, so text in the hidden form
				// is kept and is still read by checkValid and onPostExecute.
				pu.setRegister("2");
				iv_phoneregister.setTextColor(getResources().getColor(
						R.color.huang3_new));
				iv_emailregister.setTextColor(getResources().getColor(
						R.color.hei_new));
			}
		});
		iv_emailregister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register_emailbody_layout.setVisibility(View.VISIBLE);
				register_phonebody_layout.setVisibility(View.GONE);
				pu.setRegister("1");
				iv_emailregister.setTextColor(getResources().getColor(
						R.color.huang3_new));
				iv_phoneregister.setTextColor(getResources().getColor(
						R.color.hei_new));
			}
		});
		// Each creation of the activity resets the mode to phone, whatever value was stored
		// before.
		pu.setRegister("2");
		register_getphonetext_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				judgeIsPhone();
			}
		});
		register_getemailtext_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				judgeIsEmail();
			}
		});
		btn_register_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The submit event is counted before the network check and validation, so every
				// press is recorded, including failed ones.
				StatService.onEvent(getApplicationContext(), "UserRegister", "注册", 1);
				
				// With no network, the form is not validated at all; only the toast is shown.
				if(NetworkUtil.isNetworkAvailable(RegisterActivity.this)){
					checkValid();
				}else{
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				}
			}
		});
		tv_register_agree_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent register_item=new Intent(RegisterActivity.this,RegisterItem.class);
				startActivity(register_item);
			}
		});
	}
	/**
	 * Locks the email code button while the countdown runs and unlocks it when it ends. onDestroy
	 * cancels it so no ticks reach the views afterward.
	 */
	class EmailTimeCount extends CountDownTimer {
		public EmailTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			register_getemailtext_button.setText("重新获取验证码");
			register_getemailtext_button.setClickable(true);
			register_getemailtext_button.setBackgroundColor(getResources()
					.getColor(R.color.huang3_new));
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Grey colour and unclickable state are applied again on every tick, not only once at
			// the start.
			register_getemailtext_button.setBackgroundColor(getResources()
					.getColor(R.color.hui16_new));
			register_getemailtext_button.setClickable(false);
			// Integer division truncates, so 42300 ms left shows "42s后重新获取".
			register_getemailtext_button.setText(millisUntilFinished / 1000
					+ "s后重新获取");
		}
	}
	/**
	 * Same countdown as EmailTimeCount, applied to the phone code button.
	 */
	class PhoneTimeCount extends CountDownTimer {
		public PhoneTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			register_getphonetext_button.setText("重新获取验证码");
			register_getphonetext_button.setClickable(true);
			register_getphonetext_button.setBackgroundColor(getResources()
					.getColor(R.color.huang3_new));
		}
		@Override
		public void onTick(long millisUntilFinished) {
			register_getphonetext_button.setBackgroundColor(getResources()
					.getColor(R.color.hui16_new));
			register_getphonetext_button.setClickable(false);
			register_getphonetext_button.setText(millisUntilFinished / 1000
					+ "s后重新获取");
		}
	}
	/**
	 * Checks that the email is non-empty and passes pu.isEmail. The countdown starts before the
	 * request is sent, so the button stays locked for 60 s even if the request fails.
	 */
	protected void judgeIsEmail() {
		emailnumber = register_getemailtext_inputemailnumber.getText().toString().trim();
		
		if (TextUtils.isEmpty(emailnumber)) {
			register_getemailtext_inputemailnumber.setError("请输入邮箱号");
			register_getemailtext_inputemailnumber.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else if (!pu.isEmail(emailnumber)) {
			register_getemailtext_inputemailnumber.setError("邮箱号格式不正确");
			register_getemailtext_inputemailnumber.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else {
			emailTimeCount.start();
			
			// When the API_LEVEL_11 flag is set, the task runs on the shared Constants.exec
			// executor; otherwise it uses AsyncTask's default execute.
			if (Constants.API_LEVEL_11) {
				new GetCodeAsyncTask().executeOnExecutor(Constants.exec);
			} else {
				new GetCodeAsyncTask().execute();
			}
		}
	}
	/**
	 * Only emptiness is checked here. A badly formed number reaches the server, whose code "1001"
	 * is mapped to a format message in GetCodeAsyncTask.
	 */
	protected void judgeIsPhone() {
		phonenumber = register_getphonetext_inputphonenumber.getText().toString().trim();
		
		if (TextUtils.isEmpty(phonenumber)) {
			register_getphonetext_inputphonenumber.setError("请输入手机号");
			register_getphonetext_inputphonenumber.setHintTextColor(getResources().getColor(R.color.hong_new));
		} else {
			phoneTimeCount.start();
			if (Constants.API_LEVEL_11) {
				new GetCodeAsyncTask().executeOnExecutor(Constants.exec);
			} else {
				new GetCodeAsyncTask().execute();
			}
		}
	}
	/**
	 * Reads all ten fields, then checks only the active form in a fixed order and stops at the
	 * first failure. Only that field gets an error and a red hint. For example, a five-character
	 * password fails at the length check, and the confirmation field is never checked.
	 */
	@SuppressWarnings("deprecation")
	private void checkValid() {
		
		phoneName = register_getphoneperson_inputname.getText().toString().trim();
		phonenumber = register_getphonetext_inputphonenumber.getText().toString().trim();
		phoneText = register_getphonetextnumber_inputnumber.getText().toString().trim();
		phonePassword = register_getphonepassword_inputpassword.getText().toString().trim();
		againPhonePassword = register_again_getphonepassword_inputpassword.getText().toString().trim();
		
		emailName = register_getemailperson_inputname.getText().toString().trim();
		emailnumber = register_getemailtext_inputemailnumber.getText().toString().trim();
		emailText = register_getemailtextnumber_inputnumber.getText().toString().trim();
		emailPassword = register_getemailpassword_inputpassword.getText().toString().trim();
		againEmailPassword = register_again_getemailpassword_inputpassword.getText().toString().trim();
	
		// A mode value other than "1" or "2" matches neither branch, so pressing submit does
		// nothing.
		if (pu.getRegister().equals("2")) {
			if (TextUtils.isEmpty(phonenumber)) {
				register_getphonetext_inputphonenumber.setError("请输入手机号");
				register_getphonetext_inputphonenumber.setHintTextColor(getResources().getColor(R.color.hong_new));
			}  else if (TextUtils.isEmpty(phoneText)) {
				register_getphonetextnumber_inputnumber.setError("请输入验证码");
				register_getphonetextnumber_inputnumber.setHintTextColor(getResources().getColor(R.color.hong_new));
			}  else if (TextUtils.isEmpty(phoneName)) {
				register_getphoneperson_inputname.setError("请输入昵称");
				register_getphoneperson_inputname.setHintTextColor(getResources().getColor(R.color.hong_new));
			}  else if (TextUtils.isEmpty(phonePassword)) {
				register_getphonepassword_inputpassword.setError("请输入密码");
				register_getphonepassword_inputpassword.setHintTextColor(getResources().getColor(R.color.hong_new));
			} else if (phonePassword.length() < 6) {
				register_getphonepassword_inputpassword.setError("密码太简单啦,最少6个字符");
				register_getphonepassword_inputpassword.setHintTextColor(getResources().getColor(R.color.hong_new));
			} else if (TextUtils.isEmpty(againPhonePassword)) {
				register_again_getphonepassword_inputpassword.setError("请输入确认密码");
				register_again_getphonepassword_inputpassword.setHintTextColor(getResources().getColor(R.color.hong_new));
			} else if (!phonePassword.equals(againPhonePassword)) {
				register_again_getphonepassword_inputpassword.setError("两次密码不一致,请再次确认");
				register_again_getphonepassword_inputpassword.setHintTextColor(getResources().getColor(R.color.hong_new));
			} else {
				if (Constants.API_LEVEL_11) {
					new RegisterAsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new RegisterAsyncTask().execute();
				}
			}
		} else if (pu.getRegister().equals("1")) {
			if (TextUtils.isEmpty(emailnumber)) {
				register_getemailtext_inputemailnumber.setError("请输入邮箱号");
				register_getemailtext_inputemailnumber.setHintTextColor(getResources().getColor(R.color.hong_new));
			} else if (!pu.isEmail(emailnumber)) {
				register_getemailtext_inputemailnumber.setError("邮箱号格式不正确");
				register_getemailtext_inputemailnumber.setHintTextColor(getResources().getColor(R.color.hong_new));
			} else if (TextUtils.isEmpty(emailText)) {
				register_getemailtextnumber_inputnumber.setError("请输入验证码");
				register_getemailtextnumber_inputnumber.setHintTextColor(getResources().getColor(R.color.hong_new));
			}  else if (TextUtils.isEmpty(emailName)) {
				register_getemailperson_inputname.setError("请输入昵称");
				register_getemailperson_inputname.setHintTextColor(getResources().getColor(R.color.hong_new));
			}  else if (TextUtils.isEmpty(emailPassword)) {
				register_getemailpassword_inputpassword.setError("请输入密码");
				register_getemailpassword_inputpassword.setHintTextColor(getResources().getColor(R.color.hong_new));
			} else if (emailPassword.length() < 6) {
				register_getemailpassword_inputpassword.setError("密码太简单啦,最少6个字符");
				register_getemailpassword_inputpassword.setHintTextColor(getResources().getColor(R.color.hong_new));
			} else if (TextUtils.isEmpty(againEmailPassword)) {
				register_again_getemailpassword_inputpassword.setError("请输入确认密码");
				register_again_getemailpassword_inputpassword.setHintTextColor(getResources().getColor(R.color.hong_new));
			} else if (!emailPassword.equals(againEmailPassword)) {
				register_again_getemailpassword_inputpassword.setError("两次密码不一致,请再次确认");
				register_again_getemailpassword_inputpassword.setHintTextColor(getResources().getColor(R.color.hong_new));
			} else {
				if (Constants.API_LEVEL_11) {
					new RegisterAsyncTask().executeOnExecutor(Constants.exec);
				} else {
					new RegisterAsyncTask().execute();
				}
			}
		}
		
	}
	/**
	 * Requests a verification code for the active mode. Success means code "1000" together with a
	 * "data" object; codes 1001 to 1003 replace the server message with a local one.
	 */
	private class GetCodeAsyncTask extends
			AsyncTask<String, Integer, Boolean> {
		private String msg = "";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			
			// This class does not override onProgressUpdate, so this call shows no dialog.
			publishProgress(1);
			
			try {
				String jsonStrDes = "";
				// If the mode is neither value, jsonStrDes stays empty and the task reports
				// failure with an empty msg.
				if (pu.getRegister().equals("2")) {
					jsonStrDes = new CCM_File_down_up().read_Json_Post_PhoneText("https://api.example/Mobile/Index/getMobileCodeAction?deviceId=" + pu.getImeiNum(), 
							register_getphonetext_inputphonenumber.getText().toString().trim(), "0");
				} else if (pu.getRegister().equals("1")) {
					jsonStrDes = new CCM_File_down_up().read_Json_Post_EmailText("https://api.example/Mobile/Index/getEmailCodeAction?deviceId=" + pu.getImeiNum(), 
							register_getemailtext_inputemailnumber.getText().toString().trim(), "0");
				}
				if(!TextUtils.isEmpty(jsonStrDes)){
					String jsonStr = Decrypt_Utils.decode(Constants.HTTP_KEY ,jsonStrDes);
					Log.i("info", "验证码" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					msg = jsonO.getString("msg");
					if (code.equals("1000")) {
						if(jsonO.has("data")){
							flag = true;
						}
					} else if(code.equals("1001")){
						msg = "号码格式不正确"; // 在onPostExecute中提示
					} else if(code.equals("1002")){
						msg = "请一分钟后重新获取";
					} else if(code.equals("1003")){
						msg = "该号码已绑定";
					}
				}else {
					flag = false;
				}
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}

			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Both outcomes toast the prefix followed by msg; no toast is shown if the activity is
			// finishing.
			if (!isFinishing()) {
				
				if (result) {
					Toast.makeText(getApplicationContext(), "获取成功：" + msg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "获取失败：" + msg, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// The statistics resume and pause calls are paired so the page time is measured between
		// them.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onDestroy() {
		
		// The loading dialog is dismissed here because RegisterAsyncTask skips dismissal once the
		// activity is finishing. Cancelling both timers stops ticks from updating the buttons
		// after the activity is destroyed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		emailTimeCount.cancel();
		phoneTimeCount.cancel();
		
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request or result code, including a cancelled return, so whoever started
		// this screen always receives result code 2 once AllClassActivity comes back.
		setResult(2);
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
