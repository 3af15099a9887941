/*
 * Shows a paged list of "data" notices for one group and opens a detail screen when an item is
 * tapped. onCreate reads the group id, builds a footer "more" button and binds an ArrayAdapter
 * over bulletinList. It then calls the button's listener once to load the first page. Each click
 * runs an AsyncTask that posts type, count, pageNo and groupid through
 * LorralioApplication.executeHttpClient. On an OK reply it appends the items to bulletinList,
 * advances pageNo, shows or hides the footer and refreshes the adapter.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.lorralio.imba.common.HTMLCleaner;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data extends LorralioActivity {
            
	/**
	 * Backing list for the adapter; each page's items are appended here, so earlier pages stay on
	 * screen.
	 */
	private ArrayList<JSONObject> bulletinList = new ArrayList<JSONObject>();
	/**
	 * Next page to request, starting at 1 and raised only after an OK reply.
	 */
	private int pageNo = 1;
	/**
	 * Page size, sent to the server and also used to work out how many items earlier pages held.
	 */
	private int count = 10;
	String mGroupID, mType, mListUrl;
	Context mContext;
	
	HTMLCleaner htmlCleaner = HTMLCleaner.getInstance(); 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		((TextView)findViewById(R.id.top_title_TextView)).setText(getViewTitle());
				
		try {
			mType = "data";
			Bundle bundle = getIntent().getExtras();
			// With no extras the item is treated as empty, which means no group filter.
			String jsonItem = bundle == null ? "" : bundle.getString("jsonItem");
	    	
			if(jsonItem.equals("")) {
				mGroupID = "";			
			} else {
	    		// The extra is a JSON object string; only its trimmed groupid is used.
	    		mGroupID = new JSONObject(jsonItem).getString("groupid").trim();
			}
			final View footView =  LayoutInflater.from(this).inflate(R.layout.get_more, null, false);
			View.OnClickListener getMoreClick = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AsyncTask<Void, Void, JSONObject>() {
						ProgressDialog progressDialog = null;
						@Override
						protected void onPreExecute() {
							progressDialog = ProgressDialog.show(mContext, null, "조회 중입니다...");
							progressDialog.setCancelable(true);
						}
						@Override
						protected JSONObject doInBackground(Void... params) {
					    		try {
									
									// The URL and form both carry the current pageNo. It moves to
									// the next page only after an OK reply, in onPostExecute.
									mListUrl = "/main/eduNoticeList.crd?type=" + mType + "&pageNo=" + pageNo + "&count="  + count + "&groupid="  + mGroupID;
									ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();         
									pairList.add(new BasicNameValuePair("type", mType));      
									pairList.add(new BasicNameValuePair("count", String.valueOf(count)));      
									pairList.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));      
									pairList.add(new BasicNameValuePair("groupid", mGroupID));   
									HttpPost post = new HttpPost(mListUrl);
									post.setEntity(new UrlEncodedFormEntity(pairList, "UTF-8"));
									return ((LorralioApplication)getApplication()).executeHttpClient(post);
								}catch(Exception e) {
									 e.printStackTrace();
								}
							return null;
							
						}
						@Override
						protected void onPostExecute(JSONObject result) {
							// Dismissing can throw IllegalArgumentException when the dialog's
							// window is already gone, so that error is only logged.
							try { progressDialog.dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }
							try {
								if(result != null)
								{
									// 성공 
									if(result.getString("result").equals("OK"))
									{
										JSONArray list = result.getJSONObject("channel").getJSONArray("item");  
										int listLength = 0;
										listLength = list.length();
										for(int jj = 0 ; jj < listLength ; jj++){
											// Each item is tagged with mType before it is stored,
											// so the JSON passed to DataDetail carries it.
											list.getJSONObject(jj).put("type", mType);
											bulletinList.add(list.getJSONObject(jj));
                                        }
										pageNo++;
										
										// 남은 항목이 있으면 더보기 버튼 표시
										if(result.getJSONObject("channel").getInt("totalCount") > ((result.getJSONObject("channel").getInt("pageNo")-1)*count)+result.getJSONObject("channel").getInt("resultCount"))
										{
											// The footer is added only for the server's first
											// page, so later pages never add it a second time; for
											// example totalCount 25, pageNo 1, resultCount 10
											// gives 25 > 0*10+10, so it is added, while pageNo 3
											// with resultCount 5 gives 25 > 20+5 false, so it is
											// removed.
											if(result.getJSONObject("channel").getInt("pageNo") == 1){
												getListView().addFooterView(footView, null, false);
											}

										}else{
											getListView().removeFooterView(footView);
										}
									}
									
									// This check runs for any reply that has a channel, not just
									// OK ones; an empty result shows an alert whose button closes
									// the screen.
									if(result.getJSONObject("channel").getInt("totalCount") == 0){
										new AlertDialog.Builder(mContext)
										.setMessage("등록된 자료가 없습니다.")
										.setPositiveButton("확인", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										}).show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} 
							
							if(result != null)
								((ArrayAdapter<?>)(((HeaderViewListAdapter)(getListAdapter())).getWrappedAdapter()) ).notifyDataSetChanged();
						}
						
					}.execute();
				}
			};
			footView.findViewById(R.id.getmore_ImageButton).setOnClickListener(getMoreClick);
			// Adding a footer before setListAdapter makes the list wrap the adapter in a
			// HeaderViewListAdapter, which the cast in onPostExecute relies on.
			getListView().addFooterView(new View(this), null, false);
		
			
			setListAdapter(new ArrayAdapter<JSONObject>(this, 0, bulletinList) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if(convertView == null) {
						convertView = getLayoutInflater().inflate(R.layout.noticelist_item, null);
					}
					try {
						// This lookup throws when "ordering" is missing, so such items skip the
						// text setup and keep whatever the row view already shows.
						getItem(position).getString("ordering");
							((TextView)convertView.findViewById(R.id.subject_TextView)).setText(htmlCleaner.clean(getItem(position).getString("title")));
							((TextView)convertView.findViewById(R.id.subject_TextView)).setTextColor(Color.BLACK);   
							((TextView)convertView.findViewById(R.id.date_TextView)).setText(getItem(position).getString("addate"));
							((TextView)convertView.findViewById(R.id.date_TextView)).setTextColor(Color.BLACK);    
							((TextView)convertView.findViewById(R.id.date_TextView)).setPadding(0, 0, 10, 0); 
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Rows alternate backgrounds by position: even positions get bg_list_odd and
					// odd ones get bg_list_evn.
					convertView.setBackgroundResource((position%2 == 0) ? R.drawable.bg_list_odd : R.drawable.bg_list_evn);
					convertView.setMinimumHeight(80);
					return convertView;
				}
							
			});
		
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = null;
					
					intent = new Intent(getApplicationContext(), DataDetail.class);
					// The tapped item is a JSONObject, so toString hands DataDetail the full item
					// as JSON text under the same "jsonItem" key this screen reads.
					intent.putExtra("jsonItem", parent.getItemAtPosition(position).toString());
					startActivity(intent);
				}
	        });
			
			// 첫 페이지 조회
			getMoreClick.onClick(footView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing; this screen's clicks go through the listeners set in onCreate.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
