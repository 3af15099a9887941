/*
 * Runs the app's startup sequence as a chain of background tasks: an update check, then a notice
 * and promotion fetch, then an optional runtime-permission request, then an automatic login, and
 * finally the main screen. Each AsyncTask's onPostExecute decides whether to start the next step,
 * so an error or a null result can stop the chain on this screen with a toast. The tasks share the
 * mProgressDialog field and the mPreferences field. mPreferences is pointed at either the
 * "account" or the "notice" preferences file, depending on the step. A successful login copies the
 * HTTP client's cookies into the WebView cookie store before the main screen opens.
 */
package com.lorralio.imba;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends BaseActivity {
    /**
     * Reassigned as the chain runs: TaskNoticeCheck points it at the "notice" file and
     * tryAutoLogin points it back at "account". Any code that reads login keys must run after that
     * switch back.
     */
    private SharedPreferences mPreferences = null;
    Context mMainContext;
    /**
     * Holds the stored "isFirst" flag, which is false until the first permission check has run; a
     * true value means that check has already happened once.
     */
    private boolean isFirst;
    private boolean isProgress = false;

    /**
     * Shared by all three tasks. Each onPreExecute replaces it, and the matching onPostExecute
     * dismisses it. This works because the chain starts each task only after the previous one has
     * finished.
     */
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMainContext = this;
        setContentView(R.layout.intro);

        // When offline, only a toast is shown and no task is started, so the user stays on the
        // intro layout until the activity is recreated.
        if (isOnline()) {
            updateCheck();
        } else {
            Toast.makeText(
                    mMainContext,
                    "인터넷에 연결되지 않았습니다. 인터넷에 연결하고 다시 시도하세요.",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void updateCheck() {
        new TaskUpdateCheck().execute();
    }

    /**
     * Called only from TaskUpdateCheck.onPostExecute, and only when the server reports no required
     * update.
     */
    private void noticeCheck() {
        new TaskNoticeCheck().execute();
    }

    /**
     * Reached from three places in TaskNoticeCheck: directly when no permission request is needed,
     * after every permission is granted, or after a denial that leaves storage and phone
     * permissions granted.
     */
    private void tryAutoLogin() {
        ((LorralioApplication) getApplication()).initializeNcgAgent();

        // This switches mPreferences back from the "notice" file that TaskNoticeCheck left it on.
        // Without it, TaskAutoLoginTask would look up _loginId and _password in the wrong file and
        // send empty credentials.
        mPreferences = getApplicationContext().getSharedPreferences("account", Activity.MODE_PRIVATE);

        // 자동로그인 체크가 안되어 있으면, 자동로그인 실패 처리한다.
        if (!mPreferences.getBoolean("_autoLogin", false)) {
            // Clears any logged-in state left from an earlier session, so the main screen starts
            // logged out when auto-login is off.
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("_isLoggedIn", false);
            editor.commit();
            goMain();
        } else {
            // 자동로그인을 시도한다.
            TaskAutoLoginTask task = new TaskAutoLoginTask();
            task.execute();
        }
    }

    /**
     * Calls finish so that pressing back from the main screen does not return to this intro.
     * menuTag 0 is passed as the initial menu selection.
     */
    private void goMain() {
        Intent i = new Intent(IntroActivity.this, IMbaNewMain.class);
        i.putExtra("menuTag", 0);
        startActivity(i);
        finish();
    }

    private void goWebView(int menuTag) {
        Intent intent = new Intent(this, WebViewMainActivity.class);
        intent.putExtra("menuTag", menuTag);
        startActivity(intent);
        finish();
    }

    /*
     * Background Worker for AutoLogin
     */
    class TaskAutoLoginTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            // The last two arguments make the dialog indeterminate and cancelable. It is dismissed
            // in onPostExecute or onCancelled.
            mProgressDialog = ProgressDialog.show(mMainContext, null, "로그인중 입니다.", true,
                    true);
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... unused) {
            // Missing keys give empty strings, which are still posted; the server's response then
            // decides success.
            String loginId = mPreferences.getString("_loginId", "");
            String pwd = mPreferences.getString("_password", "");

            List<NameValuePair> nameValuePairs = null;
            try {
                String url = "http://" + LorralioApplication.host + "/imba/servlet/controller.mobile.member.LoginServlet";

                nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("p_process", "loginproc"));
                nameValuePairs.add(new BasicNameValuePair("loginId", loginId));
                nameValuePairs.add(new BasicNameValuePair("pwd", pwd));
                nameValuePairs.add(new BasicNameValuePair("osType", "android"));
                nameValuePairs.add(new BasicNameValuePair("p_type", "android"));

                HttpPost httpPost = new HttpPost(url);
                // Encoding as UTF-8 keeps non-ASCII ids and passwords intact in the form body.
                UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

                httpPost.setEntity(encodedFormEntity);
                // executeHttpClient turns the response into a JSONObject. A null result is handled
                // by the failure branch of onPostExecute.
                return ((LorralioApplication) getApplication()).executeHttpClient(httpPost);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Reached only when the UTF-8 entity cannot be built.
            return null;
        }

        @Override
        protected void onCancelled() {
            mProgressDialog.dismiss();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            mProgressDialog.dismiss();

            // Every path below ends in goMain, so this task always leaves the intro screen. Only
            // the stored _isLoggedIn value and the toast differ.
            if (result != null) {
                try {
                    // If "success" is missing, getBoolean throws JSONException. The catch shows
                    // the error toast, and the finally block still moves on to the main screen.
                    if (result.getBoolean("success") == false) {
                        // 로그인 실패
                        String message = result.getString("message");

                        // Same "account" file as tryAutoLogin set; reopening it keeps this branch
                        // independent of the current field value.
                        mPreferences = getApplicationContext().getSharedPreferences("account", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mPreferences.edit();

                        editor.putBoolean("_isLoggedIn", false);
                        editor.commit();

                        Toast.makeText(mMainContext, message, Toast.LENGTH_LONG).show();
                    } else {
                        // 로그인 성공!!

                        // 웹뷰 쿠키 동기화
                        CookieSyncManager.createInstance(mMainContext);
                        CookieManager cookieManager = CookieManager.getInstance();

                        // Old session cookies are removed from the WebView only when the HTTP
                        // client actually holds cookies to replace them with; an empty store
                        // leaves existing WebView cookies in place.
                        if (!getHttpClient().getCookieStore().getCookies().isEmpty()) {
                            cookieManager.removeSessionCookie();
                            try {
                                // Pauses the main thread for half a second after
                                // removeSessionCookie. The platform can perform that removal
                                // asynchronously, and the pause keeps it from erasing the cookies
                                // set just below.
                                Thread.sleep(500);
                            } catch (Exception e) {

                            }
                        }

                        List<Cookie> cookies = getHttpClient().getCookieStore().getCookies();
                        for (Cookie cookie : cookies) {
                            // Each cookie is rebuilt as a header string keyed by its domain; for
                            // example, name s, value v and domain d give setCookie(d, "s=v;
                            // domain=d"). Path, expiry and secure flags are not carried over.
                            CookieManager.getInstance().setCookie(cookie.getDomain(), cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain());
                        }

                        // Flushes the cookies just set so pages the WebView opens next send the
                        // session established by the login POST.
                        CookieSyncManager.getInstance().sync();
                        // 웹뷰 쿠키 동기화 끝

                        mPreferences = getApplicationContext().getSharedPreferences("account", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mPreferences.edit();

                        // Copies the login id into the "id" key, which is separate from _loginId,
                        // within the same commit as the logged-in flag.
                        editor.putString("id", mPreferences.getString("_loginId", ""));
                        editor.putBoolean("_isLoggedIn", true);
                        // 기본 사이트코드
                        editor.putString("_grcode", "SRV9999");
                        editor.putBoolean("checkGuide", true);
                        editor.commit();

                        // This runs after the commit, so a missing "foreignYn" throws only after
                        // _isLoggedIn has already been stored as true. The user then sees the
                        // error toast but still reaches the main screen as logged in.
                        LorralioApplication.foreignYn = result.getString("foreignYn");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mMainContext,
                            "[Error -1] 로그인 체크 실패하였습니다.",
                            Toast.LENGTH_LONG).show();
                } finally {
                    //IMBA 메인으로 이동한다.
                    goMain();
                }
            } else {
                // Covers a null result, either from a request that produced no JSON or from a
                // form-encoding failure. The logged-in flag is cleared before the main screen
                // opens.
                mPreferences.edit().putBoolean("_isLoggedIn", false).commit();
                Toast.makeText(mMainContext,
                        "[Error -1] 로그인 체크 실패하였습니다.",
                        Toast.LENGTH_LONG).show();
                goMain();
            }

            super.onPostExecute(result);
        }
    }

    /*
     * Background Worker for Notice Check
     */
    class TaskNoticeCheck extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(mMainContext, null, "업데이트 체크중 입니다.", true, true);
        }

        @Override
        protected JSONObject doInBackground(Void... unused) {
            // The query string is fixed at osType=android and version=v.1.0, whatever the
            // installed app version is.
            return ((LorralioApplication) getApplication()).executeHttpClient(new HttpGet(
                    "/imba/servlet/controller.mobile.main.MainServlet?osType=android&version=v.1.0"));
        }

        @Override
        protected void onCancelled() {
            mProgressDialog.dismiss();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            mProgressDialog.dismiss();

            // On a null result this method shows no toast and starts nothing further, so the chain
            // stops on the intro screen.
            if (result != null) {
                try {
                    // getJSONObject throws JSONException when either key is absent. The first
                    // catch turns that into the "[Error -1]" toast, and neither the permission
                    // check nor the login runs.
                    JSONObject versionInfo = result.getJSONObject("versionInfo");
                    JSONObject noticeInfo = result.getJSONObject("noticeInfo");

                    // From here on, mPreferences refers to the "notice" file until tryAutoLogin
                    // switches it back.
                    mPreferences = getApplicationContext().getSharedPreferences("notice", Activity.MODE_PRIVATE);

                    SharedPreferences.Editor editor = mPreferences.edit();

                    if (noticeInfo != null) {
                        String title = noticeInfo.getString("title");
                        String linkUrl = noticeInfo.getString("linkUrl");

                        editor.putString("_noticeTitle", title);
                        editor.putString("_noticeLink", linkUrl);
                    }

                    JSONArray promotionJsonArray = result.getJSONArray("promotionList");

                    // Entries are stored under indexed keys. For a list of two, this writes
                    // _promotionTitle0, _promotionLink0 and _promotionAppTitle0, then the same
                    // three keys ending in 1, and then _promotionCount 2. Indexed keys from an
                    // earlier, longer list are left in place, so readers should treat
                    // _promotionCount as the bound on valid indices.
                    for (int i = 0; i < promotionJsonArray.length(); i++) {
                        JSONObject promotionInfo = promotionJsonArray.getJSONObject(i);
                        String title = promotionInfo.getString("title");
                        String linkUrl = promotionInfo.getString("linkUrl");
                        String app_title = promotionInfo.getString("app_title");
                        editor.putString("_promotionTitle" + i, title);
                        editor.putString("_promotionLink" + i, linkUrl);
                        editor.putString("_promotionAppTitle" + i, app_title);
                    }

                    editor.putInt("_promotionCount", promotionJsonArray.length());
                    // Commits notice and promotion data before any permission dialog appears, so
                    // the data is kept even if the user later closes the app from the denial
                    // dialog.
                    editor.commit();

                    // 권한 획득이 필요한 경우에만 권한 획득
                    if (needGetPermission) {
                        // The listener decides whether the chain continues. A full grant goes on
                        // to login; a denial goes on only if the storage and phone permissions are
                        // both absent from the denied list.
                        PermissionListener permissionlistener = new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                tryAutoLogin();
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                                // Only storage and phone permissions are treated as required. A
                                // denial of RECORD_AUDIO alone falls to the else branch and the
                                // login continues.
                                if (deniedPermissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")
                                        || deniedPermissions.contains("android.permission.READ_PHONE_STATE")) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
                                    builder.setMessage("이용에 필수인 기능에 대한 접근권한을 획득하지 못하여 앱을 종료합니다.\n앱을 이용하시려면 필수접근권한 승인을 부탁드립니다.")
                                            .setCancelable(false)
                                            .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Closes the intro without an exit animation;
                                                    // nothing else in the chain runs.
                                                    finish();
                                                    overridePendingTransition(0, 0);
                                                }
                                            })
                                            .setPositiveButton("설정", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Tries the app's own details page in system
                                                    // settings first. If no activity handles that
                                                    // intent, it falls back to the general application
                                                    // list. Both paths finish this activity, so the user
                                                    // has to relaunch after changing permissions.
                                                    try {
                                                        //Open the specific App Info page:
                                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                                                .setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                                        startActivity(intent);
                                                        finish();
                                                    } catch (ActivityNotFoundException e) {
                                                        //Open the generic Apps page:
                                                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                }
                                            });
                                    // setCancelable(false) means the dialog can only be left
                                    // through one of its two buttons, both of which finish the
                                    // activity.
                                    builder.show();
                                } else {
                                    //IMBA 메인으로 이동한다.
                                    tryAutoLogin();
                                }
                            }
                        };

                        //접근권한 획득 체크
                        final TedPermission tedPermission = new TedPermission(IntroActivity.this);
                        tedPermission.setPermissionListener(permissionlistener);

                        SharedPreferences firstCheck = getApplicationContext().getSharedPreferences("isFirst", Activity.MODE_PRIVATE);
                        // Defaults to false when the key is absent, so a fresh install always
                        // takes the first branch and gets the explanatory rationale before the
                        // system prompts.
                        isFirst = firstCheck.getBoolean("isFirst", false);

                        if (!isFirst) {
                            SharedPreferences.Editor editor1 = firstCheck.edit();
                            editor1.putBoolean("isFirst", true);
                            editor1.commit();
                            // On the first run, the rationale is attached unconditionally, and the
                            // flag is committed before check() is called. If the app is killed
                            // mid-prompt, the next launch takes the else branch.
                            tedPermission.setRationaleMessage(
                                    "[앱 권한 동의에 대한 안내]\n" +
                                            "서비스에 필요한 접근권한에 대해 안내 드립니다.\n\n" +
                                            "[필수적 접근권한]\n" +
                                            "- 저장공간 : 과정 학습에 필요한 데이터를 저장하고 관리합니다.\n" +
                                            "- 전화 : 학습 컨텐츠 재생 시 인증을 위해 단말기의 정보를 수집합니다.\n\n" +
                                            "[선택적 접근권한]\n" +
                                            " 허용되지 않은 권한은 취득하지 않으며, 허용하지 않더라도 거부한 권한 관련 기능 외에 사용 제한이 없습니다.\n\n" +
                                            "- 마이크 : 외국어 말하기 학습시 사용 할 수 있습니다."
                            );

                            //접근권한 허용 요청 할 목록
                            tedPermission.setPermissions(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.RECORD_AUDIO
                            );
                        } else {
                            //안내 및 거절 권한
                            if (shouldShowPermissionText("android.permission.WRITE_EXTERNAL_STORAGE") || shouldShowPermissionText("android.permission.READ_PHONE_STATE")) {
                                // On later runs, the rationale is shown only when
                                // shouldShowPermissionText reports it for the storage or phone
                                // permission. Otherwise TedPermission requests the same three
                                // permissions without an explanation.
                                tedPermission.setRationaleMessage(
                                        "[앱 권한 동의에 대한 안내]\n" +
                                                "서비스에 필요한 접근권한에 대해 안내 드립니다.\n\n" +
                                                "[필수적 접근권한]\n" +
                                                "- 저장공간 : 과정 학습에 필요한 데이터를 저장하고 관리합니다.\n" +
                                                "- 전화 : 학습 컨텐츠 재생 시 인증을 위해 단말기의 정보를 수집합니다.\n\n" +
                                                "[선택적 접근권한]\n" +
                                                " 허용되지 않은 권한은 취득하지 않으며, 허용하지 않더라도 거부한 권한 관련 기능 외에 사용 제한이 없습니다.\n\n" +
                                                "- 마이크 : 외국어 말하기 학습시 사용 할 수 있습니다."
                                );
                            }
                            //접근권한 허용 요청 할 목록
                            tedPermission.setPermissions(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.RECORD_AUDIO
                            );
                        }

                        // Starts the request. The chain resumes only through the listener
                        // callbacks above.
                        tedPermission.check();
                    } else {
                        //IMBA 메인으로 이동한다.
                        tryAutoLogin();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // "[Error -1]" marks a malformed or incomplete JSON response, while the
                    // "[Error -3]" catch below covers any other exception. In both cases, login is
                    // not attempted.
                    Toast.makeText(mMainContext, "[Error -1] 공지사항체크에 실패하였습니다.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mMainContext, "[Error -3] 공지사항체크에 실패하였습니다.", Toast.LENGTH_LONG).show();
                }
            }

            super.onPostExecute(result);
        }
    }


    /*
     * Background Worker for Update Check
     */

    class TaskUpdateCheck extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = ProgressDialog.show(mMainContext, null, "업데이트 체크중 입니다.", true, true);
        }

        @Override
        protected JSONObject doInBackground(Void... unused) {
            String req_url = "";
            String app_name = "imba";
            String type = "android";
            String version = "1.07";

            try {
                // The hard-coded "1.07" is kept only when the package lookup fails. Otherwise the
                // installed versionName is what gets reported.
                PackageInfo pInfo = mMainContext.getPackageManager().getPackageInfo(mMainContext.getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            // For example, a versionName of 2.0.3 gives
            // "/main/appUpdate.crd?app_name=imba&type=android&version=2.0.3", sent to the fixed
            // host named in the HttpHost below.
            req_url = "/main/appUpdate.crd?app_name=" + app_name + "&type=" + type + "&version=" + version;
            DefaultHttpClient httpClient = ((LorralioApplication) getApplication()).getClient();

            try {
                // BasicResponseHandler throws on a status of 300 or above. That exception, like a
                // body that is not valid JSON, is caught below and ends with a null return.
                String text = httpClient.execute(new HttpHost("www.learning-portal.example"), new HttpGet(req_url), new BasicResponseHandler());
                if (text != null) {
                    return new JSONObject(text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null result makes onPostExecute show the "[Error -3]" toast and stop the chain.
            return null;
        }

        @Override
        protected void onCancelled() {
            mProgressDialog.dismiss();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            mProgressDialog.dismiss();

            if (result != null) {
                try {
                    JSONObject channelInfo = result.getJSONObject("channel");

                    // Only the exact string "Y" counts as a required update. Any other value goes
                    // on to the notice check.
                    if (channelInfo.getString("updateType").equals("Y")) {
                        String message = channelInfo.getString("updateMessage");

                        // Opens updateUrl with ACTION_VIEW and does not continue the chain. This
                        // activity stays open behind whatever handles the URL.
                        Uri uri = Uri.parse(channelInfo.getString("updateUrl"));

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        // Starting the next task from onPostExecute keeps the two tasks
                        // sequential, so the shared progress dialog and mPreferences are not used
                        // by both at once.
                        noticeCheck();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mMainContext, "[Error -1] 업데이트체크에 실패하였습니다.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mMainContext, "[Error -3] 업데이트체크에 실패하였습니다.", Toast.LENGTH_LONG).show();
                }
            } else {
                // Unlike TaskNoticeCheck, a null result here is reported to the user before the
                // chain stops.
                Toast.makeText(mMainContext, "[Error -3] 업데이트체크에 실패하였습니다.", Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }
}
