/*
 * Signs a user in. The login button checks that both fields are filled, then TaskLoginTask posts
 * the credentials to the server's login servlet on a background thread and reads a JSON reply. On
 * success, cookies held by the shared HTTP client are copied into the WebView cookie store, the
 * checkbox choices and credentials are written to the "account" preferences, and the activity
 * finishes with RESULT_OK carrying the nextTag it was started with. The two image-button
 * checkboxes keep their state only in memory until a successful login saves them, and closing the
 * screen returns RESULT_CANCELED.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageButton closeBtn,saveIdCheck,autoLoginCheck;
	private ProgressDialog mProgressDialog;
	private EditText loginIdText;
	private EditText passwordText;
	private SharedPreferences mPreferences = null;
	private Context mMainContext;
	
	/**
	 * Toggled in onClick and written to preferences only after a successful login, so closing the
	 * screen leaves the stored choices unchanged.
	 */
	private boolean saveIdChecked;
	private boolean autoLoginChecked;
	
	/**
	 * Taken from the launching intent, with -1 when absent, and handed back unchanged in
	 * completeLogin's result.
	 */
	private int nextTag;
	private String nextUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imba_login_new);
        
        mMainContext = this;
        // This is the same "account" file that onPostExecute writes, so the keys read below are
        // the ones it stores.
        mPreferences = getApplicationContext().getSharedPreferences("account", MODE_PRIVATE);
        loginIdText = (EditText)findViewById(R.id.editLoginId);
        passwordText = (EditText)findViewById(R.id.editPassword);
        saveIdCheck = (ImageButton)findViewById(R.id.saveLoginIdCheck);
        autoLoginCheck = (ImageButton)findViewById(R.id.autoLoginCheck);
        
        ((ImageButton) findViewById(R.id.btn_login)).setOnClickListener(this);
        
        Intent intent = getIntent();
        nextTag = intent.getIntExtra("nextTag", -1);
        nextUrl = intent.getStringExtra("nextUrl");
        
        String loginId = mPreferences.getString("_loginId","");
        String password = mPreferences.getString("_password","");
        
        closeBtn = (ImageButton)findViewById(R.id.loginCloseBtn);
        closeBtn.setOnClickListener(this);
        saveIdCheck.setOnClickListener(this);
        autoLoginCheck.setOnClickListener(this);
        
        
        // The saved id is prefilled only when _saveId is true. Auto-login also stores _loginId,
        // but that alone does not prefill it here.
        boolean mIsSaveId = mPreferences.getBoolean("_saveId",false);
        if(mIsSaveId)
        {
        	saveIdChecked = true;
        	saveIdCheck.setImageResource(R.drawable.checkr_new);
        	saveIdCheck.setBackgroundColor(getResources().getColor(R.color.transparent));
        	loginIdText.setText(loginId);
        }
        else
        	saveIdChecked = false;
        
        boolean mIsAutoLogin = mPreferences.getBoolean("_autoLogin",false);
        autoLoginChecked = mIsAutoLogin;
        if(mIsAutoLogin)
        {
        	autoLoginCheck.setImageResource(R.drawable.checkr_new);
        	autoLoginCheck.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        else
        {
        	autoLoginCheck.setImageResource(R.drawable.check_new);     	
        }
    }

	@Override
	public void onClick(View v) {

		// One listener serves all four buttons, and each branch matches a single view id.
		if(v.getId() == R.id.btn_login)
		{
			String userId = loginIdText.getText().toString();
			// An empty id or password shows an alert and returns before any request is started.
			if(userId == null || "".equals(userId))
			{
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle("로그인")
						.setMessage("로그인 아이디를 입력하세요.")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.show();
				return;
			}
			
			String password = passwordText.getText().toString();
			if(password == null || "".equals(password))
			{
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle("로그인")
						.setMessage("비밀번호를 입력하세요.")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.show();
				return;
			}
			
			// params[0] is the id and params[1] the password when doInBackground reads them.
			new TaskLoginTask().execute(new String[] { userId, password });
		}

		if(v.getId() == R.id.loginCloseBtn)
		{
			// On the cancel path the caller gets RESULT_CANCELED with an empty intent, and the
			// screen slides down.
			setResult(RESULT_CANCELED, new Intent());
			finish();
			overridePendingTransition(0, R.anim.slide_down);
		}	
		
		if(v.getId() == R.id.saveLoginIdCheck)
		{
			// Only the flag and the icon change here; nothing is saved until a login succeeds.
			if(saveIdChecked)
			{
				saveIdChecked = false;
				saveIdCheck.setImageResource(R.drawable.check_new);
			}
			else
			{
				saveIdChecked = true;
				saveIdCheck.setImageResource(R.drawable.checkr_new);
			}
		}
		
		if(v.getId() == R.id.autoLoginCheck)
		{
			if(autoLoginChecked)
			{
				autoLoginChecked = false;
				autoLoginCheck.setImageResource(R.drawable.check_new);
			}
			else
			{
				autoLoginChecked = true;
				autoLoginCheck.setImageResource(R.drawable.checkr_new);
			}
		}		
	}

	class TaskLoginTask extends AsyncTask<String, Void, JSONObject> {
		
		@Override
		protected JSONObject doInBackground(String... params) {
			try
			{
	            // The form fields are URL-encoded as UTF-8 into the POST body, and the result is
	            // whatever JSONObject the application's executeHttpClient returns.
	            String servlet_actino = "http://"+LorralioApplication.host+"/imba/servlet/controller.mobile.member.LoginServlet";
	            String loginId = params[0];
	            String password = params[1];
	
	            ArrayList<NameValuePair> qparams = new ArrayList<NameValuePair>();            
	            
	            qparams.add(new BasicNameValuePair("p_process", "loginproc"));
	            qparams.add(new BasicNameValuePair("loginId", loginId));
	            qparams.add(new BasicNameValuePair("pwd", password));
	            qparams.add(new BasicNameValuePair("osType", "android"));
	            qparams.add(new BasicNameValuePair("p_type", "android"));
	            	            
	            HttpPost httppost = new HttpPost(servlet_actino);
	            UrlEncodedFormEntity form = new UrlEncodedFormEntity(qparams,"UTF-8");
	            httppost.setEntity(form);
	            
	    		LorralioApplication app = (LorralioApplication) getApplication();
	    		return app.executeHttpClient(httppost);
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
				// A null result makes onPostExecute only dismiss the dialog, so no message is
				// shown.
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			mProgressDialog.dismiss();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			mProgressDialog.dismiss();
			
			if (result != null)
			{
				try
				{
					// getBoolean throws if "success" is missing, and the catch below then shows
					// the generic error toast.
					boolean success = result.getBoolean("success");
					if (success)
					{
						//쿠키삭제후 새로운 쿠키를 담자
						 CookieSyncManager.createInstance(mMainContext);
				          CookieManager cookieManager = CookieManager.getInstance();
				          // Old WebView session cookies are cleared only when the client holds
				          // cookies to replace them, and the half-second pause comes before the
				          // new ones are set.
				          if (!getHttpClient().getCookieStore().getCookies().isEmpty()) {
				               cookieManager.removeSessionCookie(); 
				               try{
				                    Thread.sleep(500);
				               }catch(Exception e){
				               }
				          }

				          //download cookie in webview from apache webkit
				          List<Cookie> cookies = getHttpClient().getCookieStore().getCookies();
				          
				          // Each client cookie is written as "name=value; domain=<domain>" under
				          // its own domain, so WebView pages on that host carry this login's
				          // session.
				          for (Cookie cookie : cookies) {
				               CookieManager.getInstance().setCookie(
				               cookie.getDomain(), cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain());
				          }
				           
						CookieSyncManager.getInstance().sync();   
						
						mPreferences = getApplicationContext().getSharedPreferences("account", MODE_PRIVATE);
						SharedPreferences.Editor prefEditor = mPreferences.edit();
						
						// The id and password are read again from the fields, not taken from the
						// submitted params.
						String loginId = loginIdText.getText().toString();
						String password = passwordText.getText().toString();
						
						//기억하라
						if(saveIdChecked)
						{
							prefEditor.putBoolean("_saveId", true);
							prefEditor.putString("_loginId", loginId);
						}
						else
						{
							prefEditor.putBoolean("_saveId", false);
						}
						
						//자동 로그인인경우
						if(autoLoginChecked)
						{
							// Auto-login also writes _loginId, so the id is stored together with
							// the password even when saving the id is off.
							prefEditor.putBoolean("_autoLogin", true);
							prefEditor.putString("_loginId", loginId);
							prefEditor.putString("_password",password);
						}
						else
							prefEditor.putBoolean("_autoLogin", false);
						
						// These keys are set on every successful login regardless of the
						// checkboxes, and commit writes them synchronously.
						prefEditor.putString("id", loginId);
						prefEditor.putBoolean("_isLoggedIn", true);
						prefEditor.putString("_grcode", "SRV9999");
						prefEditor.commit();
						
						// This is read after commit, so a missing foreignYn throws into the catch:
						// preferences are already written, but completeLogin is not reached and
						// the error toast shows.
						LorralioApplication.foreignYn = result.getString("foreignYn");

						completeLogin();
					}
					else
					{
						// On a failed login the server's message text is shown as it is.
						String message = result.getString("message");
						Toast.makeText(mMainContext, message, Toast.LENGTH_LONG).show();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					
					Toast.makeText(mMainContext, "[Error -1] 로그인 체크 실패하였습니다.", Toast.LENGTH_LONG).show();					
				}	
			}			
		}

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cancelable, and it is dismissed in onPostExecute or
			// onCancelled.
			mProgressDialog = ProgressDialog.show(mMainContext, null, "로그인중 입니다.", true, true);
			super.onPreExecute();
		}
	}
	
	/**
	 * Returns nextTag to the caller with RESULT_OK and uses the same slide-down exit as the close
	 * button.
	 */
	public void completeLogin() {
		Intent i = new Intent();
		i.putExtra("nextTag", nextTag);
		setResult(RESULT_OK, i);	
		finish();
		overridePendingTransition(0, R.anim.slide_down);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}	
}
