/*
 * Reads a mobileid query parameter from an incoming VIEW intent and runs an auto-login request
 * with it in the background. On a success reply, the HTTP client's cookies are copied into the
 * WebView cookie store. The account fields from the reply are saved to the "account" preferences,
 * and Startup opens when a return URL came back. A failed or unreadable reply shows a toast and
 * leaves this screen open. The task shares the progress dialog and the login fields mbLogin and
 * mszReturnUrl with the activity.
 */
package com.lorralio.imba;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class WebToCallView  extends LorralioActivity {

	ProgressDialog mProgressDialog;
	private boolean isProgress = false;
	public boolean bLogin = false;
	private SharedPreferences mPreferences = null;
	String id = "";
	final LorralioApplication application = (LorralioApplication) getApplication();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		String action = i.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
		    Uri uri = i.getData();
		    // Only a VIEW intent sets id; any other launch keeps the empty default, and the
		    // request is still sent.
		    id = uri.getQueryParameter("mobileid");
		}
		
		new JsonAsyncTask_AutoLogin().execute();
		
	}
	/**
	 * Clear-top and single-top reuse a Startup already on the back stack, and finish removes this
	 * screen so that back does not return here.
	 */
	public void goStartup(){
		Intent intent = new Intent(WebToCallView.this, Startup.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	class JsonAsyncTask_AutoLogin extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(WebToCallView.this, null, "로그인 중 입니다.", true, true);
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			// Uri.encode keeps characters such as & or space in the id from breaking the query
			// string.
			String url = "/main/gateMobileAppLoginAuto.crd?mobileid="+ Uri.encode(id);

			HttpGet httppost = new HttpGet(url);

			LorralioApplication 	myApp = (LorralioApplication)getApplication();
			return myApp.executeHttpClient(httppost);
		}

		@Override
		protected void onCancelled(){
			super.onCancelled();
			// The dialog was shown in onPreExecute, so a cancelled task must dismiss it here,
			// because onPostExecute will not run.
			mProgressDialog.dismiss();
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			mProgressDialog.dismiss();
			// JSonObject 를 넘겨받은 경우.
			if( result != null ) {
				try {
					String szResult    = result.getString("result");
					int nStatusInt 	 = result.getInt("status");
					// Success needs both result "OK" and status 200; anything else takes the
					// failure branch and shows the reply's message.
					if(szResult.equals("OK") && nStatusInt == 200) {
						// 이제 이 아이디로 콘텐츠 홈페이지에 로그인한다.
						CookieSyncManager.createInstance(WebToCallView.this);							
						CookieManager		cookieManager = CookieManager.getInstance();
						// Old WebView session cookies are removed only when the client holds
						// cookies to replace them. Each client cookie is then set for its own
						// domain; for example, a=b on domain d becomes "a=b; domain=d".
						if (!getHttpClient().getCookieStore().getCookies().isEmpty()) {
							cookieManager.removeSessionCookie();
							try {
								Thread.sleep(500); 
							}catch(Exception e) {}
						}
						for (Cookie cookie : getHttpClient().getCookieStore().getCookies()) {
							CookieManager.getInstance().setCookie(cookie.getDomain()
														, cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain());
							}
							
							// Flushes the copied cookies so that the WebView sends them on its
							// next request.
							CookieSyncManager.getInstance().sync();

						// 로그인성공시.
						mbLogin = true;
						mszReturnUrl = result.getString("returnUrl");
						mszPractice  = result.getString("practice");

						// 저장한다.
						mPreferences = getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE);
						String 	userid      = result.getString("id");
						String 	userGrcode  = result.getString("grcode");
						String 	loadlogo  	= result.getString("loadlogo");
						String 	loadbg 		= result.getString("loadbg");
						String 	BText 		= result.getString("BText");
						// 가져온 값으로 저장한다.
						mPreferences = getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putBoolean("saved", true);
						editor.putString("id", userid);
						editor.putString("grcode", userGrcode);
						editor.putString("loadlogo", loadlogo);
						editor.putString("loadbg", loadbg);
						editor.putString("BText", BText);
						editor.putString("mszType", mszType);
						editor.putString("mobileid", id);
						editor.putString("practice", mszPractice);
						editor.commit();

					}
					else {
						if( mProgressDialog != null)
							mProgressDialog.dismiss();
						isProgress = false;
						mbLogin = false;
						mszReturnUrl = "";
						Toast.makeText(WebToCallView.this, result.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WebToCallView.this, "[Error -2] 로그인에 실패하였습니다.", Toast.LENGTH_LONG).show();
				}
				catch(Exception e) {
					e.printStackTrace();
					Toast.makeText(WebToCallView.this, "[Error -3] 로그인에 실패하였습니다.", Toast.LENGTH_LONG).show();
				}
				finally {
					// Also runs after either catch, so if a later field is missing after mbLogin
					// and mszReturnUrl were set, the toast shows and Startup still opens. A null
					// result skips this whole block.
					if( mbLogin && !mszReturnUrl.equals("") ) {
						goStartup();
					}
				}
			}
		}
	}
}
