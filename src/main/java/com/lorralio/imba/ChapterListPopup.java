/*
 * Lists the current lesson's objects in a popup and lets the user jump to one. On creation it sets
 * the layout and a default lesson name, then fetches lesson progress JSON in
 * JsonAsyncTask_ObjectList. When nChecked_App is non-zero, it first loads a progress URL into
 * StudyHome's shared WebView and delays the fetch by 500 ms. onChapter_Json fills the header and
 * builds the list: for content type "OBC" from the server's item array with completion status per
 * item, otherwise from object names in mHashMap. Each row's start button carries its objectOrder,
 * which btnStartClick passes to goEduContView.
 */
package com.lorralio.imba;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorralio.imba.common.GetXmlParserMap;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterListPopup extends LorralioActivity {
	final String _TAG = "ChapterListPopup";
	
	// 항목 리스트 ..! - 기본틀.
	final ArrayList<JSONObject> mListContObc = new ArrayList<JSONObject>();
	
	/**
	 * This is the context for the progress dialog; onCreate sets it before any task starts.
	 */
	Context mMainContext;
	

 	/**
 	 * Holds the name of the last OBC item; a row whose objectName equals it hides its trailing
 	 * timeline segment. It stays empty until onChapter_Json reads OBC items, and any earlier row
 	 * with the same name is treated as last too.
 	 */
 	private String lastSubject = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainContext = this;
		 
		// Every branch inflates chapterlistpopup_new, so the device-model and screen-size checks
		// do not change the layout.
		if(isTabDevice()){
			if(android.os.Build.MODEL.startsWith("SHW-M380")){
				setContentView(R.layout.chapterlistpopup_new);   // 갤럭시탭.
			}else if(android.os.Build.MODEL.startsWith("SHW-M480")){
				setContentView(R.layout.chapterlistpopup_new);   // 갤럭시탭.
			}else{
				// 기타 태블릿..
				setContentView(R.layout.chapterlistpopup_new);  
			}		
		}else{
			// 화면 사이즈에 따른 처리.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			if ((dm.heightPixels == 800 && dm.widthPixels == 1280) || 
					(dm.heightPixels == 1280 && dm.widthPixels == 800)) { 
			//갤럭시 노트3 사이즈...
				setContentView(R.layout.chapterlistpopup_new);	//	갤럭시 노트3
			} else {
				setContentView(R.layout.chapterlistpopup_new);
			}
		}
				
		String lessonName = "테스트 강좌";
		// If mHashMap is null or empty, the placeholder name stays; a successful response later
		// overwrites the header with the server's lessonName.
		if( mHashMap != null && mHashMap.size() > 0 ){ lessonName = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\lessonName", 0 ); }
		
		((TextView)findViewById( R.id.tvLessonName )).setText(lessonName);
		
		// When nChecked_App is 0 the fetch starts at once; any other value loads the progress page
		// in StudyHome's WebView first and fetches 500 ms later.
		if( nChecked_App==0 ){
			new JsonAsyncTask_ObjectList().execute();
		} else {
			
			//부모창 진도정보 동기화...!
			String webUrl = "http://mobi.campus.example/mLessonProgress.do?subj="+ mszSubject +"&year="+ mszYear +"&subjseq="+ mszSubjSeq +"&lesson="+ mszLesson;
			//조회시작 플래그..!
			StudyHome.bMake_StudyList = true;
			// StudyHome's static WebView must already exist here; bMake_StudyList, set just
			// before, marks that a study-list query has started.
			StudyHome.mWebView.loadUrl( webUrl );
			if( StudyHome.mWebView.getVisibility()==View.VISIBLE ) StudyHome.mWebView.setVisibility( View.INVISIBLE );
			
			
			// The Handler is created on the main thread, so the task is started from the UI
			// thread. The 500 ms delay is fixed and is not tied to the page finishing.
			Handler msgHandler = new Handler(){
				@Override
				public void handleMessage(Message msg){
					new JsonAsyncTask_ObjectList().execute();
				}
			};
			msgHandler.sendEmptyMessageDelayed(0, 500);			
		}

	}
	
	@Override
	public void onChapter_Json( JSONObject json_ ){

		// Only when nChecked_App is 1 is the fetched response replaced by
		// StudyHome.json_Result_StudyList; other non-zero values keep the fetched json.
		if( nChecked_App == 1 ) json_ = StudyHome.json_Result_StudyList;
		
		try {
			// A null or non-OK response leaves the list empty. A missing "result" key throws and
			// is caught below.
			if( json_ != null && json_.getString("result").equals("OK")  ){
				
				final String isProgressCheck = json_.getJSONObject("channel").getString("isProgressCheck").toString();
				final String szlessonTitle =json_.getJSONObject("channel").getString("lessonName").toString();
				
				((TextView)findViewById( R.id.tvLessonName )).setText( Html.fromHtml(szlessonTitle) );
				// When b_kodLesson is set the completion label is blank; otherwise "Y" shows
				// completed and any other value shows not completed.
				if( b_kodLesson ) ((TextView)findViewById( R.id.tvLessonDone )).setText( "" );
				else ((TextView)findViewById( R.id.tvLessonDone )).setText( (isProgressCheck.equals("Y"))?"학습완료":"미완료" );
				
				final String szCntType = json_.getJSONObject("channel").getString("contentType").toString(); //"LBC"
				// Only "OBC" uses the server's item array; any other type, such as "LBC", builds
				// rows from mHashMap.
				if( szCntType.equals("OBC"))
				{
					JSONArray arr = json_.getJSONObject("channel").getJSONArray("item");
					for( int i=0; i<arr.length(); i++ )
					{
						JSONObject jsonItem = arr.getJSONObject(i);
						// Items are appended to the shared field list, which is not cleared first.
						mListContObc.add(jsonItem);
					}
					// lastSubject must be set before the adapter is built so that getView can
					// recognise the final row.
					if( !mListContObc.isEmpty() ){
						JSONObject lastJsonObject = mListContObc.get(mListContObc.size() - 1);
						lastSubject = lastJsonObject.getString("objectName");
					}
					
					doListOBC( mListContObc );
				}
				else
				{
					doListLBC();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Resource 0 is passed because getView inflates each row itself; recycled rows reuse the
	 * ViewHolder stored in their tag.
	 */
	public void doListOBC(ArrayList<JSONObject> mListContObc){
		
		ArrayAdapter<JSONObject> ada = new ArrayAdapter<JSONObject>( this, 0, mListContObc ){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				View view;
				// All three branches inflate chapterlist_item_new.
				if( convertView==null ){
					if(isTabDevice()){
						if(android.os.Build.MODEL.startsWith("SHW-M380")){
							view = getLayoutInflater().inflate(R.layout.chapterlist_item_new, null );   // 갤럭시탭.
						}else{
							// 기타 태블릿..
							view = getLayoutInflater().inflate(R.layout.chapterlist_item_new, null );
						}		
					}else{
						view = getLayoutInflater().inflate(R.layout.chapterlist_item_new, null );
					}
					holder = new ViewHolder();
					holder.tvSubject = (TextView)view.findViewById( R.id.tvSubject );
					holder.tvStatus = (TextView)view.findViewById( R.id.tvStatus );
					holder.tvStatusCheck = (ImageView) view.findViewById( R.id.tvStatusCheck );
					holder.btStart = (LinearLayout)view.findViewById( R.id.btStart );
					holder.timelineBottom = (View) view.findViewById(R.id.timelineBottom);
					holder.timelineDepth = (ImageView) view.findViewById(R.id.timelineDepth);
					view.setTag( holder );
				}else{
					//최적화, 재활용처리
					holder = (ViewHolder)convertView.getTag();
					view = convertView;
				}
				
				try {
					final String objectName = getItem(position).getString("objectName");
					String szStatus = "";
					String status = "";
					// nChecked_App 0 reads "isProgress" and any other value reads
					// "isProgressCheck". Either one equal to "Y" hides the text status and shows
					// the check image.
					if( nChecked_App==0 ){
						if( b_kodLesson ) szStatus = "";
						else{
							szStatus = getItem(position).getString("isProgress");
							szStatus = (szStatus.equals("Y"))?"학습완료":"";
							
							status = getItem(position).getString("isProgress");
							if(status.equals("Y")) {
								holder.tvStatus.setVisibility(View.GONE);
								holder.tvStatusCheck.setVisibility(View.VISIBLE);
							}else {
								holder.tvStatus.setVisibility(View.VISIBLE);
								holder.tvStatusCheck.setVisibility(View.GONE);
							}
							
						}
					} else {
						szStatus = getItem(position).getString("isProgressCheck");
						szStatus = (szStatus.equals("Y"))?"학습완료":"";
						
						status = getItem(position).getString("isProgressCheck");
						if(status.equals("Y")) {
							holder.tvStatus.setVisibility(View.GONE);
							holder.tvStatusCheck.setVisibility(View.VISIBLE);
						}else {
							holder.tvStatus.setVisibility(View.VISIBLE);
							holder.tvStatusCheck.setVisibility(View.GONE);
						}
						
					}
					
					final String objectOrder = getItem(position).getString("objectOrder");
					
					holder.tvSubject.setText( objectName );
					holder.tvStatus.setText( szStatus );
					// The tag carries objectOrder as a string, which btnStartClick parses back to
					// an int.
					holder.btStart.setTag( objectOrder );

					if(lastSubject.equals(objectName)) {
						holder.timelineBottom.setVisibility(View.GONE);
					}else {
						holder.timelineBottom.setVisibility(View.VISIBLE);
					}
					
					// objectOrder must be a decimal integer string. For example, "3" highlights
					// the row with the _n timeline image when nObjectNo is 3.
					if( nObjectNo == Integer.parseInt(objectOrder) ){
						holder.tvSubject.setTextColor( Color.parseColor( "#13dbff" ) );
						holder.timelineDepth.setImageResource(R.drawable.timeline_depth_n);
					} else {
						holder.tvSubject.setTextColor( Color.parseColor( "#a3aeb3" ) );
						holder.timelineDepth.setImageResource(R.drawable.timeline_depth_p);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return view;
			};
		};
		
		setListAdapter( ada );
	}
	
	public void doListLBC(){
		// An empty map builds no adapter, so the list stays as it was.
		if( mHashMap.size() > 0 ){
			ArrayList<JSONObject> mList = new ArrayList<JSONObject>();			
			// The result is read with Integer keys 0 to size-1, each mapping to a map that has a
			// "value" entry.
			HashMap mapTemp = GetXmlParserMap.getXmlInfoKeyMultiValue(mHashMap, "manifest\\objects\\object\\objectName", "value" );		
			
			for( int n=0; n< mapTemp.size(); n++ ){
				HashMap mapTemp2 = ((HashMap)mapTemp.get( n ));
				String key = "value";
				if( key.equals("value") ){
					String content = null;
					try {
						// objectOrder is 1-based, so n = 0 gives "1". A name containing a double
						// quote makes the text invalid JSON, and that row is skipped through the
						// catch.
						content = "{objectOrder:\""+( n+1 )+"\",objectName:\""+mapTemp2.get(key)+"\"}";						
						JSONObject jsonItem = new JSONObject( content );
						mList.add(jsonItem);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			ArrayAdapter<JSONObject> ada = new ArrayAdapter<JSONObject>( this, 0, mList ){
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ViewHolder holder;
					View view;
					if( convertView==null ){
						if(isTabDevice()){
							if(android.os.Build.MODEL.startsWith("SHW-M380")){
								view = getLayoutInflater().inflate(R.layout.chapterlist_item_new, null );   // 갤럭시탭.
							}else{
								view = getLayoutInflater().inflate(R.layout.chapterlist_item_new, null );
							}		
						}else{
							view = getLayoutInflater().inflate(R.layout.chapterlist_item_new, null );
						}
						holder = new ViewHolder();
						holder.tvSubject = (TextView)view.findViewById( R.id.tvSubject );
						holder.tvStatus = (TextView)view.findViewById( R.id.tvStatus );
						holder.btStart = (LinearLayout)view.findViewById( R.id.btStart );
						holder.timelineBottom = (View) view.findViewById(R.id.timelineBottom);
						holder.timelineDepth = (ImageView) view.findViewById(R.id.timelineDepth);
						view.setTag( holder );
					}else{
						//최적화, 재활용처리
						holder = (ViewHolder)convertView.getTag();
						view = convertView;
					}
					
					try {
						final String objectName = getItem(position).getString("objectName");
						final String objectOrder = getItem(position).getString("objectOrder");
						holder.tvSubject.setText( objectName );
						// LBC rows never show a status text.
						holder.tvStatus.setText( "" );
						holder.btStart.setTag( objectOrder );
						
						if(lastSubject.equals(objectName)) {
							holder.timelineBottom.setVisibility(View.GONE);
						}
						
						// This uses the same highlight rule as the OBC rows.
						if( ChapterListPopup.this.nObjectNo == Integer.parseInt(objectOrder) ){
							holder.tvSubject.setTextColor( Color.parseColor( "#13dbff" ) );
							holder.timelineDepth.setImageResource(R.drawable.timeline_depth_n);
						} else {
							holder.tvSubject.setTextColor( Color.parseColor( "#a3aeb3" ) );
							holder.timelineDepth.setImageResource(R.drawable.timeline_depth_p);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return view;
				};
			};
			
			setListAdapter( ada );
			
		}
		
	}
	
	public void btnStartClick( View v ){
		
		// Clicks are ignored while bSeekbarHold is set.
		if( LorralioActivity.bSeekbarHold ) return;
		
		// This is the 1-based objectOrder stored on the button in getView.
		int nPostion_ = Integer.parseInt( v.getTag().toString() );

		// When b_eduContView is set, b_chapterListPopup is raised and the popup stays open;
		// otherwise the popup finishes after starting the content.
		if( b_eduContView ){
			b_chapterListPopup = true;
			goEduContView( nPostion_, 1 );
			Log.e( getLocalClassName(), "btnStartClick b_eduContView "+b_eduContView );
		}else{
			Log.e( getLocalClassName(), "btnStartClick b_eduContView "+b_eduContView );
			goEduContView( nPostion_, 1 );
			finish();
		}
	}

	public void btnCloseClick( View v ){
		LorralioActivity.chapterListClick = false;
		finish();
	}
	
	@Override
	public void onClick(View v) {
	}
	
	class JsonAsyncTask_ObjectList extends AsyncTask<Void, Void, JSONObject> {
		ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			// m_bPageLoding marks a load in progress and is cleared on both cancel and completion.
			m_bPageLoding = true;
			// Cancelling the dialog only closes it: no cancel listener is set, so the task keeps
			// running and still calls onChapter_Json.
			progressDialog = ProgressDialog.show(mMainContext, null, mszMsgLoading );
			progressDialog.setCancelable(true);
		}
		@Override
		protected JSONObject doInBackground(Void... arg0) {
			String url = "";			
			// The query values are the lesson identifiers held in the inherited fields and are
			// appended as they are.
			url = "/imba/servlet/controller.mobile.studyhome.MobileStudyServlet?p_process=lessonProgessInfo&subj="+ mszSubject +"&year="+ mszYear +"&subjseq="+ mszSubjSeq +"&lesson="+ mszLesson;
			
			// A null result still reaches onChapter_Json, which ignores it except in the
			// nChecked_App 1 case.
			return ((LorralioApplication) getApplication()).executeHttpClient(url);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// isShowing skips a dialog the user has already cancelled.
			if (progressDialog.isShowing()) progressDialog.dismiss();
			
			m_bPageLoding = false;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if (progressDialog.isShowing()) progressDialog.dismiss();
			
			m_bPageLoding = false;
			
			onChapter_Json( json );
		}
	}
	
	/**
	 * ListView View Holder
	 */
	private static class ViewHolder {
		public TextView tvSubject;
		public TextView tvStatus;
		/**
		 * Only the OBC adapter sets this field; LBC rows leave it null.
		 */
		public ImageView tvStatusCheck;
		public LinearLayout btStart;
		public View timelineBottom;
		public ImageView timelineDepth;
	}
	
}
