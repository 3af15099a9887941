/*
 * Lists articles for the mainid and section passed in the intent. A click listener runs a
 * background request, appends the returned items to hrdLiveList and refreshes the adapter. The
 * listener is attached to a footer view and also called once directly, so the first load happens
 * on create. The adapter draws each JSON item with an optional preview image and movie button, and
 * tapping a row opens HrdliveDetail with that item.
 */
package com.lorralio.imba;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorralio.imba.widget.PreviewImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrdLiveList extends LorralioActivity {

	private ArrayList<JSONObject> hrdLiveList = new ArrayList<JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Without extras, both values fall back to empty strings and go into the request URL as
		// they are.
		final String mainid = extras == null ? "" : extras.getString("mainid");
		final String section = extras == null ? "" : extras.getString("section");

		try {
			LayoutInflater inflater = LayoutInflater.from(HrdLiveList.this);
			View footer = inflater.inflate(R.layout.get_more, null, false);

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AsyncTask<Void, Void, JSONObject>() {
						ProgressDialog progressDialog = null;

						@Override
						protected void onPreExecute() {
							progressDialog = ProgressDialog.show(HrdLiveList.this, null, "조회 중입니다...");
							progressDialog.setCancelable(true);
						}

						@Override
						protected JSONObject doInBackground(Void... params) {
							try {
								String url = "/main/gateHrdliveArticleList.crd?mainid=" + mainid + "&section=" + section;
								List<NameValuePair> list = new ArrayList<NameValuePair>();
								HttpPost request = new HttpPost(url);
								// The form body is built from an empty list; the parameters travel
								// only in the URL query.
								request.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
								return ((LorralioApplication) getApplication()).executeHttpClient(request);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(JSONObject result) {
							try { progressDialog.dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }
							if (result != null) {
								try {
									if (result.getString("result").equals("OK")) {
										// Items are appended to the shared list rather than
										// replacing it, so each run adds to what is already shown.
										// The list is changed here on the UI thread.
										JSONArray item = result.getJSONObject("channel").getJSONArray("item");
										for (int i = 0; i < item.length(); i++) {
											hrdLiveList.add(item.getJSONObject(i));
										}
										((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

					}.execute();
				}
			};

			footer.setOnClickListener(listener);

			// Resource id 0 is passed because getView inflates its own row layout.
			setListAdapter(new ArrayAdapter<JSONObject>(this, 0, hrdLiveList) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = getLayoutInflater().inflate(R.layout.hrdlivelist_item, null);
					}
					try {
						JSONObject obj = getItem(position);
						String newImg = obj.getString("img2");
						
						// An empty img2 hides the preview; any other value is loaded as its URL.
						if (!newImg.equals("")) {
							convertView.findViewById(R.id.imgView).setVisibility(View.VISIBLE);
							((PreviewImageView) convertView.findViewById(R.id.imgView)).setImageUrl(newImg);
						}else {
							convertView.findViewById(R.id.imgView).setVisibility(View.GONE);
						}

						// set text data
						((TextView) convertView.findViewById(R.id.tvPart)).setText(obj.getString("partname"));
						((TextView) convertView.findViewById(R.id.tvSubject)).setText(obj.getString("subject"));

						// 동영상 파일이 있는 항목만 재생 버튼 표시
						String viewpath = obj.getString("filepath").trim();

						// The trimmed filepath decides whether the movie button shows; its tag is
						// the path prefixed with "movie:".
						if (viewpath.length() > 0) {
							convertView.findViewById(R.id.ibMovie).setVisibility(View.VISIBLE); // visible
							convertView.findViewById(R.id.ibMovie).setTag("movie:" + viewpath);
							convertView.findViewById(R.id.ibMovie).setFocusable(false); // 포커스가 갖게되면 터치안됨..
						}else {
							convertView.findViewById(R.id.ibMovie).setVisibility(View.GONE);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Rows alternate backgrounds: even positions (0, 2, …) get bg_list_odd and odd
					// ones get bg_list_evn. This runs outside the try, so a row with bad JSON
					// still gets it.
					convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.bg_list_odd : R.drawable.bg_list_evn);
					convertView.setMinimumHeight(80);

					return convertView;
				}
			});

			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getApplicationContext(), HrdliveDetail.class);
					// The row's JSONObject is sent in its string form.
					intent.putExtra("jsonItem", parent.getItemAtPosition(position).toString());
					startActivity(intent);
				}
			});

			// Calling the listener directly triggers the first load without a tap.
			listener.onClick(footer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
	}
}
