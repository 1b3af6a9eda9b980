/*
 * Untitled screen that checks for a new app version through the Umeng update agent and reports the
 * outcome in a message view. The agent's listener reveals the OK button, which closes the screen,
 * and it shows the agent's update dialog when a new version exists. The screen also closes when a
 * download ends.
 */
package org.welsalor.base.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.R;
import org.welsalor.base.util.Utils;

public class CheckUpdateActivity extends BaseActivity{
	TextView mMsgView;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because the platform rejects window features
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_update);

		mMsgView = (TextView)findViewById(R.id.msg);
		ActivityHelper.me().setClickListener(this, R.id.ok, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		        CheckUpdateActivity.this.finish();
			}
		});
		// Allows the check on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			    // The OK button is made visible for every status, including values not listed
			    // below, which leave the message unchanged.
			    findViewById(R.id.ok).setVisibility(View.VISIBLE);
				Utils.debug(this, "Check update " + updateStatus);
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(CheckUpdateActivity.this, updateInfo);
					mMsgView.setText(R.string.has_new_version);
					break;
				case 1: // has no update
					mMsgView.setText(R.string.current_is_latest);
					break;
				case 2: // none wifi
					mMsgView.setText(R.string.update_no_wifi);
					break;
				case 3: // time out
					mMsgView.setText(R.string.update_time_out);
					break;
				}
			}
		});
		
		UmengUpdateAgent.setOnDownloadListener(new UmengDownloadListener() {
			@Override
			public void OnDownloadEnd(int result) {
				finish();
			}
		});
	};

}
