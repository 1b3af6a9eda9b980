// Mock offers test screen (layout offers_test): award, spend and show the points.
package org.welsalor.gdbase.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.welsalor.base.AdsManager;
import org.welsalor.gdbase.R;

public class OffersTestActivity extends BaseGDActivity implements View.OnClickListener {

	@Override
	public int createLayout() {
		return R.layout.offers_test;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All three buttons share this activity as their listener, and onClick tells them apart by
		// view id.
		findViewById(R.id.getOffers1Btn).setOnClickListener(this);
		findViewById(R.id.getOffers2Btn).setOnClickListener(this);
		findViewById(R.id.spendOffersBtn).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading the count in onResume keeps the label current after the user returns from
		// another screen.
		showOffers();
	}

	@Override
	public void onClick(View v) {
		// Award 10 or 100 points, and any other clicked view is taken as the spend button, so a
		// fourth view given this listener would also spend 10.
		if (v.getId() == R.id.getOffers1Btn)
			AdsManager.me().awardOffers(this, 10);
		else if (v.getId() == R.id.getOffers2Btn)
			AdsManager.me().awardOffers(this, 100);
		else
			AdsManager.me().spendOffers(this, 10);
		// The label is read back from AdsManager after each change rather than computed here, so
		// it shows what AdsManager stores.
		showOffers();
	}

	private void showOffers() {
		((TextView) findViewById(R.id.allOffers)).setText(String.valueOf(AdsManager.me().getOffers(this)));
	}
}
