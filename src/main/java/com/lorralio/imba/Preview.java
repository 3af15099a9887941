/*
 * Fills a course preview screen from the JSON string passed as the "jsonItem" extra: text fields,
 * a thumbnail, and two buttons that appear only when the item has a preview movie URL or a text
 * document URL. Descriptive text drops carriage returns and "<br>" tags, and the professor block
 * joins career and books with a newline.
 */
package com.lorralio.imba;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorralio.imba.widget.PreviewImageView;

import org.json.JSONObject;

public class Preview extends LorralioActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// Fields are read in order and a missing key throws, so the catch below leaves every
			// view after the failing one unfilled.
			JSONObject jsonItem = new JSONObject(getIntent().getStringExtra("jsonItem"));
			((TextView) findViewById(R.id.tvSubjectTitle)).setText(jsonItem.getString("subjName"));
			((TextView) findViewById(R.id.tvField)).setText(jsonItem.getString("distcodeName"));
			((TextView) findViewById(R.id.tvType)).setText(jsonItem.getString("contentType"));
			((TextView) findViewById(R.id.tvProfessor)).setText(jsonItem.getString("tutorName"));
			((TextView) findViewById(R.id.tvEduTime)).setText(jsonItem.getString("contentTime"));
			String previewUrl = jsonItem.getString("previewUrl").trim();
			if(previewUrl.length() > 0) {
				findViewById(R.id.btn_box_view_ImageButton).setVisibility(View.VISIBLE);
				// The "movie:" prefix in the tag tells this button's URL apart from the "doc:" tag
				// on the download button.
				findViewById(R.id.btn_box_view_ImageButton).setTag("movie:" + previewUrl);
			} else {
				findViewById(R.id.btn_box_view_ImageButton).setVisibility(View.GONE);
			}
	
			// A blank or whitespace-only textUrl hides the download button.
			int length = jsonItem.getString("textUrl").trim().length();
			if(length > 0) {
				findViewById(R.id.btn_box_down_ImageButton).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_box_down_ImageButton).setTag("doc:" + jsonItem.getString("textUrl").trim());	
			} else {
				findViewById(R.id.btn_box_down_ImageButton).setVisibility(View.GONE);
			}
			
			//강좌 특장점
			((TextView) findViewById(R.id.tvSpecial)).setText(jsonItem.getString("intro").replaceAll("\r", "").replaceAll("<br>", "").replaceAll("<BR>", ""));
			//강좌 목표
			((TextView) findViewById(R.id.tvGole)).setText(jsonItem.getString("goal").replaceAll("\r", "").replaceAll("<br>", "").replaceAll("<BR>", ""));
			//교수 소개
			((TextView) findViewById(R.id.tvProfessorInfo)).setText(jsonItem.getString("tutorCareer").replaceAll("\r", "").replaceAll("<br>", "").replaceAll("<BR>", "") + "\n" + jsonItem.getString("tutorBook").replaceAll("\r", "").replaceAll("<br>", "").replaceAll("<BR>", ""));
			
			((PreviewImageView) findViewById(R.id.thumb_ImageView)).setImageUrl(jsonItem.getString("imageDetailUrl"));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
	

}
