/*
 * Gives every activity shared behaviour. On creation it flags whether runtime permissions are
 * needed and installs a process-wide uncaught-exception handler built with the current activity.
 * Its helpers read the login flag from the "account" preferences, query network connectivity,
 * fetch the shared HTTP client from the application object, and ask whether a permission rationale
 * should be shown. A back press finishes the activity at once, except on the screen whose local
 * class name lower-cases to "imbanewmain", which asks for confirmation first.
 */
package com.lorralio.imba;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import com.lorralio.imba.common.UncaughtExceptionHandler;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 모든 Activity에 적용하는 Basic Activity.
 *
 */
public abstract class BaseActivity extends Activity{
	// marshmallow 권한 필요 여부 기본값
	public static boolean needGetPermission = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 마시멜로 이후 동적권한처리.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 권한체크 동적 필요 - 마시멜로 (SDK 23) 이상.
			needGetPermission = true;
		}

		// This replaces the default handler each time any subclass is created, so the handler in
		// force is always built with the most recently created activity.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
	}

	/**
	 * This is only valid on API 23 and above, where the framework rationale method exists;
	 * needGetPermission being true marks that case.
	 */
	@TargetApi(23)
	public boolean shouldShowPermissionText(String permission){
		return shouldShowRequestPermissionRationale(permission);
	};
	
	/**
	 * 프리퍼런스 읽어서 로그인 체크
	 * @return
	 */
	protected boolean isLogout() {
		// Mode 0 is private. A missing "_isLoggedIn" key reads as false, so a user with no stored
		// flag counts as logged out.
		SharedPreferences setting = getApplicationContext().getSharedPreferences("account", 0);
		boolean isLoggedIn = setting.getBoolean("_isLoggedIn", false);
		return !isLoggedIn;
	}

	/**
	 * ConnectivityManager 사용하여 온라인 상태
	 */
	protected boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as
		// offline; a network that is still connecting counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	};
	
	/**
	 * LorralioApplication 의 HttpClient 얻기
	 * @return
	 */
	protected DefaultHttpClient getHttpClient() {
		// The application object must be a LorralioApplication, or this cast throws
		// ClassCastException.
		return ((LorralioApplication) getApplication()).getClient();
	}

	/**
	 * BACK버튼 처리
	 */	
	@Override
	public void onBackPressed() {

		// getLocalClassName is relative to the package, so only ImbaNewMain in the root package,
		// in any letter case, gets the exit prompt.
		if(getLocalClassName().toLowerCase().equals("imbanewmain") )
		{
			new AlertDialog.Builder(BaseActivity.this)
			.setIcon(R.drawable.alert_dialog_icon) 
			.setTitle("알림")
			.setMessage("프로그램을 종료하시겠습니까?")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				// Cancel only dismisses the dialog and leaves the activity open.
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			})
			.show();
			
		}else{
			finish();
		}
	}	
	
}
