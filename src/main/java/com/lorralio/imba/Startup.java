/*
 * Splash screen that styles itself from the "account" preferences and then asks the server whether
 * this app version must be updated. onCreate picks the background drawable, logo layout, logo
 * bitmap and "BText" caption from stored keys. It then starts an AsyncTask that calls the
 * application's executeHttpClient up to three times off the UI thread. The JSON reply is handled
 * on the UI thread: 'N' opens IMbaNewMain, 'Y' offers an optional update, and 'F' offers update or
 * exit. A missing reply or malformed JSON goes to showMsg, which offers re-login or exit.
 * CookieSyncManager is created in onCreate, then started in onResume and stopped in onStop.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class Startup extends LorralioActivity {
    /**
     * Opened from the application context in onCreate and read only there, for the grcode, loadbg,
     * loadlogo and BText keys.
     */
    SharedPreferences mPreferences;
    Context mMainContext;


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup);

        mMainContext = this;

        // createInstance must run before the getInstance calls in onResume and onStop, which throw
        // IllegalStateException if no instance exists.
        CookieSyncManager.createInstance(this);

        // shared preference 설정
        Context context = getApplicationContext();
        // Mode 0 is MODE_PRIVATE.
        mPreferences = context.getSharedPreferences("account",0);

        // 그룹웨어별 스플래시 변경을 위해 SP10129그룹웨어의 코드번호 받아옴
        boolean isGrcodeValue = mPreferences.getString("grcode", "").equals("SP10129");

        //스플래시 배경 이미지 변경 (배경,로고)
        String szbg_img_gubun = "";
        String szbg_img;
        String loadbg = mPreferences.getString("loadbg","");
        // A missing or empty "loadbg" becomes 0 and falls to the default case. A non-numeric value
        // makes Integer.parseInt throw NumberFormatException, which nothing here catches.
        int nbg_img = loadbg.length() == 0 ? 0 : Integer.parseInt(loadbg);
        Resources resources;

        // Worked cases: "3" gives loading_bg_03, "0", "1" or "9" give loading_bg_01, and "5" gives
        // an empty name because that image is handled by the transparent branch below.
        switch(nbg_img)
        {
            case 2:
                szbg_img_gubun = "loading_bg_02";
                break;

            case 3:
                szbg_img_gubun = "loading_bg_03";
                break;

            case 4:
                szbg_img_gubun = "loading_bg_04";
                break;

            case 5:
                szbg_img_gubun = "";
                break;

            default:
                szbg_img_gubun = "loading_bg_01";
                break;
        }

        resources = this.getResources();
        szbg_img = szbg_img_gubun;
        // getIdentifier returns 0 when no drawable has this name, as for the empty name of case 5.
        int nbg_res = resources.getIdentifier(szbg_img, "drawable", getPackageName());

        // The string test matches only the plain value "5", so case 5 never reaches
        // setBackgroundResource with its zero id.
        if(loadbg.equals("5")){						//web호스팅이미지 경우 투명
            RelativeLayout StartBg = (RelativeLayout) findViewById(R.id.StartBg);
            StartBg.setBackgroundColor(Color.TRANSPARENT);

        }else{
            RelativeLayout StartBg = (RelativeLayout) findViewById(R.id.StartBg);
            StartBg.setBackgroundResource(nbg_res);
        }


        //스플래시 로고 이미지 변경
        String loadlogo_img = mPreferences.getString("loadlogo", "");

        Bitmap bmLogo = null;
        ImageView ImLogo = (ImageView) findViewById(R.id.LogoView);

        // Tablets keep wrap_content with pixel margins unless grcode is SP10129, which fills the
        // screen stretched with FIT_XY. Phones always fill the parent and pin the logo to the
        // top-left with FIT_START.
        LayoutParams parmas = new LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        if (isTabDevice()) {
            if (isGrcodeValue) {
                parmas =  new LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                parmas.setMargins(0,0,0,0);
                ImLogo.setScaleType(ImageView.ScaleType.FIT_XY);
            } else if (Build.MODEL.startsWith("SHW-M380")) {
                // setMargins takes raw pixels, so these offsets do not scale with screen density.
                parmas.setMargins(160, 160, 0, 0);
            } else {
                parmas.setMargins(60, 60, 0, 0);
            }
        } else {
            parmas =  new LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            parmas.setMargins(0,0,0,0);
            ImLogo.setScaleType(ImageView.ScaleType.FIT_START);
        }

        ImLogo.setLayoutParams(parmas);
        // loadImage gets the stored "loadlogo" value. If it throws, the exception is only printed,
        // the logo stays empty and startup goes on to the update check.
        try {
            bmLogo = loadImage(loadlogo_img);
            ImLogo.setImageBitmap(bmLogo);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        //  Btext 문구 받아오기
        String str_btext = mPreferences.getString("BText", "");
        TextView txt_btext = (TextView)findViewById(R.id.Btext);
        txt_btext.setText(str_btext);

        // With the transparent background of "5", both captions are turned white.
        if(loadbg.equals("5"))						//web호스팅이미지 경우 글자색 하얀색
        {
            txt_btext.setTextColor(Color.WHITE);
            TextView txt_t01 = (TextView)findViewById(R.id.TextView01);
            txt_t01.setTextColor(Color.WHITE);
        }


        // Captured as final so the anonymous AsyncTask can call executeHttpClient from its worker
        // thread.
        final LorralioApplication application = (LorralioApplication)getApplication();

        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject obj = null;

                // 최대 3회 시도
                for(int i=0;i<3;i++){
                    try {
                        // The installed versionName is sent as the version query parameter so the
                        // server can decide the update type.
                        obj = application.executeHttpClient(new HttpGet("/main/appUpdate.crd?app_name=gate&type=android&version=" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
                        if (obj != null) break;
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                return obj;
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                // onPostExecute runs on the UI thread, so dialogs and startActivity are allowed
                // here.
                Log.i(getLocalClassName(),String.valueOf(json));

                // Null means all three attempts failed. The same text as showMsg's default is
                // passed in explicitly.
                if (json == null){
                    showMsg("통신이 안정적이지 않습니다.\n잠시후 다시 시도하여주시기 바랍니다.");
                    return;
                }else{
                    try {
                        String message = json.getJSONObject("channel").getString("updateMessage");
                        final String updateUrl = json.getJSONObject("channel").getString("updateUrl");
                        // Only the first character of updateType is used, so "Y" and "Yes" behave
                        // alike. A letter other than N, Y or F matches no case, so the splash
                        // stays open with no dialog.
                        Character stype = json.getJSONObject("channel").getString("updateType").charAt(0);

                        switch(stype){
                            // NO_HISTORY together with finish() keeps neither the splash nor the
                            // main screen's earlier instance stacked under the new one.
                            case 'N':
                                //새버전 없음
                                startActivity((new Intent(Startup.this.getApplicationContext(), IMbaNewMain.class)).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                Startup.this.finish();
                                break;
                            // setCancelable(false) forces a button choice. In this optional case
                            // the "종료" button still goes on to IMbaNewMain.
                            case 'Y' :
                                //새버전 있음
                                new AlertDialog.Builder(Startup.this)
                                        .setIcon(R.drawable.alert_dialog_icon)
                                        .setTitle("알림")
                                        .setMessage(Html.fromHtml(message))
                                        .setCancelable(false)
                                        .setPositiveButton("업데이트", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            {
                                                if (updateUrl != null && !updateUrl.equals("")){
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                                                }else{
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                                }
                                                Startup.this.finish();
                                            }
                                        })
                                        .setNegativeButton("종료", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            {
                                                startActivity((new Intent(Startup.this.getApplicationContext(), IMbaNewMain.class)).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                                Startup.this.finish();
                                            }
                                        })
                                        .show();
                                break;
                            // Same dialog as 'Y', except that "종료" only finishes the activity, so
                            // an outdated version cannot reach the main screen.
                            case 'F' :
                                //새버전 있음(버전 사용중지)
                                new AlertDialog.Builder(Startup.this)
                                        .setIcon(R.drawable.alert_dialog_icon)
                                        .setTitle("알림")
                                        .setMessage(Html.fromHtml(message))
                                        .setCancelable(false)
                                        .setPositiveButton("업데이트", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            {
                                                if (updateUrl != null && !updateUrl.equals("")){
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                                                }else{
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                                }
                                                Startup.this.finish();
                                            }
                                        })
                                        .setNegativeButton("종료", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            {
                                                Startup.this.finish();
                                            }
                                        })
                                        .show();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showMsg(null);
                    }
                }
            }
        }.execute();
    }

    /**
     * A null or empty msg is replaced by the default connection text. "재로그인" calls setNoAutoLogin,
     * then opens Login with isBefore 0 and CLEAR_TOP|SINGLE_TOP and closes the splash. "종료" only
     * closes it.
     */
    public void showMsg(String msg) {
        String Message = "";
        if (msg == null || msg.equals("")) {
            Message  = "통신이 안정적이지 않습니다.\n잠시후 다시 시도하여주시기 바랍니다.";
        }else{
            Message  = msg;
        }

        new AlertDialog.Builder(this)
                .setMessage(Message)
                .setPositiveButton("재로그인", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        setNoAutoLogin();

                        Intent intent = new Intent(getApplicationContext(), Login.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("isBefore", 0);
                        startActivity(intent);
                        Startup.this.finish();
                    }
                })
                .setNegativeButton("종료", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Startup.this.finish();
                    }
                })
                .show();
    }

    @Override
    public void onResume(){
        Log.i("LorralioActivity","onResume ");

        // Cookie syncing runs only while the screen is in the foreground and is paired with
        // stopSync in onStop.
        CookieSyncManager.getInstance().startSync();
        super.onResume();
    }

    @Override
    public void onStop(){
        Log.i("LorralioActivity","onStop ");

        CookieSyncManager.getInstance().stopSync();
        super.onStop();
    }


}
