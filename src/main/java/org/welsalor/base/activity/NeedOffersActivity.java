// Offers gate: shows the points a feature needs and the points owned, opens the offer wall, and
// returns RESULT_OK once the feature may be used ("_name_" given: unlocked for good, spending the
// points once; else: enough points owned).
package org.welsalor.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.AdsManager;
import org.welsalor.base.R;

public class NeedOffersActivity extends BaseActivity {
	private String mName;
	private int mValue;
	private TextView mNeedLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_offers);
		String title = getIntent().getStringExtra("_title_");
		if (title != null)
			setTitle(title);
		mName = getIntent().getStringExtra("_name_");
		// A missing _value_ counts as 0 points.
		mValue = getIntent().getIntExtra("_value_", 0);
		mNeedLabel = (TextView) findViewById(R.id.need_offers_label);
		((TextView) findViewById(R.id.get_offers_tip_label)).setText(R.string.get_offers_tip);
		((TextView) findViewById(R.id.get_offers_comment_label))
				.setText(mName != null ? R.string.get_offers_comment1 : R.string.get_offers_comment2);
		findViewById(R.id.get_offers).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdsManager.me().showRewardOffers(NeedOffersActivity.this);
			}
		});
	}

	/**
	 * Checked again each time the screen comes back from the offer wall.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so a feature already unlocked, or enough
		// points, closes the screen before it is seen.
		boolean ok = mName != null ? ActivityHelper.me().needOffer(this, mName)
				: ActivityHelper.me().costOffer(this, mValue);
		if (ok) {
			// Leaving any other way keeps the Activity's default RESULT_CANCELED.
			setResult(Activity.RESULT_OK);
			finish();
			// Skips the label update on a finishing screen.
			return;
		}
		mNeedLabel.setText(getString(R.string.need_offers, mValue) + "\n"
				+ getString(R.string.current_offers, AdsManager.me().getOffers(this)));
	}
}
