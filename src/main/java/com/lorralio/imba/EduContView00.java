/*
 * Finds the neighbouring lesson page for a next or previous click. It reads objectNo, pageNo and
 * click from the extras and asks getEduContPage for the page one step forward or back. An answer
 * equal to the current position means there is no further page; in preview mode that shows a
 * closing dialog, otherwise the new page opens through goEduContView.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class EduContView00 extends LorralioActivity{
	
	Context mMainContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.educontview_standby);
        
        Log.e(getLocalClassName(), "onCreate ");
    	Log.e(getLocalClassName(), "onRightClick ");
    	Bundle extras = getIntent().getExtras();
    	// Without extras nothing is looked up and the standby layout stays shown.
    	if(extras != null) {
        	int objectNo = extras.getInt("objectNo");
        	int pageNo = extras.getInt("pageNo");
        	
        	String click = extras.getString("click");
        	
        	if(click.equals("onRightClick")) {
        		// getEduContPage returns {object, page}. Step 1 asks for the next page, and an
        		// unchanged pair means the end has been reached.
        		int[] curPage = getEduContPage(1, objectNo, pageNo);
	        	if(objectNo == curPage[0] && pageNo == curPage[1]) {
	        		// Outside preview mode, reaching the end shows no dialog and the screen stays
	        		// open.
	        		if (bPreview_Play) {
	                	new AlertDialog.Builder(this)
	                	.setIcon(R.drawable.alert_dialog_icon)
	                    .setTitle("알림")
	                    .setMessage("학습 미리보기를 완료하였습니다.")
	                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                    	
	                        @Override
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                        	bPreview_Play = false;
	                        	finish();
	                        }
	                    })
	                    .show();
	        		}
	        	} else {
		        		
	        		goEduContView(curPage[0], curPage[1]);
		        }
        	} else if(click.equals("onLeftClick")) {
        		// Step -1 asks for the previous page, and an unchanged pair means the first page
        		// was already reached.
        		int[] curPage = getEduContPage(-1, objectNo, pageNo);
	        	if(objectNo == curPage[0] && pageNo == curPage[1]) {
	        		if (bPreview_Play) {
	        			new AlertDialog.Builder(this)
	                	.setIcon(R.drawable.alert_dialog_icon)
	                    .setTitle("알림")
	                    .setMessage("학습 미리보기를 종료합니다.")
	                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                    	
	                        @Override
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                        	bPreview_Play = false;
	                        	finish();
	                        }
	                    })
	                    .show();
	        		}
	        	} else {
	        		goEduContView(curPage[0], curPage[1]);
	        	}
        	}
        }
        
        
    }
	
	
	
	@Override
    public void onResume() {
        super.onResume();
    }
	
    @Override
    public void onPause() {
        super.onPause();
    }

	//////////////////////////////////////////////////////////////////////
	// Destroy Event
	//////////////////////////////////////////////////////////////////////

	@Override
	public void onDestroy(){

		super.onDestroy();

	}

	
	//////////////////////////////////////////////////////////////////////
	// Click Event 처리
	//////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v){

    }

}
