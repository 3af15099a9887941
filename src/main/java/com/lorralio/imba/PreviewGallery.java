/*
 * Shows a horizontal gallery of recommended courses and a detail panel for the item currently
 * selected. The courses are fetched with the type, subtype and list_url found in the "jsonItem"
 * extra. onCreate builds a loader that POSTs one page and appends the returned items to
 * previewList, installs an adapter over that list, then runs the loader once. Selecting an item
 * refills the panel from that item's JSON. Tapping the item that is already selected hands its
 * view to launch; the adapter set that view's tag to "preview:" followed by the item's JSON.
 */
package com.lorralio.imba;

import android.app.ProgressDialog;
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

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewGallery extends LorralioActivity {
	
	//gallery 이미지 데이터
	private ArrayList<JSONObject> previewList = new ArrayList<JSONObject>();
	/**
	 * The loader sends the current value and increments it at the same moment, before any response
	 * arrives.
	 */
	private int pageNo = 1;
	/**
	 * Items asked for per request; since the loader runs only once, one page of this size is all
	 * that is requested.
	 */
	private int count = 90;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			JSONObject jsonItem = new JSONObject(getIntent().getStringExtra("jsonItem"));
			
			// Local to onCreate and called only once below, with a null view that it never reads.
			final View.OnClickListener fling = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
		
					new AsyncTask<Void, Void, JSONObject>() {
						ProgressDialog progressDialog = null;
						
						@Override
						protected void onPreExecute() {
							progressDialog = ProgressDialog.show(PreviewGallery.this, null, "추천과정 조회중입니다...");
						}
						
						@Override
						protected JSONObject doInBackground(Void... arg0) {
							try {	
			
								ArrayList<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
								args.add(new BasicNameValuePair("type", jsonItem.getString("type")));
								args.add(new BasicNameValuePair("subtype", jsonItem.getString("subtype")));
								args.add(new BasicNameValuePair("count", String.valueOf(count)));
								// Sends 1 on the first run and leaves pageNo at 2.
								args.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo++)));
								
								HttpPost httpPost = new HttpPost(jsonItem.getString("list_url"));
								UrlEncodedFormEntity entity = new UrlEncodedFormEntity(args, "UTF-8");
								httpPost.setEntity(entity);
							
								return ((LorralioApplication) getApplication()).executeHttpClient(httpPost);
							} catch (Exception e) {
								e.printStackTrace();
							}
					
							return null;
						}
						
						@Override
						protected void onPostExecute(JSONObject json) {
							try { progressDialog.dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }
							
							// A null response leaves the list and adapter untouched; otherwise the
							// adapter is notified even when result is not OK.
							if(json != null) {
								try {
									if(json.getString("result").equals("OK")) {
										JSONArray array = json.getJSONObject("channel").getJSONArray("item");
										int jsonCount = array.length();
										for(int i=0; i < jsonCount; i++) {
											// Each item copies title_left and title_right from the
											// launching item, so the JSON later stored in a view's
											// tag carries them too.
											array.getJSONObject(i).put("title_left", jsonItem.getString("title_left"));
											array.getJSONObject(i).put("title_right", jsonItem.getString("title_right"));
											previewList.add(array.getJSONObject(i));
										}									
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								((ArrayAdapter<?>) getGalleryAdapter()).notifyDataSetChanged();
							}
						}
					}.execute();
				}
			};
			setGalleryAdapter(new ArrayAdapter<JSONObject>(this, 0, previewList) {
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					
					// Inflates against parent without attaching, so the gallery's layout params
					// apply to the item view.
					if(convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.previewgallery_item, parent, false);
					
					try {
						JSONObject jsonObject = getItem(position);

						// Holds "preview:" plus the item's full JSON, which is what launch
						// receives through the clicked view.
						convertView.setTag("preview:" + getItem(position).toString());						
						((PreviewImageView) convertView.findViewById(R.id.icon_ImageView)).setImageUrl(jsonObject.getString("imageGalleryUrl"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return convertView;
				}
			});
			
			
			getGallery().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap on an item that is not the selected one does nothing here; only the
					// selected item is launched.
					if(position == parent.getSelectedItemPosition()) {
						PreviewGallery.this.launch(view);
					}		
				}
			});
	
			getGallery().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Works on a fresh JSONObject parsed from the item's string, not on the
						// stored object.
						JSONObject jsonObject = new JSONObject(parent.getItemAtPosition(position).toString());
						((TextView) findViewById(R.id.title_TextView)).setText(jsonObject.getString("subjName"));
						((TextView) findViewById(R.id.field_TextView)).setText(jsonObject.getString("distcodeName"));
						((TextView) findViewById(R.id.type_TextView)).setText(jsonObject.getString("contentType"));
						((TextView) findViewById(R.id.tutorName_TextView)).setText(jsonObject.getString("tutorName"));
						((TextView) findViewById(R.id.length_TextView)).setText(jsonObject.getString("contentTime"));
						if(jsonObject.getString("previewUrl").trim().length() > 0) {
							findViewById(R.id.btn_box_view_ImageButton).setVisibility(View.VISIBLE);
							findViewById(R.id.btn_box_view_ImageButton).setTag("movie:" + jsonObject.getString("previewUrl").trim());
						} else {
							findViewById(R.id.btn_box_view_ImageButton).setVisibility(View.GONE);
						}
	
						if(jsonObject.getString("textUrl").trim().length() > 0) {
							findViewById(R.id.btn_box_down_ImageButton).setVisibility(View.VISIBLE);
							findViewById(R.id.btn_box_down_ImageButton).setTag("doc:" + jsonObject.getString("textUrl").trim());
						} else {
							findViewById(R.id.btn_box_down_ImageButton).setVisibility(View.GONE);
						}
						
						((TextView) findViewById(R.id.special_TextView)).setText(jsonObject.getString("intro"));
	
						// The left image shows only on the first item and the right image only on
						// the last. With 3 items, position 0 shows left, position 2 shows right
						// and position 1 shows neither; a single item shows both.
						findViewById(R.id.left_ImageView).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
						findViewById(R.id.right_ImageView).setVisibility(position == parent.getCount() - 1 ? View.VISIBLE : View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
	
				}
			});
			// Starts the only load of the gallery's items.
			fling.onClick(null);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View arg0) {
		
	}

}
