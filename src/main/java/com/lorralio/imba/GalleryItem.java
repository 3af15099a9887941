package com.lorralio.imba;

import android.graphics.Bitmap;

/**
 * One picture of the gallery list: media id, file path, thumbnail and check state.
 */
public class GalleryItem {
	private String id;
	private String data;
	private Bitmap bitmap;
	private boolean checkedState;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getData() { return data; }
	public void setData(String data) { this.data = data; }
	public Bitmap getBitmap() { return bitmap; }
	public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
	public boolean getCheckedState() { return checkedState; }
	public void setCheckedState(boolean checkedState) { this.checkedState = checkedState; }
}
