package com.lorralio.imba;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;

import java.io.File;

/**
 * Starts the player activity for the lesson in Global. Plain content plays from its own path; NCG
 * content first needs a licence and then plays through the agent's local web server. Errors are
 * shown on the current activity, which closes on OK.
 */
public class Ncg2SdkWrapperListenerImpl implements Ncg2SdkWrapper.Ncg2SdkWrapperListener {
	private final Context mContext;
	private final Class<? extends Activity> mPlayerActivity;
	private Activity mCurrentActivity;

	public Ncg2SdkWrapperListenerImpl(Context context, Class<? extends Activity> playerActivity) {
		mContext = context;
		mPlayerActivity = playerActivity;
	}

	public void setCurrentActivity(Activity activity) {
		mCurrentActivity = activity;
	}

	public void startPlayerActivity(String path) {
		Global global = Global.getInstance();
		String userID = mContext.getSharedPreferences("account", 0).getString("id", "");
		Ncg2Agent agent = Ncg2SdkWrapper.getInstance().getNcgAgent();
		try {
			String playPath = path;
			if (agent.isNcgContent(path)) {
				agent.acquireLicenseByPath(path, userID);
				playPath = path.startsWith("http") ? agent.getLocalWebServer().addProgressiveDownloadUrlForPlayback(path)
						: agent.getLocalWebServer().addLocalFilePathForPlayback(path, new File(path).length());
			}
			Intent i = new Intent(mContext, mPlayerActivity);
			i.putExtra("path", playPath);
			i.putExtra("userID", userID);
			i.putExtra("jsonItem", global.mItem);
			i.putExtra("subjCode", global.mSubjCode);
			i.putExtra("objectNo", global.mObjectNo);
			i.putExtra("pageNo", global.mPageNo);
			if (mCurrentActivity != null && !mCurrentActivity.isFinishing()) {
				mCurrentActivity.startActivity(i);
			} else {
				mContext.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} catch (Ncg2Exception e) {
			onError("라이선스를 받지 못했습니다.\n" + e.getMessage());
		}
	}

	/** Shown after the current message, so an activity still being created has become current. */
	@Override
	public void onError(final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				final Activity activity = mCurrentActivity;
				if (activity == null || activity.isFinishing()) {
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					return;
				}
				new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						}).show();
			}
		});
	}
}
