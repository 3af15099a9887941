/*
 * Shows the device's images in a grid, newest first, one page of loadingCntAtOnce at a time, and
 * lets the user tick images to build a selection for the web view screen. Each page is read from
 * MediaStore by a background task that decodes downsampled thumbnails while a cancelable progress
 * dialog is shown; its post-execute step then installs a new adapter and sets the paging buttons.
 * The selection lives in the inherited b_galleryList string as full paths, each followed by "@@".
 * The adapter pre-ticks files named in b_web_galleryList, clicks toggle entries, and confirm hands
 * the string to WebViewMainActivity and clears it.
 */
package com.lorralio.imba;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

public class GalleryListMain extends LorralioActivity{
		ArrayList<GalleryItem> mThumbImageInfoList;		
		Cursor imageCursor;		
		ImageAdapter mListAdapter;		
		GridView mGvImageList;
		public static String fileList;
		public static String fileListImageFullPath;
		DoFindImageList mDoFindImageList;
		ProgressDialog mLoagindDialog;
		
		/**
		 * Page size; Before and Next move loadingStartIndex by this many rows.
		 */
		public int loadingCntAtOnce = 30;
		/**
		 * True once the last page reached the end of the cursor; disables Next.
		 */
		private boolean isLoadFinished = false;
		/**
		 * Absolute cursor index just past the last image loaded, e.g. 60 after loading rows 30 to
		 * 59.
		 */
		private int loadedImageCnt = 0;
		private int loadingStartIndex = 0;
		
