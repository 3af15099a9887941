/*
 * Fetches a channel description in the background behind a cancelable progress dialog. On an OK
 * result it opens HrdLiveMain with the channel JSON and closes itself. Any other result, a parse
 * error or a failed request leaves this screen open with nothing more done.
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

public class HrdLive extends LorralioActivity {

	private ArrayList<JSONObject> hrdLiveList = new ArrayList<JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			new AsyncTask<Void, Void, JSONObject>() {
				ProgressDialog progressDialog = null;

				@Override
				protected void onPreExecute() {
					progressDialog = ProgressDialog.show(HrdLive.this, null, "조회 중입니다...");
					progressDialog.setCancelable(true);
				}

				@Override
				protected JSONObject doInBackground(Void... params) {
					try {
						String url = "/main/gateHrdliveImgList.crd";
						return ((LorralioApplication) getApplication()).executeHttpClient(url);

					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					// Dismissal can throw IllegalArgumentException if the dialog's window is
					// already gone; it is caught so the result is still handled.
					try { progressDialog.dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }
					if (result != null) {
						try {
							if (result.getString("result").equals("OK")) {
								Intent intent = new Intent(HrdLive.this, HrdLiveMain.class);
								// The channel object is passed as a string extra, so the next
								// screen must parse it back.
								intent.putExtra("jsonItem", result.getJSONObject("channel").toString());
								startActivity(intent);
								finish();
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

	@Override
	public void onClick(View v) {

	}
}
