/*
 * Loads preview items page by page with POST requests to the list_url in the JSON passed as the
 * "jsonItem" intent extra, sending its type and subtype with count and pageNo. One click listener
 * runs an AsyncTask whose onPostExecute appends the returned items to previewList and refreshes
 * the ArrayAdapter built over that same list. onCreate calls the listener once directly to load
 * page one, and the footer button calls it after that. The footer is attached after page one only
 * when the server's totalCount exceeds the items received so far, and it is detached once they
 * match.
 */
package com.lorralio.imba;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorralio.imba.widget.PreviewImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows preview items one page at a time. Each page is appended to previewList, and the button
 * of the footer view v asks for the next page when tapped.
 */
public class PreviewList extends LorralioActivity {
	private ArrayList<JSONObject> previewList = new ArrayList<JSONObject>();
	/**
	 * The next page to request. It advances only when the server returns the page, so a
	 * request that fails asks for the same page again.
	 */
	private int pageNo = 1;
	/**
	 * Page size, sent as "count" and also used to work out how many items came before the returned
	 * page, so both uses change together.
	 */
	private int count = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// If the extra is not valid JSON, the JSONException is caught at the end of onCreate
			// and no adapter, footer or first load is set up.
			final JSONObject jsonItem = new JSONObject(getIntent().getStringExtra("jsonItem"));
			
			// Inflated once and held final so every task adds or removes this same footer
			// instance.
			final View v = LayoutInflater.from(this).inflate (R.layout.get_more, null, false);
			View.OnClickListener listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					AsyncTask<Void, Void, JSONObject> listAsyncTask = new AsyncTask<Void, Void, JSONObject>() {

						ProgressDialog progressDialog = null;

						@Override
						protected void onPreExecute() {
							progressDialog = ProgressDialog.show(PreviewList.this, null, "맛보기 조회중입니다...");
						}
						@Override
						protected JSONObject doInBackground(Void... params) {
							try {
								// 파라미터
								List<NameValuePair> nvps = new ArrayList<NameValuePair>();
								nvps.add(new BasicNameValuePair("type", jsonItem.getString("type")));
								nvps.add(new BasicNameValuePair("subtype", jsonItem.getString("subtype")));
								nvps.add(new BasicNameValuePair("count", String.valueOf(count)));
								nvps.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
								HttpPost httpPost = new HttpPost(jsonItem.getString("list_url"));
								httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
								
								// Any failure while building or sending the request, including a
								// missing key in jsonItem, returns null, and onPostExecute then
								// does nothing beyond closing the dialog.
								return ((LorralioApplication) getApplication()).executeHttpClient(httpPost);
							} catch (Exception e) {
								e.printStackTrace();
								return null;
							}
						}
						@Override
						protected void onPostExecute(JSONObject result) {
							// Dismissing a dialog whose window is already detached throws
							// IllegalArgumentException, for example after the activity is gone, so
							// it is caught here.
							try { progressDialog.dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }
							if (result != null) {
								try {
									if (result.getString("result").equals("OK")) {
										// Incremented as soon as result is "OK", before the
										// channel is read, so a malformed channel still moves on
										// to the next page.
										pageNo++;
										JSONArray list = result.getJSONObject("channel").getJSONArray("item");
										int iLength = list.length();
										
										for (int i = 0; i < iLength; i++) {
											// Each item is given the parent entry's title_left and
											// title_right before it joins previewList.
											list.getJSONObject(i).put("title_left", jsonItem.getString("title_left"));
											list.getJSONObject(i).put("title_right", jsonItem.getString("title_right"));
											
											previewList.add(list.getJSONObject(i));
										}
										
										// 다음 게시물이 있는지 체크
										if (result.getJSONObject("channel").getInt("totalCount") > (result.getJSONObject("channel").getInt("pageNo") - 1) * count + result.getJSONObject("channel").getInt("resultCount")) {
											// 다음 게시물이 있을 경우
											if (result.getJSONObject("channel").getInt("pageNo") == 1) {
												// 첫 페이지일 경우
												getListView().addFooterView(v, null, false);
											}
										} else {
											// 다음 게시물이 없을 경우
											getListView().removeFooterView(v);
										}
									}
								} catch (JSONException e) {
									// After a parsing error, control still reaches the adapter
									// refresh below, so items appended before the error are shown.
									e.printStackTrace();
								}
								
								((ArrayAdapter<?>) ((HeaderViewListAdapter) getListAdapter()).getWrappedAdapter()).notifyDataSetChanged();
							}
						}
					};
					listAsyncTask.execute();
				}
			};
			v.findViewById(R.id.getmore_ImageButton).setOnClickListener(listener);
			// An empty placeholder footer is added before setListAdapter so the ListView wraps the
			// adapter in a HeaderViewListAdapter, which the refresh cast needs; older Android
			// versions also refuse footers added after the adapter.
			getListView().addFooterView(new View(this), null, false);
			// Resource id 0 is never used, because getView inflates its own layout.
			setListAdapter(new ArrayAdapter<JSONObject>(this, 0, previewList) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// convertView is ignored, so every row is inflated again.
					View v = LayoutInflater.from(getContext()).inflate(R.layout.previewlist_item, parent, false);

					try {
						JSONObject item = getItem(position);
						// Empty values are shown as "-"; a missing key throws and jumps to the
						// catch, leaving the row partly filled.
						String tutorName = item.getString("tutorName");
						String contentType = item.getString("contentType");
						String contentTime = item.getString("contentTime");
						
						if(tutorName==null || tutorName.equals("")){
							tutorName = "-";
						}
						
						if(contentType==null || contentType.equals("")){
							contentType = "-";
						}
						
						if(contentTime==null || contentTime.equals("")){
							contentTime = "-";
						}
						
						((TextView) v.findViewById(R.id.title_TextView)).setText(item.getString("subjName"));
						((TextView) v.findViewById(R.id.desc1_TextView)).setText("· 강사 : " + tutorName);
						((TextView) v.findViewById(R.id.desc2_TextView)).setText("· 형식 : " + contentType + " | 분량 : "+contentTime );
						v.setBackgroundColor(position % 2 == 0 ? R.color.bgcolor_even_line : R.color.bgcolor_odd_line);
						v.setTag("preview:" + getItem(position).toString());

						ImageView icon_ImageView = (ImageView) v.findViewById(R.id.icon_ImageView);
						((PreviewImageView) icon_ImageView).setImageUrl(item.getString("imageUrl"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Applied outside the try so failed rows still get it: position 0 gets
					// bg_list_odd and position 1 gets bg_list_evn.
					v.setBackgroundResource(position % 2 == 1 ? R.drawable.bg_list_evn : R.drawable.bg_list_odd);
					v.setMinimumHeight(40);
					
					return v;
				}
			});
			
			// 자동으로 첫 페이지 로딩
			listener.onClick(v);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
	}
}
