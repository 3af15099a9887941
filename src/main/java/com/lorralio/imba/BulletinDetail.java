/*
 * Shows one counselling or study-history entry. It parses the JSON item from the "jsonItem" intent
 * extra and uses its "key" to request the detail in a background task under a cancellable progress
 * dialog. From the response's "channel" object it fills the title, the question and, when
 * answered, the reply. The reply block is visible only when "isReply" is "Y", and the outer
 * content layout is revealed after any response that parses.
 */
package com.lorralio.imba;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletinDetail extends LorralioActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.top_title_TextView)).setText(getViewTitle());

		try {
			String str_intent = getIntent().getStringExtra("jsonItem");
						
			// A malformed extra throws JSONException here, which the outer catch absorbs, so no
			// request is made and the screen keeps only its title.
			final JSONObject jsonItem = new JSONObject(str_intent); 
			
			// onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a
			// worker thread, so all view updates stay in onPostExecute.
			new AsyncTask<Void, Void, JSONObject>() {
				ProgressDialog progressDialog = null;
				@Override
				protected void onPreExecute() {
					progressDialog = ProgressDialog.show(BulletinDetail.this, null, "학습/상담 이력 조회중입니다...");
					progressDialog.setCancelable(true);
				}
				@Override
				protected JSONObject doInBackground(Void... param) {
					String url;
					try {
						// The path is relative to the server host. For example, key 123 gives
						// /main/noticeView.crd?type=counsel&key=123.
						url = "/main/noticeView.crd?type=counsel&key=" + jsonItem.getString("key");
						// If "key" is missing, the catch returns null, and onPostExecute then only
						// closes the dialog.
						return ((LorralioApplication) getApplication()).executeHttpClient(url);
					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}
				};
				@Override
				protected void onPostExecute(JSONObject param){
					// The dialog is dismissed before any check, so it closes on every outcome,
					// including a null response.
					progressDialog.dismiss();
					if(param != null){
						try {
							// If "result" is absent, getString throws, and every view update below
							// is skipped, including revealing the layout.
							if(param.getString("result").equals("OK")){
								JSONObject channle = param.getJSONObject("channel");
								JSONObject question = channle.getJSONObject("question");
								// "reply" is read even for unanswered entries, so a response
								// without a "reply" object abandons the whole update through the
								// catch.
								JSONObject reply = channle.getJSONObject("reply");
								
								((TextView) findViewById(R.id.title_TextView)).setText(channle.getString("gubun") + " : " + channle.getString("subject"));
								((TextView) findViewById(R.id.questionDate_TextView)).setText(question.getString("date"));
								((TextView) findViewById(R.id.question_TextView)).setText(question.getString("content").replaceAll("\r", "").replaceAll("<br>", "").replaceAll("<BR>", ""));
								
								//상태에 따라 답변내용 Layout 설정 - '완료'일 경우에만..
								if("Y".equals(channle.getString("isReply"))){
									((TextView) findViewById(R.id.TextView05)).setText("완료");
									// The reply text is cleaned the same way as the question:
									// carriage returns and <br> or <BR> tags are removed.
									findViewById(R.id.RelativeLayout02).setVisibility(View.VISIBLE);
									((TextView) findViewById(R.id.replyDate_TextView)).setText(reply.getString("date"));
									((TextView) findViewById(R.id.replier_TextView)).setText(reply.getString("name"));
									((TextView) findViewById(R.id.reply_TextView)).setText(reply.getString("content").replaceAll("\r", "").replaceAll("<br>", "").replaceAll("<BR>", ""));
								}else{
									((TextView) findViewById(R.id.TextView05)).setText("미완료");
									findViewById(R.id.RelativeLayout02).setVisibility(View.GONE);
								}
							}else if(param.getString("result").equals("ERROR")){
			
							}
							// This runs for "OK", "ERROR" and any other result value, so the
							// layout appears even when no field was filled in.
							findViewById(R.id.RelativeLayout01).setVisibility(View.VISIBLE);
							findViewById(R.id.RelativeLayout01).invalidate();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
			}.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
	} //; Click Event.
}
