/*
 * Shows one course from the list screen and then its lectures. onCreate parses the JSON item
 * passed as "jsonItem" and fills the title, tutor and date. It hides any optional section that is
 * absent or blank, then posts gubun and no to fetch the lecture list in the background. A single
 * lecture is shown inline with movie and file buttons. Two or more are stored in lectureList,
 * which doLectureBox later turns into a popup. A file button's tag is either "doc:" plus a direct
 * URL or a server path to a file list. doFileBox launches the first kind at once; for the second
 * it fetches the list and offers a chooser, keeping the names and URLs in parallel arrays until a
 * choice is made.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

public class CompanyDetail extends LorralioActivity {
    /**
     * Course keys taken from the passed item and posted as form fields to fetch this course's
     * lectures.
     */
    String mGubun;
    String mNo;
    Context mMainContext;
    
    /**
     * Filled only when the lecture reply has two or more items, and read by doLectureBox. It is
     * never cleared here.
     */
    final ArrayList<JSONObject> lectureList = new ArrayList<JSONObject>();
    HTMLCleaner htmlCleaner = HTMLCleaner.getInstance();    
    ProgressDialog	mProgressDialog 	= null;
    
    String mszSelectedFileUrl;
    /**
     * msaFileName, msaFileSize and msaFileUrl are set together from one file-list reply. Entry i
     * of each describes the same file, so a chooser index selects the matching URL.
     */
    String [] msaFileName;
    String [] msaFileSize;
    String [] msaFileUrl;    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);  

        mMainContext = this;;
        
        TextView tvTitle = (TextView)findViewById(R.id.top_title_TextView);
        tvTitle.setText(this.getViewTitle());        
        
        try {
            
        	Bundle bundle = getIntent().getExtras();
        	// Missing extras give an empty string, which triggers the notice below.
        	String jsonString = bundle==null?"":bundle.getString("jsonItem");
        	
        	if(jsonString.equals("")) {
                new AlertDialog.Builder(this)
                .setMessage("게시물이 없습니다.")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                })
                .show();
            }
                
            // Every getString below throws JSONException if its key is missing. That exception
            // ends the rest of onCreate, including the lecture request.
            JSONObject json = new JSONObject(jsonString);  
            
            mGubun = json.getString("gubun");
            mNo = json.getString("no");
            
            String tmp;                          
            // Each displayed field passes through HTMLCleaner before it reaches its TextView.
            tmp = json.getString("subject");
            tmp = htmlCleaner.clean(tmp);
            ((TextView)this.findViewById(R.id.tvTitle)).setText(tmp);
            
            tmp = json.getString("tutor");
            tmp = htmlCleaner.clean(tmp);
            ((TextView)this.findViewById(R.id.tvTutor)).setText(tmp);
            
            
                        
            /**
             * ================================
             * SHW-M380 기기 폰트 크기 확대
             * ================================
            */
            if(Build.MODEL.startsWith("SHW-M380"))
            {                 
	            ((TextView)this.findViewById(R.id.tvTutor)).setTextSize(30.0f);           
	            ((TextView)this.findViewById(R.id.tvTitle_1)).setTextSize(30.0f);
            }                                               
            
            // The date label gets the same enlarged size on that device model as the tutor line.
            tmp = json.getString("ldate");
            tmp = htmlCleaner.clean(tmp);
            ((TextView)this.findViewById(R.id.tvDate)).setText(tmp);
            
            /**
             * ================================
             * SHW-M380 기기 폰트 크기 확대
             * ================================
            */
            if(Build.MODEL.startsWith("SHW-M380"))
            {                      
	            ((TextView)this.findViewById(R.id.tvDate)).setTextSize(30.0f);	                                 
	            ((TextView)this.findViewById(R.id.tvTitle_2)).setTextSize(30.0f);	                                 
            }                              
            
            
            // goal, target and contents follow one rule: a missing key, or text that is empty
            // after cleaning, hides the whole enclosing layout instead of leaving an empty label.
            if(json.has("goal")) {
                tmp = json.getString("goal");
                tmp = htmlCleaner.clean(tmp);
            }else
                tmp = "";
            if(tmp.equals("")) {
                ((LinearLayout)this.findViewById(R.id.loGoal)).setVisibility(View.GONE);

            }else
                ((TextView)this.findViewById(R.id.tvGoal)).setText(tmp);
            if(json.has("target")) {
                tmp = json.getString("target");
                tmp = htmlCleaner.clean(tmp);
            }else
                tmp = "";
            if(tmp.equals("")) {
                ((LinearLayout)this.findViewById(R.id.loTarget)).setVisibility(View.GONE);

            }else
                ((TextView)this.findViewById(R.id.tvTarget)).setText(tmp);
            if(json.has("contents")) {
                tmp = json.getString("contents");
                tmp = htmlCleaner.clean(tmp);
            }else
                tmp = "";
            if(tmp.equals("")) {
                ((LinearLayout)this.findViewById(R.id.loContent)).setVisibility(View.GONE);

            }else {
                // The body is split on CRLF, each line is cleaned again, and the lines are joined
                // with "\n". The result carries a trailing newline, so "a\r\nb" becomes "a\nb\n".
                String aa[] = tmp.split("\r\n");
                String text = "";
                for(int i = 0; i<aa.length; i++)
                    text += htmlCleaner.clean(aa[i])+"\n";
                ((TextView)this.findViewById(R.id.tvContent)).setText(text);
            }
            
            // The lecture request shows no progress dialog. A null or non-OK reply leaves both
            // lecture layouts as the XML sets them.
            new AsyncTask<Void, Void, JSONObject>(){
                @Override
                protected JSONObject doInBackground(Void... arg0) {
                    try {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("gubun", mGubun));
                        params.add(new BasicNameValuePair("no", mNo));
                        HttpPost httpRequest = new HttpPost("/main/gateCompanysubjSubList.crd");
                        httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                        return ((LorralioApplication)getApplication()).executeHttpClient(httpRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
                protected void onPostExecute(JSONObject j){
                    try {
                        if(j != null){
                            if(j.getString("result").equals("OK")){

                                JSONArray lists = j.getJSONObject("channel").getJSONArray("item");
                                int lengts = lists.length();
                                // Defaults to the multi-lecture layout. The single-lecture branch
                                // below swaps the two back.
                                findViewById(R.id.llLectureList1).setVisibility(View.GONE);
                                findViewById(R.id.llLectureList2).setVisibility(View.VISIBLE);
                                // With exactly one lecture, its subject, movie button and file
                                // button appear directly on the page.
                                if(lengts == 1) {
                                	/**
                                	 * ======================
                                	 * (강의가 하나일 때 제목 표시)
                                	 * ======================
                                	*/
                                	findViewById(R.id.llLectureList1).setVisibility(View.VISIBLE);
                                	findViewById(R.id.llLectureList2).setVisibility(View.GONE);
                                	String str = lists.getJSONObject(0).getString("subject").trim();
                                	((TextView)findViewById(R.id.tvListContent)).setText(htmlCleaner.clean(str));
                                	
                                	// The "movie:" or "doc:" prefix on a button's tag tells launch
                                	// what kind of link it carries. An empty movie URL leaves the
                                	// movie button as the layout declares it.
                                	String tmp = lists.getJSONObject(0).getString("movie_url").trim();
                                    if(!tmp.equals(""))
                                    {
                                        findViewById(R.id.ibMovie).setVisibility(View.VISIBLE);
                                        findViewById(R.id.ibMovie).setTag("movie:"+tmp.trim());
                                    }

                                    // file_count selects the file button's tag: 1 stores the
                                    // direct file URL, more than 1 stores the path of the server's
                                    // file list for doFileBox, and 0 leaves the button untouched.
                                    int fLen = lists.getJSONObject(0).getInt("file_count");
                                    if(fLen == 1) {
                                    	findViewById(R.id.ibFile).setVisibility(View.VISIBLE);
                                        findViewById(R.id.ibFile).setTag("doc:" + lists.getJSONObject(0).getString("file_url").trim());
                                    	
                                    } else if(fLen > 1) {
                                    	findViewById(R.id.ibFile).setVisibility(View.VISIBLE);
                                    	tmp = "/main/gateCompanysubjFileList.crd?tabseq="+lists.getJSONObject(0).getString("tabseq")+"&seqno="+lists.getJSONObject(0).getString("seqno");
                                    	findViewById(R.id.ibFile).setTag(tmp);                                      
                                    } 
                                    
                                }
                                else if(lengts >= 2) {
                                	
                                	
                                    ((LinearLayout)findViewById(R.id.llLectureList1)).setVisibility(View.GONE);
                                    ((LinearLayout)findViewById(R.id.llLectureList2)).setVisibility(View.VISIBLE);

                                    // All six keys must exist in every item. A missing one throws
                                    // and stops the loop, so only the earlier items reach
                                    // lectureList. Each value is read with getString and put back,
                                    // so numbers such as file_count are stored as their string
                                    // form. getInt in doLectureBox still parses them.
                                    for(int i=0;i<lengts;i++) {
                                        String str = lists.getJSONObject(i).getString("subject");
                                        String tmp = lists.getJSONObject(i).getString("movie_url");
                                        String fLen = lists.getJSONObject(i).getString("file_count");
                                        String fUrl = lists.getJSONObject(i).getString("file_url");
                                        String tabSeq =  lists.getJSONObject(i).getString("tabseq");
                                        String seqNo = lists.getJSONObject(i).getString("seqno");
                                        
                                        lists.getJSONObject(i).put("subject", str);
                                        lists.getJSONObject(i).put("movie_url", tmp);
                                        lists.getJSONObject(i).put("file_count", fLen);
                                        lists.getJSONObject(i).put("file_url", fUrl);
                                        lists.getJSONObject(i).put("tabseq", tabSeq);
                                        lists.getJSONObject(i).put("seqno", seqNo);                                                                                                                         
                                        lectureList.add(lists.getJSONObject(i));                                         
                                    }
                                }else {
                                    ((LinearLayout)findViewById(R.id.llLectureList1)).setVisibility(View.GONE);
                                    ((LinearLayout)findViewById(R.id.llLectureList2)).setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        
        
    }

    /**
     * Required by the base activity. This screen's taps go through doFileBox, doLectureBox and
     * per-button listeners instead.
     */
    @Override
    public void onClick(View arg0) {

    }
    
    /**
     * Dispatches on the clicked view's tag. A tag starting with "doc:" is launched at once; any
     * other tag is treated as a file-list path to fetch.
     */
    public void doFileBox(View v){		    	
		
    	final String szTagString = v.getTag().toString();
    	   	
    	if(szTagString.startsWith("doc:"))    	    		    	    	
		{
			launch(szTagString); 						
		} else {		
			// 파일이 여러 개이면 목록을 받아 선택 창을 띄운다
			new AsyncTask<Void, 	Void, JSONObject >()
					{
						ProgressDialog progressDialog = null;		                
		                
		                protected void onPreExecute(){
		                    progressDialog = ProgressDialog.show(mMainContext, null, "조회 중 입니다...");
		                    // Cancelling only closes the dialog. The request keeps running, and
		                    // the chooser still appears when the reply arrives.
		                    progressDialog.setCancelable(true);                                                                                        
		                }
		                
						@Override
						protected JSONObject doInBackground(Void... arg0) {
							try {                            
	                            // The tag string itself is the request target here. It is the list
	                            // path built from tabseq and seqno.
	                            return ((LorralioApplication)getApplication()).executeHttpClient(szTagString);
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }
	                        return null;
						}
						
						@Override
						protected void onPostExecute(JSONObject j)
						{
							// The guard covers a dialog whose window is already detached, for
							// example after the activity closed.
							try { progressDialog.dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }
							
							if(j != null){
                                try {
                                    if(j.getString("result").equals("OK")){
                                                                            
                                        JSONArray lists = j.getJSONObject("channel").getJSONArray("item");                                        
                                                                                
                                        // Names, sizes and URLs are each joined with a trailing
                                        // "|", then the last character is cut and the text is
                                        // split. For two files, "a.pdf|b.hwp|" becomes
                                        // "a.pdf|b.hwp", which splits into two entries.
                                        String lstFileName = "";
                                        String lstFileSize = "";
                                        String lstFileUrl = "";                                            
                                        for(int i=0;i<lists.length();i++){
                                        	
                                        	lstFileName += lists.getJSONObject(i).getString("filename") + "|";
                                        	lstFileSize += lists.getJSONObject(i).getString("filesize")+ "|";
                                        	lstFileUrl += lists.getJSONObject(i).getString("file_url")+ "|";                                        	
                                        
                                        }
                                        String tmp = lstFileName.substring(0, lstFileName.length()-1);
                                        
                                        // "[|]" is a character class, so the pipe is matched
                                        // literally instead of acting as regex alternation.
                                        msaFileName = tmp.split("[|]");
                                        
                                        tmp = lstFileSize.substring(0, lstFileSize.length()-1);
                                        
                                        msaFileSize = tmp.split("[|]");
                                        
                                        tmp = lstFileUrl.substring(0, lstFileUrl.length()-1);
                                        
                                        msaFileUrl = tmp.split("[|]");;
                                        
                                        // The dialog lists only the file names. The sizes are
                                        // parsed but not shown.
                                        new AlertDialog.Builder(CompanyDetail.this)
                                        .setIcon(R.drawable.alert_dialog_icon)
                                        .setTitle("파일다운로드")
                                        .setItems(msaFileName, new DialogInterface.OnClickListener() {							
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The "doc:" prefix is restored so the chosen file
												// goes through the same launch path as a single-file
												// button.
												launch("doc:" + msaFileUrl[which]);
											}
										})                                                                                                  	   
                                        .setNegativeButton("닫기", null)
                                        .show();
                                                                              
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                
                            }
						}			
					}
			.execute();
		}
	}
    
    /**
     * Builds the lecture popup in code from lectureList. From top to bottom it holds a header
     * image, a title block, one row per lecture, a cancel row and a tail image. Any JSONException
     * while reading a lecture aborts the build, and nothing is shown.
     */
    public void doLectureBox(View v){
        try {
        	        	
            LinearLayout ll1 = new LinearLayout(mMainContext);
            ll1.setOrientation(LinearLayout.VERTICAL);
            ll1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            ll1.setGravity(Gravity.CENTER);
            ll1.setBackgroundColor(Color.TRANSPARENT);

            // The last argument makes the popup non-focusable. The only dismissal wired up here is
            // the cancel button.
            final PopupWindow popWindow = new PopupWindow(ll1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);


            ImageView iv1 = new ImageView(mMainContext);
            iv1.setImageResource(R.drawable.tbl_top);
            iv1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll1.addView(iv1);

            LinearLayout ll2 = new LinearLayout(mMainContext);
            ll2.setOrientation(LinearLayout.VERTICAL);
            ll2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            ll2.setGravity(Gravity.CENTER);
            ll2.setBackgroundResource(R.drawable.tbl_body);
            ll1.addView(ll2);

            TextView tv1 = new TextView(mMainContext);
            tv1.setText("강의리스트");
            tv1.setTextSize(20);
            tv1.setTextColor(Color.WHITE);
            tv1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ll2.addView(tv1);

            // Each row is added to ll1, not ll2, so lectures stack between the title block and the
            // cancel row.
            int len = lectureList.size();
            for(int i=0;i<len;i++) {
                JSONObject o = lectureList.get(i);
                LinearLayout ll3 = new LinearLayout(mMainContext);
                ll3.setOrientation(LinearLayout.HORIZONTAL);
                ll3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ll3.setGravity(Gravity.CENTER_VERTICAL);
                ll3.setPadding(10, 0, 10, 0);
                ll3.setBackgroundResource(R.drawable.tbl_body);
                ll1.addView(ll3);

                String str = o.getString("subject").trim();
                TextView tv = new TextView(mMainContext);
                tv.setText(htmlCleaner.clean(str));
                tv.setTextSize(16);
                tv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                tv.setTextColor(Color.WHITE);
                tv.setPadding(10, 0, 10, 0);
                tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                ll3.addView(tv);

                ImageButton ibPopFile = new ImageButton(mMainContext);
                ibPopFile.setImageResource(R.drawable.btn_file);
                ibPopFile.setBackgroundColor(Color.TRANSPARENT);
                ibPopFile.setPadding(0, 0, 10, 0);
                // The same file_count rule as the inline button applies. Unlike the inline case, 0
                // hides the button.
                int fLen = o.getInt("file_count");
                if(fLen == 1) {
                    ibPopFile.setTag("doc:" + o.getString("file_url").trim());
                } else if(fLen > 1) { 
                    ibPopFile.setTag("/main/gateCompanysubjFileList.crd?tabseq="+o.getString("tabseq")+"&seqno="+o.getString("seqno"));
                } else {
                	ibPopFile.setVisibility(View.GONE);
                }
                ibPopFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {                       
                        // Routes through doFileBox, so a "doc:" tag opens one file and a list path
                        // opens the chooser.
                        doFileBox(ibPopFile);
                    }
                }); 
                ibPopFile.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ll3.addView(ibPopFile);

                ImageButton ibPopMovie = new ImageButton(mMainContext);
                ibPopMovie.setImageResource(R.drawable.btn_movie);
                ibPopMovie.setBackgroundColor(Color.TRANSPARENT);
                ibPopMovie.setPadding(0, 0, 10, 0);
                // A lecture without a movie URL gets a hidden movie button and no tag.
                str = o.getString("movie_url").trim();
                if(!str.equals(""))
                    ibPopMovie.setTag("movie:" + str.trim());
                else
                	ibPopMovie.setVisibility(View.GONE);
                ibPopMovie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the button itself, whose tag carries the "movie:" link.
                        launch(ibPopMovie);
                    }
                });
                ibPopMovie.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ll3.addView(ibPopMovie);
            }


            LinearLayout ll6 = new LinearLayout(mMainContext);
            ll6.setOrientation(LinearLayout.VERTICAL);
            ll6.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            ll6.setGravity(Gravity.CENTER);
            ll6.setPadding(10, 0, 10, 0);
            ll6.setBackgroundResource(R.drawable.tbl_body);
            ll1.addView(ll6);

            // The cancel button is the only control here that closes the popup window.
            Button b1 = new Button(mMainContext);
            b1.setText("취소");
            b1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            b1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindow.dismiss();
                }
            });
            ll6.addView(b1);

            ImageView iv3 = new ImageView(mMainContext);
            iv3.setImageResource(R.drawable.tbl_tail);
            iv3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll1.addView(iv3);

            // Centers the popup on screen.
            popWindow.showAtLocation(ll1, Gravity.CENTER, 0, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        } 
    }
}
