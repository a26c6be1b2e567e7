/*
 * Shows blocking dialogs about a player's login status and returns the user's answer as an
 * NZResult. Each method builds an AlertDialog on the calling thread, shows it on the UI thread,
 * and then waits on a MutexLock until a button handler stores a result and unlocks it. Both
 * dialogs are non-cancelable, so a button press is the only way the wait ends. Any exception while
 * reading the login data or showing the dialog is logged and turned into code 4001.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 * shows dialogs about the player's login status.
 * 
 */
public class LoginStatusManager {
	private static final String TAG = "LoginStatusManager";

	/**
	 * show the player's punishment (restriction) notice and wait until it is confirmed.
	 */
	public static NZResult<Void> showPunishment(final Activity activity, LoginData loginData) {
        NZLog.d(TAG, "showPunishment: " + loginData);
        
        NZResult<Void> result = null;

        try {
        	// Returning inside the try still skips the dialog entirely, giving code 4000.
        	if (loginData == null) {
        		return NZResult.getResult(4000, "login data is null");
        	}
        	
        	// Reason and message are read as strings, while end time and day count must be
        	// numbers; a missing number throws and ends in the 4001 result below.
        	String restrReason = (String) loginData.get("restrReason");
        	String restrMessage = (String) loginData.get("restrMessage");
        	if (restrMessage == null) {
        		restrMessage = "";
        	}
        	// Treated as epoch milliseconds, since it is passed straight to new Date.
        	long restrEndTime = ((Number) loginData.get("restrEndTime")).longValue();
        	int restrDay = ((Number) loginData.get("restrDay")).intValue();

            final MutexLock<NZResult<Void>> dialogLock = MutexLock.createLock();

            AlertDialog.Builder builder = DialogManager.createAlertDialogBuilder(activity);

            String message;
        	// A negative day count means a restriction with no end date, so the end time is not
        	// formatted; e.g. restrDay -1 uses the "forever" text with only reason and message,
        	// while 0 or more adds the formatted end time.
        	if (restrDay >= 0) {
        		String dateFormat = ResourceUtil.getString(activity, R.string.zinny_sdk_player_punishment_date_format);
        		// The date pattern comes from a string resource, so its layout can differ per
        		// locale.
        		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        		String restrEndTimeStr = sdf.format(new Date(restrEndTime)); 
        		message = ResourceUtil.getString(activity, R.string.zinny_sdk_player_punishment, restrReason, restrEndTimeStr, restrMessage);
        	} else {
        		message = ResourceUtil.getString(activity, R.string.zinny_sdk_player_punishment_forever, restrReason, restrMessage);
        	}
            builder.setMessage(message);

            String posButtonName = ResourceUtil.getString(activity, R.string.zinny_sdk_common_button_ok);
            builder.setPositiveButton(posButtonName, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// OK is the only button, so this method can only end with success, 4000 or
					// 4001.
					NZResult<Void> result = NZResult.getSuccessResult();
					dialogLock.setContent(result);
					dialogLock.unlock();
				}
			});

            // With cancel disabled, back and outside touches cannot dismiss the dialog and leave
            // the waiting thread without a result.
            builder.setCancelable(false);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog dialog = builder.create();
					
					dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
					dialog.show();
				}
			});
			
            // The caller waits here until OK is pressed; it must not be the UI thread, which has
            // to stay free to show the dialog and run the button handler.
            dialogLock.lock();
        
            result = dialogLock.getContent();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
	
		return result;
	}

    /**
     * show the unregister notice and ask whether to restore the account.
     */
    public static NZResult<Void> showUnregister(final Activity activity, LoginData loginData) {
        NZLog.d(TAG, "showUnregister: " + loginData);
        
        NZResult<Void> result = null;
        
        try {
        	if (loginData == null) {
        		return NZResult.getResult(4000, "login data is null");
        	}
        	
        	// loginData is only null-checked here; the notice text does not use any of its values.
        	String message = ResourceUtil.getString(activity, R.string.zinny_sdk_player_unregister);
        	
        	final MutexLock<NZResult<Void>> dialogLock = MutexLock.createLock();
        	
        	AlertDialog.Builder builder = DialogManager
        			.createAlertDialogBuilder(activity);
        	
        	builder.setMessage(message);
        	
        	String posButtonName = ResourceUtil.getString(activity, R.string.zinny_sdk_player_unregister_restore);
        	builder.setPositiveButton(posButtonName, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			// Restore is reported as success so the caller can continue the login.
        			NZResult<Void> result = NZResult.getSuccessResult();
        			dialogLock.setContent(result);
        			dialogLock.unlock();
        		}
        	});
        	
        	String negButtonName = ResourceUtil.getString(activity, R.string.zinny_sdk_player_unregister_no);
        	builder.setNegativeButton(negButtonName, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			// Declining restore is reported with code 463, letting the caller tell it
        			// apart from success and from the 4000 and 4001 failures.
        			NZResult<Void> result = NZResult.getResult(463);
        			dialogLock.setContent(result);
        			dialogLock.unlock();
        		}
        	});
        	
        	builder.setCancelable(false);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog dialog = builder.create();
					
					dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
					dialog.show();
				}
			});
			
        	// Blocks until one of the two buttons stores its result and unlocks.
        	dialogLock.lock();
        	
        	result = dialogLock.getContent();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }
        
        return result;
    }
}
