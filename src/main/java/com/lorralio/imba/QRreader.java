package com.lorralio.imba;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

public class QRreader extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String data = "lorralioPreview?subj=A15361&lesson=01&movieType=streaming&isPreview=Y";
		
		Result_parser(data);
	}

	static boolean bCheck_Lorralio = false;
	/**
	 * Accepts text containing lorralioPreview or sdsPreview. Text with neither gets an alert.
	 */
	void Result_parser(String result)
	{
		int parser_index;
		parser_index = result.indexOf("lorralioPreview");
		if ( parser_index == -1) parser_index = result.indexOf("sdsPreview");
		
		int last_index = result.indexOf("?");
		
		if(parser_index == -1) {
			new AlertDialog.Builder(this)
			.setTitle("알림")
			.setMessage("미리보기 QR코드가 아닙니다.")
			.setPositiveButton("확인", null)
			.create()
			.show();
		}
		
		// bCheck_Lorralio is static and shared across instances. It is true only for lorralioPreview and
		// false otherwise.
		parser_index = result.indexOf("lorralioPreview");
		if(parser_index != -1)
			bCheck_Lorralio = true;
		else
			bCheck_Lorralio = false;
		result.substring(last_index+1, result.length());
	}

}
