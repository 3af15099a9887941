/*
 * Shows a notice as a web page. It reads the "jsonItem" extra, takes its "type" and "seq", and
 * loads the matching notice page from LorralioApplication.host into a WebView with zoom disabled.
 * A cancellable progress dialog stays up until the WebViewClient reports that the page has
 * finished. With no item it shows a "no post" dialog whose button closes the activity.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletinDetail_Web extends LorralioActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.top_title_TextView)).setText(getViewTitle());

		Bundle extra = getIntent().getExtras();
		String str_intent = "";
			
		// An intent with no extras at all is treated the same as an empty item.
		if(extra == null){
			str_intent = "";
		}else{
			str_intent = extra.getString("jsonItem");
		}	
		
		// The dialog does not block, so execution continues. Parsing "" then throws JSONException,
		// which the catch below absorbs, leaving only the dialog on screen.
		if(str_intent.equals( "" )){
			new AlertDialog.Builder(BulletinDetail_Web.this)
			.setMessage("게시물이 없습니다.")  
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}  
			}).show();  
		}

				
		try {
					
			final JSONObject jsonItem = new JSONObject(str_intent);
						
			String noticetype = jsonItem.getString("type");
			// Both fields are required. A missing one throws before the page load and before the
			// progress dialog is created.
			String noticeseq = jsonItem.getString("seq");     

			//공지사항 웹타입....
			((WebView)findViewById(R.id.webview)).getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		    ((WebView)findViewById(R.id.webview)).getSettings().setSupportZoom(false);
			((WebView)findViewById(R.id.webview)).setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			((WebView)findViewById(R.id.webview)).loadUrl( "http://"+(LorralioApplication.host)+"/main/eduNoticeView.crd?type=" + noticetype + "&seq=" + noticeseq );
			
			// The dialog is dismissed only from onPageFinished, so a page that never finishes
			// leaves it up until the user cancels it.
			final ProgressDialog progressDialog = ProgressDialog.show(BulletinDetail_Web.this,"", "연결중입니다.");
			progressDialog.setCancelable(true);

			// 페이지 로딩이 끝나면 진행 대화상자를 닫는다.
			((WebView)findViewById(R.id.webview)).setWebViewClient(new WebViewClient() {
				 // This can fire once for each navigation the WebView completes, calling dismiss
				 // each time.
				 public void onPageFinished(WebView view, String url) {
				      super.onPageFinished(view, url);
				      progressDialog.dismiss();
				 }
		    });  
							
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onClick(View v) {
	} //; Click Event.
}
