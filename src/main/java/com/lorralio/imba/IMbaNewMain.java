package com.lorralio.imba;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Home screen: the web shell on the main menu (menuTag 0) unless the starter names another.
 */
public class IMbaNewMain extends WebViewMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!getIntent().hasExtra("menuTag"))
			getIntent().putExtra("menuTag", 0);
		super.onCreate(savedInstanceState);
	}

	// 홈에서는 종료를 묻는다 (오른쪽 메뉴가 열려 있으면 닫기만 한다)
	@Override
	public void onBackPressed() {
		if (flipRight) {
			super.onBackPressed();
			return;
		}
		new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle("알림").setMessage("프로그램을 종료하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).setNegativeButton("취소", null).show();
	}
}
