/*
 * Lets the user write a question title and body and submits it in one of two ways, chosen by
 * nChecked_App. When it is 0, doSendQnA starts JsonAsyncTask_ObjectList, which POSTs the lesson
 * identifiers and text as UTF-8 form data and closes the popup according to the JSON reply.
 * Otherwise doSendQnA_SDS builds a query string with EUC-KR encoded text, stores this popup in
 * mSendingPopup and hands the URL to StudyHome.Make_Question_Url; Finished_Question_Send closes it
 * later. The static progressDialog is shown by doSendQnA and dismissed at the end of whichever
 * path runs. Text watchers and onResume enable the confirm button once both fields hold text.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lorralio.imba.common.GetXmlParserMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionPopup extends  LorralioActivity {
	final String _TAG="QuestionPopup";
	EditText txtContent;
	EditText txtTitle;
	ImageButton btnConfirm;
	ImageButton btnCancel;
	Context mMainContext;
	LinearLayout linearLayout;
	/**
	 * str_Title and str_Content carry the submitted text from doSendQnA to the background task or
	 * the SDS URL builder, which read these fields rather than taking parameters.
	 */
	String str_Title;
	String str_Content;
	/**
	 * Static so Finished_Question_Send, reached through StudyHome, dismisses the dialog shown
	 * here; a later doSendQnA replaces it.
	 */
	public static ProgressDialog progressDialog; 
	/** The popup whose partner question is being sent; StudyHome closes it when the partner page answers. */
	static QuestionPopup mSendingPopup;
	/**
	 * Used only for the form entity on the JSON path; the SDS path encodes with euc-kr instead.
	 */
	final private String URI_ENCODE	= "UTF-8";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mMainContext = this;
	    m_bPageLoding = false;

	    
	    // With nChecked_App 0, phones and tablets share one layout; otherwise a tab or phone SDS
	    // layout is chosen. Every layout must contain btnConfirm, txtTitle and txtContent, and the
	    // SDS ones also btn_All and btn_Self, because the lookups are used without null checks.
	    if(nChecked_App==0) {
		    if(isTabDevice())
		    {
		    	// Both branches set the same layout, so these model prefixes make no difference.
		    	if( Build.MODEL.startsWith("SHW-M380") || Build.MODEL.startsWith("SHW-M480"))
		    		setContentView(R.layout.questionpopup_new);
		    	else
		    		setContentView(R.layout.questionpopup_new);
		    	
		    }
		    else
		    {
		    	setContentView(R.layout.questionpopup_new);

		    	getResources().getDisplayMetrics();

		    }	    	
	    }
	    else {
	    	if(isTabDevice()) setContentView(R.layout.questionpopup_sds_tab);
	    	else setContentView(R.layout.questionpopup_sds);
	    }
	    
	    btnConfirm=(ImageButton)findViewById(R.id.btnConfirm);
	    txtTitle=(EditText)findViewById(R.id.txtTitle);
	    txtContent=(EditText)findViewById(R.id.txtContent);
	    
		if (mHashMap!=null&&mHashMap.size()>0) {
		    GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\objects\\object\\objectName", mnObjectCurrent-1);
		}

		
		txtContent.addTextChangedListener(new TextWatcher() { 
		    // 입력하기 전에
		    @Override 
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
		    } 
		 
		    // 텍스트 변경 중 
		    @Override 
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    { 

		    }

		    // 텍스트 변경 후 
		    @Override 
		    public void afterTextChanged(Editable edit) 
		    { 
		    	// Every edit to the body rechecks whether the confirm button can be enabled.
		    	doCheckContent();
		    } 
		 });
		
		txtTitle.addTextChangedListener(new TextWatcher() { 
		    // 입력하기 전에
		    @Override 
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
		    } 
		 
		    // 텍스트 변경 중 
		    @Override 
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    { 
		    }

		    // 텍스트 변경 후 
		    @Override 
		    public void afterTextChanged(Editable edit) 
		    { 
		    	doCheckContent();
		    } 
		 });
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Rechecking here enables the button when both fields already hold text as the popup comes
		// back to the foreground.
		doCheckContent();

	}
	
	/**
	 * Only ever enables the button and never disables it, so clearing a field later leaves it
	 * enabled; btnConfirmClick therefore repeats the empty checks.
	 */
	public void doCheckContent()
	{
		String szContents = txtContent.getText().toString().trim();
		String szTitle = txtTitle.getText().toString().trim();
		
		if(!szContents.equals("") && szContents.length()>0 && !szTitle.equals("") && szTitle.length()>0){
			btnConfirm.setEnabled(true);
		}
	}
	
	
	public void btnCloseClick(View v)
	{
		finish();
	}
	/**
	 * Asks for confirmation before closing; choosing "아니오" only dismisses the alert and keeps the
	 * draft.
	 */
	public void	btnCancelClick(View v)
	{
		new AlertDialog.Builder(QuestionPopup.this)
		.setTitle("알림")
		.setMessage("질문 작성을 취소하시겠습니까?")
		.setPositiveButton("예", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				finish();
			}
		})
		
		.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				

			}
		})
		.show();			
	}
	
	/**
	 * Both fields are trimmed, and the title is checked first, so with both empty only the title
	 * alert appears; the upload starts only after a second confirmation.
	 */
	public void btnConfirmClick(View v)
	{
		final String szTitle=txtTitle.getText().toString().trim();
		final String szContents=txtContent.getText().toString().trim();
		
		if(szTitle!=null && !szTitle.equals(""))
		{
			if(szContents!=null && !szContents.equals(""))
			{
				new AlertDialog.Builder(QuestionPopup.this)
				.setTitle("알림")
				.setMessage("질문을 업로드하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						doSendQnA(szTitle, szContents);
					}
				})
				
				.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						

					}
				})
				.show();			
				
			}
			else {
				new AlertDialog.Builder(QuestionPopup.this)
				.setTitle("알림")
				.setMessage("내용을 입력해 주세요.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();			
			}
		}		
		else {
			new AlertDialog.Builder(QuestionPopup.this)
			.setTitle("알림")
			.setMessage("제목을 입력해 주세요.")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();			
		}
	}
	
	/**
	 * Clears only the title, leaving the body and the enabled state of the confirm button
	 * unchanged.
	 */
	public void btnClearClick(View v)
	{
		txtTitle.setText("");
	}
	
	public void doSendQnA(String title, String szContents)
	{
		str_Title = title;
		str_Content = szContents;
		
      	progressDialog = ProgressDialog.show(QuestionPopup.this, "", "저장 중 입니다.");
		// Cancelable, so Back hides the dialog, but the send already under way continues.
		progressDialog.setCancelable(true);
		
		// Must run after the dialog is shown, because every completion path dismisses
		// progressDialog.
		if(nChecked_App==0)
	    	new JsonAsyncTask_ObjectList().execute();  
		else {
				doSendQnA_SDS();
		}
		
	}
	
	public void doSendQnA_SDS()
	{
	      // Stays "" if neither radio button is checked; if both are checked, "02" wins because it
	      // is tested last.
	      String sztest_check = "";
	      String sendBuffer="";

	      RadioButton rb_all = (RadioButton)findViewById(R.id.btn_All);
	      RadioButton rb_me = (RadioButton)findViewById(R.id.btn_Self);
	      if(rb_all.isChecked())
	       sztest_check = "01";
	      if(rb_me.isChecked())
		   sztest_check = "02";

	      String contents_test="";
	      String title_test = "";
	      
	      try{
	         // If encoding fails, the exception is logged and the values stay "", so the request
	         // goes out with an empty title and contents.
	         title_test = URLEncoder.encode(str_Title, "euc-kr");
	         contents_test = URLEncoder.encode(str_Content, "euc-kr");
	      }catch(UnsupportedEncodingException e)
	      {
	         e.printStackTrace();
	      }
	        
	      StringBuffer sb = new StringBuffer(); 

	      // Only notice_scope, qna_title and qna_contents vary; the other parameters are fixed,
	      // giving a query that starts with "cmd=insertApp&mode=insert&contents_type=002".
	      sb.append("cmd=");
	      sb.append("insertApp");
	      sb.append("&");
	      sb.append("mode=");
	      sb.append("insert");
	      sb.append("&");
	      sb.append("contents_type=");
	      sb.append("002");
	      sb.append("&");
	      sb.append("reply_depth=");
	      sb.append("1");
	      sb.append("&");
	      sb.append("writer_gubun=");
	      sb.append("2");
	      sb.append("&");
	      sb.append("notice_scope=");
	      sb.append(sztest_check);
	      sb.append("&");
	      sb.append("qna_title=");
	      sb.append(title_test);
	      sb.append("&");
	      sb.append("qna_contents=");
	      sb.append(contents_test);

	      sendBuffer=sb.toString();
	      

	      sendBuffer="http://mobile.learning.example/study/courseQna.do?" + sendBuffer;
	      
	      // Url 연결하기
	      mSendingPopup = this;
          StudyHome.Make_Question_Url(sendBuffer);

	}
	
	/**
	 * Dismisses the static dialog, which is the one last shown by any popup.
	 */
	public void Finished_Question_Send()
	{
		finish();
		progressDialog.dismiss(); 
	}
	
	
	 /**
	  * An inner class, so it reads the activity's lesson fields and str_Title and str_Content
	  * directly.
	  */
	 class JsonAsyncTask_ObjectList extends AsyncTask<Void, Void, JSONObject> {

		 @Override
		 protected void onPreExecute() {


		 }

		 @Override
		 protected JSONObject doInBackground(Void... params) {

			// 파라미터
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("subj", mszSubject));
			nvps.add(new BasicNameValuePair("year", mszYear));
			nvps.add(new BasicNameValuePair("subjseq", mszSubjSeq));
			nvps.add(new BasicNameValuePair("p_lesson", mszLesson));
			nvps.add(new BasicNameValuePair("p_f_open", "Y"));
			nvps.add(new BasicNameValuePair("p_title", str_Title));
			nvps.add(new BasicNameValuePair("p_content", str_Content));
			nvps.add(new BasicNameValuePair("p_process", "insert"));


			// The target is given as a path only, with no host, and is passed as is to
			// executeHttpClient.
			HttpPost httpPost = new HttpPost("/imba/servlet/controller.mobile.studyhome.QnaServlet");
			UrlEncodedFormEntity uefe = null;
			 try {
				uefe = new UrlEncodedFormEntity(nvps, URI_ENCODE);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			 httpPost.setEntity(uefe);

			// A null return is treated by onPostExecute as a failed upload.
			return ((LorralioApplication) getApplication()).executeHttpClient(httpPost);
		 }

		 @Override
		 protected void onCancelled() {

		  super.onCancelled();
		 }

		 @Override
		 protected void onPostExecute(JSONObject result) {


		  if (result != null) {
			  
			  try {
				// true shows a success alert and closes only after it is confirmed; false closes
				// without a message; a missing "success" key dismisses the dialog, calls
				// real_GoEduCountView and leaves the popup open.
				if (result.getBoolean("success")) {
					new AlertDialog.Builder(mMainContext)
					.setTitle("알림")
					.setMessage("질문이 등록되었습니다.")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							progressDialog.dismiss();   
							finish();
						}
					})
					.show();

				} else {
					progressDialog.dismiss();   
					finish();

				}
			} catch (JSONException e) {
				progressDialog.dismiss();   
				e.printStackTrace();
				real_GoEduCountView();
			}
		  } else {
				// With no result, the error alert's OK closes the popup, so the typed question is
				// not kept for a retry.
				new AlertDialog.Builder(mMainContext)
				.setTitle("알림")
				.setMessage("등록하는 중에 오류가 발생하였습니다. 잠시 후 다시 시도해주세요.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						progressDialog.dismiss();   
						finish();

					}
				})
				.show();
		  }
		 }
	 }


	@Override
	public void onClick(View v) {

	}
}
