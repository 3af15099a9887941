/*
 * Lists menu entries passed in as a JSON string. The "jsonItem" extra is parsed, each object in
 * its "list" array becomes one row, and tapping a row records its title before the inherited
 * launch opens the target.
 */
package com.lorralio.imba;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Menu extends LorralioActivity {
	
	/**
	 * Filled once in onCreate from the intent, and the adapter reads its rows from it by position.
	 */
	ArrayList<JSONObject> reviewScreenList = new ArrayList<JSONObject>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("jsonItem"));
			for(int i=0; i<jsonObject.getJSONArray("list").length(); i++)
				reviewScreenList.add(jsonObject.getJSONArray("list").getJSONObject(i));
			// Resource id 0 is never inflated, because getView is overridden and builds each row
			// from menu_item.
			setListAdapter(new ArrayAdapter<JSONObject>(this, 0, reviewScreenList){
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View row = convertView;
					// A recycled row is reused and its fields are refilled below.
					if(row == null){
						LayoutInflater inflater = 
							LayoutInflater.from(getContext());
						row = inflater.inflate(R.layout.menu_item, parent, false);
					}
					// "icon" holds a drawable name that is resolved to an id at run time, and a
					// name that matches nothing gives id 0.
					try {
						((ImageView)row.findViewById(R.id.icon_ImageView)).setImageResource(getResources().getIdentifier(getItem(position).getString("icon"), "drawable", getPackageName()));
						((TextView)row.findViewById(R.id.title_TextView)).setText(getItem(position).getString("title"));
						((TextView)row.findViewById(R.id.desc_TextView)).setText(getItem(position).getString("desc"));
						// The tag has the form activity + ":" + jsonItem, for example "Foo:{...}",
						// and carries the target and its payload to launch.
						row.setTag(getItem(position).getString("activity")+":"+getItem(position).getString("jsonItem"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Even positions use bg_list2 and odd ones use bg_list1, which gives
					// alternating stripes.
					row.setBackgroundResource(
							(position%2==0)?R.drawable.bg_list2:R.drawable.bg_list1);
					return row;
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
	}	

	// 행을 누르면 그 행의 제목이 열리는 화면의 제목이 된다 (getViewTitle)
	@Override
	public void launch(View v) {
		getApplicationContext().getSharedPreferences("title", 0).edit().putString("title", ((TextView) v.findViewById(R.id.title_TextView)).getText().toString()).commit();
		super.launch(v);
	}
}
