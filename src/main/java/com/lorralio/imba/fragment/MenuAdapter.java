/*
 * Renders menu rows with SimpleAdapter's normal binding, then restyles each row by the MenuType
 * stored under the "type" key of its data map. Every item must be a HashMap holding a non-null
 * MenuType under that key, or getView fails.
 */
package com.lorralio.imba.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorralio.imba.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuAdapter extends SimpleAdapter{
  public MenuAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to){
    super(context, data, resource, from, to);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    
	// convertView may be a recycled row, so every branch sets background, text color and size, and
	// no styling carries over from an earlier item.
	View view = super.getView(position, convertView, parent);
    TextView txtView = (TextView) view.findViewById(R.id.menuName);
    HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
	MenuType type = (MenuType) item.get("type");
			
    if(type.equals(MenuType.MAIN)){
    	view.setBackgroundColor(Color.parseColor("#17171c"));
    	txtView.setTextColor(Color.parseColor("#ffffff"));
    	txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    	
    } else if(type.equals(MenuType.EXT)){
    	view.setBackgroundColor(Color.parseColor("#28272f"));
    	txtView.setTextColor(Color.parseColor("#c9ef62"));
    	txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    } else if(type.equals(MenuType.SUB)){
    	view.setBackgroundColor(Color.parseColor("#28272f"));
    	txtView.setTextColor(Color.parseColor("#ffffff"));
    	txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    } else {
    	view.setBackgroundColor(Color.parseColor("#28272f"));
    	txtView.setTextColor(Color.parseColor("#52bcff"));
    	txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }
    
    	return view;
  }
}
