/*
 * Shows the user's in-progress courses as a list of rows, one per course item returned by the
 * server. onCreate installs an ArrayAdapter over previewList and then runs the same fetch that the
 * footer's click listener runs. That fetch calls the application's HTTP helper off the UI thread,
 * appends each returned item to previewList, and then notifies the adapter. getView binds each
 * item into a row and shows a category header only where the category changes from the row above.
 */
package com.lorralio.imba;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorralio.imba.widget.PreviewImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//--------------------------------//
//나의 강의실(수강 중인 과정)
//--------------------------------//
public class MyDesk_Ing extends LorralioActivity {
	/**
	 * Maps lowercase "gubun" codes to the label shown in the row's category header; getView
	 * lowercases the code before the lookup, and a code missing from the table gives a null label.
	 */
	static HashMap<String, String> gubunTable;
	static{
		gubunTable = new HashMap<String, String>();
		gubunTable.put("normal", "온라인과정");
		gubunTable.put("off", "오프라인과정");
		gubunTable.put("extra", "사외교육과정");
		gubunTable.put("mix", "조합형과정");
		gubunTable.put("cfp", "CFP 자율학습실");
		gubunTable.put("afpk", "AFPK 자율학습실");
		gubunTable.put("multi", "독서통신과정");
	}
  
    /**
     * Shared by the adapter and the fetch task, which appends to it in onPostExecute on the UI
     * thread; nothing here clears it, so each fetch adds more rows.
     */
    private ArrayList<JSONObject> previewList = new ArrayList<JSONObject>();
    
