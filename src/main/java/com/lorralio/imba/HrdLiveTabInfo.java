/*
 * Acts as a loading step between the issue list and the tab screen. It reads mainid from its JSON
 * extra and fetches that issue's section list in the background. On an "OK" result it opens
 * HrdLiveTab with the response's "channel" object as its extra. Once the request completes it
 * finishes itself in every case, so going back from the tabs skips this screen.
 */
package com.lorralio.imba;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HrdLiveTabInfo extends LorralioActivity {

	private ArrayList<JSONObject> arrHrdTabInfo = new ArrayList<JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			
			Intent intentItem = getIntent();
			String szItem = intentItem.getStringExtra("jsonItem");
			
			JSONObject jobItem = new JSONObject(szItem);

			// If mainid is missing, getString throws, the outer catch logs it, and the activity
			// stays open without starting a request.
			final String szMainid = jobItem.getString("mainid");

			new AsyncTask<Void, Void, JSONObject>(){
				ProgressDialog progressDialog = null;

				@Override
				protected void onPreExecute(){
					// Unlike the other screens, this dialog is not made cancelable.
					progressDialog = ProgressDialog.show(HrdLiveTabInfo.this, null, "조회 중 입니다...");
				}
				@Override
				protected JSONObject doInBackground(Void... params){
					return ((LorralioApplication) getApplication()).executeHttpClient("/main/gateHrdliveSectionList.crd?mainid=" + szMainid);
				}
				@Override
				protected void onPostExecute(JSONObject result){
					// The dialog is dismissed before the result is examined.
					try { progressDialog.dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }

					if (result != null){
						try{
							String stResult = result.getString("result").toString();
							if (stResult.equals("OK")){
								Intent intent = new Intent(HrdLiveTabInfo.this, HrdLiveTab.class);
								// HrdLiveTab reads yearmon, issue, maintitle, mainid and the item
								// array from this channel object.
								intent.putExtra("jsonItem", result.getJSONObject("channel").toString());
								startActivity(intent);
							}
						}catch (JSONException e){
							e.printStackTrace();
						}finally{
							// Runs after OK, non-OK and JSON errors alike. A null response skips
							// this block and is finished in the else branch below.
							HrdLiveTabInfo.this.finish();
						}
					} else {
						HrdLiveTabInfo.this.finish();
					}
				}
			}.execute();

		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
	}

}
