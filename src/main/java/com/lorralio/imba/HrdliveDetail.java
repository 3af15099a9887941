/*
 * Shows one HRD Live article. The article page loads into a WebView using the mainid and seq from
 * the extra. The same two values are also posted in the background to look up the article's video.
 * A non-empty filepath is stored for doPlayMovie; otherwise the movie button layout is hidden. Two
 * separate progress dialogs track the page load and the POST.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HrdliveDetail extends LorralioActivity {

	/**
	 * Stays empty until the POST returns a filepath, so a play tap before then shows the "no
	 * video" toast.
	 */
	String mszMovieurl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = (TextView)findViewById(R.id.top_title_TextView);
		tv.setText(getViewTitle());

		try {
			Bundle extras = getIntent().getExtras();
			String szItem = "";
			// With no extras, szItem becomes "" and the dialog below is shown.
			if (extras == null) {
				szItem = "";
			} else {
				szItem = extras.getString("jsonItem");
			}
			
			// Execution continues past the dialog. new JSONObject("") then throws JSONException,
			// which the outer catch logs, so neither the page load nor the POST starts. The
			// dialog's button closes the screen.
			if(szItem.equals("")){
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setMessage("게시물이 없습니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HrdliveDetail.this.finish();
					}
				}).show();
			}

			JSONObject item = new JSONObject(szItem);
			final String szMainid = item.getString("mainid");
			final String szSeq = item.getString("seq");
			
			
			final WebView webView = (WebView) findViewById(R.id.webView);
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR); 
			webView.getSettings().setSupportZoom(false);
			// JavaScript is enabled so that scripts in the article page run.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportMultipleWindows(true); // 여러개창 사용 가능 여부
			
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setBackgroundColor(0);

			webView.loadUrl("http://"+LorralioApplication.host+"/main/gateHrdliveArticleView.crd?mainid=" + szMainid + "&seq=" + szSeq);
			
			// This dialog closes only when a page finishes with content height above zero. It is
			// cancelable, so the back key can still close it otherwise.
			final ProgressDialog progressDialog = ProgressDialog.show(this, "", "연결 중 입니다...");
			progressDialog.setCancelable(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
					if(view.getContentHeight() > 0){
						if(progressDialog != null){
							progressDialog.dismiss();
						}
					}
				}
			});
			
			new AsyncTask<Void, Void, JSONObject>(){
				// This field shadows the outer progressDialog and belongs only to the POST
				// request.
				ProgressDialog progressDialog = null;

				@Override
				protected void onPreExecute(){
					progressDialog = ProgressDialog.show(HrdliveDetail.this, null, "연결 중 입니다...");
					progressDialog.setCancelable(true);
				}
				
				@Override
				protected JSONObject doInBackground(Void... params){
					try{
						ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("mainid", szMainid));
						nameValuePairs.add(new BasicNameValuePair("seq", szSeq));
						// The two values are sent form-encoded in UTF-8 to a path relative to the
						// server, and the HttpPost overload of executeHttpClient sends it.
						HttpPost httPost = new HttpPost("/main/gateHrdliveArticleVideoView.crd");
						httPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
						return ((LorralioApplication) getApplication()).executeHttpClient(httPost);
					}catch (Exception e){
						e.printStackTrace();
						// Any failure returns null, which onPostExecute treats as no data: the
						// button stays visible and mszMovieurl stays empty.
						return null;
					}
				}

				@Override
				protected void onPostExecute(JSONObject jsonDatas){
					progressDialog.dismiss();
					
					if(jsonDatas != null){
						try {
							String stResult = jsonDatas.getString("result").toString();

							if(stResult.equals("OK")){
								
								JSONObject jsonChnnel = jsonDatas.getJSONObject("channel");
								JSONObject jsonItem = jsonChnnel.getJSONObject("item");
								// An empty filepath hides the btnMovieView layout, so no play
								// control is offered.
								if(jsonItem.getString("filepath").length() > 0){
									mszMovieurl = jsonItem.getString("filepath");
								}else{
									LinearLayout layout = (LinearLayout)findViewById(R.id.btnMovieView);
									layout.setVisibility(View.GONE);
								}
								
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			}.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Public and takes a View, so it can serve as a layout onClick handler. It passes "movie:"
	 * plus the stored path to launch.
	 */
	public void doPlayMovie(View v) {

		try {
			if(this.mszMovieurl.length() > 0){
				launch("movie:" + this.mszMovieurl);
			}else{
				Toast.makeText(this, "재생할 영상이 없습니다.", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
	}
	
}
