/*
 * Shows one learning page as an HTML document in a WebView, with an audio track played by a
 * MediaPlayer and tracked by a seek bar and time labels. onCreate reads the subject, object and
 * page numbers and a JSON item from the intent, builds the page and audio URLs, and then
 * doEduHtmlView loads the page and starts the audio. Playback state lives in playStatus,
 * bStop_Handler, bFinish_Progress and Save_Time, which the play button, seek bar and player
 * callbacks all change. mHandler refreshes progress every 100 ms while audio plays, and aHandler
 * collapses the toolbar after 5 seconds. Swipes and arrow buttons move to the neighbouring page
 * and release the player first.
 */
package com.lorralio.imba;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralio.imba.common.FileUtils;
import com.lorralio.imba.common.GetXmlParserMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 학습형모듈
public class EduContView35 extends LorralioActivity {
    /**
     * Static flags, so they are shared by every instance of this screen and readable from other
     * classes; bFinish_Progress set to true makes the next play tap download the audio again and
     * restart it from the beginning.
     */
    public static boolean bClicked_Play;
    public static boolean bFinish_Progress;
    public static boolean bProgress_Completion;
    final String _TAG = "EduContView35";
    public Handler aHandler;
    ImageButton btnPlay;
    ImageButton btnWidjet;
    LinearLayout rightMenu;
    LinearLayout contViewPage;
    FrameLayout top;
    FrameLayout arrow;
    FrameLayout bottom;
    FrameLayout frameLayout1;
    FrameLayout indicator;
    FrameLayout indicatorClosed;
    /**
     * Gets every touch first through dispatchTouchEvent, so taps and flings are seen even over the
     * WebView.
     */
    public GestureDetector mGestureDetector;
    Context mMainContext;
    WebView mWebView;
    /**
     * Full URLs built in onCreate; they stay empty if the JSON item can't be parsed.
     */
    String mszMainFile = "";
    String mszSubFile = "";
    /**
     * True while audio should be playing; aHandler collapses the toolbar only while this is set,
     * and seek-bar release resumes playback only while it is set.
     */
    boolean playStatus = true;

    private List<String> msaFileList;

    private int Save_Time = 0; // 일시정지했을때 재생되고있던 시간을 담는 변수

    private TextView mtvPageTotal;
    private TextView mtvPageNow;
    private TextView mtvTimeRun;
    private TextView mtvTimeTotal;
    private SeekBar mSeekBar;
    private ArrayList<String> mSyncItems;

    /**
     * bChanged_Seekbar is true while the seek-bar thumb is being dragged, and it blocks page
     * flings during that time.
     */
    boolean bThread = false;
    boolean bChanged_Seekbar = false;
    public boolean bPause = false;
    public boolean bStop = false;
    /**
     * Setting this stops the next mHandler poll; the poll then clears it again.
     */
    public boolean bStop_Handler = false;

    String mszSubjCode = "";
    /**
     * Bundle.getInt returns 0 for a missing key, so these defaults of 1 are overwritten by 0 when
     * the extras lack them.
     */
    int mnObjNo = 1;
    int mnPageNo = 1;

    ProgressDialog mProgressDialog;
    /**
     * Starts true because the progress dialog is already showing when the first page load begins;
     * onPageStarted shows it again only after it has been dismissed.
     */
    private boolean isProgress = true;

    //mediaplayer
    MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Audio length in milliseconds, taken in onPrepared and used as the seek-bar maximum.
     */
    int mnVideoDur = 0;

