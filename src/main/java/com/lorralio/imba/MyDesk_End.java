/*
 * Shows the list of completed courses. onCreate starts a background POST to gateMydeskList with
 * type=2 and an empty form, then sets an ArrayAdapter over the same list that onPostExecute fills
 * and refreshes. A total count of zero, or an ERROR result, shows a dialog whose button closes the
 * activity. Rows are grouped by gubun: the label from gubunTable appears only on the first row of
 * each run of equal gubun values, so the server's ordering decides the grouping.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDesk_End extends LorralioActivity
{
	/**
	 * Maps lower-cased gubun codes to the group labels. An unknown code makes get return null, and
	 * the label then shows no text.
	 */
	static HashMap<String, String> gubunTable = new HashMap<String, String>();
	static
	{
		gubunTable.put("normal", "온라인과정"); // 온라인
		gubunTable.put("off", "오프라인과정"); // 오프라인
		gubunTable.put("extra", "사외교육과정"); // 사외교육
		gubunTable.put("mix", "조합형과정"); // 조합형
		gubunTable.put("cfp", "CFP 자율학습실"); // CFP자율학습실
		gubunTable.put("afpk", "AFPK 자율학습실"); // AFPK자율학습실
		gubunTable.put("multi", "독서통신과정"); // 독서통신과정
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try 
		{
			final ArrayList<JSONObject> listEndLecture = new ArrayList<JSONObject>();
			
			new AsyncTask<Void, Void, JSONObject>() {
				// Created in onPreExecute on the UI thread. Cancelling the dialog only closes it;
				// the request keeps running, and onPostExecute still fills the list.
				ProgressDialog progressDialog = null;
				
				@Override
				protected void onPreExecute()
				{
					progressDialog = ProgressDialog.show(MyDesk_End.this, null, "조회 중입니다...");
					progressDialog.setCancelable(true);
				}
				
				@Override
				protected JSONObject doInBackground(Void... params) 
				{
					try
					{
						List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();

						// The only parameter is type=2 in the query string; the form body is
						// empty.
						HttpPost action = new HttpPost("/main/gateMydeskList.crd?type=2");
						action.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));

						LorralioApplication app = (LorralioApplication) getApplication();
						return app.executeHttpClient(action);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
						
					return null;
				}
	
				@Override
				protected void onPostExecute(JSONObject result)
				{
					// Dismissing can throw an IllegalArgumentException when the dialog's window is
					// already gone, and that exception is logged and ignored.
					try { progressDialog.dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }
		
					if(result != null)
					{
						try
						{
							if (result.getString("result").equals("OK")) 
							{
								// The count is shown as text and picks the branch, but the rows
								// added come from the length of the item array.
								int totalCount = result.getJSONObject("channel").getInt("totalCount");
								((TextView) findViewById(R.id.tvSubjectCount)).setText(totalCount+"");
								if(totalCount > 0)
								{
									JSONArray listItem = result.getJSONObject("channel").getJSONArray("item");
									for (int i = 0; i < listItem.length(); i++) 
									{
										listEndLecture.add(listItem.getJSONObject(i));
									}
									((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
								}
								else
								{
									new AlertDialog.Builder(MyDesk_End.this).setMessage("완료된 과정이 없습니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Confirming the empty-list message closes this
											// screen.
											finish();
										}
									}).show();
								}
							} 
							else if (result.getString("result").equals("ERROR")) 
							{
								// A result other than OK or ERROR shows nothing and leaves the
								// list empty.
								new AlertDialog.Builder(MyDesk_End.this).setMessage("조회 중 오류가 발생했습니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).show();
							}
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
					}
				}
			}.execute();
			
			
			// Layout id 0 is passed because getView inflates mydesk_item_end itself and never
			// calls the superclass version.
			setListAdapter(new ArrayAdapter<JSONObject>(this, 0, listEndLecture) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = convertView;

					if (view == null) {
						view = getLayoutInflater().inflate(R.layout.mydesk_item_end, null);
					}

					try {
		
						// Example: gubun values normal, normal, off show labels at positions 0 and
						// 2. The comparison is exact but the lookup lower-cases the code, so "OFF"
						// followed by "off" shows the same label twice.
						JSONObject item = getItem(position);
						
						// 구분관련
						if(position > 0 && getItem(position -1).getString("gubun").equals(item.getString("gubun")))
						{
							view.findViewById(R.id.tvGubun).setVisibility(View.GONE);
						}
						else
						{
							((TextView) view.findViewById(R.id.tvGubun)).setText(gubunTable.get(item.getString("gubun").toLowerCase()));
							// The label is made visible explicitly, because a recycled row may
							// have it hidden.
							view.findViewById(R.id.tvGubun).setVisibility(View.VISIBLE);
						}
						// Only exactly "Y" counts as completed. Any other value, including "y",
						// shows as not completed.
						String szCompletion = "Y".equals(item.getString("grayn")) ? "수료" : "미수료";
						
						((TextView) view.findViewById(R.id.tvSubjectTitle)).setText(item.getString("subjnm").replaceAll("<br>", "\n"));
						((TextView) view.findViewById(R.id.tvPeriod)).setText("·기간 : " + item.getString("period"));
						((TextView) view.findViewById(R.id.tvPaccept)).setText("·총점 : " + item.getString("paccept") + "점");
						((TextView) view.findViewById(R.id.tvGrayn)).setText("·수료여부 : " + szCompletion);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					
					// Backgrounds alternate by position, with the first row using bg_list_odd.
					view.setBackgroundResource(position % 2 == 0 ? R.drawable.bg_list_odd : R.drawable.bg_list_evn);
					return view;
				}
			});
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		
	}
}
