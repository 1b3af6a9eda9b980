/*
 * Builds the About screen on top of the wrapped activity. onCreate shows or hides the note,
 * app-list and recommend buttons according to AdsManager flags, then wires the feedback, app-list,
 * offers and rating buttons to their actions. The rating button opens a market intent when some
 * app can handle it and otherwise falls back to a web page.
 */
package org.welsalor.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.fb.FeedbackAgent;

import org.welsalor.base.ActivityHelper;
import org.welsalor.base.AdsManager;
import org.welsalor.base.R;

public class AboutActivityWrapper extends ActivityWrapper{
	public AboutActivityWrapper(Activity activity) {
		super(activity);
	}
	
	/**
	 * Returns null here; a subclass can override it to name the activity class that the download
	 * button's intent starts.
	 */
	protected Class<?> getAppListActivity()
	{
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// INVISIBLE hides the note but keeps its layout space, unlike the GONE used for the email
		// view below.
		findViewById(R.id.developnote2).setVisibility(AdsManager.me().isHideAds() ? View.INVISIBLE : View.VISIBLE);
		
		Button feedBackBtn = (Button)findViewById(R.id.feedbackBtn);
		feedBackBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FeedbackAgent agent = new FeedbackAgent(getActivity());
				agent.startFeedbackActivity();
			}
		});
		
		findViewById(R.id.downloadapp).setVisibility(AdsManager.me().isHideApps() ? View.INVISIBLE : View.VISIBLE);
		Button mcappBtn = (Button)findViewById(R.id.downloadapp);
		mcappBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getApplicationContext(), getAppListActivity());
				startActivity(i);
			}
		});

		// The flag is negated because the ternary's true branch yields INVISIBLE, so the button
		// shows only when offers are enabled.
		findViewById(R.id.recommend).setVisibility(!AdsManager.me().isShowOffers() ? View.INVISIBLE : View.VISIBLE);
		Button recommendBtn = (Button)findViewById(R.id.recommend);
		recommendBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AdsManager.me().showRewardlessOffers(getActivity());
			}
		});
		
		Button commentBtn = (Button)findViewById(R.id.commentBtn);
		commentBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				// Without this check, startActivity would throw ActivityNotFoundException when no
				// market app is installed; the else branch opens the store page in a browser
				// instead.
				if (ActivityHelper.me().canHandleIntent(intent))
				{
					startActivity(intent);
				}
				else
				{
					String url = "http://www.appchina.com/app/" + getPackageName() +"/" ;
					Intent intent2 = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity(intent2);
				}
			}
		});
		
		View emailView = findViewById(R.id.email);
		// The layout may lack the email view, hence the null check; GONE also removes the space it
		// takes up.
		if (emailView != null && ActivityHelper.me().forChinaMobile()) {
			emailView.setVisibility(View.GONE);
		}
	}
}