    private ArrayList<JSONObject> mJsonSyncList = null;   // JSON List
    String mszTitle = "";
    String mszObjectName = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /* 버튼 클릭 이벤트 처리 */
    @Override
    public void onClick(View view) {
        // Only the guide and download buttons are routed here; the other buttons reach their
        // handlers through the View-argument methods below.
        switch (view.getId()) {
            case R.id.btn_guide:
                onGuideSub(view);
                break;
            case R.id.btn_downloadMgr:
                onDownloadSub(view);
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainContext = this;
        // Keeps the screen on while the page and its audio play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    //기기 꺼짐방지

        findViewById(R.id.btn_guide).setOnClickListener(this);
        findViewById(R.id.btn_downloadMgr).setOnClickListener(this);

        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        btnPlay.setImageResource(R.drawable.stop_btn);
        // Message 0 is the auto-hide timer: doVisibeToolbar and other callers post it 5000 ms
        // ahead and remove it to cancel, and it collapses the bars only while audio is playing.
        aHandler = new Handler() {
            public void handleMessage(Message msg) {
                // 재생유무
                if (playStatus) {
                    doVisibeIndicator();
                }
            }
        };

        btnWidjet = (ImageButton) findViewById(R.id.btn_widjet);
        btnWidjet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Marks that the touch began on the widget button, so the tap confirmed next opens
                // the menu instead of toggling the toolbar; returning false lets the button still
                // get its click.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    touchExceptAreaFlag = true;
                return false;
            }
        });

        rightMenu = (LinearLayout) findViewById(R.id.rightMenu);

        top = (FrameLayout) findViewById(R.id.top);
        arrow = (FrameLayout) findViewById(R.id.arrow);
        bottom = (FrameLayout) findViewById(R.id.bottom);
        frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);
        contViewPage = (LinearLayout) findViewById(R.id.contViewPage);
        contViewPage.setVisibility(View.GONE);

        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(sbChangeListener);
        mtvTimeTotal = (TextView) findViewById(R.id.totalTime);
        mtvTimeRun = (TextView) findViewById(R.id.currentTime);

        if (b_kodLesson) {
            ImageButton btn_quest = (ImageButton) findViewById(R.id.btn_question);
            ImageButton btn_widget = (ImageButton) findViewById(R.id.btn_widjet);
            btn_quest.setVisibility(View.GONE);
            btn_widget.setVisibility(View.GONE);
        }
        if (mbToolbarShow) {
            doVisibeToolbar();
        } else {
            doVisibeIndicator();
        }

        mWebView = (WebView) findViewById(R.id.wvEduHTML);
        mtvPageTotal = (TextView) findViewById(R.id.tvPageTotal);
        mtvPageNow = (TextView) findViewById(R.id.tvPageNow);
        mtvTitle = (TextView) findViewById(R.id.txtTitle);
        mtvIndiTitle = (TextView) findViewById(R.id.txtIndicatorTitle);
        mtvIndiObject = (TextView) findViewById(R.id.txtIndicatorObject);

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap that started on the widget button is consumed here; when the right menu is
                // showing, the auto-hide is also cancelled so the menu stays open.
                if (touchExceptAreaFlag) {
                    if (showRightMenu) {
                        touchExceptAreaFlag = false;
                        aHandler.removeMessages(0);
                    }
                } else {
                    // With the right menu open, a tap closes it and restarts the 5-second
                    // auto-hide; otherwise the tap toggles between toolbar and indicator.
                    if (rightMenu.getVisibility() == View.VISIBLE) {
                        onHideWidjet(null);
                        aHandler.sendEmptyMessageDelayed(0, 5000);
                    } else {
                        doVisibilityUI();
                    }
                }
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // Counts only a mainly horizontal fling faster than mnSensorMaxX whose vertical
                // speed stays below mnSensorMaxY, and none while the seek bar is dragged. The
                // toolbar's current visibility is saved in mbToolbarShow so the next page can
                // restore it. A negative velocityX (swipe toward the left) moves forward.
                if (Math.abs(velocityX) > mnSensorMaxX && Math.abs(velocityY) < mnSensorMaxY && !bChanged_Seekbar) {
                    if (top.getVisibility() == View.VISIBLE) {
                        mbToolbarShow = true;
                    } else {
                        mbToolbarShow = false;
                    }
                    if (velocityX < 0) {
                        onRightClick();
                    } else {
                        onLeftClick();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        Bundle bundle = getIntent().getExtras();
        String jsonItem = "";

        // With no extras the JSON string stays empty, but the null bundle also makes the next
        // block show a message and finish before parsing.
        if (bundle == null) {
            jsonItem = "";
        } else {
            jsonItem = bundle.getString("jsonItem");    // JSONObject Item
        }

        if (bundle != null) {
            mszSubjCode = bundle.getString("subjCode");         // 과목코드
            mnObjNo = bundle.getInt("objectNo");         // 오브젝트번호
            mnPageNo = bundle.getInt("pageNo");         // 페이지번호

            // The returned array's index 0 is shown as the total page count and index 1 as the
            // current page.
            int[] pageNos = getCurrentPageNo(mnObjNo, mnPageNo);

            mtvPageTotal.setText("" + pageNos[0]);
            mtvPageNow.setText("" + pageNos[1]);
        } else {
            Toast.makeText(EduContView35.this, "과정정보가 없습니다.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        try {
            // Html_Audio defaults to true, so mbHtml is false unless the extra is passed as false.
            // In that default case mainFile names the HTML page and subFile the audio; when mbHtml
            // is true the two keys swap roles.
            boolean mbHtml = !getIntent().getBooleanExtra("Html_Audio", true);

            JSONObject jsonObject = new JSONObject(jsonItem);
            //단원 페이지
            if (!mbHtml) {
                String mszFile = jsonObject.getString("mainFile");    // HTML
                if (mszMainFileType.equals("template")) {
                    if (!mszRelativeURL.contains("http://")) { // 일반수신일때
                        mszMainFile = mszTemplateURL + mszRelativeURL + mszFile;
                    } else    // 선수신일때
                    {
                        mszMainFile = mszTemplateURLSDS + mszRelativeURL + mszFile;
                    }
                } else {                // SCO
                    if (!mszRelativeURL.contains("http://")) {
                        if (bCheck_Cms)
                            mszMainFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + mszFile;
                        else
                            mszMainFile = "http://" + LorralioApplication.host + mszRelativeURL + mszFile;
                    } else {
                        mszMainFile = mszRelativeURL + mszFile;
                    }
                }

                mszFile = jsonObject.getString("subFile");	// mp3
                if (!mszRelativeURL.contains("http://")) {
                    if (bCheck_Cms)
                        mszSubFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + mszFile;
                    else
                        mszSubFile = "http://" + LorralioApplication.host + mszRelativeURL + mszFile;
                } else {
                    mszSubFile = mszRelativeURL + mszFile;
                }

            } else {
                String mszFile = jsonObject.getString("subFile");    // HTML

                if (mszRelativeURL.contains("mContents1")) {
                    if (bCheck_Cms)
                        mszMainFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + mszFile;
                    else
                        mszMainFile = "http://" + LorralioApplication.host + mszRelativeURL + mszFile;
                } else {
                    mszMainFile = mszRelativeURL + mszFile;
                }

                String mszFile2 = jsonObject.getString("mainFile");	// mp3

                if (mszRelativeURL.contains("mContents1")) {
                    if (bCheck_Cms)
                        mszSubFile = "http://" + LorralioApplication.host_Cms + mszRelativeURL + mszFile2;
                    else
                        mszSubFile = "http://" + LorralioApplication.host + mszRelativeURL + mszFile2;
                } else {
                    mszSubFile = mszRelativeURL + mszFile2;
                }
                Log.e("devtag", "[subFile]==========================" + mszFile);
                Log.e("devtag", "[mainFile]==========================" + mszFile2);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The object index is mnObjectCurrent - 1 because the parser lookup counts from zero; the
        // lesson name is always read at index 0.
        mszObjectName = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\objects\\object\\objectName", mnObjectCurrent - 1);
        mszTitle = GetXmlParserMap.getXmlInfoKeyTextValue(mHashMap, "manifest\\lessonName", 0);
        // Unless nChecked_App is 1, the lesson list is fetched 500 ms later through a one-off
        // handler, so the task starts after onCreate has returned.
        if (nChecked_App != 1) {
            @SuppressLint("HandlerLeak") Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    // 과정기본정보 조회
                    new JsonAsyncTask_ObjectLessonList().execute();
                }
            };
            handler.sendEmptyMessageDelayed(0, 500);
        }

        int nWidth = getWindowManager().getDefaultDisplay().getWidth();
        int nHeight = getWindowManager().getDefaultDisplay().getHeight();
        String szTxt, szTxt2;

        // Wider-than-tall screens allow longer labels: 20 title characters and 8 object-name
        // characters in landscape against 6 and 4 in portrait. For example, a 25-character title
        // in landscape shows its first 20 characters followed by "...".
        if (nWidth > nHeight) {
            szTxt = mszTitle;
            if (szTxt.length() > 20) {
                szTxt = szTxt.substring(0, 20) + "...";
            }
            mtvTitle.setText(szTxt);
            mtvIndiTitle.setText(szTxt);

            szTxt2 = mszObjectName;
            if (szTxt2.length() > 8) {
                szTxt2 = szTxt2.substring(0, 8) + "...";
            }
            mtvIndiObject.setText(szTxt2);
        } else {
            szTxt = mszTitle;
            if (szTxt.length() > 6) {
                szTxt = szTxt.substring(0, 6) + "...";
            }
            mtvTitle.setText(szTxt);
            mtvIndiTitle.setText(szTxt);

            szTxt2 = mszObjectName;
            if (szTxt2.length() > 4) {
                szTxt2 = szTxt2.substring(0, 4) + "...";
            }
            mtvIndiObject.setText(szTxt2);
        }

        /** Media Play - Audio 용 설정 source */
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {
                // getDuration is in milliseconds, so the seek bar counts in milliseconds too. A
                // 125000 ms track shows " / 02:05". Playback starts as soon as preparation ends,
                // and the first progress poll is posted 100 ms later.
                mnVideoDur = arg0.getDuration();
                mSeekBar.setMax(mnVideoDur);
                mSeekBar.setProgress(0);
                String szTime = "";
                szTime = doCnvtTimeString((int) (mnVideoDur / 1000));
                mtvTimeTotal.setText(" / " + szTime);
                mtvTimeRun.setText("00:00");
                arg0.start();
                mHandler.sendEmptyMessageDelayed(0, 100);
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the track the bar is pinned to full length and bFinish_Progress is
                // set, so the next play tap goes through the download path in pauseToPlay.
                // doVisibeToolbarFix shows the controls without posting the 5-second hide.
                playStatus = false;

                btnPlay.setImageResource(R.drawable.play_btn);

                String szTime = doCnvtTimeString((int) (mnVideoDur / 1000));
                mtvTimeRun.setText(szTime);

                mSeekBar.setProgress(mnVideoDur);
                btnPlay.setBackgroundResource(R.drawable.playmp3);
                bThread = false;
                bClicked_Play = false;
                bFinish_Progress = true;
                doVisibeToolbarFix();
            }
        });

        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(_TAG, "mPlayer.setOnErrorListener ");
                // Returning false hands the error to the player, which then calls onCompletion, so
                // the controls end up in the finished state.
                return false;
            }
        });

        doEduHtmlView();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        String szTxt;

        // Only the title is shortened again on rotation, using the same 6 and 20 character limits
        // as onCreate; the object label keeps the length chosen in onCreate.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            szTxt = mszTitle;
            if(szTxt.length() > 6)
            {
                szTxt = szTxt.substring(0,6)+ "...";
            }
            mtvTitle.setText(szTxt);
            mtvIndiTitle.setText(szTxt);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            szTxt = mszTitle;
            if(szTxt.length() > 20)
            {
                szTxt = szTxt.substring(0,20)+ "...";
            }
            mtvTitle.setText(szTxt);
            mtvIndiTitle.setText(szTxt);
        }
    }


    /**
     * Methods registered with the JavaScript bridge; page scripts reach them through the name
     * callStudyHtml.
     */
    private class AndroidBridge {

        @JavascriptInterface
        public void smsSend(final String MsgCode) {
            // Bridge methods run on a WebView background thread, so the SMS compose screen is
            // started through the main-thread handler.
            handler.post(new Runnable() {
                public void run() {
                    startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + MsgCode)));
                }
            });
        }

    }

    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    public void doEduHtmlView() {
        try {

            // JavaScript must be enabled before the bridge is attached, and the page is loaded
            // before the progress dialog is created. The WebView clients are set right after, in
            // the same main-thread pass, before the load can report back.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.addJavascriptInterface(new AndroidBridge(), "callStudyHtml");
            mWebView.requestFocus();
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.loadUrl(mszMainFile);

            mProgressDialog = ProgressDialog.show(EduContView35.this, null, mszMsgLoading, true, true);
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message,
                                         JsResult result) {
                    // A page alert becomes a toast, and confirming the JsResult lets the page's
                    // script carry on without a native dialog.
                    Toast.makeText(mMainContext, message, Toast.LENGTH_LONG).show();
                    result.confirm();
                    return true;
                }
            });

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, null);
                    // Later navigations inside the WebView show the loading dialog again once the
                    // first load has cleared isProgress.
                    if (!isProgress) {
                        mProgressDialog.onStart();
                        mProgressDialog.show();
                        isProgress = true;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Both a finished load and an error close the dialog and clear m_bPageLoding,
                    // so a failed load does not leave the screen blocked.
                    if (isProgress && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        isProgress = false;
                        m_bPageLoding = false;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    if (isProgress && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        isProgress = false;
                        m_bPageLoding = false;
                    }
                }

            });

            // The local file name is built from the subject, lesson and last URL segment, but
            // streaming starts straight from mszSubFile.
            String[] aUrl = mszSubFile.split("/");
            String szName = aUrl[aUrl.length - 1];
            String mszSound = mszSubject + "_" + mszLesson + "_" + szName;
            String szPath = ((LorralioApplication) getApplication()).mszResDownFolder + "/" + mszSound;

            doAudioPlay(mszSubFile);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onShowWidjet(View view) {
        showWidjet(view, rightMenu, top,  arrow ,bottom);
    }

    public void onHideWidjet(View view) {
        hideWidjet(view, rightMenu, top, arrow, bottom);
    }

    public void btnIndicatorCloseClick() {

    }

    public void btnIndicatorOpenClick() {

    }

    public void btnIndicatorCloseClick(View view) {
        btnIndicatorCloseClick();
    }

    public void btnIndicatorOpenClick(View view) {
        btnIndicatorOpenClick();
    }


    //======= uisetting

    public void doVisibilityUI() {
        // Toggles between the full toolbar and the slim indicator, always closing the right menu
        // first.
        if (rightMenu.getVisibility() == View.VISIBLE) {
            rightMenu.setVisibility(View.GONE);
        }
        if (top.getVisibility() == View.VISIBLE) {
            doVisibeIndicator();
        } else {
            doVisibeToolbar();
        }
    }

    public void doVisibeIndicator() {
        // Only bars that are visible get the fade-out animation, so hidden bars don't animate;
        // both end up GONE and the dimming overlay becomes fully transparent.
        if (bottom.getVisibility() == View.VISIBLE) {
            Animation Anim = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_out);
            bottom.startAnimation(Anim);
        }
        bottom.setVisibility(View.GONE);

        if (top.getVisibility() == View.VISIBLE) {
            Animation Anim = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
            top.startAnimation(Anim);
        }
        top.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        rightMenu.setVisibility(View.GONE);
        frameLayout1.setBackgroundColor(Color.parseColor("#00000000"));
    }

    public void doVisibeToolbar() {
        Animation Anim = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
        top.startAnimation(Anim);
        top.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);

        Animation Anim2 = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
        bottom.startAnimation(Anim2);
        bottom.setVisibility(View.VISIBLE);
        // The #26000000 overlay dims the page with black at alpha 0x26 (38 of 255) while the
        // controls show. Any pending hide is removed before a new 5-second one is posted, so only
        // one timer runs.
        frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));

        aHandler.removeMessages(0);
        aHandler.sendEmptyMessageDelayed(0, 5000);
    }

    /**
     * Same as doVisibeToolbar but posts no auto-hide, so the controls stay up until the user taps.
     */
    public void doVisibeToolbarFix() {
        Animation Anim = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
        top.startAnimation(Anim);
        top.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);

        Animation Anim2 = AnimationUtils.loadAnimation(this, R.anim.bottom_fade_in);
        bottom.startAnimation(Anim2);
        bottom.setVisibility(View.VISIBLE);
        frameLayout1.setBackgroundColor(Color.parseColor("#26000000"));
    }

    // ----------------------------------------------------- //
    // ------------------ Page Navigation ------------------ //
    // ----------------------------------------------------- //
    public void onLeftClick() {

        //페이지	네비게이션
        int[] pages = getEduContPage(-1, mnObjNo, mnPageNo);
        // getEduContPage returns the target object number at index 0 and the page number at index
        // 1; a result equal to the current position means there is no page in that direction.
        int nObjnextNo = pages[0];
        int nPageNextNo = pages[1];

        if ((mnObjNo == nObjnextNo) && (mnPageNo == nPageNextNo)) {
            // In preview mode the first page's back step asks to end the preview, and confirming
            // clears the preview (and kod lesson) flags before closing. Outside preview mode
            // nothing happens.
            if (bPreview_Play) {
                String szMsg = "학습 미리보기를 종료합니다.";

                if (b_kodLesson) {
                    szMsg = "학습을 종료합니다.";
                }
                AlertDialog alert = new AlertDialog.Builder(EduContView35.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle("알림")
                        .setMessage(szMsg)
                        .setPositiveButton("확인", new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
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
        } else {
            // The player is released and set to null before leaving, so its audio stops and
            // onDestroy skips releasing it again.
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            goEduContView(nObjnextNo, nPageNextNo);
        }
    }

    public void onLeftClick(View view) {
        // Button presses respect getCanGotoPage and force the toolbar to stay visible on the next
        // page; swipes call onLeftClick directly and carry the visibility saved in onFling.
        if (getCanGotoPage() == false) {
            return;
        }
        mbToolbarShow = true;
        onLeftClick();
    }

    public void onRightClick() {

        //페이지	네비게이션
        int[] pages = getEduContPage(1, mnObjNo, mnPageNo);
        int nObjnextNo = pages[0];
        int nPageNextNo = pages[1];

        // Mirrors onLeftClick: at the last page, preview mode reports completion and closes on
        // confirmation; otherwise the player is released and the next page opens.
        if ((mnObjNo == nObjnextNo) && (mnPageNo == nPageNextNo)) {
            if (bPreview_Play) {
                String szMsg = "학습 미리보기를 완료하였습니다.";
                if (b_kodLesson) {
                    szMsg = "학습을 완료하였습니다.";
                }
                AlertDialog alert = new AlertDialog.Builder(EduContView35.this)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle("알림")
                        .setMessage(szMsg)
                        .setPositiveButton("확인", new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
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
        } else {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            goEduContView(nObjnextNo, nPageNextNo);
        }
    }

    /**
     * Same guard and toolbar rule as onLeftClick(View), for the forward direction.
     */
    public void onRightClick(View view) {
        if (getCanGotoPage() == false) {
            return;
        }
        mbToolbarShow = true;
        onRightClick();
    }

    public void doAudioPlay(String szPath) {
        try {
            // The reset and setDataSource pair is tried once more after an IllegalStateException.
            // prepareAsync returns at once, and playback actually starts in onPrepared. Any other
            // failure, including a second IllegalStateException, only shows a toast with the
            // exception message.
            try {
                mPlayer.reset();
                mPlayer.setDataSource(szPath);
            } catch (IllegalStateException e) {
                mPlayer.reset();
                mPlayer.setDataSource(szPath);
            }

            mPlayer.prepareAsync();
            bStop_Handler = false;
            btnPlay.setImageResource(R.drawable.stop_btn);

        } catch (Exception e) {
            Toast.makeText(mMainContext, "error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void onPlayClick(View view) {
        // The player's own state decides the toggle, not playStatus, so a finished track (not
        // playing) always goes to pauseToPlay.
        if (mPlayer.isPlaying()) {
            this.playToPause();
        } else {
            this.pauseToPlay();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gestures the detector consumes, which here means only accepted flings, never reach the
        // WebView or buttons; every other event continues to the normal dispatch.
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog before the window goes away avoids a leaked-window error. The
        // WebView and player are freed here because both hold native resources.
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Counts down nTime seconds and, if the page is still loading at the end, closes the dialog
     * and toasts szMsg when one is given. Ticks do nothing.
     */
    private void loadWebTimer(int nTime, final String szMsg) {
        CountDownTimer timerWeb = new CountDownTimer(nTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (isProgress) {
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    isProgress = false;

                    if (szMsg != null) {
                        Toast.makeText(getApplicationContext(), szMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.start();
    }

    public void onGuideSub(View view) {
        // The widget menu is hidden first so it isn't left open behind the guide or download
        // screen.
        onHideWidjet(view);
        onGuide(view);
    }

    public void onDownloadSub(View view) {
        onHideWidjet(view);
        onDownload(view);
    }

    /**
     * Progress poll: while the player exists, is playing and bStop_Handler is clear, it copies the
     * position into the seek bar and time label and reposts itself every 100 ms. Otherwise it
     * stops rescheduling and clears bStop_Handler so a later start can poll again.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mPlayer != null && mPlayer.isPlaying() && !bStop_Handler) {
                if (mPlayer.isPlaying()) {
                    int nTotal = mPlayer.getCurrentPosition();
                    mSeekBar.setProgress(nTotal);

                    int nSec = (int) (nTotal / 1000);
                    String szTime = doCnvtTimeString(nSec);
                    mtvTimeRun.setText(szTime);
                }
                mHandler.sendEmptyMessageDelayed(0, 100);
            } else {
                bStop_Handler = false;
            }
        }
    };

    /**
     * Main-thread handler used by the JavaScript bridge to run work on the UI thread.
     */
    private final Handler handler = new Handler();

    /*
     * 시크바 조작 중에는 좌우 넘김을 막고 썸 크기를 키움
     */
    private SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // While dragging, the auto-hide is cancelled so the bar stays visible, flings are
            // blocked, and the thumb is drawn at 1.5 times its size, so a 40-pixel icon becomes 60
            // pixels.
            aHandler.removeMessages(0);
            bChanged_Seekbar = true;
            Resources res = getResources();
            Bitmap srcBmp = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
            double bmpScale = 1.5;
            Bitmap newBmp = Bitmap.createScaledBitmap(srcBmp, (int) (srcBmp.getWidth() * bmpScale), (int) (srcBmp.getHeight() * bmpScale), true);
            Drawable bmpDrawable = new BitmapDrawable(res, newBmp);
            bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());
            seekBar.setThumb(bmpDrawable);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            bChanged_Seekbar = false;
            int nProgress = seekBar.getProgress();
            // Progress is in milliseconds, so it maps directly to seekTo. Playback resumes only if
            // it was playing before (playStatus), and the thumb goes back to its original scale of
            // 1.
            mPlayer.seekTo(nProgress);
            if (playStatus) {
                mPlayer.start();
                bStop_Handler = false;
                mHandler.sendEmptyMessageDelayed(0, 100);
                btnPlay.setImageResource(R.drawable.stop_btn);
            }

            aHandler.sendEmptyMessageDelayed(0, 5000);

            Resources res = getResources();
            Bitmap srcBmp = ((BitmapDrawable) res.getDrawable(R.drawable.control_icon)).getBitmap();
            double bmpScale = 1;
            Bitmap newBmp = Bitmap.createScaledBitmap(srcBmp, (int) (srcBmp.getWidth() * bmpScale), (int) (srcBmp.getHeight() * bmpScale), true);
            Drawable bmpDrawable = new BitmapDrawable(res, newBmp);
            bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());
            seekBar.setThumb(bmpDrawable);
        }
    };

    public void playToPause() {
        // The current position is saved in Save_Time so pauseToPlay can seek back to it when
        // bPause or bStop is set. The button image crossfades over 200 ms.
        playStatus = false;
        btnPlay.setImageResource(R.drawable.play_btn);

        Resources res = getResources();
        TransitionDrawable crossfader =
                (TransitionDrawable) res.getDrawable(R.drawable.pause_play);

        btnPlay.setImageDrawable(crossfader);
        crossfader.startTransition(200);
        mPlayer.pause();
        Save_Time = mPlayer.getCurrentPosition();            // 재생되고있던 시간을 담아놓는다
        bThread = false;
        bFinish_Progress = false;
    }

    public void pauseToPlay() {
        playStatus = true;
        btnPlay.setImageResource(R.drawable.stop_btn);
        Resources res = getResources();
        TransitionDrawable crossfader =
                (TransitionDrawable) res.getDrawable(R.drawable.play_pause);
        btnPlay.setImageDrawable(crossfader);
        crossfader.startTransition(200);
        // After the track has finished, the audio file is downloaded into the local education
        // folder on a worker thread, and the local copy is then played through doAudioPlay on the
        // UI thread. This starts over from the beginning.
        if (bFinish_Progress) {
            /** File Download */
            final String szPath = mLorralioFolder + "/" + mEduPlanFolder;
            // 다운로드는 UI 스레드 밖에서, 재생은 UI 스레드에서
            new Thread() {
                public void run() {
                    String szName = FileUtils.fileDownload(mszSubFile, szPath);
                    final String szPath2 = szPath + "/" + szName;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            doAudioPlay(szPath2);
                        }
                    });
                }
            }.start();
            bFinish_Progress = false;
        } else {
            // Otherwise playback resumes in place, seeking to Save_Time first only when bPause or
            // bStop is set. Polling and the 5-second auto-hide restart.
            if (bPause || bStop) {
                mPlayer.seekTo(Save_Time);
                bPause = false;
                bStop = false;
            }
            mPlayer.start();

            mHandler.sendEmptyMessageDelayed(0, 100);
            bStop_Handler = false;
            bClicked_Play = true;
            bThread = true;
            aHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    // 초 값을 시:분:초 문자열로 변환
    private String doCnvtTimeString(int nTime) {
        // Splits whole seconds into hours, minutes and seconds padded to two digits, and shows
        // hours only when there are any. For example, 3725 gives 1 h, leaves 125, then 2 min and 5
        // s, so "01:02:05"; 125 gives "02:05".
        int nHour = 0, nMin = 0, nSec = 0;
        String szTime = "";
        DecimalFormat df = new DecimalFormat("00");

        nHour = (nTime / 3600);
        nTime = nTime % 3600;
        nMin = (nTime / 60);
        nSec = nTime % 60;

        if (nHour > 0)
            szTime = df.format(nHour) + ":" + df.format(nMin) + ":" + df.format(nSec);
        else
            szTime = df.format(nMin) + ":" + df.format(nSec);

        return szTime;
    }
}
