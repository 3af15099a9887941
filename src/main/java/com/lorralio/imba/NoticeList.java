/*
 * Shows a paged list of notice or counsel entries fetched from the server, and opens a detail
 * screen for a tapped row. onCreate takes the list type and group from the optional "jsonItem"
 * extra. It builds one loader that POSTs a page request and appends the returned items to
 * bulletinList, then wires the adapter and row clicks, and runs the loader once for page one. The
 * same loader is attached to the button on the "get more" footer, so every later page also comes
 * through it. pageNo and bulletinList are the state the loader shares with the adapter, and the
 * footer is added or removed from the counts in each response.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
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

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeList extends LorralioActivity{

	Context mContext;
	
	String mType;
	String mTitle;
	String mGroupID;
	String mListUrl;
	
	/**
	 * Backs the list adapter directly; the loader appends to it on the UI thread and then notifies
	 * the adapter.
	 */
	private ArrayList<JSONObject> bulletinList = new ArrayList<JSONObject>();
	/**
	 * 1-based number of the page to ask for next.
	 */
	private int pageNo = 1;
	/**
	 * Page size sent to the server and also used in the footer arithmetic.
	 */
	private int count = 10;
	
	HTMLCleaner htmlCleaner = HTMLCleaner.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		TextView viewTitle = (TextView) findViewById(R.id.top_title_TextView);
		viewTitle.setText(getViewTitle());
		
		try {
			Bundle bundle = getIntent().getExtras();		
			// With no extras at all, the list falls back to the notice type with an empty group
			// id.
			String jsonStr = bundle == null ? "" : bundle.getString("jsonItem");
			if(jsonStr.equals(""))
			{
				mType = "notice";
				mGroupID = "";
			}
			else
			{
				JSONObject jsonItem = new JSONObject(jsonStr);		
				mType = jsonItem.getString("type").trim();
				mGroupID = jsonItem.getString("groupid").trim();
				
			}
			
			
			final View footerView = LayoutInflater.from(this).inflate(R.layout.get_more, null, false);
			// One listener serves both the first load, called directly at the end of onCreate, and
			// each tap on the footer's button; every call starts a fresh AsyncTask.
			View.OnClickListener getMoreListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AsyncTask<Void, Void, JSONObject>()
					{
						ProgressDialog progressDialog = null;
						
						@Override
						protected void onPreExecute()
						{
							progressDialog = ProgressDialog.show(mContext, null, "조회중입니다...");
						}
						
						@Override
						protected JSONObject doInBackground(Void... params) {
							try {
								// The URL and the form body read the same pageNo, so the query
								// string and the form body carry the same page number.
								mListUrl = "/main/eduNoticeList.crd?type=" + mType + "&pageNo=" + pageNo + "&count=" + count + "&groupid=" + mGroupID;

								ArrayList<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>(); 
								args.add(new BasicNameValuePair("type", mType));
								args.add(new BasicNameValuePair("count", String.valueOf(count)));
								// This sends the current page. pageNo moves to the next one only
								// after a successful response, in onPostExecute.
								args.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
								args.add(new BasicNameValuePair("groupid", mGroupID));
			
								HttpPost httpPost = new HttpPost(mListUrl);
								UrlEncodedFormEntity entity = new UrlEncodedFormEntity(args, "UTF-8");
								httpPost.setEntity(entity);
								
								return ((LorralioApplication) getApplication()).executeHttpClient(httpPost);
								
							} catch (Exception e) {
								e.printStackTrace();
							}

							return null;
						}
						
						@Override
						protected void onPostExecute(JSONObject json)
						{				
							try { progressDialog.dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }
							
							// A failed request leaves pageNo unchanged, so the next tap asks for
							// the same page again.
							if(json == null) {
								return;
							}
							
							
							String str = json.toString();

							try {
								if(json.getString("result").equals("OK")){
									JSONArray array = json.getJSONObject("channel").getJSONArray("item");
									int arrayCount = array.length();
									for(int i=0; i < arrayCount; i++)
									{
										// Each item is stamped with the list type before it is
										// stored, so the JSON handed to the detail screen carries
										// the type too.
										array.getJSONObject(i).put("type", mType);
										bulletinList.add(array.getJSONObject(i));
									}
									// Footer test below, with count 10 and totalCount 25: page 1
									// returns 10 items, 0*10+10 = 10 < 25, so the footer is added;
									// page 2 gives 10+10 = 20 < 25, so it stays; page 3 returns 5
									// items, 20+5 = 25, which is not greater, so the footer is
									// removed.
									pageNo++;
									// more items remain: show the "get more" footer once, after the first page
									if(json.getJSONObject("channel").getInt("totalCount") > (json.getJSONObject("channel").getInt("pageNo")-1) * count + json.getJSONObject("channel").getInt("resultCount")){
										if(json.getJSONObject("channel").getInt("pageNo") == 1)
											getListView().addFooterView(footerView, null, false);										
									}
									else{
										getListView().removeFooterView(footerView);
									}
								}
								// This check runs whether or not result was OK; a totalCount of 0
								// shows a message whose button closes the screen.
								if(mType.equalsIgnoreCase("counsel")) {
									if(json.getJSONObject("channel").getInt("totalCount") == 0) {
										new AlertDialog.Builder(mContext).setMessage("학습상담 내역이 없습니다.")
											.setPositiveButton("확인", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
											})
											.show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							((ArrayAdapter<?>) ((HeaderViewListAdapter) getListAdapter()).getWrappedAdapter()).notifyDataSetChanged();							
						}

					}.execute();
				}
			};
			footerView.findViewById(R.id.getmore_ImageButton).setOnClickListener(getMoreListener);
			
			// Adding a placeholder footer before setListAdapter makes the ListView wrap the
			// adapter in a HeaderViewListAdapter. The cast after each load relies on that wrapper,
			// and it also lets the real footer be added and removed later.
			getListView().addFooterView(new View(this), null, false);
			setListAdapter(new ArrayAdapter<JSONObject>(this, 0, bulletinList) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if(convertView == null) convertView = getLayoutInflater().inflate(R.layout.noticelist_item, null);
					// Notice rows take the date from "addate" and counsel rows from "reg_date";
					// any other type leaves a recycled view's old text in place.
					try {
						if(mType.equalsIgnoreCase("notice"))
						{
							String str = getItem(position).getString("ordering");
							((TextView) convertView.findViewById(R.id.subject_TextView)).setText(htmlCleaner.clean(getItem(position).getString("title")));
							((TextView) convertView.findViewById(R.id.subject_TextView)).setTextColor(Color.BLACK);	
							// On models whose name starts with this prefix, the subject column is
							// pinned to exactly 560 pixels.
							if(Build.MODEL.startsWith("SHW-M380"))
							{
								((TextView) convertView.findViewById(R.id.subject_TextView)).setMinWidth(560);
								((TextView) convertView.findViewById(R.id.subject_TextView)).setMaxWidth(560);
							}
							((TextView) convertView.findViewById(R.id.date_TextView)).setText(getItem(position).getString("addate"));
							((TextView) convertView.findViewById(R.id.date_TextView)).setTextColor(Color.BLACK);
							((TextView) convertView.findViewById(R.id.date_TextView)).setPadding(0, 0, 0, 10);
						}
						else if(mType.equalsIgnoreCase("counsel"))
						{
							String str = getItem(position).getString("no");
							((TextView) convertView.findViewById(R.id.subject_TextView)).setText(htmlCleaner.clean(getItem(position).getString("title")));
							((TextView) convertView.findViewById(R.id.subject_TextView)).setTextColor(Color.BLACK);
							if(Build.MODEL.startsWith("SHW-M380"))
							{
								((TextView) convertView.findViewById(R.id.subject_TextView)).setMinWidth(560);
								((TextView) convertView.findViewById(R.id.subject_TextView)).setMaxWidth(560);
							}
							((TextView) convertView.findViewById(R.id.date_TextView)).setText(getItem(position).getString("reg_date"));
							((TextView) convertView.findViewById(R.id.date_TextView)).setTextColor(Color.BLACK);
							((TextView) convertView.findViewById(R.id.date_TextView)).setPadding(0, 0, 0, 10);
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Position 0 gets bg_list_odd, so backgrounds alternate odd, even, odd as the
					// user counts rows from one.
					convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.bg_list_odd : R.drawable.bg_list_evn);
					convertView.setMinimumHeight(80);
					return convertView;
				}
			});
			
			
			// Footers were added as not selectable, so only data rows reach this handler. The
			// tapped item's JSON string goes to a detail screen chosen by type.
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(mType.equalsIgnoreCase("notice"))
					startActivity(new Intent(getApplicationContext(), BulletinDetail_Web.class).putExtra("jsonItem", parent.getItemAtPosition(position).toString()));
					else if(mType.equalsIgnoreCase("counsel"))
					startActivity(new Intent(getApplicationContext(), BulletinDetail.class).putExtra("jsonItem", parent.getItemAtPosition(position).toString()));
				}
			});
			
			// Loads page one at once; the listener never reads the view passed in.
			getMoreListener.onClick(footerView);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		
		
	}

}
