/*
 * Shows the detail page for one course entry passed in as a JSON string extra named "jsonItem". In
 * every case a WebView loads the server's gateMydeskView page, built from subj, year, subjseq and
 * gubun, and a progress dialog closes when the page finishes. For gubun "multi" the list is
 * hidden, and a background mydeskBook request decides whether the left button shows, shows as
 * complete, or carries a receipt URL in its tag for confirmDelivery to request. For any other
 * gubun a background mydeskDates POST fills an ArrayAdapter whose rows hold file and movie buttons
 * tagged with strings. The shared field isProgressCheck, set from that response, changes how the
 * movie tags are built.
 */
package com.lorralio.imba;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDeskDetail extends LorralioActivity
{
	/**
	 * Starts as "N" and is overwritten by each list response whose result is OK. getView reads it
	 * each time a row is drawn, so rows drawn before the response arrives use "N".
	 */
	String isProgressCheck = "N";
	/**
	 * Set to true by whichever WebViewClient reports a finished page, and never set back to false.
	 */
	private boolean isWebViewDone = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		TextView titleTextView = (TextView) this.findViewById(R.id.top_title_TextView);
		titleTextView.setText(this.getViewTitle());
		
		try
		{
			Intent intent = getIntent();
			// jsonItem = {subj, year, subjseq, gubun, ismobile, title_left, title_right}
			final JSONObject jsonItem = new JSONObject(intent.getStringExtra("jsonItem"));
					
			// Only the exact string "multi" takes this branch; every other gubun value gets the
			// dated list.
			if("multi".equals(jsonItem.getString("gubun")))
			{
				// In this mode the screen shows only the WebView and the button bar.
				this.getListView().setVisibility(View.GONE);

				final WebView contentView = (WebView) findViewById(R.id.mydeskdetail_WebView);
				contentView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
				contentView.getSettings().setSupportZoom(false);
				// JavaScript and multiple windows are enabled for the server page, and zoom is
				// turned off.
				contentView.getSettings().setJavaScriptEnabled(true);
				contentView.getSettings().setSupportMultipleWindows(true);
				contentView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

				StringBuilder buffer = new StringBuilder();
				buffer.append("http://");
				buffer.append(LorralioApplication.host);
				buffer.append("/main/gateMydeskView.crd?");
				buffer.append("subj=" + jsonItem.getString("subj"));
				buffer.append("&year=" + jsonItem.getString("year"));
				buffer.append("&subjseq=" + jsonItem.getString("subjseq"));
				buffer.append("&gubun=" + jsonItem.getString("gubun"));
				contentView.loadUrl(buffer.toString());
				
				final ProgressDialog progressDialog = ProgressDialog.show(this, "", "연결중입니다.");
				
				// The client captures progressDialog, so the dialog closes only after a page load
				// finishes.
				contentView.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView view, String url)
	                {
	                    super.onPageFinished(view, url);
	                    isWebViewDone = true;
	                    progressDialog.dismiss();
	                    // The button bar stays hidden until the page has finished loading, and
	                    // only this branch reveals it.
	                    findViewById(R.id.buttons_LinearLayout).setVisibility(View.VISIBLE);
	                }
				});
				
				// If building the path throws, doInBackground returns null, and onPostExecute then
				// leaves the left button untouched.
				new AsyncTask<Void, Void, JSONObject>() {
					@Override
					protected JSONObject doInBackground(Void... params)
					{
						try
						{
							return ((LorralioApplication) getApplication()).executeHttpClient("/main/mydeskBook.crd?subj="+jsonItem.getString("subj")+"&year="+ jsonItem.getString("year")+"&subjseq="+ jsonItem.getString("subjseq"));
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						
						return null;
					}
					
					@Override
					protected void onPostExecute(JSONObject result)
					{
						if(result!=null){
							try
							{
								// url1 decides the left button. An empty value hides it.
								// "COMPLETE" shows the completion image, makes the button
								// unclickable and clears the tag, so confirmDelivery does nothing.
								// Any other value shows the receipt image and stores the URL in
								// the tag.
								String url1 = result.getJSONObject("channel").getString("url1");
								result.getJSONObject("channel").getString("url2");
								
								if(url1.length()>0){
									findViewById(R.id.left_ImageButton).setVisibility(View.VISIBLE);
									if("COMPLETE".equals(url1)){
										((ImageButton) findViewById(R.id.left_ImageButton)).setBackgroundResource(R.drawable.btn_rec_completion_on);
										((ImageButton) findViewById(R.id.left_ImageButton)).setClickable(false);
										((ImageButton) findViewById(R.id.left_ImageButton)).setTag("");
									}else{
										((ImageButton) findViewById(R.id.left_ImageButton)).setBackgroundResource(R.drawable.btn_receipt);
										((ImageButton) findViewById(R.id.left_ImageButton)).setClickable(true);
										findViewById(R.id.left_ImageButton).setTag(url1);
									}
								}else{
									findViewById(R.id.left_ImageButton).setVisibility(View.GONE);
								}
								
								if(isWebViewDone){
								
								}
								
							}
							catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
				}.execute();
			}
			else
			{
				// Same WebView setup as the multi branch, but the button bar is never revealed
				// here.
				final WebView contentView = (WebView) findViewById(R.id.mydeskdetail_WebView);
				contentView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
				contentView.getSettings().setSupportZoom(false);
				contentView.getSettings().setJavaScriptEnabled(true);
				contentView.getSettings().setSupportMultipleWindows(true);
				contentView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

				StringBuilder buffer = new StringBuilder();
				buffer.append("http://");
				buffer.append(LorralioApplication.host);
				buffer.append("/main/gateMydeskView.crd?");
				buffer.append("subj=" + jsonItem.getString("subj"));
				buffer.append("&year=" + jsonItem.getString("year"));
				buffer.append("&subjseq=" + jsonItem.getString("subjseq"));
				buffer.append("&gubun=" + jsonItem.getString("gubun"));
				contentView.loadUrl(buffer.toString());
				
				final ProgressDialog progressDialog = ProgressDialog.show(this, "", "연결중입니다.");
				contentView.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageFinished(WebView view, String url)
	                {
	                    super.onPageFinished(view, url);
	                    isWebViewDone = true;
	                    progressDialog.dismiss();
	                }
				});
				
				// 동적으로 생성된 ListView Item 내용을 담을 List
				final ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();

				// The inflated view is used only as the listener's host and as the argument to the
				// first, direct call to onClick.
				final View getMoreView = LayoutInflater.from(this).inflate(R.layout.get_more, null, false);
				View.OnClickListener myClikListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						new AsyncTask<Void, Void, JSONObject>() {
							@Override
							protected JSONObject doInBackground(Void... params) {
								try {
									List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
									// A missing key in jsonItem throws here. The catch then
									// returns null and the list stays unchanged.
									nameValuePair.add(new BasicNameValuePair("subj", jsonItem.getString("subj")));
									nameValuePair.add(new BasicNameValuePair("year", jsonItem.getString("year")));
									nameValuePair.add(new BasicNameValuePair("subjseq", jsonItem.getString("subjseq")));
									nameValuePair.add(new BasicNameValuePair("gubun", jsonItem.getString("gubun")));
									nameValuePair.add(new BasicNameValuePair("ismobile", jsonItem.getString("ismobile")));
	
									HttpPost action = new HttpPost("/main/mydeskDates.crd");
									action.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
	
									return ((LorralioApplication) getApplication()).executeHttpClient(action);
								} 
								catch (Exception e) 
								{
									e.printStackTrace();
								}
								return null;
							}
	
							@Override
							protected void onPostExecute(JSONObject result) {
								// This closes the same dialog the page-load client closes,
								// whichever finishes first. An IllegalArgumentException from a
								// dialog whose window is gone is logged and ignored.
								try { progressDialog.dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }
								if (result != null) {
									try {
										// Only an OK result adds rows. Any other non-null result
										// still reaches notifyDataSetChanged, but nothing has
										// changed.
										if (result.getString("result").equals("OK")) {
											JSONArray items = result.getJSONObject("channel").getJSONArray("item");
									
											int itemLength = items.length();
											for (int i = 0; i < itemLength; i++) {
												// Copies the caller's title_left and title_right
												// into each row object, so every row carries the
												// same titles.
												items.getJSONObject(i).put("title_left", jsonItem.getString("title_left"));
												items.getJSONObject(i).put("title_right", jsonItem.getString("title_right"));
												jsonList.add(items.getJSONObject(i));
											}
											try {
												// A response without isProgressCheck resets the flag
												// to "N".
												isProgressCheck = result.getJSONObject("channel").getString("isProgressCheck");
											} catch (Exception e) {
												isProgressCheck = "N";
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
	
									((ArrayAdapter<JSONObject>) getListAdapter()).notifyDataSetChanged();
								}
							}
						}.execute();
					}
				};

				getMoreView.setOnClickListener(myClikListener);

				setListAdapter(new ArrayAdapter<JSONObject>(this, R.layout.mydeskdetail_contents_item, jsonList) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = convertView;

						// convertView가 null이면, inflater를 통해 Layout을 직접 생성합니다.
						if (view == null) {
							// A new row layout is inflated only when there is no recycled view to
							// reuse.
							view = getLayoutInflater().inflate(R.layout.mydeskdetail_contents_item, null);
						}

						try {
							TextView dates_textView = (TextView) view.findViewById(R.id.tvId);
							// Single-character dates get a leading zero. "7" becomes "07" and "12"
							// stays "12". The number comes from getLong, so "007" has length 3,
							// gets no zero and shows as "7".
							dates_textView.setText((getItem(position).getString("dates").length() < 2 ? "0" : "") + getItem(position).getLong("dates"));
							TextView name_textView = (TextView) view.findViewById(R.id.tvContent);
							name_textView.setText(getItem(position).getString("name"));
							// A non-blank sumfile shows the file button with the tag "doc:" plus
							// the trimmed name.
							if (getItem(position).getString("sumfile").trim().length() > 0) {
								view.findViewById(R.id.ibFile).setVisibility(View.VISIBLE);
								view.findViewById(R.id.ibFile).setTag("doc:" + getItem(position).getString("sumfile").trim());
							} else {
								view.findViewById(R.id.ibFile).setVisibility(View.GONE);
							}

							if (getItem(position).getString("movfile").trim().length() > 0) {
								// Example with progress checks on: subj A1, year 2020, subjseq
								// 0001, dates 07, position 3 and movfile m.mp4 give
								// "progressCheck:A1-2020-0001-07-3,movie:m.mp4".
								String tag = "movie:" + getItem(position).getString("movfile").trim();
								if (isProgressCheck.equals("Y")) {
									// progressCheck:subj-year-subjseq-dates-position,movie:movfile
									tag = "progressCheck:"
											+ jsonItem.getString("subj") + "-"
											+ jsonItem.getString("year") + "-"
											+ jsonItem.getString("subjseq") + "-"
											+ getItem(position).getString("dates") + "-"
											+ position
											+ "," + tag
									;
									// progressCheck "N" shows the plain movie button. Any other
									// value shows the OK variant. Both get the same tag, and the
									// hidden one keeps its old tag.
									if (getItem(position).getString("progressCheck").equals("N")) {
										view.findViewById(R.id.ibMovie_OK).setVisibility(View.GONE);
										view.findViewById(R.id.ibMovie).setVisibility(View.VISIBLE);
										view.findViewById(R.id.ibMovie).setTag(tag);
									} else {
										view.findViewById(R.id.ibMovie).setVisibility(View.GONE);
										view.findViewById(R.id.ibMovie_OK).setVisibility(View.VISIBLE);
										view.findViewById(R.id.ibMovie_OK).setTag(tag);
									}
								} else {
									view.findViewById(R.id.ibMovie_OK).setVisibility(View.GONE);
									view.findViewById(R.id.ibMovie).setVisibility(View.VISIBLE);
									view.findViewById(R.id.ibMovie).setTag(tag);
								}
							} else {
								// Both movie buttons are hidden explicitly, because a recycled row
								// may still show one from its earlier position.
								view.findViewById(R.id.ibMovie).setVisibility(View.GONE);
								view.findViewById(R.id.ibMovie_OK).setVisibility(View.GONE);
							}
						} 
						catch (JSONException e) {
							e.printStackTrace();
						}
						// Rows alternate backgrounds, with position 0, the first row, using
						// bg_list_odd.
						view.setBackgroundResource(position % 2 == 0 ? R.drawable.bg_list_odd : R.drawable.bg_list_evn);
						return view;
					}
				});
				
				// 목록을 처음 한 번 바로 불러온다
				myClikListener.onClick(getMoreView);
			}
		}
		catch (JSONException e) 
		{
			// Catches a JSONException from any read in onCreate; the views configured before that
			// point remain.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
	}

	
	
	/**
	 * Reads the target URL from the view's tag, as set on the left button from url1. An empty tag,
	 * set for the COMPLETE state, makes this a no-op.
	 */
	public void confirmDelivery(View view)
	{
		String url = view.getTag().toString();
		if(url.length()>0){
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			final String receiptUrl = url;
			// 요청은 UI 스레드 밖에서 보낸다 (UI 스레드에서는 NetworkOnMainThreadException)
			new Thread() { public void run() {
			try
			{
				
				// A fresh client runs on a new thread. The body is read in full and discarded, and
				// only a request that completes without an exception switches the button image.
				// Views are touched only through runOnUiThread, and the button's clickability is
				// left unchanged.
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(new HttpGet(receiptUrl));

				EntityUtils.toString(httpResponse.getEntity());
				
				runOnUiThread(new Runnable() { public void run() {
				((ImageButton) findViewById(R.id.left_ImageButton)).setBackgroundResource(R.drawable.btn_rec_completion_on);
				}});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			}}.start();
		}
	}
}
