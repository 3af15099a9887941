/*
 * Shows a paged list of course titles for one group. Each page is fetched from the server in the
 * background and appended to a shared list behind the ListView. The "more" footer button and the
 * first load both run the same click listener. That listener posts the current pageNo and advances
 * it only after an OK reply. The listener also adds or removes the footer depending on whether the
 * server reports more items than have arrived so far. Tapping a row opens CompanyDetail with that
 * row's JSON object passed as a string extra.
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Company extends LorralioActivity {
    /**
     * Holds the activity so that the anonymous listener and AsyncTask can build dialogs against
     * it.
     */
    Context mContext;
    
    String mListUrl;           //  액션 URL    
    /**
     * This is the backing list of the adapter. It grows by one server page per OK reply and is
     * never cleared, so rows accumulate in the order the server sends them.
     */
    private ArrayList<JSONObject> bulletinList = new ArrayList<JSONObject>();
    /**
     * Next page to request. It starts at 1 and only moves forward in onPostExecute.
     */
    private int pageNo = 1 ;
    /**
     * Page size. It is sent in the query and the form, and it is reused in the remaining-items
     * arithmetic below.
     */
    private int count = 10;
    HTMLCleaner htmlCleaner = HTMLCleaner.getInstance();    

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        mContext = this;
        
        TextView tvTitle = (TextView)findViewById(R.id.top_title_TextView);
        tvTitle.setText(this.getViewTitle());        
        try {        	
        	Bundle bundle = getIntent().getExtras();
        	// Without extras the group id is empty, so the query ends in "&groupid=" with no
        	// value.
        	final String groupid = bundle==null?"":bundle.getString("groupid");
        
            // The "more" footer. Its button is wired to the same listener that does the first
            // load, so each tap asks for the next page.
            final View v = LayoutInflater.from(this).inflate(R.layout.get_more, null, false);        
            
            // 다음 페이지를 불러오는 리스너 (처음 조회에도 사용)
            View.OnClickListener mListener = new View.OnClickListener(){
                public void onClick(View s) {

                    // doInBackground runs off the UI thread. onPreExecute and onPostExecute run on
                    // the UI thread, which is why only they touch the dialog and the list.
                    new AsyncTask<Void, Void, JSONObject>(){
                        ProgressDialog progressDialog = null;

                        @Override
                        protected void onPreExecute(){
                            progressDialog = ProgressDialog.show(mContext, null, "조회 중입니다...");
                        }
                        @Override
                        protected JSONObject doInBackground(Void... arg0) {
                            try {
	                            // The query string and the form body carry the same page number.
	                            mListUrl = "/main/gateCompanysubjList.crd?pageNo="+pageNo+"&count="+count + "&groupid=" + groupid;
	                            List<NameValuePair> params = new ArrayList<NameValuePair>();
	                            params.add(new BasicNameValuePair("count", String.valueOf(count)));
	                            // This request sends the current page. The counter advances only
	                            // after an OK reply, so a failed page is asked for again.
	                            params.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
	                            HttpPost httpRequest = new HttpPost(mListUrl);
	                            httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));

	                            return ((LorralioApplication)getApplication()).executeHttpClient(httpRequest);
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }
                            return null;
                        }
                        protected void onPostExecute(JSONObject j){
                            // Dismissing can throw IllegalArgumentException once the dialog's
                            // window is no longer attached, for example after the activity has
                            // gone. That case is only logged.
                            try { progressDialog.dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }
                            // A null reply means the request threw. Any non-null reply, even one
                            // that fails to parse, ends with the adapter being told its data
                            // changed.
                            if(j != null){
                                try {
                                    // A reply whose result is not "OK" appends nothing and leaves
                                    // pageNo alone.
                                    if(j.getString("result").equals("OK")){

                                        JSONArray	lists = j.getJSONObject("channel").getJSONArray("item");
                                        int lengts = lists.length();
                                        for(int i=0;i<lengts;i++){
                                        	bulletinList.add(lists.getJSONObject(i));
                                        }
                                        pageNo++;
                                        // More remain when the items before this page plus this
                                        // page's count are still below the total. With totalCount
                                        // 25 and count 10: page 1 gives 0+10 < 25, so more remain.
                                        // Page 3 with resultCount 5 gives 20+5 = 25, which is not
                                        // below 25, so the footer is removed.
                                        if(j.getJSONObject("channel").getInt("totalCount") > ((j.getJSONObject("channel").getInt("pageNo") - 1) * count) + j.getJSONObject("channel").getInt("resultCount"))
                                        {
                                            // The footer is added only when the server reports
                                            // page 1, so later pages do not attach it a second
                                            // time.
                                            if(j.getJSONObject("channel").getInt("pageNo") == 1){
                                                getListView().addFooterView(v, null, false);
                                            }
                                        }
                                        else
                                            getListView().removeFooterView(v);
                                     }
                                    // This runs whatever the result field says. An empty result
                                    // set shows a notice whose button closes the screen.
                                    if(j.getJSONObject("channel").getInt("totalCount") == 0)
                                    {
                                        new AlertDialog.Builder(mContext)
                                        .setMessage("등록된 자료가 없습니다.")
                                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .show()
                                        ;

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ((ArrayAdapter<JSONObject>)((HeaderViewListAdapter)getListAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                            }
                        }
                    }.execute();
                }
            };           
            v.findViewById(R.id.getmore_ImageButton).setOnClickListener(mListener);
            // An empty, unselectable footer is attached before the adapter is set, so the ListView
            // wraps the adapter in a HeaderViewListAdapter. The cast in onPostExecute depends on
            // that wrapper, and the real footer can then be added or removed later.
            getListView().addFooterView(new View(this), null, false);

            // Resource id 0 is passed because getView below inflates companylist_item itself and
            // never uses the default layout.
            setListAdapter(new ArrayAdapter<JSONObject>(this, 0, bulletinList){
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = convertView;
                    // A recycled row is reused as is. Every field is overwritten below, so no
                    // stale text remains.
                    if(v == null){

                        v = getLayoutInflater().inflate(R.layout.companylist_item, null);
                    }
                    
                    TextView tvSubject = (TextView) v.findViewById(R.id.tvSubject);
                    
                    
                    try {
                    	String str = getItem(position).getString("subject");
                   	 	tvSubject.setText(htmlCleaner.clean(str));
                   	 	tvSubject.setTextColor(Color.BLACK);
                         
                        TextView tvTutor = (TextView) v.findViewById(R.id.tvTutor);
                        str = getItem(position).getString("tutor");
                        tvTutor.setText("강사 : "+str);
                        
                        TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
                        str = getItem(position).getString("ldate");
                        tvDate.setText("등록일 : "+str);
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Rows alternate backgrounds by index: position 0 gets bg_list_odd, position 1
                    // gets bg_list_evn, and so on.
                    if(position % 2 == 0)
                        v.setBackgroundResource(R.drawable.bg_list_odd);
                    else
                        v.setBackgroundResource(R.drawable.bg_list_evn);
                    v.setMinimumHeight(100);
                    return v;
                }
            });
        
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                        View view, int position, long id) {
                    Intent intent;
                    intent = new Intent(getApplicationContext(), CompanyDetail.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // getItemAtPosition goes through the wrapping adapter. With no headers, the
                    // position equals the index in bulletinList, and the object is sent as its
                    // JSON text.
                    intent.putExtra("jsonItem", parent.getItemAtPosition(position).toString());
                    startActivity(intent);
                }
            });

            // Triggers the load of page 1. The listener ignores the view it is given.
            mListener.onClick(v);
        
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by the base activity. This screen handles taps through its own listeners instead.
     */
    @Override
    public void onClick(View arg0) {

    }
}
