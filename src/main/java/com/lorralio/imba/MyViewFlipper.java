/*
 * A ViewFlipper with three ImageView children that pages through a list of images of any length.
 * setImageData must be called first; it stores the image sources and views and fills the three
 * children. moveFlipper and setCurrentImageView load the target image into the child next to the
 * one displayed, wrapping within 0–2, and then animate to that child. A source starting with
 * "bg_guide_" is a drawable name; any other source is a file path.
 */
package com.lorralio.imba;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

public class MyViewFlipper extends ViewFlipper {
	
	Context mContext;
	/**
	 * The mImageData index last moved to; setCurrentImageView compares against it to choose a
	 * direction.
	 */
	int mImageIndex;
	
    List<String> mImageData = new ArrayList<String>();
	/**
	 * Static, so every instance shares it; it holds only the most recent decode.
	 */
	static Bitmap mBitmap;
	/**
	 * Indexed 0–2, matching the flipper's three children.
	 */
	ImageView [] mImageView;
	
	int displayWidth;
	int displayHeight;
	
	
	public MyViewFlipper(Context context) {	
		super(context);
		mContext = context;
		this.setDisplayedChild(0);
	}
	
	public MyViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.setDisplayedChild(0);
	}
	
	@Override
	protected void onDetachedFromWindow() {
	    try {
	        super.onDetachedFromWindow();	        
	    }
	    catch(IllegalArgumentException e) {
	    	// If detaching throws IllegalArgumentException, flipping is stopped and the exception
	    	// goes no further.
	    	this.stopFlipping();  
	    }     
	}
	
	
	public void setImageData(List<String> imageData,ImageView [] imageView)
	{
		mImageData = imageData;
		mImageView = imageView;
		
		// 화면에 보여질 이미지가 없을 경우 적용 아니함.
		if(mImageData.size() <= 0 ) return;
		
		// 세 개의 뷰에 0, 1, 2 인덱스 이미지를 설정(부족하면 0 인덱스), 처음 뷰는 0인덱스
		
		setImageView(0,mImageData.get(0));
		// With two images, children 0, 1 and 2 get images 0, 1 and 0.
		setImageView(1,mImageData.size()>1?mImageData.get(1):mImageData.get(0));
		setImageView(2,mImageData.size()>2?mImageData.get(2):mImageData.get(0));
		this.setDisplayedChild(0);
		
	}
	private void setImageView(int mIndex, String url)
	{
		if(url.startsWith("bg_guide_"))
		{
			int resId = getResources().getIdentifier(url, "drawable", getContext().getPackageName());
			// The drawable is decoded at full size and then stretched to the exact screen pixels,
			// so its aspect ratio is not kept.
			mBitmap = BitmapFactory.decodeResource(getResources(), resId);
			try{
	            BitmapFactory.Options o = new BitmapFactory.Options();
	            o.inPreferredConfig = Bitmap.Config.RGB_565;
		        o.inJustDecodeBounds = true;
		        
		        DisplayMetrics dm = getResources().getDisplayMetrics();
		        int displayWidth = dm.widthPixels;
		        int displayHeight = dm.heightPixels;
		        
		        Bitmap scaledBitmap = Bitmap.createScaledBitmap(mBitmap, displayWidth, displayHeight, true);
		        mImageView[mIndex].setImageBitmap(scaledBitmap);
	           	        
			}
			catch(Exception e)
	        {
				e.printStackTrace();
	        }
		}
		else
		{
	    	try {
	            BitmapFactory.Options o = new BitmapFactory.Options();
	            o.inSampleSize = 1;
	            o.inDither = true;
	            o.inPreferredConfig = Bitmap.Config.RGB_565;
		        o.inJustDecodeBounds = true;
		        
		        DisplayMetrics dm = getResources().getDisplayMetrics();
		        int displayWidth = dm.widthPixels;
		        int displayHeight = dm.heightPixels;
		        
		        o.inPurgeable = true;
		        // The file is decoded at full resolution (inSampleSize 1) in RGB_565.
		        o.inJustDecodeBounds = false;	        
		        mBitmap = BitmapFactory.decodeFile(url, o);
		        mImageView[mIndex].setImageBitmap(mBitmap);
		        
	        } 
	        catch (Exception e) 
	        {
	        	e.printStackTrace();
	        }
		} 
	}
	

	/**
	 * mIndex is not range-checked here and must index mImageData.
	 */
	public void moveFlipper(boolean mIsLeft, int mIndex)
	{
		mImageIndex = mIndex;
		
		if(mIsLeft)
		{
			// 이전으로 , 02 > 01 > 00
			int val = this.getDisplayedChild();
			// Going back from child 0 wraps to child 2.
			val = (val > 0)?val-1:2;
			setImageView(val,mImageData.get(mIndex));
			
			this.setInAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_right_in));
			this.setOutAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_right_out));
			this.showPrevious();
		}
		else
		{
			// 다음으로 , 00 > 01 > 02 
			int val = this.getDisplayedChild();
			// Going forward from child 2 wraps to child 0.
			val = (val < 2)?val+1:0;
			setImageView(val,mImageData.get(mIndex));
			
			this.setInAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_left_in));
			this.setOutAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_left_out));
			this.showNext();
		}
	}
	
	public void setCurrentImageView(int mIndex)
	{
		// Any jump, such as from 1 to 5, animates one step in that direction showing image 5.
		if(mImageIndex == mIndex) return;
		
		if(mImageIndex > mIndex)
		{
			// 이전으로
			int val = this.getDisplayedChild();
			val = (val > 0)?val-1:2;
			setImageView(val,mImageData.get(mIndex));
			this.setInAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_right_in));
			this.setOutAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_right_out));
			this.showPrevious();
		}
		else
		{
			// 다음으로
			int val = this.getDisplayedChild();
			val = (val < 2)?val+1:0;
			// An out-of-range forward index returns without loading anything and leaves
			// mImageIndex unchanged.
			if (mIndex >= mImageData.size()) return;
			
			setImageView(val,mImageData.get(mIndex));
			this.setInAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_left_in));
			this.setOutAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_left_out));
			this.showNext();
		}
		mImageIndex = mIndex;
	}
	
	/**
	 * Example: a 1200×1560 image is portrait, so mW=780 and mH=600; |1560−780| ≥ |1200−600| scales
	 * by height, and 1560/780=2 gives inSampleSize 2.
	 */
	public BitmapFactory.Options getBitmapSize(BitmapFactory.Options option)
	{
		int mW = 600;
		int mH = 780;

		if(option.outWidth <= option.outHeight)
		{
			mW = 780;
			mH = 600;
		}

        //compute the scale value
        Boolean scaleByHeight = Math.abs(option.outHeight - mW) >= Math.abs(option.outWidth - mH);
        // Sampling applies only when width×height×2 reaches 16384, which is 8192 pixels.
        if( (option.outHeight * option.outWidth * 2) >= 16384)
        {
            double sampleSize = scaleByHeight ?(option.outHeight / mW) :(option.outWidth/mH);
            // The integer division truncates, and the result is rounded down to a power of two;
            // for example, a sampleSize of 3 gives 2.
            option.inSampleSize = (int)Math.pow(2d, Math.floor(Math.log(sampleSize)/Math.log(2d)));
        }
        option.inJustDecodeBounds = false;
        option.inTempStorage = new byte[16 * 1024];

		return option;
	}
	
}