		private Button nextBtn; 
		private Button beforeBtn;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);			
			setContentView(R.layout.gallery_list);
						
			mThumbImageInfoList = new ArrayList<GalleryItem>();
			
			mGvImageList = (GridView) findViewById(R.id.gvImageList);
			nextBtn = (Button)findViewById(R.id.btnNext);
			beforeBtn =(Button)findViewById(R.id.btnBefore);
			
			fileList = "";
			fileListImageFullPath = "";
			
			mDoFindImageList = new DoFindImageList();
			// Loads the first page, starting at cursor index 0.
			mDoFindImageList.execute();			
		}

		@Override
		protected void onDestroy() {
			Log.e(getLocalClassName(), "onDestroy ");
			if(imageCursor != null)
				imageCursor.close();
			super.onDestroy();
		}
		
		private boolean isSelected(String path) {
			return ("@@" + b_galleryList).contains("@@" + path + "@@");
		}
		
		/**
		 * Runs on the background thread; returns how many images this page got and builds a fresh
		 * list, so the previous page's adapter keeps its own list.
		 */
		private long findThumbList() {
			String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
			imageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, "date_added desc ");
			
			long pid = 0;									
			// With no images the page is empty and Next gets disabled.
			if(imageCursor == null || imageCursor.getCount() <= 0)
			{
				isLoadFinished = true;
				return pid;
			}

			int picId = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
			int picData = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
			
			loadedImageCnt = loadingStartIndex;
			// position just before the first image of the page, so moveToNext() lands on it
			imageCursor.moveToPosition(loadingStartIndex - 1);
			
			mThumbImageInfoList = new ArrayList<GalleryItem>();
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			while (imageCursor.moveToNext()) {
				GalleryItem item = new GalleryItem();
				item.setId(imageCursor.getString(picId));
				item.setData(imageCursor.getString(picData));
				
				String imagePath = imageCursor.getString(picData);
				bmOptions.inDither = true;
				// The options object is reused, but both fields are set on every pass, so no value
				// leaks from the previous image.
				long imageSize = new File(imagePath).length();
				// downsample large files more strongly
				if(imageSize > 100000)
					bmOptions.inSampleSize = 10;
				else
					bmOptions.inSampleSize = 2;
				Bitmap bm = BitmapFactory.decodeFile(imagePath, bmOptions);
				item.setBitmap(bm);
				
				item.setCheckedState(isSelected(imagePath));
				
				mThumbImageInfoList.add(item);
				
				pid++;										
				loadedImageCnt++;
				
				// A full page stops here and leaves Next enabled.
				if(pid >= loadingCntAtOnce)
				{
					isLoadFinished = false;					
					return pid;
				}
			}			

			// The cursor ran out before the page filled, so this is the last page.
			isLoadFinished = true;
  			return pid;			
		}
		
		/**
		 * Must run on the UI thread after findThumbList; it only disables buttons, while the click
		 * handlers re-enable them.
		 */
		private void updateUI()
		{
			mListAdapter = new ImageAdapter(this, R.layout.gallery_cell, mThumbImageInfoList);
			mGvImageList.setAdapter(mListAdapter);
			
			if(loadingStartIndex <= 0)
				beforeBtn.setEnabled(false);
			if(isLoadFinished)
				nextBtn.setEnabled(false);
			
			Log.e("LorralioActivity", "loadedImageCnt : \t\t" + loadedImageCnt);
		}
		
		/**
		 * Hands the whole "@@"-joined path list to the web view screen, then clears it so the next
		 * visit starts empty.
		 */
		public void btnConfirmClick(View v) {
			Log.e(getLocalClassName(), "mListAdapter.mArrData " + b_galleryList);
			
			WebViewMainActivity webviewMain = (WebViewMainActivity)WebViewMainActivity.mContext;
			webviewMain.webPageViewImageSetList(b_galleryList);
			b_galleryList = "";
			
			finish();
		}
		
		public void btnCancelClick(View v) {
			b_galleryList = "";
			finish();
		}
		
		public void btnBeforeClick(View v) {
			Log.e("LorralioActivity", "Before");
			if(loadingStartIndex <= 0)
				return;			
			
			// Stays a multiple of loadingCntAtOnce because Next only advances after a full page.
			loadingStartIndex -= loadingCntAtOnce;
			
			mDoFindImageList = new DoFindImageList();
			mDoFindImageList.execute();
			
			nextBtn.setEnabled(true);			
		}
		
		public void btnNextClick(View v) {
			if(isLoadFinished)
				return;
			
			Log.e("LorralioActivity", "Next");
			// Next page starts at the first row not yet loaded.
			loadingStartIndex = loadedImageCnt;
			
			mDoFindImageList = new DoFindImageList();
			mDoFindImageList.execute();
			
			beforeBtn.setEnabled(true);
		}
		
		@Override
		public void onClick(View v) {
		}

		
		
		/**
		 * Wraps findThumbList so the query and decoding happen off the UI thread; a new instance
		 * is made for each page.
		 */
		private class DoFindImageList extends AsyncTask<String, Integer, Long> {
			@Override
			protected void onPreExecute() {
				mLoagindDialog = new ProgressDialog(GalleryListMain.this);
				mLoagindDialog.setMessage("로딩중...");
				mLoagindDialog.setIndeterminate(true);
				mLoagindDialog.setCancelable(true);
				mLoagindDialog.setCanceledOnTouchOutside(false);
				// Backing out of the dialog abandons the whole picker and drops any selection made
				// so far.
				mLoagindDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							Log.e(getLocalClassName(), "onCancel ");
							mDoFindImageList.cancel(true);
							b_galleryList = "";
							finish();							
						}
					});

				mLoagindDialog.show();

				super.onPreExecute();
			}

			@Override
			protected Long doInBackground(String... arg) {
				return findThumbList();
			}

			@Override
			protected void onPostExecute(Long result) {
				// Builds the adapter before dismissing the dialog, so the grid is filled when the
				// dialog goes away.
				updateUI();
				mLoagindDialog.dismiss();
				mLoagindDialog = null;
			}
			
			@Override
			protected void onCancelled() {
				Log.e(getLocalClassName(), "onCancelled ");
				mLoagindDialog = null;
				super.onCancelled();
			}
		}
		
		private class ImageAdapter extends BaseAdapter {
			private LayoutInflater mLiInflater;
			private Context mContext;
			private ArrayList<GalleryItem> mArrData;
			private int mCellLayout;

			public ImageAdapter(Context context, int cellLayoutResource, ArrayList<GalleryItem> arrPerson) {
				mContext = context;
				mCellLayout = cellLayoutResource;
				mArrData = arrPerson;
			
				// pre-check images whose file names were already selected on the web page
				for(int i = 0; i < mArrData.size(); i++){
					String[] webSaveFileName = b_web_galleryList.split("@@");
					for(int count = 0; count < webSaveFileName.length; count++ ){
						File file =  new File(mArrData.get((i)).getData());
						long length = file.length();

						String szSaveFileName = mArrData.get((i)).getData();
						
						String[] fileDirectory = szSaveFileName.split("/");
						int length1 = fileDirectory.length;
						
						String url = "";
						url = fileDirectory[length1-1];
						
						
						if(webSaveFileName[count].equals(url)){
							Log.e(getLocalClassName(), "szSaveFileName is " + url + " Check Plz!");
							mArrData.get((i)).setCheckedState(true);
							if(!isSelected(mArrData.get((i)).getData()))
								b_galleryList = b_galleryList  + mArrData.get((i)).getData() + "@@";
							
						}
					}
				}
				mLiInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			public int getCount() {
				return mArrData.size();
			}
			
			public Object getItem(int position) {
				return mArrData.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			/**
			 * Reuses cells through the holder in the view tag, so each call resets the checkbox
			 * and image from the item at this position.
			 */
			public View getView(final int position, View convertView, ViewGroup parent) {
				View v = convertView;
				ImageViewHolder holder;

				if (v == null){

					v = mLiInflater.inflate(mCellLayout, parent, false);
					holder = new ImageViewHolder();
					
					holder.ivImage = (ImageView)v.findViewById(R.id.ivImage);		
					holder.chkImage = (CheckBox)v.findViewById(R.id.chkImage);					
					
					v.setTag(holder);
				}
				else 
				{
					holder = (ImageViewHolder)v.getTag();
				}

				if(mArrData.get((position)).getCheckedState())
					holder.chkImage.setChecked(true);
				else
					holder.chkImage.setChecked(false);
				
				holder.ivImage.setImageBitmap( mArrData.get(position).getBitmap());
				
				setProgressBarIndeterminateVisibility(false);		                 
								
				// Replaces any listener left on a recycled cell, so the click toggles the item now
				// shown.
				v.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						mListAdapter.notifyDataSetChanged();
												
						if(mArrData.get(position).getCheckedState()){	
							mArrData.get((position)).setCheckedState(false);
							
							// rebuild the selection list without this image
							String[] galleryFileName = b_galleryList.split("@@");
							
							b_galleryList = "";
							// Empty pieces are skipped, so the rebuilt list keeps the trailing
							// "@@" form, e.g. removing "b.jpg" from "a.jpg@@b.jpg@@" gives
							// "a.jpg@@".
							for(int count=0; count<galleryFileName.length; count++){
								if(!galleryFileName[count].equals(mArrData.get((position)).getData())&&!galleryFileName[count].equals(""))
								{
									b_galleryList = b_galleryList + galleryFileName[count] + "@@";
								}
							}
							
						}else{
							// Ticking appends the full path with a trailing "@@", in the same form
							// isSelected searches.
							mArrData.get((position)).setCheckedState(true);
							b_galleryList = b_galleryList  + mArrData.get((position)).getData() + "@@";
						}
					}
				});

				return v;
			}
		}
		
		/**
		 * Caches the cell's child views so getView needs no findViewById lookups on recycled
		 * cells.
		 */
		static class ImageViewHolder {
			CheckBox chkImage;
			ImageView ivImage;
		}
    
}
