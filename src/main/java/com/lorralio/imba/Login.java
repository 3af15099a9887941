/*
 * Runs the app's login screen: it hosts a WebView login page and signs the user in against the
 * server, either silently from saved account data or from credentials the page hands over through
 * a JavaScript bridge. With no connection it shows a bundled offline page. Otherwise onCreate
 * reads the "account" preferences and starts JsonAsyncTask_AutoLogin when a saved mobile id, group
 * code and saved flag exist, else doWebLogin loads the gate page. The page calls
 * AndroidBridge.goLogin, which runs JsonAsyncTask_Login on the main thread. Both login tasks copy
 * the HTTP client's cookies into the WebView cookie store, save account fields to preferences and
 * call goStartup when the server returns a return URL. mProgressDialog and isProgress are shared
 * by the WebView callbacks, the bridge and the tasks, and many flags (b_frist, mszAuthCode,
 * mbLogin and others) are fields of LorralioActivity.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login  extends LorralioActivity
{
    final String _TAG = "Login";
    Context mMainContext;
    /**
     * True while mProgressDialog is showing; every show and dismiss path checks it and flips it,
     * so the dialog is not shown twice or dismissed twice.
     */
    private boolean isProgress = false;
    public boolean bLogin = false;
    private SharedPreferences mPreferences = null;
    /**
     * Taken from the launching intent's "isBefore" extra, 0 when there are no extras; 1 makes
     * doWebLogin drop session cookies and load the logout URL, and any nonzero value counts as
     * "not first" in onCreate.
     */
    private int isBefore=0;
    /**
     * Static, so the WebView reference outlives this activity instance.
     */
    public static WebView mWebView;
    
    ProgressDialog mProgressDialog;
    LorralioApplication lorralioApplication = new LorralioApplication();
    final LorralioApplication application;
    /**
     * Created when the activity object is constructed, so it posts to the main thread; the bridge
     * methods are called by the WebView on a background thread and use it to touch the UI and
     * start AsyncTasks.
     */
    private final Handler handler = new Handler();

    public Login()
    {
        application = (LorralioApplication)getApplication();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mMainContext = this;
        // With no connection, only the bundled offline page is loaded, with the same JavaScript
        // bridge the login page gets.
        mWebView = (WebView)findViewById(R.id.wvStudyHome);
        if(!isOnline()){
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setSupportMultipleWindows(true);
            mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.addJavascriptInterface(new AndroidBridge(), "callStudyHome");
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            mWebView.clearCache(false);
            
            mWebView.loadUrl("file:///android_asset/offline.html");
        }else{

            mPreferences = getApplicationContext().getSharedPreferences("account", MODE_PRIVATE);

            Bundle bundle = getIntent().getExtras();
            // A missing extras bundle counts as 0, meaning a normal start with no logout.
            isBefore = bundle == null ? 0 : bundle.getInt("isBefore");

            String mobileid = mPreferences.getString("mobileid", "");
            String id = mPreferences.getString("id", "");
            String grcode = mPreferences.getString("grcode", "");
            
            boolean bChecked = mPreferences.getBoolean("saved", false);
             
            // Auto-login needs all three: a non-empty mobile id, a non-empty group code and the
            // "saved" flag, which JsonAsyncTask_Login sets true only when the user picked the
            // auto-check option.
            if( !mobileid.equals("") && !grcode.equals("") && bChecked ){
                // Bumping b_frist here makes a later doWebLogin, after a failed auto-login, send
                // an empty isfirst instead of "Y".
                b_frist++;
                JsonAsyncTask_AutoLogin asyncTask = new JsonAsyncTask_AutoLogin();
                asyncTask.execute();
            }else{
                // Coming back with a nonzero isBefore also counts as not first, so the page is not
                // told this is a first visit.
                if( isBefore != 0 ) b_frist++;
                doWebLogin();
            }
        }
    }

    /**
     * Loads the web login page and installs the WebView callbacks; the notice fetch it starts
     * first runs in parallel, so its dialog can appear over the page.
     */
    public void doWebLogin(){
        try {
            noticeAlert();

            // Only the first call in the process sends isfirst=Y: with b_frist 0 the URL ends
            // "isfirst=Y" and b_frist becomes 1; the next call ends "isfirst=".
            if(b_frist==0) {
                mszIsAutoCheck = "Y";
                b_frist++;
            }else{
                mszIsAutoCheck = "";
            }

            String sURL = "http://" + LorralioApplication.host + "/main/mobileapp/gate/mobileweb/gate_login.jsp?isfirst="+mszIsAutoCheck;
            // A logout return replaces the whole URL with logout=Y and drops session cookies
            // first, so the page does not see the old session.
            if(isBefore==1){
                CookieManager.getInstance().removeSessionCookie();
                sURL = "http://" + LorralioApplication.host + "/main/mobileapp/gate/mobileweb/gate_login.jsp?logout=Y";
            }
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setSupportMultipleWindows(true);
            mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.addJavascriptInterface(new AndroidBridge(), "callStudyHome");
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            mWebView.clearCache(false);

            mWebView.loadUrl(sURL);
            // The dialog is created once and reused; later shows and hides go through
            // onPageStarted, onPageFinished and the bridge, all guarded by isProgress.
            if(mProgressDialog==null) {
                mProgressDialog = ProgressDialog.show(mMainContext, null,mszMsgLoading, true, true);
                isProgress = true;
            }
            // Page alert() calls become toasts; confirming the JsResult releases the script that
            // is waiting on the alert.
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
                {
                    Toast.makeText(mMainContext, message, Toast.LENGTH_LONG).show();
                    result.confirm();
                    return true;
                }
        });


            mWebView.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Every navigation re-checks connectivity and falls back to the offline page
                    // rather than letting the load fail.
                    if (!isOnline())
                    {
                        mWebView.loadUrl("file:///android_asset/offline.html");
                        return true;
                    }

                    // The find-id and find-password pages open in WebPageView instead of this
                    // WebView; NO_HISTORY keeps that screen off the back stack.
                    if (url.contains("gate_findid.jsp"))
                    {
                        Intent i = new Intent(mMainContext, WebPageView.class);
                        i.putExtra("url",url);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        b_loginpage = true;
                        return true;
                    }else if (url.contains("gate_findpwd.jsp"))
                    {
                        Intent i = new Intent(mMainContext, WebPageView.class);
                        i.putExtra("url",url);
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        b_loginpage = true;
                        return true;
                    }


                    else if (url.contains("main.jsp"))
                    {

                        if( mProgressDialog!=null && isProgress ) {
                            mProgressDialog.dismiss();
                            isProgress = false;
                        }
                        return true;
                    }else{
                        // Any other URL keeps the default WebViewClient handling.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    super.onPageStarted(view, url, null);
                    // Each page start shows the reused dialog again if it is hidden.
                    if( mProgressDialog!=null && !isProgress ) {
                        mProgressDialog.onStart();
                        mProgressDialog.show();
                        isProgress = true;
                    }

                }
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    int contentHeight = view.getContentHeight();

                    // A finished page with zero content height keeps the dialog up; it closes only
                    // once something has been laid out.
                    if( mProgressDialog!=null && isProgress && contentHeight!=0 ) {
                        mProgressDialog.dismiss();
                        isProgress = false;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Startup after a successful login is delegated to setDeviceLog in LorralioActivity.
     */
    public void goStartup() {
        setDeviceLog();
    }

    /**
     * Back asks for confirmation instead of leaving; confirming resets mnObjectCurrent and b_frist
     * to 0, so the next doWebLogin sends isfirst=Y again, and the negative button only closes the
     * dialog.
     */
    @Override
    public void onBackPressed()
    {
        String s = getLocalClassName().toLowerCase();
        Log.i(getLocalClassName(), (new StringBuilder("[onBackPressed : className]=====>>>>> ")).append(s).append(" : misLockPage = ").append(misLockPage).toString());
        (new AlertDialog.Builder(this)).setIcon(R.drawable.alert_dialog_icon).setTitle("\uC54C\uB9BC").setMessage("\uD504\uB85C\uADF8\uB7A8\uC744 \uC885\uB8CC\uD558\uC2DC\uACA0\uC2B5\uB2C8\uAE4C?").setPositiveButton("\uD655\uC778", new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialoginterface, int i)
                    {
                        mnObjectCurrent = 0;
                        b_frist = 0;
                        finish();
                    }

            }).setNegativeButton("\uCDE8\uC18C", new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialoginterface, int i)
                    {
                    }
                    }).show();
    }

    @Override
    public void onResume() {
        Log.i(_TAG,"onResume ");
        // During resume of activity, sync cookie manager
        CookieSyncManager.getInstance().startSync();
        super.onResume();
    }
    @Override
    public void onStop()
    {
        Log.i(_TAG,"onResume ");
        // And stop cookie service so there no activities in the
        // background managing cookies
        CookieSyncManager.getInstance().stopSync();
        super.onStop();
    }

    @Override
    public void onClick(View view)
    {
    }

    private class AndroidBridge {

        @JavascriptInterface
        public void goLogin(final String auth, final String pwd) {
            handler.post(new Runnable() {
                public void run() {
                    mszAuthCode = auth;
                    mszLoginType = pwd;
                    JsonAsyncTask_Login jsonAsyncTask_Login = new JsonAsyncTask_Login();
                    jsonAsyncTask_Login.execute();
                }
            });
        }

        @JavascriptInterface
        public void goLogin(final String auth, final String pwd, final String isAutoCheckFlag, final String isFirst) {
            handler.post(new Runnable() {
                public void run() {
                    mszAuthCode = auth;
                    mszLoginType = pwd;
                    mszType = isAutoCheckFlag;
                    mszIsAutoCheck = isFirst;
                    JsonAsyncTask_Login jsonAsyncTask_Login = new JsonAsyncTask_Login();
                    jsonAsyncTask_Login.execute();
                }
            });
        }

        @JavascriptInterface
        public void showWebLoading() {
            handler.post(new Runnable() {
                public void run() {
                    if( mProgressDialog!=null && !isProgress ) {
                        mProgressDialog.onStart();
                        mProgressDialog.show();
                        isProgress = true;
                    }
                }
            });
        }

        @JavascriptInterface
        public void hideWebLoading() {
            handler.post(new Runnable() {
                public void run() {
                    if( mProgressDialog!=null && isProgress ) {
                        mProgressDialog.dismiss();
                        isProgress = false;
                    }
                }
            });
        }

        /**
         * Starts JsonAsyncTask_CheckSession, but only while online; offline the call does nothing.
         */
        @JavascriptInterface
        public void goHome() {
            handler.post(new Runnable() {
                public void run() {
                    if (isOnline()) {
                        JsonAsyncTask_CheckSession asyncTask = new JsonAsyncTask_CheckSession();
                        asyncTask.execute();
                    }
                }
            });
        }

        @JavascriptInterface
        public void goOutLink(final String outlink){
            Log.i(_TAG, "goOutLink ~ " + outlink);
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(outlink)));
        }

    }

    /**
     * Starts the notice fetch and returns at once; the result is handled in
     * JsonAsyncTask_Notice.onPostExecute on the main thread.
     */
    private void noticeAlert(){
        Login.JsonAsyncTask_Notice asyncTask = new Login.JsonAsyncTask_Notice ();
        asyncTask.execute();
    }

    class JsonAsyncTask_Notice extends AsyncTask<Void, Void, JSONObject>{
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected JSONObject doInBackground(Void... params)
        {
            LorralioApplication application = (LorralioApplication) getApplication();

            // Only a path is given here; executeHttpClient on the application object performs the
            // request and returns its JSON.
            HttpGet get = new HttpGet("/main/mobilePopBbs.crd?grcode=&type=B");

            return application.executeHttpClient(get);
        }
        @Override
        protected void onPostExecute(JSONObject result)
        {
            try {
                if (result != null)
                {
                    // A notice is shown only when result is "OK" and status is 200; a missing key
                    // throws JSONException, which is logged and ignored.
                    boolean success = result.getString("result").equals("OK");
                    if (success && result.getInt("status")==200)
                    {
                        JSONObject jsonPop = result.getJSONObject("popbbsdata");
                        JSONArray phoneArray = jsonPop.getJSONArray("item");
                        String msg = "";
                        // Builds one string from every item, each item being its ldate followed by
                        // its content and a newline; two items give ldate1 content1 "\n" ldate2
                        // content2 "\n".
                        for (int i = 0; i < phoneArray.length(); i++)
                        {
                            msg += phoneArray.getJSONObject(i).getString("ldate")+phoneArray.getJSONObject(i).getString("content") + "\n";
                        }
                        // No dialog appears when the item array is empty.
                        if(phoneArray.length()>0){

                            (new AlertDialog.Builder(Login.this))
                                    .setIcon(R.drawable.alert_dialog_icon)
                                    .setTitle("공지사항")
                                    .setMessage(Html.fromHtml(msg))
                                    .setPositiveButton("확인",new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialoginterface, int i)
                                        {
                                        }
                                    })
                                    .show();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    class JsonAsyncTask_AutoLogin extends AsyncTask<Void, Void, JSONObject>{
        @Override
        protected void onPreExecute() {
            // Creates a new dialog and stores it in mProgressDialog, replacing any dialog made by
            // doWebLogin.
            mProgressDialog = ProgressDialog.show(mMainContext, null, "로그인 중 입니다.", true, true);
        }
        @Override
        protected JSONObject doInBackground(Void... params)
        {
            String mobileid = mPreferences.getString("mobileid", "");
            String id = mPreferences.getString("id", "");
            String grcode = mPreferences.getString("grcode", "");
            // Setting mszAuthCode to the stored mobile id means the success path saves the same id
            // back under "mobileid".
            mszAuthCode = mobileid;
            LorralioApplication application = (LorralioApplication) getApplication();
            // The mobile id is appended to the query string exactly as stored.
            HttpGet get = new HttpGet("/main/gateMobileAppLoginAuto.crd?mobileid="+ mobileid);

            return application.executeHttpClient(get);
        }
        @Override
        protected void onCancelled(){
            super.onCancelled();
            mProgressDialog.dismiss();
        }
        @Override
        protected void onPostExecute(JSONObject result)
        {
            mProgressDialog.dismiss();

            if (result != null)
            {
                try {
                    boolean success = result.getString("result").equals("OK");
                    // On a refused auto-login the server's message is toasted, login state is
                    // cleared and the web login page is loaded instead.
                    if (!success || result.getInt("status") != 200 )
                    {
                        if( mProgressDialog!=null ) {
                            mProgressDialog.dismiss();
                        }
                        isProgress = false;
                        mbLogin = false;
                        mszReturnUrl = "";
                        Toast.makeText(mMainContext, result.getString("message"), Toast.LENGTH_SHORT).show();

                        doWebLogin();

                    }else{
                        // createInstance must run before CookieSyncManager.getInstance, which the
                        // later sync call uses.
                        CookieSyncManager.createInstance(mMainContext);
                        CookieManager cookieManager = CookieManager.getInstance();

                        // removeSessionCookie works asynchronously; the 500 ms pause on the main
                        // thread gives it time to finish so it does not wipe the cookies set just
                        // below.
                        if( !getHttpClient().getCookieStore().getCookies().isEmpty()){
                            cookieManager.removeSessionCookie();
                            try { Thread.sleep(500); } catch (Exception e) { }
                        }
                        // Copy the HTTP client's session cookies into the WebView cookie store
                        List<Cookie> cookies = getHttpClient().getCookieStore().getCookies();
                        for (Cookie sessionInfo : cookies) {

                            // Each cookie becomes a Set-Cookie style string, e.g. name SID, value
                            // abc and domain d give "SID=abc; domain=d", stored under its own
                            // domain.
                            String cookieString = sessionInfo.getName() + "=" + sessionInfo.getValue() + "; domain=" + sessionInfo.getDomain();

                            CookieManager.getInstance().setCookie(sessionInfo.getDomain(), cookieString);
                        }
                        // Flushes the copied cookies so the WebView sends the same session as the
                        // HTTP client.
                        CookieSyncManager.getInstance().sync();
                        mbLogin = true;
                        // returnUrl and practice must be present; a missing key throws
                        // JSONException and shows the Error -2 toast.
                        mszReturnUrl = result.getString("returnUrl");
                        mszPractice = result.getString("practice");

                        mPreferences = getApplicationContext().getSharedPreferences("account", MODE_PRIVATE);
                        String id = result.getString("id");
                        String grcode = result.getString("grcode");
                        String loadlogo =  result.getString("loadlogo");
                        String loadbg =  result.getString("loadbg");
                        String btext =  result.getString("BText");

                        mPreferences = getApplicationContext().getSharedPreferences("account", MODE_PRIVATE);
                        SharedPreferences.Editor editor = mPreferences.edit();

                        // Auto-login always stores "saved" true, so the next onCreate tries
                        // auto-login again.
                        editor.putBoolean("saved", true);
                        editor.putString("id", id);
                        editor.putString("grcode", grcode);
                        editor.putString("loadlogo", loadlogo);
                        editor.putString("loadbg", loadbg);
                        editor.putString("BText", btext);
                        editor.putString("mszType", mszType);
                        editor.putString("mobileid", mszAuthCode);
                        editor.putString("practice", mszPractice);
                        // commit writes the preferences synchronously on the main thread.
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mMainContext, "[Error -2] 로그인에 실패하였습니다.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mMainContext, "[Error -3] 로그인에 실패하였습니다.", Toast.LENGTH_LONG).show();
                } finally {
                    // Startup runs only with mbLogin true and a non-empty return URL, e.g. a
                    // success whose returnUrl is "" stays on this screen.
                    if (mbLogin && !mszReturnUrl.equals("")) {
                        goStartup();
                    }
                }
            }else{
                // With no response at all the user falls back to the web login page.
                doWebLogin();
            }
        }



    }


    class JsonAsyncTask_Login extends AsyncTask<Void, Void, JSONObject>{

        @Override
        protected void onPreExecute() {
            // Like the auto-login task, it replaces mProgressDialog with a new "logging in"
            // dialog.
            mProgressDialog = ProgressDialog.show(mMainContext, null, "로그인 중 입니다.", true, true);
        }
        @Override
        protected JSONObject doInBackground(Void... params)
        {
            try{
                String sURL;
                sURL = "http://" + LorralioApplication.host +"/main/gateMobileWebLogin.crd";

                // Posts the values set by AndroidBridge.goLogin: auth code as mobileid, login type
                // as pwd, plus isAutoCheck and isfirst.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("mobileid", String.valueOf(mszAuthCode)));
                nameValuePairs.add(new BasicNameValuePair("pwd", String.valueOf(mszLoginType)));
                nameValuePairs.add(new BasicNameValuePair("isAutoCheck", String.valueOf(mszType)));
                nameValuePairs.add(new BasicNameValuePair("isfirst", String.valueOf(mszIsAutoCheck)));


                HttpPost post = new HttpPost(sURL);
                // Sent as a UTF-8 form body, so non-ASCII passwords are percent-encoded correctly.
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
                LorralioApplication application = (LorralioApplication) getApplication();
                return application.executeHttpClient(post);

            }
            catch (Exception e)
            {
                // a failed request is reported as a null result
            }
            return null;
        }
        @Override
        protected void onCancelled(){
            super.onCancelled();
            mProgressDialog.dismiss();
        }
        @Override
        protected void onPostExecute(JSONObject result)
        {
            mProgressDialog.dismiss();

            if (result != null)
            {
                try {
                    boolean success = result.getString("result").equals("OK");
                    // A refused web login only toasts the server message; the login page stays
                    // loaded so the user can retry.
                    if (!success || result.getInt("status") != 200)
                    {
                        if( mProgressDialog!=null ) {
                            mProgressDialog.dismiss();
                        }
                        isProgress = false;
                        mbLogin = false;
                        mszReturnUrl = "";
                        Toast.makeText(mMainContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        CookieSyncManager.createInstance(mMainContext);
                        CookieManager cookieManager = CookieManager.getInstance();

                        // Same cookie handover as in auto-login: old session cookies are dropped,
                        // then each client cookie is set in the WebView store.
                        if( !getHttpClient().getCookieStore().getCookies().isEmpty()){
                            cookieManager.removeSessionCookie();
                            try { Thread.sleep(500); } catch (Exception e) { }
                        }
                        // Copy the HTTP client's session cookies into the WebView cookie store
                        List<Cookie> cookies = getHttpClient().getCookieStore().getCookies();

                        for (Cookie sessionInfo : cookies) {
                            String cookieString = sessionInfo.getName() + "=" + sessionInfo.getValue() + "; domain=" + sessionInfo.getDomain();
                            CookieManager.getInstance().setCookie(sessionInfo.getDomain(), cookieString);
                        }
                        CookieSyncManager.getInstance().sync();
                        mbLogin = true;
                        mszReturnUrl = result.getString("returnUrl");
                        mszPractice = result.getString("practice");

                        mPreferences = getApplicationContext().getSharedPreferences("account", MODE_PRIVATE);

                        String id = result.getString("id");
                        String grcode = result.getString("grcode");
                        String loadlogo =  result.getString("loadlogo");
                        String loadbg =  result.getString("loadbg");
                        String btext =  result.getString("BText");

                        mPreferences = getApplicationContext().getSharedPreferences("account", MODE_PRIVATE);
                        SharedPreferences.Editor editor = mPreferences.edit();

                        // With auto-check "Y", every client cookie is also stored as a preference
                        // under its own name, and "saved" becomes true so the next onCreate can
                        // auto-login.
                        if (mszType.equals("Y") ){
                            List<Cookie> list = getHttpClient().getCookieStore().getCookies();
                            for(int i=0; i<list.size(); i++)
                            {
                                editor.putString(list.get(i).getName(), list.get(i).getValue());
                            }
                            editor.putBoolean("saved", true);
                            editor.putString("id", id);
                            editor.putString("grcode", grcode);
                            editor.putString("loadlogo", loadlogo);
                            editor.putString("loadbg", loadbg);
                            editor.putString("BText", btext);
                            editor.putString("mszType", mszType);
                            editor.putString("mobileid", mszAuthCode);
                            editor.putString("practice", mszPractice);
                            editor.commit();
                        }else{
                            // Without auto-check the same fields are stored but "saved" is false,
                            // so onCreate shows the web login next time.
                            editor.putBoolean("saved", false);
                            editor.putString("id", id);
                            editor.putString("grcode", grcode);
                            editor.putString("loadlogo", loadlogo);
                            editor.putString("loadbg", loadbg);
                            editor.putString("BText", btext);
                            editor.putString("mszType", mszType);
                            editor.putString("mobileid", mszAuthCode);
                            editor.putString("practice", mszPractice);
                            editor.commit();
                        }
                    }
                } catch (JSONException e) {
                    // Unlike auto-login, JSON or other errors here are only logged, with no toast.
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Same rule as auto-login: goStartup runs only after a successful login that
                    // returned a non-empty return URL.
                    if (mbLogin && !mszReturnUrl.equals("")) {
                        goStartup();
                    }
                }
            }
        }



    }

}
