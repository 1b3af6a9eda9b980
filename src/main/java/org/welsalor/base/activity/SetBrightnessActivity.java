/*
 * Shows a screen without a title bar that, one second after creation, sets its window brightness
 * from the "_value_" intent extra and then closes itself.
 */
package org.welsalor.base.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

public class SetBrightnessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 			//去掉标题栏
		
		handler.sendEmptyMessageDelayed(0, 1000);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg)
		{
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// The extra is taken on a 0 to 255 scale and mapped to the window's 0.0 to 1.0 range:
			// 128 gives about 0.5, and a missing extra gives 0.
			lp.screenBrightness = getIntent().getIntExtra("_value_", 0) / 255.0f;
			getWindow().setAttributes(lp);

			finish();
		}			
	};
}
