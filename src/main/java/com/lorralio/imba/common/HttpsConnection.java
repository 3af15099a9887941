/*
 * Sends form-encoded POST requests over HTTP or HTTPS, parses the reply as JSON, and keeps the
 * session cookie in the Android WebView cookie store so later calls share it. Login-type URLs
 * start with cleared session cookies. Their responses must carry a cookie whose name contains
 * JSESSIONID, which is copied into the store under the application host. Other requests send
 * whatever cookie the store holds for that host. Exceptions are logged and turned into a null
 * result.
 */
package com.lorralio.imba.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lorralio.imba.LorralioApplication;

import info.guardianproject.netcipher.NetCipher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpsConnection {
	static final String _TAG = "HttpsConnection";
	
	// HTTPS request 호출 함수
    public JSONObject request(String strUrl, HashMap<String, String> data, Context context) {
   
    	
     // Returns null on a non-200 status or any exception, and the finally block disconnects the
     // connection whenever one was opened.
     HttpURLConnection conn = null;
     try{
	        URL url = new URL(strUrl);

	        String cookie = null;
	        // Cookies are stored and looked up under the application host with any ":88" removed,
	        // so the store key never carries that port.
	        String host = LorralioApplication.host.replace(":88", "");
	        
	        // Only URLs starting with "https" go through NetCipher; the verifier below hands every
	        // check to the platform's default hostname verifier.
	        if(strUrl.startsWith("https")) {
	        	conn = NetCipher.getHttpsURLConnection(url);
	        	((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {

					@Override
					public boolean verify(String hostname, SSLSession session) {
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				});
	        } else {
	        	conn = (HttpURLConnection) url.openConnection();
	        }
	    
	        // set cookie
	        if(strUrl.contains("LoginServlet") || strUrl.contains("gateMobileAppLoginAuto.crd") || strUrl.contains("getAppCheckInfo.crd") || strUrl.contains("gateAdminAppLogin.crd")) {
	        	// These four URLs start from a cleared session and send an empty Cookie header.
	        	// The set differs from the one that stores cookies after the response:
	        	// getAppCheckInfo.crd clears cookies but stores nothing.
	        	LorralioApplication.clearSessionCookies();
		        // Below API 21 the WebView cookie store is synced through CookieSyncManager,
		        // followed by a 500 ms pause; an interrupted sleep is ignored.
		        if(Build.VERSION.SDK_INT < 21) {
		        	CookieSyncManager.getInstance().sync();
					try{ Thread.sleep(500); }catch (Exception e) {}
		        	
		        }
	        	
	        	conn.setRequestProperty("Cookie", "");
	        } else {
	        	// Other requests reuse the stored cookie for the host; when there is none, an
	        	// empty Cookie header is sent and the request still goes out.
	        	cookie = CookieManager.getInstance().getCookie(host);
	        	if(cookie!=null) { 
	        		conn.setRequestProperty("Cookie", cookie);
		        } else {
		        	Log.e(_TAG, "cookie is empty");
		        	conn.setRequestProperty("Cookie", "");
		        }
	        }
	        
	        conn.setRequestMethod("POST");
	        conn.setRequestProperty("Accept-Charset", "UTF-8");
	        conn.setRequestProperty("Context_Type", "application/x-www-form-urlencoded;cahrset=UTF-8");
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
	        
	        OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(data, "UTF-8"));
            //Send Post Data
            writer.flush();
            writer.close();
            os.close();
            
            
            //Get Response code
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            	Log.e(_TAG, "Request response is not ok");
            	return null; // Request response is not ok.
            }
            
            //Reading Server response body
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            
            //Parsing response to a JSONObject
            JSONObject jsonObject = new JSONObject(reader.readLine());
            // Only the first line of the body is parsed, so the JSON reply must fit on one line; a
            // malformed line raises JSONException, which ends in null.
            reader.close();
            
            //Define session information
            if(strUrl.contains("gateMobileWebLogin.crd") || strUrl.contains("gateMobileAppLoginAuto.crd") || strUrl.contains("gateAdminAppLogin.crd")) {
            	  // Copies the first cookie of each Set-Cookie header into the WebView store as a
            	  // session cookie with path "/".
            	  List<String> cookiesHeader = conn.getHeaderFields().get("Set-Cookie");
     	        // verified turns true only when some Set-Cookie name contains JSESSIONID. Without
     	        // it, the exception thrown below makes the login call return null even though the
     	        // status was 200.
     	        boolean verified =false;
                if (cookiesHeader != null) {
                    for (String cookie_header : cookiesHeader) {
	                    	String sessionName = null;
	                    	String value = null;
	                    	// Each header contributes only its first parsed cookie, stored with
	                    	// path "/" and no other attributes; a header HttpCookie cannot parse
	                    	// throws IllegalArgumentException and ends in null.
	                    	sessionName = HttpCookie.parse(cookie_header).get(0).getName();
	                    	value = HttpCookie.parse(cookie_header).get(0).getValue();
	                    	CookieManager cm = CookieManager.getInstance();
	                    	cm.setCookie(host, sessionName+"=" + value+"; path=/");
		                	if(sessionName !=null && (sessionName.contains("JSESSIONID") || sessionName.contains("JSESSIONID_MAIN"))) {
	                        	verified=true;
		                	}
                    }
                    if(Build.VERSION.SDK_INT < 21) {
	                    CookieSyncManager.getInstance().sync();
	                    try{
	                		Thread.sleep(500);
	                	}catch (Exception e){}
	                }
                }
                // 세션 쿠키를 받지 못하면 실패 처리
     	        if(!verified) {
     	        	throw new Exception();
     	        }
            } else {
            	// For other URLs the Set-Cookie headers are only checked for absence and logged;
            	// nothing is stored.
            	List<String> cookiesHeader = conn.getHeaderFields().get("Set-Cookie");
            	if (cookiesHeader == null) {
            		Log.e(_TAG, "로그인 외 reponse >>>>>> cookiesHeader null");
                }
            }
           
            return jsonObject;
     	} catch (MalformedURLException e1) {
			e1.printStackTrace();
         	return null;
         } catch (SSLHandshakeException e2) {
				Log.e(_TAG, "[https SSLHandshakeException Exception]==========> "+e2.toString());
				return null;
		} catch (IOException e3) {
			e3.printStackTrace();
        	return null;
        } catch (JSONException e4) {
			e4.printStackTrace();
        	return null;
        } catch (Exception e) {
  			Log.e(_TAG, "[https Exception]==========> "+e.toString());
        	return null;
      	}catch (Throwable t){
			throw t;
		} finally {
			if(conn != null) conn.disconnect();
		}
     
    }
    
    /**
     * Deletes every entry in the app's data directory, the parent of its cache directory, except
     * the one named "lib".
     */
    private void clearApplicationCache(Context context,java.io.File dir){
    	java.io.File cacheDir = context.getCacheDir();
        File appDir = new File(cacheDir.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s + " DELETED *******************");
                }
            }
        }
    }

    /**
     * Empties a directory depth-first before deleting it, since File.delete removes only empty
     * directories. The first child that cannot be deleted stops the walk and returns false,
     * leaving the remaining entries in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
      
    /**
     * Builds key=value pairs joined by "&", with each side URL-encoded using enc, e.g. {"id":"a
     * b"} gives "id=a+b". Pair order follows HashMap iteration, and an empty map gives an empty
     * string.
     */
    private String getPostDataString(HashMap<String, String> params, String enc) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()) {
            if(first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), enc));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), enc));
        }
        return result.toString();
    }
}
