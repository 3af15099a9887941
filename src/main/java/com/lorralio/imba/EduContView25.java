/*
 * Shows a set of downloaded JPEG slides in a flipper while it streams a matching audio track,
 * keeps slide and audio position in step, and can overlay SRT captions fetched from a URL.
 * onCreate reads intent extras and a JSON item to build the image-archive URL, the audio URL, the
 * caption URL and the per-slide sync start times. It then starts DoProgressResDown, which
 * downloads and unzips the images off the UI thread; onPostExecute calls doViewImage, which fills
 * the flipper and starts audio through doAudioPlay. Three Handlers run on the UI thread: mHandler
 * moves the seek bar and time label every 100 ms, captionHandler updates caption text, and
 * aHandler hides the toolbar 5 s after it is armed. The flags bStop_Handler, bPause, bStop,
 * bFinish_Progress and checkFinish tie together pause, resume and replay across lifecycle
 * callbacks and button handlers.
 */
package com.lorralio.imba;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.imba.common.FileUtils;
import com.lorralio.imba.subtitle.Caption;
import com.lorralio.imba.subtitle.FormatSRT;
import com.lorralio.imba.subtitle.TimedTextObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EduContView25 extends LorralioActivity {
	/**
	 * Log tag passed to every Log.e call in this class.
	 */
	final String _TAG = "EduPlanView25";
	Context mMainContext;

	private SeekBar mSeekBar;

	LinearLayout rightMenu;

	FrameLayout top;
	FrameLayout arrow;
	FrameLayout bottom;
	FrameLayout indicator;
	FrameLayout indicatorClosed;
	ImageButton btnWidjet;
	ImageButton btnViewModeSwap;
	ImageButton btnPlay;

	private TextView mtvIndTimeTotal;
	private TextView mtvIndTimeRun;
	private TextView mtvPageTotal;
	private TextView mtvPageNow;
	private TextView mtvTimeTotal;
	private TextView mtvTimeRun;

	private ProgressDialog mProgressDialog;

	/**
	 * Names of the extracted jpg files. doLoadEduPlan fills it on the background thread, and
	 * doViewImage reads it on the UI thread after onPostExecute.
	 */
	private List<String> msaFileList;

	/**
	 * URL of the slide archive; the audio URL is kept in mszSubFile. onCreate builds both, and the
	 * Image_Audio extra can swap them.
	 */
	String mszMainFile = "";
	String mszSubFile = "";

	private String mszPlayFileName;
	private String mszPlayFolder;

	/**
	 * Playback position in ms recorded on pause; pauseToPlay seeks back to it only when bPause or
	 * bStop was set by a lifecycle callback.
	 */
	private int Save_Time = 0;;
	public static boolean bClicked_Play = false;;
	/**
	 * Static, so its value is shared by every instance of this screen. onCompletion sets it, which
	 * makes the next play re-fetch the audio; goImgPrev consumes it once.
	 */
	public static boolean bProgress_Completion = false;
	public static boolean bFinish_Progress = false;
	boolean bThread = false;
	public boolean bPause = false;
	public boolean bStop = false;
	/**
	 * When true, mHandler and captionHandler stop rescheduling themselves. onPause and onStop set
	 * it; each restart of playback clears it.
	 */
	public boolean bStop_Handler = false;
	int nPos = 0;

	MyViewFlipper mFlipper;
	MediaPlayer mPlayer;

	String mszSubjCode = "";
	int mnObjNo = 1;
	int mnPageNo = 1;

	/**
	 * Audio duration in ms, taken in onPrepared and reused on completion to pin the seek bar and
	 * time label at the end.
	 */
	int mnVideoDur = 0;
	/**
	 * Name of the unzip folder, built in doLoadEduPlan as subject_lesson_archiveBaseName.
	 */
	String mszEduPlanUnzip = "";
	private ArrayList<JSONObject> mJsonSyncList = null;
	/**
	 * Sync start times in seconds, kept as strings, one per slide. When the last value is not 0,
	 * onCreate appends a trailing "0" sentinel.
	 */
	private ArrayList<String> mSyncItems;
	/**
	 * Slide count and the current slide, which is 1-based; the flipper itself takes 0-based
	 * indexes.
	 */
	private int mnImgPageMax = 1;
	private int mnImgPageNow = 1;

	/**
	 * aHandler hides the toolbar only while this is true, so the toolbar stays on screen after a
	 * pause or after playback completes.
	 */
	boolean playStatus = true;

	/**
	 * Play/pause button drawable. resetTransition snaps to the first layer and is used whenever
	 * playback (re)starts; startTransition and reverseTransition cross-fade in 200 ms on pause and
	 * resume.
	 */
	TransitionDrawable td;

	public GestureDetector mGestureDetector;

	Animation inAnimationL, outAnimationL, inAnimationR, outAnimationR;

	private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// While the thumb is dragged, the auto-hide timer is cancelled, and bChanged_Seekbar
		// blocks flings. The thumb is redrawn at 1.5x, so a 40x40 icon becomes 60x60.
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			aHandler.removeMessages(0);
			bChanged_Seekbar = true;
			Resources res = getResources();
			Bitmap bmp = ((BitmapDrawable) res
					.getDrawable(R.drawable.control_icon)).getBitmap();
			double d = 1.5;

			Bitmap resizeBit = Bitmap.createScaledBitmap(bmp,
					(int) (bmp.getWidth() * d), (int) (bmp.getHeight() * d),
					true);
			Drawable mDrawable = new BitmapDrawable(res, resizeBit);
			mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(),
					mDrawable.getIntrinsicHeight());
			Drawable mThunmbScaleDrawable = mDrawable;
			seekBar.setThumb(mThunmbScaleDrawable);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// On release the thumb position is used as a millisecond position for seekTo. Playback
			// and both polling loops then restart, and the 5 s auto-hide is re-armed.
			bChanged_Seekbar = false;
			int progress = seekBar.getProgress();
			mPlayer.seekTo(progress);
			mPlayer.start();
			bStop_Handler = false;
			mHandler.sendEmptyMessageDelayed(0, 100);
			captionHandler.sendEmptyMessageDelayed(0, 100);
			td.resetTransition();
			btnPlay.setBackground(td);
			aHandler.sendEmptyMessageDelayed(0, 5000);

			Resources res = getResources();
			Bitmap bmp = ((BitmapDrawable) res
					.getDrawable(R.drawable.control_icon)).getBitmap();

			// Scaling to the bitmap's own width and height restores the normal-size thumb.
			Bitmap resizeBit = Bitmap.createScaledBitmap(bmp, bmp.getWidth(),
					bmp.getHeight(), true);
			Drawable mDrawable = new BitmapDrawable(res, resizeBit);
			mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(),
					mDrawable.getIntrinsicHeight());
			Drawable mThunmbScaleDrawable = mDrawable;
			seekBar.setThumb(mThunmbScaleDrawable);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Runs for user drags and for mHandler's programmatic setProgress alike, so the shown
			// slide follows the audio position.
			doSyncImage();
		}
	};

	// audio time Handler
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Polls every 100 ms while audio plays and no stop was requested. For example, 125000
			// ms becomes 125 s, shown as "02:05". Once playback stops or bStop_Handler is set, the
			// chain ends.
			if (mPlayer != null && mPlayer.isPlaying() && !bStop_Handler) {
				if (mPlayer.isPlaying()) {
					int currentPosition = mPlayer.getCurrentPosition();
					mSeekBar.setProgress(currentPosition);
					String szRunTime = doCnvtTimeString(currentPosition / 1000);
					mtvTimeRun.setText(szRunTime);
				}
				mHandler.sendEmptyMessageDelayed(0, 100);
				return;
			}
			// Clearing the flag here lets the next start begin a fresh polling chain; a stop
			// request ends only the current one.
			bStop_Handler = false;
		}
	};
	public Handler aHandler;
	TimedTextObject captionMetaData;
	// caption Handler
	Handler captionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// floorEntry picks the caption with the greatest start time at or before the position.
			// Before the first caption, ceilingEntry shows the upcoming one instead. With captions
			// at 0 and 5000, position 4200 shows the caption at 0.
			if (mPlayer != null && mPlayer.isPlaying() && !bStop_Handler
					&& isExistCaption) {
				if (mPlayer.isPlaying()) {
					int currentPosition = mPlayer.getCurrentPosition();
					// Stays null until the background parse posts its result. Until then the loop
					// keeps rescheduling without touching subtitleTextView, which is assigned at
					// the same moment.
					if (captionMetaData != null) {
						Map.Entry<Integer, Caption> entry = captionMetaData.captions
								.floorEntry(currentPosition);
						if (entry == null) {
							entry = captionMetaData.captions
									.ceilingEntry(currentPosition);
						}
						if (entry != null) {
							Caption caption = entry.getValue();
							subtitleTextView.setText(caption.content);
						}
					}
				}
				captionHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};
	TextView subtitleTextView;
	LinearLayout subtitleWrapper;
	String mszCaptionFile = "";
	boolean isExistCaption = false;
	FrameLayout frameLayout1;
	LinearLayout contViewPage;
	boolean pnStatus = false;
	boolean bChanged_Seekbar = false;
	boolean bDoubleClick = false;
	boolean checkFinish = false;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Both buttons go through the *Sub wrappers, which close the side menu and pause audio before
	 * opening the target screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guide:
			onGuideSub(v);
			break;
		case R.id.btn_downloadMgr:
			onDownloadSub(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainContext = this;

		/* prevent the system from going into the sleep mode */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		findViewById(R.id.btn_guide).setOnClickListener(this);
		findViewById(R.id.btn_downloadMgr).setOnClickListener(this);

		// The player exists before any listener or handler below can touch it.
		mPlayer = new MediaPlayer();
		btnWidjet = (ImageButton) this.findViewById(R.id.btn_widjet);
		// A press on the widget button sets touchExceptAreaFlag, so the tap that follows does not
		// toggle the toolbar. Returning false lets the button still receive its click.
		btnWidjet.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchExceptAreaFlag = true;
					return false;
				default:
					return false;
				}
			}
		});
		btnViewModeSwap = (ImageButton) this.findViewById(R.id.btnViewModeSwap);
		btnViewModeSwap.setBackgroundResource(R.drawable.btn_html);
		btnViewModeSwap.setVisibility(View.GONE);
		btnPlay = (ImageButton) this.findViewById(R.id.btnPlay);
		td = (TransitionDrawable) getResources().getDrawable(
				R.drawable.pause_play);
		td.setCrossFadeEnabled(true);
		btnPlay.setBackground(td);
		rightMenu = (LinearLayout) this.findViewById(R.id.rightMenu);
		top = (FrameLayout) this.findViewById(R.id.top);
		arrow = (FrameLayout) this.findViewById(R.id.arrow);
		bottom = (FrameLayout) this.findViewById(R.id.bottom);
		frameLayout1 = (FrameLayout) this.findViewById(R.id.frameLayout1);
		contViewPage = (LinearLayout) findViewById(R.id.contViewPage);
		// The local btnWidjet shadows the field; both refer to the same view, which is hidden here
		// together with the question button.
		if (b_kodLesson) {
			ImageButton btn_question = (ImageButton) this
					.findViewById(R.id.btn_question);
			ImageButton btnWidjet = (ImageButton) this
					.findViewById(R.id.btn_widjet);
			btn_question.setVisibility(View.GONE);
			btnWidjet.setVisibility(View.GONE);
		}

		// Fires 5 s after being armed and hides the toolbar, unless playback is paused or
		// finished.
		aHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (playStatus)
					doVisibeIndicator();
			}
		};

		// mbToolbarShow is static in LorralioActivity, so the toolbar state carries over when this
		// screen opens another content page.
		if (mbToolbarShow)
			doVisibeToolbar();
		else
			doVisibeIndicator();
		// layout(상위페이지와 개체,컨텐츠 타이틀)
		mtvPageTotal = (TextView) findViewById(R.id.tvPageTotal_new);
		mtvPageNow = (TextView) findViewById(R.id.tvPageNow_new);

		// layout(하위 총페이지와 현재페이지 이미지 슬라이딩)
		mtvTimeTotal = (TextView) findViewById(R.id.totalTime);
		mtvTimeRun = (TextView) findViewById(R.id.currentTime);

		mtvIndTimeTotal = (TextView) findViewById(R.id.tvIndicatorTimeTotal);
		mtvIndTimeRun = (TextView) findViewById(R.id.tvIndicatorTimeRun);

		mFlipper = (MyViewFlipper) findViewById(R.id.flipper);
		mFlipper.setFocusable(true);
		mFlipper.setFocusableInTouchMode(true);

		mFlipper.displayWidth = getWindowManager().getDefaultDisplay()
				.getWidth();
		mFlipper.displayHeight = getWindowManager().getDefaultDisplay()
				.getHeight();

		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
		subtitleWrapper = (LinearLayout) findViewById(R.id.subtitle);
		// Alpha 160 of 255 leaves the caption background about 63% opaque.
		subtitleWrapper.getBackground().setAlpha(160);

		// fling gesture detector
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					// A fling counts as horizontal when its X speed exceeds mnSensorMaxX and its Y
					// speed stays under mnSensorMaxY. It is ignored while the seek bar is being
					// dragged.
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Left to Right Slide Check
						if (Math.abs(velocityX) > mnSensorMaxX
								&& Math.abs(velocityY) < mnSensorMaxY
								&& bChanged_Seekbar == false) {
							LorralioActivity.mbToolbarShow = top.getVisibility() == View.VISIBLE ? true
									: false;
							// Left Check
							if (velocityX < 0) {
								if (mnImgPageNow < mnImgPageMax) {
									goImgNext();

									if (mSyncItems != null
											&& mSyncItems.size() > 0) {
										// mnImgPageNow is already updated and 1-based, so index
										// mnImgPageNow-1 picks the new slide's start. For example,
										// slide 3 with start "42" seeks to 42000 ms.
										int pos = getEduPlanSync(mSyncItems,
												mnImgPageNow - 1);
										doSyncAudio(pos);
									}
								} else if (mnImgPageNow == mnImgPageMax) {
									onRightClick();
								}

							} else {
								if (mnImgPageNow > 1) {
									goImgPrev();
									if (mSyncItems != null
											&& mSyncItems.size() > 0) {
										int pos = getEduPlanSync(mSyncItems,
												mnImgPageNow - 1);
										doSyncAudio(pos);
									}
								} else if (mnImgPageNow == 1) {
									onLeftClick();
								}
							}

							return true;
						}
						return false;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// Handles a tap that follows a press on the widget button. If the right
						// menu is showing, the flag is cleared and auto-hide is cancelled.
						if (touchExceptAreaFlag) {
							if (showRightMenu) {
								touchExceptAreaFlag = false;
								aHandler.removeMessages(0);
							}

						} else {
							// In order: an open right menu is closed; otherwise a tap just after
							// prev/next only restarts the hide timer; otherwise the toolbar is
							// toggled.
							if (rightMenu.getVisibility() == android.view.View.VISIBLE) {
								onHideWidjet(null);
								aHandler.sendEmptyMessageDelayed(0, 5000);
							} else if (pnStatus) {
								pnStatus = false;
								aHandler.removeMessages(0);
								aHandler.sendEmptyMessageDelayed(0, 5000);
							} else
								doVisibilityUI();
						}
						return super.onSingleTapConfirmed(e);
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						return super.onDoubleTap(e);
					}

				});

		String jsonItem = "";
		Bundle extras = getIntent().getExtras();
		if (extras == null)
			jsonItem = "";
		else
			jsonItem = extras.getString("jsonItem");

		if (extras != null) {
			mszSubjCode = extras.getString("subjCode");
			mnObjNo = extras.getInt("objectNo");
			mnPageNo = extras.getInt("pageNo");
			// Element 0 is shown as the page total and element 1 as the current page.
			int[] nPages = getCurrentPageNo(mnObjNo, mnPageNo);
			mtvPageTotal.setText("" + nPages[0]);
			mtvPageNow.setText("" + nPages[1]);
		} else {
			Toast.makeText(this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
			// finish() does not return, so the rest of onCreate still runs. With an empty
			// jsonItem, new JSONObject throws and the catch ends onCreate.
			finish();
		}

		try {
			boolean bSwapModeImage = getIntent().getBooleanExtra(
					"Image_Audio", true);
			// The extra defaults to true and is inverted. So by default mainFile is the image
			// archive and subFile is the audio; passing false swaps the two.
			bSwapModeImage = (bSwapModeImage == false) ? true : false;

			JSONObject jsonObject = new JSONObject(jsonItem);

			String szMainTemp = "", szSubTemp = "";
			if (bSwapModeImage == false) {
				szMainTemp = jsonObject.getString("mainFile");
			} else {
				szMainTemp = jsonObject.getString("subFile");
			}
			if (bSwapModeImage == false) {
				szSubTemp = jsonObject.getString("subFile");
			} else {
				szSubTemp = jsonObject.getString("mainFile");
			}

			// 자막파일 체크
			try {
				// captionFile is optional; a missing key throws JSONException and turns captions
				// off.
				String fileTemp = jsonObject.getString("captionFile");
				if (fileTemp == null || fileTemp.length() <= 0) {
					isExistCaption = false;
				} else {
					isExistCaption = true;
					mszCaptionFile = mszVodURL + fileTemp;
				}
			} catch (JSONException je) {
				isExistCaption = false;
			}

			if (isExistCaption) {
				// The caption is fetched on its own thread, because Android forbids network I/O on
				// the UI thread. The parsed result is handed over through runOnUiThread, so
				// captionHandler only reads it on the UI thread. A failure is only logged.
				new Thread() {
					public void run() {
						try {
							URL captionUrl = new URL(mszCaptionFile);
							final TimedTextObject parsed = (new FormatSRT()).parseFile("",
									captionUrl.openStream());
							runOnUiThread(new Runnable() {
								public void run() {
									subtitleWrapper.setVisibility(LinearLayout.VISIBLE);
									subtitleTextView = (TextView) findViewById(R.id.captionText);
									captionMetaData = parsed;
								}
							});
						} catch (Exception e) {
							Log.e(_TAG, "[Caption Parse Error]");
						}
					}
				}.start();
			}

			if (mszRelativeURL.contains("http://") == false) {
				if (bCheck_Cms) {
					mszMainFile = "http://" + LorralioApplication.host_Cms
							+ mszRelativeURL + szMainTemp; // Url
					mszSubFile = "http://" + LorralioApplication.host_Cms
							+ mszRelativeURL + szSubTemp; // Url
				} else {
					mszMainFile = "http://" + LorralioApplication.host
							+ mszRelativeURL + szMainTemp; // Url
					mszSubFile = "http://" + LorralioApplication.host
							+ mszRelativeURL + szSubTemp; // Url
				}
			} else {
				mszMainFile = mszRelativeURL + szMainTemp; // Url
				mszSubFile = mszRelativeURL + szSubTemp; // Url
			}

			mtvTitle = (TextView) findViewById(R.id.txtTitle);
			mtvIndiTitle = (TextView) findViewById(R.id.txtIndicatorTitle);
			mtvIndiObject = (TextView) findViewById(R.id.txtIndicatorObject);

			// Kod_Preview Service
			if (nChecked_App != 1)
				new Handler() {
					public void handleMessage(Message msg) {
						new JsonAsyncTask_ObjectLessonList().execute();
					};
				}.sendEmptyMessageDelayed(0, 500);

			// syncTotalPage arrives as a string and is parsed; sync data is built only when it is
			// positive.
			int nTotalSyncPage = Integer.parseInt(jsonObject
					.getString("syncTotalPage"));
			if (nTotalSyncPage > 0) {
				// 동기화 정보 생성
				mJsonSyncList = getSyncList(mnObjNo, mnPageNo);
				mSyncItems = setEduPlanSync();
				// 싱크 마지막 포지션이 0초가 아닌경우(Next 죽미 위해 마지막에 0초 데이터 삽입)
				if (Integer
						.parseInt(mSyncItems.get(mSyncItems.size() - 1)) != 0) {
					mSyncItems.add("0");
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
			finish();
			return;
		}

		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// The seek bar range becomes the duration in ms, so seek progress and player
				// position share one scale.
				mnVideoDur = mp.getDuration();
				mSeekBar.setMax(mnVideoDur);
				mSeekBar.setProgress(0);

				String szRunTime = doCnvtTimeString(mnVideoDur / 1000);

				// Despite their names, the indicator fields show slide counts here, not times.
				mtvIndTimeTotal.setText("" + mnImgPageMax);
				mtvIndTimeRun.setText("" + mnImgPageNow);
				mtvTimeTotal.setText(" / " + szRunTime);
				mtvTimeRun.setText("00:00");

			}

		});

		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion, the screen may sleep again and the toolbar stays shown with no
				// auto-hide. checkFinish makes the next play snap the icon, and bFinish_Progress
				// routes the next play through a fresh download.
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				playStatus = false;
				checkFinish = true;
				btnPlay.setBackground(getResources().getDrawable(
						R.drawable.replay));
				String szRunTime = doCnvtTimeString(mnVideoDur / 1000);
				mtvTimeRun.setText(szRunTime);
				mSeekBar.setProgress(mnVideoDur);
				bThread = false;
				bClicked_Play = false;
				bFinish_Progress = true;
				doVisibeToolbarFix();
			}

		});
		// Returning false from onError makes MediaPlayer call the OnCompletionListener, so a
		// playback error ends in the completed state.
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(_TAG, "mPlayer.setOnErrorListener ");
				return false;
			}
		});

		// Starts the asynchronous slide download; onPostExecute continues the setup.
		doProgressLoadEduPlan();

	}

	/**
	 * Shows a cancellable progress dialog with an elapsed-seconds counter, runs doLoadEduPlan in
	 * the background, then fills the slides on the UI thread.
	 */
	protected class DoProgressResDown extends AsyncTask<Void, Void, Void> {
		protected int connectTime = 0;
		protected ProgressDialog progressDialog;
		/**
		 * Ticks once per second while the dialog exists, appending the seconds count to the
		 * message. Once the dialog is set to null, the next tick resets the counter and stops the
		 * chain.
		 */
		protected Handler progressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (progressDialog == null) {
					connectTime = 0;
					return;
				} else {
					// 경과시간 Display
					connectTime++;
					progressDialog.setMessage(mszMsgLoading + " (경과시간 : "
							+ connectTime + " 초)");
					progressHandler.sendEmptyMessageDelayed(0, 1000);
				}

			}
		};

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(mMainContext);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(mszMsgLoading);
			progressDialog.show();
			if (progressHandler != null)
				progressHandler.sendEmptyMessageDelayed(0, 1000);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressDialog.dismiss();
		}

		@Override
		protected Void doInBackground(Void... params) {
			doLoadEduPlan();
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			// mFlipper is null if onDestroy ran first, and the slides are then not loaded.
			if (mFlipper != null)
				doViewImage();

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Dropping the reference here, together with nulling progressDialog above, ends the
			// one-second tick chain.
			if (progressHandler != null) {
				progressHandler.removeCallbacks(null);
				progressHandler = null;
			}
			m_bPageLoding = false;
		}

	};

	public void doLoadEduPlan() {
		// 개체 Folder명 Set
		String mszTempFile = mszMainFile;
		String[] aMain = mszTempFile.split("/");

		String filename = "";
		if (aMain != null)
			filename = aMain[aMain.length - 1];
		String[] aFile = filename.split("\\.");
		if (aFile != null)
			mszEduPlanUnzip = mszSubject + "_" + mszLesson + "_" + aFile[0];
		else
			mszEduPlanUnzip = "";

		String mszFolder = mLorralioFolder + "/" + mEduPlanFolder;
		String mszFolderEx = mLorralioFolder + "/" + mEduPlanFolder + "/"
				+ mszEduPlanUnzip;
		File dir = new File(mszFolderEx);
		if (dir.exists()) {
			msaFileList = FileUtils.getFileList(dir, "jpg");
		} else {
			String[] aFiles = mszMainFile.split("/");
			String szFileName = aFiles[aFiles.length - 1];
			String mszFileId = mszSubject + "_" + mszLesson + "_"
					+ szFileName;
			String mszFile = ((LorralioApplication) getApplication()).mszResDownFolder
					+ "/" + mszFileId;
			// The returned file name is joined to the edu-plan folder to locate the downloaded
			// archive for unzipping.
			String szImage = FileUtils.fileDownload(mszMainFile, mszFolder); // Download

			msaFileList = FileUtils.unzipDownloadFile(mLorralioFolder + "/"
					+ mEduPlanFolder + "/" + szImage, mLorralioFolder + "/"
					+ mEduPlanFolder + "/" + mszEduPlanUnzip, false); // Unzip
		}

	}

	@SuppressLint("NewApi")
	private void doViewImage() {
		if (msaFileList != null && msaFileList.size() > 0) {
			String szFirstFile = "";
			if (msaFileList.get(0) != null)
				szFirstFile = msaFileList.get(0);
			else
				szFirstFile = ".";
			String szExt = FileUtils.getFileExt(szFirstFile.toLowerCase());
			if ("jpg".equals(szExt)) {
				viewEduPlanImage(msaFileList);
				mnImgPageMax = (msaFileList != null) ? msaFileList.size() : 0;
				mnImgPageNow = 1;

				// The seek bar range is set here to slide indexes 0 through count-1.
				mSeekBar.setMax(mnImgPageMax - 1);
				mSeekBar.setProgress(0);

				mtvIndTimeTotal.setText("" + mnImgPageMax);
				mtvIndTimeRun.setText("" + mnImgPageNow);
				mtvTimeTotal.setText(""+ mnImgPageMax);
				mtvTimeRun.setText(""+ mnImgPageNow);
			} else {
				Toast.makeText(mMainContext, "지원하지 않는 확장자입니다.",
						Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			Toast.makeText(mMainContext, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG)
					.show();
			finish();
		}
	}

	// 입력 스트림을 한 바이트씩 출력 스트림으로 복사
	public void writeFile(InputStream inStream, OutputStream outStream)
			throws IOException {
		// Copies one byte per read until read returns -1, then flushes. Neither stream is closed
		// here, so the caller keeps ownership.
		int bytes = -1;
		while ((bytes = inStream.read()) != -1) {
			outStream.write(bytes);
		}
		outStream.flush();
	}

	private void viewEduPlanImage(List<String> fileList) {

		// Each scroll view forwards its touches to the gesture detector, so flings still change
		// slides over a scrolled image.
		ScrollView sv1 = (ScrollView) findViewById(R.id.scroll_01);
		sv1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

		ScrollView sv2 = (ScrollView) findViewById(R.id.scroll_02);
		sv2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

		ScrollView sv3 = (ScrollView) findViewById(R.id.scroll_03);
		sv3.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

		// The flipper reuses these three image views for every slide.
		final ImageView[] imgViews = new ImageView[3];
		imgViews[0] = (ImageView) findViewById(R.id.iv_flipper_01);
		imgViews[1] = (ImageView) findViewById(R.id.iv_flipper_02);
		imgViews[2] = (ImageView) findViewById(R.id.iv_flipper_03);

		ArrayList<String> alFileList = new ArrayList<String>();
		if (fileList != null && fileList.size() > 0) {
			String mszEduPlanFolder = mLorralioFolder + "/" + mEduPlanFolder
					+ "/" + mszEduPlanUnzip;

			for (int i = 0; i < fileList.size(); i++) { // filename List
				
				// Each entry gets the full path inside the unzip folder that doLoadEduPlan used.
				alFileList.add(mszEduPlanFolder + "/" + fileList.get(i));
				
				viewEduPlanMovie(mszEduPlanFolder);
			}
			mnImgPageMax = alFileList.size();
			mFlipper.setImageData(alFileList, imgViews);

			String[] aFiles = mszSubFile.split("/");
			String szFileName = aFiles[aFiles.length - 1];
			String mszFileId = mszSubject + "_" + mszLesson + "_"
					+ szFileName;
			String mszFileAudio = ((LorralioApplication) getApplication()).mszResDownFolder
					+ "/" + mszFileId;

			// Audio is streamed straight from the sub-file URL.
			doAudioPlay(mszSubFile); // AudioPlay.
		} else {
			Toast.makeText(mMainContext, "파일을 찾을 수 없습니다.", Toast.LENGTH_LONG)
					.show();
			finish();
		}
	}

	@SuppressLint("DefaultLocale")
	private String doCnvtTimeString(int totalSec) {
		String rtn = "";
		int nHour = 0, nMin = 0, nSec = 0;

		nHour = totalSec / 3600;
		nMin = (totalSec % 3600) / 60;
		nSec = (totalSec % 3600) % 60;

		DecimalFormat formatter = new DecimalFormat("00");

		if (nHour > 0) {
			rtn = formatter.format(nHour) + ":" + formatter.format(nMin) + ":"
					+ formatter.format(nSec);
		} else {
			rtn = formatter.format(nMin) + ":" + formatter.format(nSec);
		}

		return rtn;
	}

	public void onShowWidjet(View v) {
		// Passes this screen's menu and toolbar views to the shared base-class logic.
		super.showWidjet(v, rightMenu, top, arrow, bottom);
	}

	public void onHideWidjet(View v) {
		super.hideWidjet(v, rightMenu, top, arrow, bottom);
	}

	public void btnIndicatorCloseClick(View v) {
		btnIndicatorCloseClick();
	}

	public void btnIndicatorOpenClick(View v) {
		btnIndicatorOpenClick();
	}

	/**
	 * Toggles between the full toolbar and the bare indicator, and always closes the right menu
	 * first.
	 */
	public void doVisibilityUI() {
		if (rightMenu.getVisibility() == View.VISIBLE)
			rightMenu.setVisibility(View.GONE);

		if (top.getVisibility() == View.VISIBLE)
			doVisibeIndicator();
		else
			doVisibeToolbar();
	}

	public void doVisibeIndicator() {
		// Fade-outs run only on views that are visible. The background is then made fully
		// transparent.
		if (bottom.getVisibility() == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.bottom_fade_out);
			bottom.startAnimation(anim);
		}
		bottom.setVisibility(View.GONE);

		if (top.getVisibility() == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.top_fade_out);
			top.startAnimation(anim);
		}
		top.setVisibility(View.GONE);
		arrow.setVisibility(View.GONE);
		rightMenu.setVisibility(View.GONE);
		frameLayout1.setBackgroundColor(Color.parseColor("#00000000"));
	}

	public void doVisibeToolbar() {
		// Shows the toolbar with fade-ins and dims the background (alpha 0x26, about 15%).
		// removeMessages keeps only one pending auto-hide, which fires 5 s later.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
		top.startAnimation(anim);
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);
		anim = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
		bottom.startAnimation(anim);
		bottom.setVisibility(View.VISIBLE);
		frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
		aHandler.removeMessages(0);
		aHandler.sendEmptyMessageDelayed(0, 5000);
	}

	public void doVisibeToolbarFix() {
		// Same as doVisibeToolbar but arms no auto-hide; onCompletion uses it so the replay button
		// stays reachable.
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
		top.startAnimation(anim);
		top.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);
		anim = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
		bottom.startAnimation(anim);
		bottom.setVisibility(View.VISIBLE);
		frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
	}

	public void onLeftClick() {
		// getEduContPage returns the object and page numbers of the previous item. When they equal
		// the current ones, there is nothing earlier, and preview mode offers to end the session.
		int[] arrPages = getEduContPage(-1, mnObjNo, mnPageNo);
		int nObjectNo = arrPages[0];
		int nPageNo = arrPages[1];
		if (mnObjNo != nObjectNo || mnPageNo != nPageNo) {
			bThread = false;
			goEduContView(nObjectNo, nPageNo);
		} else {
			if (bPreview_Play) {
				String szMsg = "";
				if (b_kodLesson) {
					szMsg = "학습을 종료합니다.";
				} else {
					szMsg = "학습 미리보기를 종료합니다.";
				}
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon).setTitle("알림")
						.setMessage(szMsg)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								// The kod flags are cleared before finishing, so the caller can
								// see that the lesson ended.
								if (b_kodLesson) {
									b_kodLesson = false;
									b_kodMovieView_end = true;
								}
								bPreview_Play = false;
								finish();
							}
						}).show();
			}
		}
	}

	public void onLeftClick(View v) {
		// Moves back one slide and re-seeks the audio. On the first slide it moves to the previous
		// content item; mbToolbarShow makes that screen open with the toolbar visible.
		if (!getCanGotoPage())
			return;
		mbToolbarShow = true;
		if (mnImgPageNow > 1) {
			goImgPrev();
			if (mSyncItems != null && mSyncItems.size() > 0) {
				int pos = getEduPlanSync(mSyncItems, mnImgPageNow - 1);
				doSyncAudio(pos);
			}
		} else if (mnImgPageNow == 1) {
			onLeftClick();
		}
	}

	public void onRightClick() {
		// Mirror of onLeftClick with step +1. Reaching the end in preview mode shows a completion
		// dialog before finishing.
		int[] arrPages = getEduContPage(1, mnObjNo, mnPageNo);
		int nObjectNo = arrPages[0];
		int nPageNo = arrPages[1];
		if (mnObjNo != nObjectNo || mnPageNo != nPageNo) {
			bThread = false;
			goEduContView(nObjectNo, nPageNo);
		} else {
			if (bPreview_Play) {
				String szMsg = "";

				if (b_kodLesson) {
					szMsg = "학습을 완료하였습니다.";
				} else {
					szMsg = "학습 미리보기를 완료하였습니다.";
				}
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.alert_dialog_icon).setTitle("알림")
						.setMessage(szMsg)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										if (b_kodLesson) {
											b_kodLesson = false;
											b_kodMovieView_end = true;
										}
										bPreview_Play = false;
										finish();
									}
								}).show();
			}
		}
	}

	public void onRightClick(View v) {
		// Moves forward one slide and re-seeks the audio; on the last slide it moves to the next
		// content item.
		if (!getCanGotoPage())
			return;
		mbToolbarShow = true;
		if (mnImgPageNow < mnImgPageMax) {
			goImgNext();
			if (mSyncItems != null && mSyncItems.size() > 0) {
				int pos = getEduPlanSync(mSyncItems, mnImgPageNow - 1);
				doSyncAudio(pos);
			}
		} else if (mnImgPageNow == mnImgPageMax) {
			onRightClick();
		}
	}

	private void viewEduPlanMovie(String mszFolder) {

		// Restarts playback from the current position and resyncs. A failure, such as a player
		// without a data source, shows a toast and leaves bThread false.
		try {
			mPlayer.start();
			int pos = mPlayer.getCurrentPosition();
			doSyncAudio(pos);
			mHandler.sendEmptyMessageDelayed(0, 100); // audio time Handler
			captionHandler.sendEmptyMessageDelayed(0, 100); // caption Handler
			bThread = true;
			bStop_Handler = false;
		} catch (Exception e) {
			bThread = false;
			Toast.makeText(mMainContext, "오디오를 재생할 수 없습니다.", Toast.LENGTH_LONG)
					.show();
		}
	}
	
	

	@SuppressLint({ "NewApi", "NewApi" })
	public void doAudioPlay(String fileName) {
		try {
			try {
				mPlayer.reset();
				mPlayer.setDataSource(fileName);
			} catch (IllegalStateException e) {
				try {
					mPlayer.reset();
					mPlayer.setDataSource(fileName);
				} catch (IllegalStateException e2) {
					e2.printStackTrace();
					return;
				}
			}
			try {
				mPlayer.prepare();
				mPlayer.seekTo(0);
				mPlayer.start();
				mHandler.sendEmptyMessageDelayed(0, 100); // audio duration
															// Handler
				captionHandler.sendEmptyMessageDelayed(0, 100); // caption
																// Handler
				bStop_Handler = false;

				td.resetTransition();
				btnPlay.setBackground(td);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(_TAG, "doAudioPlay", e);
			Toast.makeText(mMainContext, "오디오를 재생할 수 없습니다.", Toast.LENGTH_LONG)
					.show();
		}
	}

	public void onPlayClick(View v) {
		if (mPlayer.isPlaying()) {
			playToPause();
		} else {
			pauseToPlay();
		}
	}

	private ArrayList<String> setEduPlanSync() {
		// Collects each sync entry's "start" value in list order. Entries without one are skipped
		// after printing the stack trace.
		ArrayList<String> arrStartSnc = new ArrayList<String>();
		JSONObject obj;
		String strStartSync = "";

		for (int i = 0; i < mJsonSyncList.size(); i++) {
			obj = mJsonSyncList.get(i);
			try {
				strStartSync = obj.getString("start").toString();
				arrStartSnc.add(strStartSync);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return arrStartSnc;
	}

	private int getEduPlanSync(ArrayList<String> arrStartSnc, int pos) {
		// Converts the start in seconds at index pos to ms, so "15" gives 15000. A non-numeric
		// value throws NumberFormatException.
		return Integer.parseInt(arrStartSnc.get(pos)) * 1000;
	}

	private void doSyncAudio(int nSyncTime) {
		// Seeks the audio to the slide's start and resumes. It restarts both polling loops and
		// snaps the button to the playing image.
		mPlayer.pause();
		mPlayer.seekTo(nSyncTime);
		mPlayer.start();

		bThread = true;
		bStop_Handler = false;
		mHandler.sendEmptyMessageDelayed(0, 100); // audio duration Handler
		captionHandler.sendEmptyMessageDelayed(0, 100); // caption Handler

		td.resetTransition();
		btnPlay.setBackground(td);
	}

	private void doSyncImage() {
		// Picks the slide whose start is the last one not after the position. With starts 0, 30,
		// 60, 0 and position 45000 ms, index 2 is the first above it, so slide 2 is shown. At
		// 70000 ms the sentinel counts as 100000 s, so slide 3 is shown. If no start is greater,
		// slide 1 is shown.
		int nPagePos = 0;
		int currentPosition = 0;
		int nTotSync = 0;

		if (mSyncItems != null && mSyncItems.size() > 1) {
			currentPosition = mPlayer.getCurrentPosition();
			for (int i = 0; i < mSyncItems.size(); i++) {
				nTotSync = Integer.parseInt(mSyncItems.get(i));
				// 마지막에 삽입된 0초 항목은 끝 구간으로 취급
				if(nTotSync == 0 && i != 0) nTotSync=100000;
				if (nTotSync * 1000 > currentPosition) {
					nPagePos = i - 1;
					break;
				}
			}

			if (nPagePos < 0)
				nPagePos = 0;
			mFlipper.setCurrentImageView(nPagePos);

			mtvIndTimeRun.setText("" + mnImgPageNow);

			mnImgPageNow = nPagePos + 1;

		}
	}

	public void goImgPrev() {
		// pnStatus makes the next single tap only restart the hide timer. Right after completion,
		// the first previous request is swallowed and clears bFinish_Progress.
		pnStatus = true;

		if (mnImgPageNow > 1) {
			if (bFinish_Progress) {
				bFinish_Progress = false;
				return;
			}
			mnImgPageNow--;
			mFlipper.moveFlipper(true,mnImgPageNow - 1);
			mtvIndTimeRun.setText("" + mnImgPageNow);
		}
	}

	public void goImgNext() {
		// Nothing changes on the last slide. Callers detect that case themselves and switch
		// content.
		pnStatus = true;
		
		if (mnImgPageNow < mnImgPageMax) {
			// moveFlipper gets the 0-based index of the page to show, as in goImgPrev.
			mFlipper.moveFlipper(false,mnImgPageNow);
			mnImgPageNow++;
			mtvIndTimeRun.setText("" + mnImgPageNow);
			
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch passes through the gesture detector first. Events it reports as handled,
		// such as accepted flings, do not reach the views.
		if (mGestureDetector.onTouchEvent(ev))
			return true;
		else
			return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bThread = false;
		
		// The flipper's bitmap is static, so it is recycled and nulled here to free it across
		// instances. The player is released and nulled.
		if (mFlipper != null) {
			if (MyViewFlipper.mBitmap != null) {
				MyViewFlipper.mBitmap.recycle();
				MyViewFlipper.mBitmap = null;
			}
			mFlipper.removeAllViews();
			mFlipper = null;
		}

		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}

		if (captionHandler != null)
			captionHandler.removeCallbacks(null);

		Save_Time = 0;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the polling loops; bStop makes the next resume seek back to Save_Time.
		bStop_Handler = true;
		bStop = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		bThread = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the polling loops and records the position. While playing, the button is switched
		// to its paused look, and a finished state is snapped back via resetTransition.
		bStop_Handler = true;
		bPause = true;

		if (mPlayer.isPlaying()) {
			if (checkFinish) {
				td.resetTransition();
				btnPlay.setBackground(td);
				checkFinish = false;
			} else
				td.reverseTransition(200);
			mPlayer.pause();
			bThread = false;
			Save_Time = mPlayer.getCurrentPosition();
		} else {
			Save_Time = mPlayer.getCurrentPosition();
		}
	}

	/* show progressing Bar */
	protected void doProgressLoadEduPlan() {
		// Starts DoProgressResDown, which shows the progress dialog and loads the slides.
		new DoProgressResDown().execute();
	}

	public void onGuideSub(View v) {
		// Closes the side menu and pauses audio before leaving for the guide.
		onHideWidjet(v);
		playToPause();
		onGuide(v);
	}

	public void onDownloadSub(View v) {
		// Closes the side menu and pauses audio before leaving for the download manager.
		onHideWidjet(v);
		playToPause();
		onDownload(v);
	}

	public void playToPause() {
		// Pauses and records the position. Clearing bFinish_Progress means a pause after
		// completion drops the replay-download path in pauseToPlay.
		playStatus = false;
		td.startTransition(200);
		mPlayer.pause();
		Save_Time = mPlayer.getCurrentPosition();
		bThread = false;
		bFinish_Progress = false;
	}

	public void pauseToPlay() {
		// After completion, the audio is fetched again on a worker thread and played from 0 on the
		// UI thread, and the method returns early. Otherwise playback resumes (from Save_Time
		// after a lifecycle pause or stop), the polling loops restart and the 5 s auto-hide is
		// re-armed.
		playStatus = true;
		if (checkFinish) {
			td.resetTransition();
			btnPlay.setBackground(td);
			checkFinish = false;
		} else
			td.reverseTransition(200);

		if (bFinish_Progress) {
			final String mszFileFolder = mLorralioFolder + "/" + mEduPlanFolder;
			// 다운로드는 UI 스레드 밖에서, 재생은 UI 스레드에서
			new Thread() {
				public void run() {
					final String szImage = FileUtils.fileDownload(mszSubFile, mszFileFolder); // RePlay.
																							// Download
					runOnUiThread(new Runnable() {
						public void run() {
							doAudioPlay(mszFileFolder + "/" + szImage); // AudioPlay.
						}
					});
				}
			}.start();
			bFinish_Progress = false;
			return;
		}
		if (bPause || bStop) {
			mPlayer.seekTo(Save_Time);
			bPause = false;
			bStop = false;
		}
		mPlayer.start();
		mHandler.sendEmptyMessageDelayed(0, 100); // audio duration Handler
		captionHandler.sendEmptyMessageDelayed(0, 100); // caption Handler
		bStop_Handler = false;
		bClicked_Play = true;
		bThread = true;
		aHandler.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onList(View v) {
		// Pauses audio before the base class opens the list.
		playToPause();
		super.onList(v);
	}

	@Override
	public void onQuestion(View v) {
		// Pauses audio before the base class opens the question screen.
		playToPause();
		super.onQuestion(v);
	}

	public void btnIndicatorCloseClick() {
	}

	public void btnIndicatorOpenClick() {
	}

}