    public void onClick(View v) {
		
	}
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{ 
			//----------------------------------------------
			//More 버튼 클릭 시, 이벤트 처리
			//----------------------------------------------
			View footer = LayoutInflater.from(this).inflate(R.layout.get_more, null, false);
			// This listener is attached to the footer and is also called once at the end of
			// onCreate to load the first list.
			View.OnClickListener clickListener = new View.OnClickListener() {
				public void onClick(View v) {
					new AsyncTask<Void, Void, JSONObject>() {
						ProgressDialog progressDialog = null;
	
						@Override
						protected void onPreExecute() {
							// setCancelable(true) lets the user dismiss the dialog, but the
							// request keeps running.
							progressDialog = ProgressDialog.show(MyDesk_Ing.this, null, "조회 중 입니다...");
							progressDialog.setCancelable(true);
	
						}
	
						@Override
						protected JSONObject doInBackground(Void... unused) {
							// Runs off the UI thread; if the helper returns null, onPostExecute
							// adds nothing.
							return ((LorralioApplication) getApplication()).executeHttpClient("/main/gateMydeskList.crd?type=1");
						}
						
						@Override
						protected void onPostExecute(JSONObject jo) {
							// dismiss can throw IllegalArgumentException if the dialog's window is
							// no longer attached, for example when the activity has finished
							// during the request.
							try {
								progressDialog.dismiss();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
							if (jo == null) {
								return ;
							}
							
							try {
								// Only a result of "OK" is applied, with items read from
								// channel.item; a JSONException in the middle of the loop keeps
								// the items already appended.
								if(jo.getString("result").equals("OK")){
									JSONArray ja = jo.getJSONObject("channel").getJSONArray("item");
									
									for (int i=0,size=ja.length(); i<size; i++) {
										// These fields become part of the stored object, so they
										// are also included in the row tag's JSON text.
										ja.getJSONObject(i).put("title_left", "MYDESK");
										ja.getJSONObject(i).put("title_right", "");
										previewList.add(ja.getJSONObject(i));
									}
									
									((TextView)findViewById(R.id.tvSubjectCount)).setText(getListAdapter().getCount()+"");
									((ArrayAdapter<JSONObject>)getListAdapter()).notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}.execute();
				}
			};
			footer.setOnClickListener(clickListener);
			
			//----------------------------------------------
		    //수강 중인 과정 목록
		    //----------------------------------------------
			
			setListAdapter(new ArrayAdapter<JSONObject>(this, 0, previewList) {
				// Every branch sets both the content and the visibility, because a recycled
				// convertView still holds the previous row's state.
				public View getView(int position, View convertView, ViewGroup parent) {
					if (null == convertView) {
				      convertView = getLayoutInflater().inflate(R.layout.mydesk_item_ing, null);
				    }
					
					try{
						JSONObject jo = getItem(position);

						//이미지
						((PreviewImageView)convertView.findViewById(R.id.icon_ImageView)).setImageUrl(jo.getString("imageurl"));
						
						//과정구분(중복제거)
						if ( position > 0 && (getItem(position-1).getString("gubun").equals(jo.getString("gubun")))   ) {
							// The header is shown only for the first row of a run with the same
							// gubun; for example, normal, normal, off shows a header on rows 0 and
							// 2. This comparison is case-sensitive, while the label lookup is not.
							convertView.findViewById(R.id.tvGubun).setVisibility(View.GONE);
						} else {
							((TextView)convertView.findViewById(R.id.tvGubun)).setText( gubunTable.get(jo.getString("gubun").toLowerCase()) );
							convertView.findViewById(R.id.tvGubun).setVisibility(View.VISIBLE);
						}
		
						//과정구분부가명(중복제거)) 
						if ( (position > 0 && (getItem(position-1).getString("gubunsubjnm").equals(jo.getString("gubunsubjnm")))) || jo.getString("gubunsubjnm").length() == 0 ) {
							// The sub-name is hidden when it repeats the previous row's sub-name
							// or when it is empty.
							convertView.findViewById(R.id.tvGubunSubjnm).setVisibility(View.GONE);
						} else {
							((TextView)convertView.findViewById(R.id.tvGubunSubjnm)).setText( jo.getString("gubunsubjnm"));
							convertView.findViewById(R.id.tvGubunSubjnm).setVisibility(View.VISIBLE);
						}
						
						//단계(STEP) 번호
						if (jo.getInt("subno") > 0) {
							((TextView)convertView.findViewById(R.id.tvGubunNo)).setText("STEP" + jo.getString("subno"));
							// The label appears only when subno is above zero; for example, subno
							// 2 shows "STEP2".
							convertView.findViewById(R.id.tvGubunNo).setVisibility(View.VISIBLE);
						} else {
							convertView.findViewById(R.id.tvGubunNo).setVisibility(View.GONE);
						}
						
						//과정명
						((TextView)convertView.findViewById(R.id.tvSubjectTitle)).setText(jo.getString("subjnm").replaceAll("<br>", "\n"));
		
						//기간(cfp, afpk는 보이지 않는다)
						if ( "cfp".equals(jo.getString("gubun").toLowerCase()) || "afpk".equals(jo.getString("gubun").toLowerCase()) ) {
							((TextView)convertView.findViewById(R.id.tvPeriod)).setVisibility(View.GONE);
							((TextView)convertView.findViewById(R.id.tvRemain)).setVisibility(View.GONE);
							((TextView)convertView.findViewById(R.id.tvPaccept)).setVisibility(View.GONE);
						} else {
							((TextView)convertView.findViewById(R.id.tvPeriod)).setVisibility(View.VISIBLE);
							((TextView)convertView.findViewById(R.id.tvRemain)).setVisibility(View.VISIBLE);
							((TextView)convertView.findViewById(R.id.tvPaccept)).setVisibility(View.VISIBLE);
							((TextView)convertView.findViewById(R.id.tvPeriod)).setText("·기간 : "+jo.getString("period"));
							((TextView)convertView.findViewById(R.id.tvRemain)).setText("·남은 학습일 : "+jo.getString("remainingday")+"일");
		
							//진도율(값이 없을경우 0%)
							String progressRate = jo.getString("progressrate");
							// An empty progress rate is shown as 0%.
							if (progressRate == null || progressRate.length() <= 0) {
								progressRate = "0";
							}
							((TextView)convertView.findViewById(R.id.tvPaccept)).setText("·진도율 : "+progressRate+"%");
						}
		
						//스마트(스마트 적용과정 & 스마트 강제적용과정)
						if (jo.getString("ismobile").equals("Y")) {
							((ImageView)convertView.findViewById(R.id.icon_ImageMobileView)).setImageResource(R.drawable.icon_is_mobile_y);
							((ImageView)convertView.findViewById(R.id.icon_ImageMobileView)).setVisibility(View.VISIBLE);
						} else if (jo.getString("ismobile").equals("M")) {
							((ImageView)convertView.findViewById(R.id.icon_ImageMobileView)).setImageResource(R.drawable.icon_is_mobile_m);
							((ImageView)convertView.findViewById(R.id.icon_ImageMobileView)).setVisibility(View.VISIBLE);
						} else {
							((ImageView)convertView.findViewById(R.id.icon_ImageMobileView)).setVisibility(View.GONE);
						}
	
						// The tag carries the whole item as JSON text after a "mydeskdetail:"
						// prefix.
						convertView.setTag("mydeskdetail:" + getItem(position).toString());
					}catch(Exception e){
						// After a JSON error, the row keeps any fields that were not bound yet
						// from its recycled state; the background below is still set.
						e.printStackTrace();
					}
	
					//색상설정
					int backId = position % 2 == 0 ? R.drawable.bg_list_odd : R.drawable.bg_list_evn;
				    // Row colours alternate: position 0 gets bg_list_odd and position 1 gets
				    // bg_list_evn.
				    convertView.setBackgroundResource(backId);
				    convertView.setMinimumHeight(80);
				    
				    return convertView;
				}
			});
			
			// The adapter is already set when the first fetch starts, so onPostExecute can update
			// it.
			clickListener.onClick(footer);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
