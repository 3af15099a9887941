/*
 * Shows one post: the JSON item passed in the launching intent gives type, seq and tabseq, which
 * build the URL of the post's HTML view in a WebView. At the same time a background POST fetches
 * the post's attachment list. The same progress dialog is dismissed by the page finishing with
 * content and again by the list reply. One attachment is shown inline with its path stored in the
 * button tag, while two or more are kept in fileList for doFileBox to offer as a pick list.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataDetail extends LorralioActivity {
	private boolean isWebViewDone = false;
	
	String mType;
	String mSeq; 
	String mTabseq;
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		TextView tv = (TextView)findViewById(R.id.top_title_TextView);
		tv.setText(getViewTitle());
		
		try {
			Bundle bundle = getIntent().getExtras();
			// With no extras the empty string brings up a dialog whose button ends the activity.
			String jsonItem = bundle == null ? "" : bundle.getString("jsonItem");
			if(jsonItem.equals("")) {
				new AlertDialog.Builder(this)
				.setMessage("게시물이 없습니다.")
				.setPositiveButton("확인", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
			}
			
			// The item must hold type, seq and tabseq, because a missing key throws JSONException
			// and the catch at the end skips all the setup below.
			JSONObject jsonObj = new JSONObject(jsonItem);
			mType = jsonObj.getString("type");
			mSeq = jsonObj.getString("seq");
			mTabseq = jsonObj.getString("tabseq");
			
			final WebView wv = (WebView)findViewById(R.id.webView);
			wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);      
			wv.getSettings().setSupportZoom(false);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setSupportMultipleWindows(true);
			wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			wv.setBackgroundColor(Color.TRANSPARENT);
			// Each value is URI-encoded so that spaces or an ampersand in it cannot break the
			// query string.
			wv.loadUrl("http://"+LorralioApplication.host+"/main/eduNoticeView.crd?type="+Uri.encode(mType)+"&seq="+Uri.encode(mSeq)+"&tabseq="+Uri.encode(mTabseq));
			
			final ProgressDialog progressDialog = ProgressDialog.show(this, "", "조회 중 입니다...");
			wv.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// A load with no rendered content does not count as done, so the dialog stays
					// up until the file-list reply dismisses it.
					if(view.getContentHeight() > 0 ) {
						isWebViewDone = true;
						progressDialog.dismiss();
					}
				}
			});
			
			new AsyncTask<Void, Void, JSONObject>() {
				protected JSONObject doInBackground(Void... params) {
					try{
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("tabseq", mTabseq));
						nameValuePairs.add(new BasicNameValuePair("seq", mSeq));
						HttpPost httppost = new HttpPost("/main/fileList.crd");
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
						// Only the path is given here, and the application's executeHttpClient
						// performs the request and returns its JSON.
						return ((LorralioApplication)getApplication()).executeHttpClient(httppost);
					}catch(Exception e){
						e.printStackTrace();
					}
					// Any failure returns null, which onPostExecute takes as no list at all, so
					// both file layouts keep their layout defaults.
					return null;
				}

				protected void onPostExecute(JSONObject json) {
					progressDialog.dismiss();
					if(json != null) {
						try {
							String result = json.getString("result");
							if(result.equals("OK")) {
								JSONObject jsonObj = json.getJSONObject("channel");
								JSONArray jsonArr = jsonObj.getJSONArray("item");
								int count = jsonArr.length();
						
								LinearLayout layout1 = (LinearLayout)findViewById(R.id.llFile1);
								LinearLayout layout2 = (LinearLayout)findViewById(R.id.llFile2);
								
								// Each count has its own layout: one file uses llFile1, two or
								// more use llFile2, and zero hides both.
								if(count == 1) {
									layout1.setVisibility(View.VISIBLE);
									layout2.setVisibility(View.GONE);
									
									String filename = jsonArr.getJSONObject(0).getString("filename").trim();
									String filepath = jsonArr.getJSONObject(0).getString("filepath").trim();
									// A blank name falls back to the last path segment, so
									// "/upload/a/report.pdf" shows as "report.pdf".
									if(filename.equals("") && filepath.length() > 0) {
										String[] fileArr = filepath.split("/");
										filename = fileArr[fileArr.length-1];
									}									
									
									TextView tv = (TextView)findViewById(R.id.tvContent);
									tv.setText(filename);
									
									ImageButton ib = (ImageButton)findViewById(R.id.ibFile);
									// The tag uses the same "doc:" prefix that doFileBox passes to
									// launch, so both routes hand launch the same form.
									ib.setTag("doc:"+filepath);
								}
								else if(count >= 2) {
									layout1.setVisibility(View.GONE);
									layout2.setVisibility(View.VISIBLE); 
									
									for(int i = 0, n = jsonArr.length(); i < n; i++) {
										// Unlike the single-file branch, these values are not
										// trimmed.
										String filename = jsonArr.getJSONObject(i).getString("filename");
										String filepath = jsonArr.getJSONObject(i).getString("filepath");
										if(filename.equals("") && filepath.length() > 0) {
											String[] fileArr = filepath.split("/");
											filename = fileArr[fileArr.length-1];
										}
										// The derived name is written back so doFileBox shows it
										// rather than a blank entry.
										jsonArr.getJSONObject(i).put("filename", filename);
										jsonArr.getJSONObject(i).put("filepath", filepath);
										fileList.add(jsonArr.getJSONObject(i));
									}
								}
								else {
									layout1.setVisibility(View.GONE);
									layout2.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if(isWebViewDone) {}
					}
				}
			}.execute();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Filled only by the two-or-more branch of the list reply and read by doFileBox.
	 */
	final ArrayList<JSONObject> fileList = new ArrayList<JSONObject>();
	public void doFileBox(View v) {
		String filenameStr = "";
		String filepathStr = "";
		// Names and paths are joined with '|' in the same order, so index i of each resulting
		// array refers to the same file.
		for(int i = 0; i < fileList.size(); i++) {
			try {
				JSONObject object = fileList.get(i);
				filenameStr += object.getString("filename")+"|";
				filepathStr += object.getString("filepath")+"|";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The trailing bar is cut off, so "a.pdf|b.hwp|" becomes "a.pdf|b.hwp" and splits into two
		// entries.
		filenameStr = filenameStr.substring(0, filenameStr.length()-1);
		filepathStr = filepathStr.substring(0, filepathStr.length()-1);
		
		// The pattern "[|]" matches a literal bar, since a bare | is regex alternation.
		final String[] saFileTitle_final = filenameStr.split("[|]");
		final String[] saFileUrl =  filepathStr.split("[|]");
		
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle("파일다운로드")
				.setItems(saFileTitle_final, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The tapped row index picks the matching path because both arrays share
						// fileList's order.
						launch("doc:" + saFileUrl[which]);
					}
				}).setNegativeButton("닫기", null).show();
	}

	@Override
	public void onClick(View v) {}
	
}
