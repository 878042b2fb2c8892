/*
 * Settings menu where each row opens another screen, clears the cache or logs out. The cache size
 * is measured on a background thread at creation and written to the label through runOnUiThread.
 * Clearing runs the same way, then shows a dialog, resets the label to "0K" and asks
 * dismissHandler to close the dialog 2000 ms later. The payment-password row starts
 * SettingPayPhoneActivity for a result, and this screen closes when that flow reports success.
 * onDestroy dismisses the dialog and drops pending handler messages so nothing touches the dialog
 * afterwards.
 */
package com.veldavio.chain.module.me.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.veldavio.chain.MainActivity;
import com.veldavio.chain.R;
import com.veldavio.chain.base.presenter.BasePresenter;
import com.veldavio.chain.base.view.BaseActivity;
import com.veldavio.chain.util.CacheManager;
import com.veldavio.chain.util.UserSession;

public class SettingsActivity extends BaseActivity {
	private static final String TAG = "SettingsActivity";
	private TextView cacheSizeView;
	private Dialog clearCacheDialog;
    /**
     * Bound to the main looper so dismiss runs on the UI thread; any message, whatever its what,
     * closes the dialog if it is still showing.
     */
    private Handler dismissHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (clearCacheDialog != null && clearCacheDialog.isShowing()) {
            	clearCacheDialog.dismiss();
            }
        }
    };
    
    public static final int REQUEST_CODE = 133;

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected void initView() {
		cacheSizeView = findViewById(R.id.tvCacheSize);
		
		clearCacheDialog = new Dialog(this, R.style.customDialog);
		clearCacheDialog.setContentView(R.layout.dialog_clear_cache);
	}

	@Override
	protected void initListener() { 
		findViewById(R.id.tvLogout).setOnClickListener(this);
		findViewById(R.id.llModifyPwd).setOnClickListener(this);
		findViewById(R.id.llAbout).setOnClickListener(this);
		findViewById(R.id.llProtocol).setOnClickListener(this);
		findViewById(R.id.llClearCache).setOnClickListener(this);
		findViewById(R.id.llModifyPayPwd).setOnClickListener(this);
		findViewById(R.id.llContactMy).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setBackVisible(true);
		setHeaderTitle(getString(R.string.title_settings));

		// Measured off the main thread; if measuring throws, the error is only logged and the
		// label keeps its layout text.
		new Thread(new Runnable() {
			public void run() {
				try {
					final String cacheSize = CacheManager.getCacheSize(getApplicationContext());

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cacheSizeView.setText(cacheSize);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "Calc cache failed. error:" + e.getMessage(), e);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.llClearCache:
			// Clearing happens off the main thread and the UI changes only after clearCache
			// returns; the label is set to "0K" rather than measured again.
			new Thread(new Runnable() {
				public void run() {
					CacheManager.clearCache(SettingsActivity.this);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The user may have left while the cache was being cleared.
							if (isFinishing()) {
								return;
							}
							clearCacheDialog.show();
							cacheSizeView.setText("0K");
							dismissHandler.sendEmptyMessageDelayed(0, 2000);
						}
					});
				}
			}).start();
			break;
		case R.id.llModifyPwd:
		    startActivity(new Intent(this, ModifyPwdActivity.class));
			break;
			
		case R.id.llModifyPayPwd:
		    Intent intent = new Intent(this, SettingPayPhoneActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.llAbout:
		    startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.llProtocol:
		    startActivity(new Intent(this, UserProtocolActivity.class));
			break;
		case R.id.llContactMy:
			startActivity(new Intent(this, ContractUsActivity.class));
			break;
		// Logout clears the session, opens MainActivity on the tab given by MainActivity.TAB_INDEX
		// and closes settings.
		case R.id.tvLogout:
			UserSession.getInstance().clearUser();
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.putExtra("showTabIndex", MainActivity.TAB_INDEX);
			startActivity(mainIntent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Matches the result SettingPayPhoneActivity sets, its own REQUEST_CODE 35, so settings
	    // closes together with the finished payment-password flow.
	    if (requestCode == REQUEST_CODE&&resultCode==SettingPayPhoneActivity.REQUEST_CODE) {
            finish();
        }
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (clearCacheDialog != null) {
        	clearCacheDialog.dismiss();
        }
        
        // Removes a dismiss still queued from a recent clear, so the handler does not run after
        // the activity is gone.
        dismissHandler.removeCallbacksAndMessages(null);
    }
}
