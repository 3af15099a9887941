// Stand-in for the TedPermission 1.x library (com.gun0912.tedpermission): checks each permission with
// the context and reports granted or the denied list; a rationale message, when set, is shown first
// and the check runs after its OK. It does not ask the system for permissions.
package com.gun0912.tedpermission;

import java.util.ArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class TedPermission {
	private final Context context;
	private PermissionListener listener;
	private String[] permissions = new String[0];
	private String rationaleMessage;

	public TedPermission(Context context) {
		this.context = context;
	}

	public TedPermission setPermissionListener(PermissionListener listener) {
		this.listener = listener;
		return this;
	}

	public TedPermission setPermissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	public TedPermission setRationaleMessage(String message) {
		rationaleMessage = message;
		return this;
	}

	public void check() {
		if (rationaleMessage == null || !(context instanceof Activity)) {
			report();
			return;
		}
		new AlertDialog.Builder(context).setMessage(rationaleMessage).setCancelable(false)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						report();
					}
				}).show();
	}

	private void report() {
		ArrayList<String> denied = new ArrayList<String>();
		for (String p : permissions)
			if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED)
				denied.add(p);
		if (listener == null)
			return;
		if (denied.isEmpty())
			listener.onPermissionGranted();
		else
			listener.onPermissionDenied(denied);
	}
}
