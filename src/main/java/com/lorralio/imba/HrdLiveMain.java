/*
 * Shows a year picker for a set of HRD Live issues passed in as a JSON extra and, for the chosen
 * year, fetches the issue list from the server and fills a vertical list of rows. onCreate splits
 * the extra's item array into three arrays holding years, main ids and image URLs. doYearSelect
 * binds the years to a spinner, and each selection stores the matching main id and calls
 * getHrdData. getHrdData loads that year's image and keeps only the server rows whose mainid is
 * below the stored id. Tapping a row, or calling goHrdList, opens HrdLiveTabInfo with a JSON extra
 * that holds a mainid.
 */
package com.lorralio.imba;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrdLiveMain extends LorralioActivity {

	/**
	 * These three arrays are filled together in onCreate from the same items, and a spinner
	 * position is used as the index into all of them.
	 */
	String[] mYears = null;
	String[] mMainid = null;
	String[] mYearsImg = null;

	/**
	 * Main id of the current spinner selection, and null until the first selection. getHrdData
	 * parses it as an int to filter rows, and goHrdList puts it into its JSON extra.
	 */
	String mszSelectedMainid = null;
	
	/**
	 * Rows from the latest "OK" response that passed the mainid filter. The list is cleared before
	 * each refill, so it only ever holds one year's rows.
	 */
	private ArrayList<JSONObject> hrdLiveList = new ArrayList<JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView tv = (TextView)findViewById(R.id.top_title_TextView);
		tv.setText(getViewTitle());

		try {

			Intent intentItem = getIntent();
			// The extra must be a JSON object whose "item" array holds objects with string fields
			// year, mainid and mainimg. A missing key throws JSONException, which is caught below,
			// so the arrays stay null and no spinner is bound.
			String szItem = intentItem.getStringExtra("jsonItem");

			JSONObject jobItem = new JSONObject(szItem);

			JSONArray jarrItem = jobItem.getJSONArray("item");
			
			String szYears = "";
			String szMainid = "";
			String szMainImg= "";

			// Each value is followed by "|", so two items with years 2010 and 2011 give
			// "2010|2011|". A value that itself contains "|" would split into extra entries.
			for (int i = 0; i < jarrItem.length(); i++) {
				szYears += jarrItem.getJSONObject(i).getString("year") + "|";
				szMainid += jarrItem.getJSONObject(i).getString("mainid") + "|";
				szMainImg += jarrItem.getJSONObject(i).getString("mainimg") + "|";
			}
			

			if (jarrItem.length() == 0) {
				return;
			}

			// Dropping the trailing "|" before splitting yields one entry per item, e.g.
			// "2010|2011|" becomes ["2010","2011"]. An empty item array returns above, because
			// substring(0, -1) would throw StringIndexOutOfBoundsException, which the
			// JSONException catch does not handle.
			String[] separated = szYears.substring(0, szYears.length() - 1).split("[|]");
			mYears = separated;

			separated = szMainid.substring(0, szMainid.length() - 1).split("[|]");
			mMainid = separated;

			separated = szMainImg.substring(0, szMainImg.length() - 1).split("[|]");
			mYearsImg = separated;
			
			// This call must come after all three arrays are assigned, because the adapter and
			// listener index into them.
			doYearSelect();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	private void doYearSelect() {
		Spinner spnYears = (Spinner) findViewById(R.id.spnYears);
		final TextView selection = (TextView) findViewById(R.id.selection);

		// Binding the adapter makes the spinner report its initial selection (position 0), so the
		// first year loads without user input.
		ArrayAdapter<String> spnAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mYears);
		spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnYears.setAdapter(spnAdapter);
		spnYears.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The text view shows the year followed by the suffix "년", for example "2010년".
				selection.setText(mYears[position] + "년");
				mszSelectedMainid = mMainid[position];
				
				getHrdData(position);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// When nothing is selected, the adapter and the listener are rebuilt from mYears.
				doYearSelect();
			}
		});
	}

	/**
	 * Loads the given URL into imgWebView, zoomed out and on a transparent background. Setting a
	 * WebViewClient keeps any further page loads inside this WebView instead of handing them to
	 * another app.
	 */
	private void doViewMainImage(String szUrl) {

		final WebView webView = (WebView) findViewById(R.id.imgWebView);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR); // zoom out
		webView.setBackgroundColor(0);
		webView.loadUrl(szUrl);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

	}

	private void getHrdData(final int nPosition) {

		// Falls back to the literal "2010" when the entry at this position is null or empty.
		final String szYear = (mYears[nPosition] != null && !mYears[nPosition].equals("")) ? mYears[nPosition] : "2010";

		try {

			// The inflated get_more view is never added to the layout, so the fetch below starts
			// only through the direct onClick call at the end of this method.
			View v = LayoutInflater.from(this).inflate(R.layout.get_more, null, false);
			View.OnClickListener doiNotice = new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The progress dialog opens on the UI thread, the GET request runs on a
					// background thread, and the response is handled back on the UI thread in
					// onPostExecute.
					new AsyncTask<Void, Void, JSONObject>() {

						ProgressDialog progressDialog = null;

						@Override
						protected void onPreExecute() {
							progressDialog = ProgressDialog.show(HrdLiveMain.this, null, "조회 중 입니다...");
							progressDialog.setCancelable(true);
						}

						@Override
						protected JSONObject doInBackground(Void... params) {
							return ((LorralioApplication) getApplication()).executeHttpClient("/main/gateHrdliveList.crd?year=" + szYear);
						}

						@Override
						protected void onPostExecute(JSONObject jsonDatas) {
							
							// The year's image loads from mYearsImg at the same position before
							// the response is checked, so it appears even when the request fails.
							doViewMainImage(mYearsImg[nPosition]);
							
							if (jsonDatas != null) {
								
								jsonDatas.toString();
								try {
									
									String stResult = jsonDatas.getString("result").toString();
									// Only an "OK" result rebuilds the list, so any other result
									// leaves the previous year's rows on screen.
									if (stResult.equals("OK")) {

										// JSON - item 배열값을 객체 배열로 리턴
										JSONArray JsonArray = jsonDatas.getJSONObject("channel").getJSONArray("item");

										hrdLiveList.clear();
										
										
										for (int i = 0; i < JsonArray.length(); i++) {
											// Keeps only rows whose numeric mainid is strictly
											// below the selected one. For example, with a selected
											// id of "120", rows 118 and 119 are kept, while 120
											// and 121 are dropped.
											if(JsonArray.getJSONObject(i).getInt("mainid")< Integer.parseInt(mszSelectedMainid)){
												hrdLiveList.add(JsonArray.getJSONObject(i));
											}
											
										}

										LinearLayout llTable = (LinearLayout) findViewById(R.id.hrd_listlayout);
										// The old rows are removed first, so switching years
										// replaces the list instead of adding to it.
										llTable.removeAllViews();

										for (int i = 0; i < hrdLiveList.size(); i++) {

											final View iv = getLayoutInflater().inflate(R.layout.hrdlive_item, null);

											try {
												final JSONObject item = hrdLiveList.get(i);
												TextView tv = (TextView) iv.findViewById(R.id.subject_TextView);
												// The title reads "<yearmon> HRD 라이브 <issue>호".
												tv.setText(item.getString("yearmon") + " HRD 라이브 " + item.getString("issue")+"호");
												tv = (TextView) iv.findViewById(R.id.subject2_TextView);
												tv.setText(item.getString("maintitle"));

												iv.setTag("hrd:" + hrdLiveList.get(i).toString());

												iv.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// Each listener captures its own item and passes it
														// as JSON to HrdLiveTabInfo, which reads only its
														// mainid.
														startActivity(new Intent(HrdLiveMain.this, HrdLiveTabInfo.class).putExtra("jsonItem", item.toString()));
													}
												});
											} catch (Exception e) {
												e.printStackTrace();
											}

											// addView sits outside the try, so a row whose fields
											// fail to read is still added, showing whatever text
											// was set before the failure.
											llTable.addView(iv);

										}

										llTable.postInvalidate();

									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}

							// The dialog is dismissed last, including after a null response.
							// IllegalArgumentException is caught for the case where the dialog's
							// window is no longer attached.
							try { progressDialog.dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }


						}
					}.execute();

				}
			};

			v.setOnClickListener(doiNotice);
			doiNotice.onClick(v);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Public and takes a View, so it can be wired as a layout onClick handler. If nothing has been
	 * selected yet, the extra carries the text "null" as its mainid. The CLEAR_TOP and SINGLE_TOP
	 * flags reuse an existing HrdLiveTabInfo in the task instead of stacking a new one.
	 */
	public void goHrdList(View v){
		
		try {
			String tab = "{\"mainid\":\""+ mszSelectedMainid +"\"}";
			Intent intent = new Intent(getApplicationContext(), HrdLiveTabInfo.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("jsonItem", tab);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
	}

}
