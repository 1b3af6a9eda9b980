/*
 * Shared base for a family of Android apps: activities forward their lifecycle callbacks here with
 * a flag saying whether they are the main activity, and other code reaches the single helper
 * through me(). The main activity's onCreate records the launch, starts analytics, binds the
 * license service, checks the password login and registers a screen on/off receiver; its onDestroy
 * unbinds, logs out, unregisters and may start a backup service. Login state lives in Config: it
 * is cleared when the app leaves the foreground or the screen turns off, and checkLogin then opens
 * the login activity. The class also builds the apps' common dialogs and pickers, gates features
 * behind an offers balance, and computes the next fire time of a stored alarm with Quartz
 * triggers. setAppContext must be called before toasts, forSale, canHandleIntent or the license
 * check run.
 */
package org.welsalor.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.mstore.license.ILicensingService;
import com.meizu.mstore.license.LicenseCheckHelper;
import com.meizu.mstore.license.LicenseResult;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.welsalor.base.adapter.DatetimeSegmentAdapter;
import org.welsalor.base.alert.MyAlertDialog;
import org.welsalor.base.alert.MyAlertDialog.MyBuilder;
import org.welsalor.base.backup.BackupManager;
import org.welsalor.base.backup.BackupService;
import org.welsalor.base.dao.AlarmDao;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.spi.OperableTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.welsalor.base.util.DateUtil;
import org.welsalor.base.util.Utils;
import org.welsalor.base.widget.segmentbar.SegmentedHost;

public abstract class ActivityHelper
{
	/**
	 * me() returns whatever a subclass stores here, and it is null until then; the constructor is
	 * protected, so only a subclass can create the helper.
	 */
	protected static ActivityHelper instance;
	/**
	 * Called from the cursor-based showMultiChoiceDialog with every row's name and its checked
	 * state after the user's toggles, not just the rows that changed.
	 */
	public static interface onMultiChoiceSelectedListener
	{
		public void onSelected( List<StringBooleanPair> choices );
	}
	public static interface onDateSelectedListener
	{
		public void onDateSelected( Calendar calendar );
	}

    public static interface onSingleChoiceSelectedListener
    {
    	/**
    	 * which is the zero-based list position, id is the row id read from the cursor for that
    	 * entry, and text is its displayed name.
    	 */
    	public void onSelected( int which, long id, String text );
    }

	public static interface onTimeSelectedListener
	{
		public void onTimeSelected( int hour, int minute );
	}

	public static interface OnSingleTextInputListener
	{
		public void onFinishInput( String text );
	}
	/**
	 * Only when this and enableLogging both return true does the main activity's onCreate start
	 * LogService.
	 */
	public abstract boolean enableDebug();

	/**
	 * Decides whether onCreate binds the license service; when it returns false the trial flags in
	 * Config are never touched here.
	 */
	public abstract boolean enableMzTrialMode();

	/**
	 * Gates every analytics call in onPause, onResume and initUMeng, so a subclass can turn all of
	 * them off in one place.
	 */
	protected abstract boolean enableUMeng();
	public abstract String getDebugTag();

	/**
	 * Registered in the main activity's onCreate and unregistered in its onDestroy; both must run
	 * on the same activity, or unregisterReceiver throws.
	 */
	protected MyBroadcastReciver mReciver = new MyBroadcastReciver();
    /**
     * Maps a feature key to the number of offers it costs; built lazily by ensureNeedOffersMap, so
     * it must not be read directly before that runs.
     */
    protected Map<String, Integer> mNeedOffersOpMap;
    private IWXAPI wxAPI;
    public boolean importDB()
	{
		return false;
	}
	public boolean forGooglePlay()
	{
		return false;
	}
	
	public boolean forChinaMobile()
	{
		return false;
	}
	
	/**
	 * Cached FOR_SALE flag: -1 means not read yet. It stays -1 when appContext is null or the
	 * metadata has no FOR_SALE entry, so the lookup repeats on later calls.
	 */
	private int forSale = -1;
	/**
	 * Reads FOR_SALE from the application's manifest metadata once and returns true only when it
	 * parses to 1; for example "1" gives true and "0" gives false, and either is cached.
	 */
	public boolean forSale()
	{
		if( forSale < 0 && appContext != null )
		{
			try
			{
				ApplicationInfo app = appContext.getPackageManager().getApplicationInfo(
						appContext.getPackageName(),
						PackageManager.GET_META_DATA);
				String key = app.metaData.getString("FOR_SALE");
				if( key != null )
					forSale = Integer.valueOf(key);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return forSale == 1;
	}
	
	/**
	 * Checks the balance without spending anything: true when offers are disabled or the balance
	 * covers the need, so a balance of 30 against a need of 50 gives false.
	 */
	public boolean costOffer( Activity a, int offerNeed )
	{
		return !AdsManager.me().enableOffers() || AdsManager.me().getOffers( a ) >= offerNeed;
	}
	
	/**
	 * Unlocks a feature once and remembers it. A Config boolean under the same key records the
	 * unlock, so later calls return true without spending again. Only keys in the map can be
	 * bought, and an unknown key returns false. With the default map, "need_offer_auto_backup" and
	 * a balance of 60 spends 50, stores true and returns true; a balance of 40 returns false and
	 * spends nothing.
	 */
	public boolean needOffer( Activity a, String key )
	{
		if( !AdsManager.me().enableOffers() )
			return true;
		if( Config.me().getBoolean(key) )
			return true;
		ensureNeedOffersMap();
		if( mNeedOffersOpMap.containsKey(key) )
		{
			int offerNeed = mNeedOffersOpMap.get(key);
			int offerRemain = AdsManager.me().getOffers( a );
			if( offerRemain >= offerNeed )
			{
				AdsManager.me().spendOffers( a, offerNeed );
				Config.me().putBoolean(key, true);
				return true;
			}
		}
		return false;
	}

	public void showBubbleTips( final Activity a, final int resId, final View v, final int xOff, final int yOff )
	{
		// The one-second delay lets the view finish layout before its screen position is read; the
		// offsets are added to the view's top-left corner on screen.
		v.postDelayed(new Runnable(){

			@Override
			public void run() {
				int[] location = new int[2];
				v.getLocationOnScreen( location );
				showBubbleTips( a, resId, location[0] + xOff, location[1] + yOff );
			}
			
		}, 1000);
	}
	
	/**
	 * Aims at the middle of the view's top edge; the width is read at call time, while the
	 * position is read only after the delay.
	 */
	public void showBubbleTips( final Activity a, final int resId, final View v )
	{
		showBubbleTips(a, resId, v, v.getWidth()/2, 0);
	}

	/**
	 * Runs exc at most once across launches: only after the launch count reaches the threshold and
	 * while the key is still unset. The key is stored after execute returns, so if exc throws it
	 * will run again next time. With Condition(3, "k") the first two launches skip it and the
	 * third runs it.
	 */
	public void execUnderCondition( Executor exc, Condition condition )
	{
		if( !Config.me().getBoolean( condition.key ) )
		{
			if( Config.me().getLaunchCount() >= condition.lauchCount )
			{
				exc.execute();
				Config.me().putBoolean(condition.key, true);
			}
		}
	}
	/**
	 * key names the Config boolean that marks the action as done, and lauchCount is the minimum
	 * launch count before it may run.
	 */
	public static class Condition
	{
		public int lauchCount;
		public String key;
		public Condition( int lauchCount, String key )
		{
			this.lauchCount = lauchCount;
			this.key = key;
		}
	}
	
	public static interface Executor
	{
		public void execute();
	}

	public void showBubbleTips( final Activity a, final int resId, final int xPos, final int yPos )
	{
		DisplayMetrics dm = new DisplayMetrics();
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division happens before the multiply, so a 1080-pixel-wide screen gives 216 * 3
		// = 648 and a 1000-pixel one gives 600.
		int bubbleWidth = dm.widthPixels/5*3;

		final Dialog bubbleAlert = new Dialog( a, R.style.bubble_dialog );
		LayoutInflater li = a.getLayoutInflater();
        View bubbleView = li.inflate(R.layout.overlay_pop, null);
		TextView tvKnow = (TextView) bubbleView.findViewById(R.id.bubble_btn);
		tvKnow.setText( Html.fromHtml( "<u>" + a.getString( R.string.i_know_it ) + "</u>" ) );
		TextView tvBubContent = (TextView) bubbleView.findViewById(R.id.bubble_text);
		tvKnow.setMinWidth( bubbleWidth );
		tvBubContent.setMaxWidth( bubbleWidth );
		tvBubContent.setText( resId );
		// The dialog is made non-cancelable below, so this button is the only way to close the
		// bubble.
		tvKnow.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick(
                    View v )
            {
                bubbleAlert.cancel();
            }
            
        });
		Window win = bubbleAlert.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		// With LEFT|TOP gravity, x and y are offsets from the window's top-left corner, so the
		// bubble lands at the absolute screen position it was given.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = xPos;
		params.y = yPos;
		params.width = bubbleWidth; 
		win.setAttributes(params);

		bubbleAlert.setCancelable(false);
		bubbleAlert.setContentView(bubbleView);
		bubbleAlert.show();
	}

	/**
	 * The text resource goes to the left label, the right label always reads "close", and the
	 * default listener removes the popup.
	 */
	public void showPopupTips( final Activity a, final int resId, final int textResId, final boolean first )
	{
		showPopupTips(a, resId, first, textResId, R.string.close, null);
	}

    public void showPopupTips( final Activity a, final int resId, final int textResId )
    {
        showPopupTips(a, resId, true, textResId, R.string.close, null);
    }

	/**
	 * Inflates a two-label popup into the container with id resId. A null listener is replaced by
	 * one that removes the popup when either label is tapped; a caller's own listener takes over
	 * both labels and must remove the popup itself. With first set the popup goes in at index 0,
	 * at the top of the container; otherwise it is appended.
	 */
	public void showPopupTips( final Activity a, final int resId, final boolean first, final int leftTextResId,  
								final int rightTextResId, View.OnClickListener listener )
	{
        final ViewGroup container = (ViewGroup)a.findViewById( resId );
		LayoutInflater li = a.getLayoutInflater();
        final View popupView = li.inflate( R.layout.alert_popup, null );
        TextView left = (TextView)popupView.findViewById( R.id.textLeft );
        left.setText( leftTextResId );
        TextView right = (TextView)popupView.findViewById( R.id.textRight );
        right.setText( rightTextResId );
        if( listener == null )
        {
            listener = new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    container.removeView( popupView );
                }
            };
        }
        left.setOnClickListener( listener );
        right.setOnClickListener( listener );
        if( first )
            container.addView( popupView, 0 );
        else
            container.addView( popupView );
	
	}

	public static interface NumberListener
	{
		public void onNumberSelected( int num );
	}

	public void showNumberPicker( Context context, String title, int max, NumberListener listener )
	{
		// Items are "1" to max; max 0 gives an empty list and a negative max throws
		// NegativeArraySizeException.
		String[] nums = new String[max];
		for( int i = 1; i <= max; i++ )
			nums[i-1] = i + "";
    	AlertDialog.Builder dialog = new MyBuilder(context)
    			.setTitle( title )
    			.setSingleChoiceItems( nums, -1, new DialogInterface.OnClickListener(){
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						// which is zero-based, so tapping the third item (which 2) reports 3.
						listener.onNumberSelected( which+1 );
						dialog.dismiss();
					}
					
				});
		dialog.create();
		dialog.show();
	}
	
	public void showNumberPicker( Context context, int title, int max, NumberListener listener )
	{
		// Resolves the title resource and delegates to the String version.
		showNumberPicker( context, context.getString(title), max, listener );
	}

    /**
     * Builds the map on first use with the auto-backup cost of 50, then lets initNeedOffersOpMap
     * add entries or override that cost; insertion order is kept.
     */
    private void ensureNeedOffersMap()
    {
        if( mNeedOffersOpMap == null )
        {
            mNeedOffersOpMap = new LinkedHashMap<String, Integer>();
            mNeedOffersOpMap.put( "need_offer_auto_backup", 50 );
            initNeedOffersOpMap();
        }
    }
    
    public int getNeedOffer( String key )
    {
        ensureNeedOffersMap();
    	// The map holds Integer values, so a key that was never put gives null, and unboxing it
    	// throws NullPointerException.
    	return mNeedOffersOpMap.get(key);
    }
    
    /**
     * Subclass hook that runs once, on the first map access, after the default entry is in place.
     */
    protected void initNeedOffersOpMap()
    {

    }

	private String buildTransaction( final String type )
	{
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	protected String getWxId()
	{
		return null;
	}
    
    /**
     * Non-null only while the license service is connected; onDestroy unbinds only in that case.
     */
    private ILicensingService mLicensingService = null;
    /**
     * Once the binder arrives it is wrapped as the service interface and the check runs at once; a
     * disconnect just drops the reference.
     */
    private ServiceConnection mLicenseConnection = new ServiceConnection()
    {      
        public void onServiceDisconnected(ComponentName name)
        {
            Utils.debug(this, "LicenseConnection disconneced");
            mLicensingService = null;
        }
        
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mLicensingService = ILicensingService.Stub.asInterface(service);
            Utils.debug(this, "LicenseConnection connected");
            DoCheck();
        }
    };
    
    /**
     * Application context set through setAppContext; toasts, forSale, canHandleIntent,
     * checkAutoBackup() and DoCheck all read it.
     */
    private Context appContext;
    /**
     * A failed remote call is treated like a failed check. A verified normal purchase clears both
     * trial flags. A verified trial counts whole days since its start: starting 2.5 days ago gives
     * nDay 2 and left 5, which shows a toast and clears the trial flags, while 7 or more days
     * marks the trial as passed, and onResume then closes the main activity. Any other outcome
     * turns trial mode on.
     */
    private void DoCheck()
    {
        String packageName = appContext.getPackageName();
        LicenseResult result = null;
        try
        {
            result = mLicensingService.checkLicense(packageName);
        }
        catch (RemoteException e)
        {
            result = null;
        }
        // response code 1: OK; purchase type 1: normal, 0: trial
        if ((result != null) && (result.getResponseCode() == 1))
        {
            // Only a result that passes checkResult with the embedded key is trusted for the
            // purchase type below.
            boolean bSuccess = LicenseCheckHelper.checkResult("MIGfMA0GCSnWVXu3HRRIUWNHJ1YJQJKLwTMVlQFp7Qg9Kr6teBJU9apOYgvrkjMD40uZ3umPZw7djNJs8csSwNYqOXhGcrXS3+fo+nvp3Og8jHTKFJRAZ1NOXVB+heaKeO5Crxlo5Wg7mxPdBcdnIsbbj+R8DTZy5+4RsPzueaPPcjpTdbqGFeXKUTyCsap1QXju11CmTsV3f5Nl2sJVIVCJ",
                    result);
            if ((bSuccess) && (result.getPurchaseType() == 1))
            {
                Config.me().setTrialMode(false);
                Config.me().setTrialModePassed(false);
                Utils.debug(this, "PURCHASE_TYPE_NORMAL");
            }
            else if ( (bSuccess) && (result.getPurchaseType() == 0))
            {
                Calendar beginCal = result.getStartDate();
                Calendar nowCal = Calendar.getInstance();
                
                // trial lasts 7 days
                int nDay = (int)((nowCal.getTimeInMillis() - beginCal.getTimeInMillis())/(24*3600*1000));
                int left = 7-nDay;
                Utils.debug(this, "PURCHASE_TYPE_TRIAL,left days:" + left);
                if( left > 0)
                {
                    ActivityHelper.me().toastShort( appContext.getString(R.string.left_days, left) );
                    Config.me().setTrialMode(false);
                    Config.me().setTrialModePassed(false);
                }
                else
                    Config.me().setTrialModePassed(true);
            }
            else
            {
                Config.me().setTrialMode(true);
                Utils.debug(this, "PURCHASE_TYPE_TRIAL,set to trial mode");
            }
        }
        else
        {
            Config.me().setTrialMode(true);
            Utils.debug(this, "check failed,set to trial mode");
        }
    }

	public static ActivityHelper me()
	{
		return instance;
	}
	/**
	 * Protected so that only a subclass can create the helper.
	 */
	protected ActivityHelper()
	{
		
	}
	
	/**
	 * Default background for lists styled by the divider helpers; a subclass may override it.
	 */
	protected int getBackgroundColor()
	{
		return Color.WHITE;
	}
	
	protected int getListDividerColor()
	{
		return Color.parseColor( "#DDDDDD" );
	}
	
	public boolean enableLogging()
	{
		return false;
	}
	
	/**
	 * True when at least one activity matches the intent with MATCH_DEFAULT_ONLY, so that
	 * startActivity with it would find a target.
	 */
	public boolean canHandleIntent( Intent intent )
	{
		return appContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	public void onPause(final Activity activity, boolean isMainActivity )
	{
		if( enableUMeng() )
			MobclickAgent.onPause(activity);
	}
	
	/**
	 * When the finish-on-resume flag is set, each activity that restarts finishes itself. The main
	 * activity clears the flag so the chain stops there, and the flag is also cleared when the app
	 * is no longer in the foreground. Otherwise any activity but the login activity checks the
	 * login, so coming back to the app asks for the password.
	 */
	public void onRestart( final Activity activity, boolean isMainActivity )
	{
	    if( Config.me().isFinishOnResume() )
	    {
	        if( isMainActivity )
	            Config.me().setFinishOnResume( false );
	        activity.finish();
	        if( !currentIsMe( activity ) )
	            Config.me().setFinishOnResume( false );
	    }
	    else
	    {
    	    Class cls = getLoginActivityClass();
    	    // The login activity is matched by simple class name, ignoring case, so it never opens
    	    // another copy of itself.
    	    boolean isLogin = cls != null && activity.getClass().getSimpleName().equalsIgnoreCase( cls.getSimpleName() );
    	    if( !isLogin )
    	        checkLogin( activity );
	    }
	}
	
	/**
	 * When the app has left the foreground and privacy is not weak, the login is cleared so the
	 * next restart asks for the password. A one-time ignore flag is used up instead, which keeps
	 * the login once.
	 */
	public void onStop( final Activity activity, boolean isMainActivity )
	{
		if( !currentIsMe( activity ) && !Config.me().isWeakPrivacy() )
		{
		    if( Config.me().isIgnoreLoginCheckThisTime() )
		        Config.me().setIgnoreLoginCheckThisTime( false );
		    else
			    Config.me().setLogin( false );
		}
	}

	/**
	 * Compares the package of the top activity in the most recent task with this context's
	 * package, ignoring case; an empty task list counts as not in the foreground.
	 */
	public boolean currentIsMe( Context context )
	{
		ActivityManager am = (ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE ); 
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1); 
		if( runningTasks != null && runningTasks.size() > 0 )
		{
			ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0); 
			String packagName = runningTaskInfo.topActivity.getPackageName();
			if( packagName.equalsIgnoreCase( context.getPackageName() ) )
				return true;
		}
		return false;
	}
	
	/**
	 * Runs analytics, then ads, then closes the main activity when the trial has passed, then
	 * cancels this app's notification and stops any playing sound.
	 */
	public void onResume(final Activity activity, boolean isMainActivity )
	{
		if( enableUMeng() )
			MobclickAgent.onResume(activity);
	    AdsManager.me().onActivityResume( activity, isMainActivity );
		if( isMainActivity && Config.me().isTrialModePassed() )
		{
			ActivityHelper.me().toastLong( R.string.left_days_passed );
			activity.finish();
		}
		// getNotifyId returns -1 here, so nothing is cancelled unless a subclass returns a
		// positive id.
		if( getNotifyId() > 0 )
		{
			// The NotificationManager is looked up once and kept for later resumes.
			if( mNm == null )
				mNm = (NotificationManager)activity.getSystemService( Context.NOTIFICATION_SERVICE );
			mNm.cancel(getNotifyId() );
		}
		if( cancelMediaPlayWhenResumed() )
			cancelMediaPlay();
	}

	/**
	 * Stops and releases the player held in Config's weak reference, then clears it; if the player
	 * has already been collected, nothing happens.
	 */
	public void cancelMediaPlay()
	{
		WeakReference<MediaPlayer> mediaPlayer = Config.me().getMediaPlayer();
		if( mediaPlayer !=  null && mediaPlayer.get() != null )
		{
			mediaPlayer.get().stop();
			mediaPlayer.get().release();
			Config.me().setMediaPlayer(null);
		}
	}
	
	/**
	 * Subclasses return false to keep playback running when an activity resumes.
	 */
	protected boolean cancelMediaPlayWhenResumed()
	{
		return true;
	}

	private NotificationManager mNm;
	public void onDestroy(final Activity activity, boolean isMainActivity )
	{
		// Only the main activity undoes what its onCreate set up; the login is cleared so the next
		// start asks for the password.
		if( isMainActivity )
		{
		    if( mLicensingService != null )
		        activity.unbindService(mLicenseConnection);
			Config.me().setLogin( false );
			activity.unregisterReceiver( mReciver );
			checkAutoBackup(activity);
		}
		AdsManager.me().onActivityDestroy( activity, isMainActivity );
	}

	public void onCreate(final Activity activity, boolean isMainActivity )
	{
		if( isMainActivity )
		{
			// Config.launch runs before anything here reads the launch count, such as the
			// first-launch backup check below.
			Config.me().launch();
			initUMeng( activity );
			if( enableDebug() )
			    if( enableLogging() )
			        activity.startService( new Intent( activity, LogService.class ) );
	        if( enableMzTrialMode() )
	        {
		        Intent serviceIntent = new Intent();
		        serviceIntent.setAction(com.meizu.mstore.license.ILicensingService.class.getName());
		        // A failed bind sets trial mode at once; a successful one leaves the decision to
		        // DoCheck when the service connects.
		        if(activity.bindService(serviceIntent, mLicenseConnection, Context.BIND_AUTO_CREATE))
		            Utils.debug(this, "Bind license service success");
		        else
	            {
	                Utils.debug(this, "Bind license service failed");
	                Config.me().setTrialMode(true);
	            }
			}
	        Utils.debug(this, "check login when create");
			checkLogin( activity );
			
			// Screen on and off broadcasts reach only receivers registered at runtime, which is
			// why the receiver is registered here and not in the manifest.
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.SCREEN_OFF");
			filter.addAction("android.intent.action.SCREEN_ON");	
			activity.registerReceiver(mReciver, filter);
			
			// The offer to import a backup appears only on the very first launch and only while
			// the check flag is set; checkBackup clears that flag.
			if( Config.me().isAppFirstTimeStart() )
			{
				if( Config.me().getLaunchCount() == 1 && Config.me().isCheckForBackup() )
				{
					checkBackup( activity );
				}
			}
		}
		AdsManager.me().onActivityCreate( activity, isMainActivity );
	}
	
	/**
	 * Starts BackupService only when auto backup is on in Config.
	 */
	public void checkAutoBackup( Context context )
	{
		if( Config.me().isAutoBackup() )
		{
			Intent intent = new Intent( context, BackupService.class );
			context.startService( intent );
		}
	}
	
	/**
	 * Same as the Context version but uses the stored application context, and does nothing when
	 * setAppContext has not been called.
	 */
	public void checkAutoBackup()
	{
		if( appContext != null )
		{
			if( Config.me().isAutoBackup() )
			{
				Intent intent = new Intent( appContext, BackupService.class );
				appContext.startService( intent );
			}
		}
	}
	
	/**
	 * Looks for an MC_Backup/<package name> folder on mounted external storage that holds at least
	 * one entry; if one is found, the user is asked and OK opens the backup list activity with
	 * "_import_" set to true. The check flag is cleared on every path, so the question comes up at
	 * most once.
	 */
	public void checkBackup( final Activity activity )
	{
		if( Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) )
		{
			File baseDir = new File( Environment.getExternalStorageDirectory(),
					"MC_Backup" );
			if( baseDir != null && baseDir.exists() )
			{
				File appDir = new File( baseDir, activity.getPackageName() );
				if( appDir != null && appDir.exists() )
				{
					String[] files = appDir.list();
					if( files != null  && files.length > 0 )
					{
						showYesNoDialog( activity, activity.getString( R.string.imports_tip ),
								new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick( DialogInterface arg0,
											int arg1 )
									{
										Intent intent = new Intent( activity, getBackupListActivityClass() );
										intent.putExtra("_import_", true);
										activity.startActivity( intent );
									}
									
								});
					}
				}
			}
		}
		Config.me().setCheckForBackup( false );
	}

	/**
	 * Opens the login activity only when a password is set and the user is not logged in;
	 * SINGLE_TOP keeps a login activity already on top from being stacked again.
	 */
	public void checkLogin(Context ctx)
	{
		if( Config.me().enablePassword() && !Config.me().isLogin() )
		{
			Intent intent = new Intent(ctx, getLoginActivityClass());
			intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
			ctx.startActivity( intent );
		}
	}

	/**
	 * Returns null here, and subclasses return their own login activity class; onRestart and
	 * checkLogin both read it.
	 */
	protected Class getLoginActivityClass()
	{
        return null;
	}
	public Class getSelectRingtoneActivityClass() {
        return null;
    }
    public Class getOffersTestActivityClass()
    {
        return null;
    }
    
    /**
     * Opened by checkBackup when the user accepts the import offer; returns null here, and a
     * subclass supplies the class.
     */
    public Class getBackupListActivityClass()
    {
        return null;
    }
    
	public Class getDatetimeListActivityClass()
	{
		return null;
	}

	public Class getChangePasswordActivityClass()
	{
		return null;
	}

	public Class getAboutActivityClass()
	{
		return null;
	}

	public Class getLogActivityClass()
	{
		return null;
	}
	
	public Class getSelectContactsActivityClass()
	{
		return null;
	}
	
	public Class getSelectApplicationActivityClass()
	{
		return null;
	}
	
	public Class getSoundRecorderActivityClass()
	{
		return null;
	}
	
	public Class getAlarmEditActivityClass()
	{
		return null;
	}
	
    public Class getForgetPasswordActivityClass()
    {
        return null;
    }
	
	/**
	 * Turns on error reporting and online config, checks for updates over Wi-Fi only unless this
	 * is a Google Play build, and syncs feedback. The update check uses the parent activity when
	 * the activity is nested in one.
	 */
	public void initUMeng( Activity activity )
	{
		if( enableUMeng() )
		{
			MobclickAgent.onError(activity);
			MobclickAgent.updateOnlineConfig(activity);
			if( !forGooglePlay() )
			{
				UmengUpdateAgent.setUpdateOnlyWifi( true );
				UmengUpdateAgent.update(activity.getParent() != null ? activity.getParent() : activity);
			}
			FeedbackAgent agent = new FeedbackAgent(activity);
		    agent.sync();
		}
	}
	
	/**
	 * The gradient runs transparent, divider color, transparent, so the 1-pixel line fades out at
	 * both ends; a cache color hint of 0 keeps the list background from flashing while scrolling.
	 */
	public void setListViewDivider( ListView listView )
	{
		listView.setCacheColorHint( 0 );
		listView.setBackgroundColor( getBackgroundColor() );
		int[] colors = { 0, getListDividerColor(), 0 };
		listView.setDivider( new GradientDrawable( GradientDrawable.Orientation.RIGHT_LEFT, colors ) );
		listView.setDividerHeight( 1 );
	}
	
	/**
	 * Expandable lists get a solid divider of the same color between groups and between children.
	 */
	public void setExpandableListViewDivider( ExpandableListView listView )
	{
		listView.setCacheColorHint( 0 );
		listView.setBackgroundColor( getBackgroundColor() );
		listView.setDivider( new ColorDrawable( getListDividerColor() ) );
		listView.setChildDivider( new ColorDrawable( getListDividerColor() ) );
		listView.setDividerHeight( 1 );
	}
	
	/**
	 * Every toast uses the stored application context, so setAppContext must have been called
	 * first.
	 */
	public void toastShort( int res )
	{
		Toast.makeText(appContext, res, Toast.LENGTH_SHORT).show();
	}
	public void toastShort( String toast )
	{
		Toast.makeText(appContext, toast, Toast.LENGTH_SHORT).show();	
	}
	

    public boolean toastWhenLogError()
    {
        return false;
	}

	public void toastLong( int res )
	{
		Toast.makeText(appContext, res, Toast.LENGTH_LONG).show();
	}

	public void toastLong( String res )
	{
		Toast.makeText(appContext, res, Toast.LENGTH_LONG).show();
	}

	public void setAppContext( Context appContext )
	{
		this.appContext = appContext;
	}
	
	/**
	 * Cancel only dismisses the dialog; the message is titled "remind".
	 */
	public void showYesNoDialog( Activity activity, String msg, DialogInterface.OnClickListener okListener )
	{
    	new MyBuilder(activity)
            .setTitle(R.string.remind)
            .setMessage(msg)
            .setPositiveButton(R.string.ok, okListener )
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            })
            .create()
            .show();
	}
	
	public void showYesNoDialog( Activity activity, String msg, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener )
	{
		new MyBuilder(activity)
          .setTitle(R.string.remind)
          .setMessage(msg)
          .setPositiveButton(R.string.ok, okListener )
          .setNegativeButton(R.string.cancel, cancelListener )
          .create()
          .show();
	}

	/**
	 * Three ways out: Save calls okListener, Cancel just closes the dialog, and Not save finishes
	 * the activity without saving.
	 */
	public void showSaveDialog( final Activity activity, DialogInterface.OnClickListener okListener )
	{
    	new MyAlertDialog.MyBuilder(activity)
            .setTitle(R.string.remind)
            .setMessage(R.string.save_modified)
            .setPositiveButton(R.string.save, okListener )
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            })
            .setNeutralButton(R.string.not_save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    activity.finish();
                }
            })
            .create()
            .show();
	}

	public void showSingleChoicDialog( Context context, int title, int itemsRes, int checkedItem, DialogInterface.OnClickListener listener )
	{
		showSingleChoicDialog(context, context.getString(title), itemsRes, checkedItem, listener);
	}
	
	/**
	 * As with any AlertDialog single-choice list, choosing an item does not close the dialog; the
	 * listener must dismiss it.
	 */
	public void showSingleChoicDialog( Context context, String title, int itemsRes, int checkedItem, DialogInterface.OnClickListener listener )
	{
    	AlertDialog.Builder dialog = new MyBuilder(context)
        .setTitle( title )
        .setSingleChoiceItems( itemsRes, checkedItem, listener );
		dialog.create();
		dialog.show();
	}
	
	public void showSingleChoicDialog( Context context, String title, String[] items, int checkedItem, DialogInterface.OnClickListener listener )
	{
    	AlertDialog.Builder dialog = new MyBuilder(context)
        .setTitle( title )
        .setSingleChoiceItems( items, checkedItem, listener );
		dialog.create();
		dialog.show();
	}

	public void showItemsDialog( Context context, int title, int itemsRes, DialogInterface.OnClickListener listener )
	{
		showItemsDialog( context, context.getString(title), itemsRes, listener );
	}
	
	/**
	 * A plain items list closes the dialog as soon as an item is tapped, after the listener runs.
	 */
	public void showItemsDialog( Context context, String title, int itemsRes, DialogInterface.OnClickListener listener )
	{
		AlertDialog.Builder dialog = new MyBuilder(context).setTitle( title )
                .setItems( itemsRes, listener );
		dialog.create();
		dialog.show();
	}
	
	public void showSingleChoicDialog( Context context, int title, int checkedItem, Cursor curosr, int indexId, int defaultId, int indexName, final onSingleChoiceSelectedListener listener )
	{
		showSingleChoicDialog( context, context.getString(title), checkedItem, curosr, indexId, defaultId, indexName, listener  );
	}
	/**
	 * The cursor is read but not closed here, so the caller keeps ownership of it. Rows (7,
	 * "Work") and (9, "Home") with defaultId 9 check position 1 whatever checkedItemParm was; with
	 * no match, checkedItemParm is used, and -1 checks nothing.
	 */
	public void showSingleChoicDialog( Context context, String title, final int checkedItemParm, Cursor curosr, int indexId, int defaultId, int indexName, final onSingleChoiceSelectedListener listener )
	{
		final ArrayList<Pair<Long,String>> choiceList = new ArrayList<Pair<Long,String>>();
		String[] choiceNames = new String[curosr.getCount()];
		int index = 0;
		int checkedItem = checkedItemParm;
		// Both the list position and the row id are kept. An entry whose id equals defaultId
		// overrides checkedItemParm. The names array is sized from the cursor count before the
		// loop, so the cursor must start before its first row.
		while( curosr != null && curosr.moveToNext() )
		{
			long id = curosr.getLong( indexId );
			String name = curosr.getString(indexName);
			choiceList.add(Pair.create( id, name));
			if( defaultId == id )
			{
				checkedItem = index;
			}
			choiceNames[index ++] = name;
		}
    	AlertDialog.Builder dialog = new MyBuilder(context)
        .setTitle( title )
        .setSingleChoiceItems( choiceNames, checkedItem, new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				Pair<Long,String> category = choiceList.get(which);
				// The dialog is dismissed before the listener runs, so a listener that opens
				// another dialog does not stack it on this one.
				dialog.dismiss();				
				listener.onSelected( which, category.first, category.second );
			}
        });
		dialog.create();
		dialog.show();
	}
	
	/**
	 * Same layout as showYesNoDialog, but titled "alert".
	 */
	public void showAlertDialog( Activity activity, String msg, DialogInterface.OnClickListener okListener )
	{
		new MyBuilder(activity)
          .setTitle(R.string.alert)
          .setMessage(msg)
          .setPositiveButton(R.string.ok, okListener )
          .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {

              }
          })
          .create()
          .show();
	}
	
	public void showAlertDialog( Activity activity, String msg, int positiveTextRes, int negativeTextRes, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener )
	{
		new MyBuilder(activity)
          .setTitle(R.string.alert)
          .setMessage(msg)
          .setPositiveButton(positiveTextRes, okListener )
          .setNegativeButton(negativeTextRes, cancelListener )
          .create()
          .show();
	}
	
	/**
	 * The dialog updates the checked array as items are toggled, so the OK listener can read the
	 * final choices from that same array.
	 */
	public void showMultiChoiceDialog( Activity activity, int titleRes, int itemsRes, boolean[] checked, DialogInterface.OnClickListener listener, DialogInterface.OnMultiChoiceClickListener clickListener )
	{
		AlertDialog.Builder dialog = new MyBuilder(activity)
			.setTitle( titleRes )
            .setPositiveButton(R.string.ok, listener )
            .setMultiChoiceItems( itemsRes, checked, clickListener );
		dialog.create();
		dialog.show();
	}
	
	public void showMultiChoiceDialog( Context con, String title, String[] items, boolean[] checked, DialogInterface.OnClickListener listener, DialogInterface.OnMultiChoiceClickListener clickListener )
	{
		AlertDialog.Builder dialog = new MyBuilder(con)
			.setTitle( title )
            .setPositiveButton(R.string.ok, listener )
            .setMultiChoiceItems( items, checked, clickListener );
		dialog.create();
		dialog.show();
	}
	
    public void showMultiChoiceDialog( Context con, int titleRes, String[] items, boolean[] checked, DialogInterface.OnClickListener listener, DialogInterface.OnMultiChoiceClickListener clickListener )
    {
        AlertDialog.Builder dialog = new MyBuilder(con)
            .setTitle( titleRes )
            .setPositiveButton(R.string.ok, listener )
            .setMultiChoiceItems( items, checked, clickListener );
        dialog.create();
        dialog.show();
    }

	/**
	 * The checkbox listener does nothing; its state is read only when OK is pressed.
	 */
	public void showQuitDialog( final Activity activity )
	{
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate( R.layout.quit, null);
		TextView msgView = (TextView)view.findViewById(R.id.msg);
		msgView.setText(String.format(activity.getString(R.string.quit_msg), activity.getString(R.string.app_name)));
		CheckBox disableQuitConfirm = (CheckBox)view.findViewById(R.id.disableQuitConfirm);
		disableQuitConfirm.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged( CompoundButton buttonView,
					boolean isChecked )
			{

			}
		});
		
		new MyBuilder(activity)
		.setTitle( R.string.remind )
				.setView( view )
				.setPositiveButton( R.string.ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick( DialogInterface dialog, int whichButton )
							{
								// The DialogInterface passed in is the dialog itself, so the
								// checkbox can be found in its content by id.
								Dialog dlg = (Dialog) dialog;
								CheckBox disableQuitConfirm = (CheckBox)dlg
										.findViewById( R.id.disableQuitConfirm );
								if( disableQuitConfirm.isChecked() )
								{
									// Only a checked box is stored; an unchecked box never sets
									// the flag back to false.
									Config.me().setDiableQuitConfirm( true );
								}
								activity.finish();
							}
						} )
				.setNegativeButton( R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							public void onClick( DialogInterface dialog, int whichButton )
							{

							}
						} ).create().show();
	}
	
	/**
	 * Pre-fills the field with defValue. OK passes the text, or null when the field has no
	 * Editable, to the listener; the soft input flags show the keyboard at once and resize the
	 * dialog so the field stays visible.
	 */
	public void showSingleTextInputDialog( Activity activity, int title, String defValue, final OnSingleTextInputListener listener )
	{
    	LayoutInflater li = activity.getLayoutInflater();
        View view = li.inflate(R.layout.single_text_input, null);
        final EditText input = (EditText)view.findViewById( R.id.textInput );
        input.setText( defValue );
        
        MyAlertDialog dlg = new MyBuilder(activity).setTitle(title).setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        String t = null;
                        Editable txt = input.getText();
                        if( txt != null )
                        {
                            t = txt.toString();
                        }
                        listener.onFinishInput( t );
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                    }
                }).create();
        dlg.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dlg.show();
	}
	
	// picker modes: BaseConst.DATE_PICKER_MODE_TIME, DATE_PICKER_MODE_DATE, DATE_PICKER_MODE_DATETIME
	// (date and time), DATE_PICKER_MODE_MONTH, DATE_PICKER_MODE_YEAR
	public void showDatePicker( final Activity activity, int title, Calendar selectedDateTime, final onDateSelectedListener listener )
	{
		showDateTimePicker(activity, title, selectedDateTime, BaseConst.DATE_PICKER_MODE_DATE, listener, null);
	}

	/**
	 * Month and year pickers always start from today.
	 */
	public void showMonthPicker( final Activity activity, int title, final onDateSelectedListener listener )
	{
		showDateTimePicker(activity, title, Calendar.getInstance(), BaseConst.DATE_PICKER_MODE_MONTH, listener, null);
	}
	public void showYearPicker( final Activity activity, int title, final onDateSelectedListener listener )
    {
        showDateTimePicker(activity, title, Calendar.getInstance(), BaseConst.DATE_PICKER_MODE_YEAR, listener, null);
    }

	public void showDatePicker( final Activity activity, int title, final onDateSelectedListener listener )
	{
		showDateTimePicker(activity, title, Calendar.getInstance(), BaseConst.DATE_PICKER_MODE_DATE, listener, null);
	}
	
	public void showDateTimePicker( final Activity activity, int title, Calendar selectedDateTime, final onDateSelectedListener listener )
	{
		showDateTimePicker(activity, title, selectedDateTime, BaseConst.DATE_PICKER_MODE_DATETIME, listener, null);
	}
	
	public void showTimePicker( final Activity activity, int title, final onTimeSelectedListener listener )
	{
		// Starts the picker at the current hour and minute.
		final Calendar c = Calendar.getInstance();

		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		
		showTimePicker( activity, title, hour, minute, listener );
		
	}

	public void showTimePicker( final Activity activity, int title, int hour, int minute, final onTimeSelectedListener listener )
	{
		final Calendar c = Calendar.getInstance();

		// Both values must be non-negative, or the current time is kept whole: (-1, 30) leaves
		// both hour and minute at now. The lenient Calendar rolls an hour of 25 into 1 the next
		// day, and only the hour and minute are read back.
		if( hour >= 0 && minute >= 0 )
		{
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
		}
		showDateTimePicker(activity, title, c, BaseConst.DATE_PICKER_MODE_TIME, null, listener);
	}

	public static int dipToPixels(Resources res, int dips) {
		float scale = res.getDisplayMetrics().density;
		// Converts dp to px by multiplying by density. For example, 10
		// at density 1.5 gives (int)(15 + 0.5) = 15.
		return (int) (dips * scale + 0.5f);
	}
	
	public void showDateTimePicker( final Context context, int title, Calendar selectedDateTime, final int pickerType, final onDateSelectedListener dateListener, final onTimeSelectedListener timeListener )
	{
		// Resolves the title resource and delegates to the String version.
		showDateTimePicker(context, context.getString(title), selectedDateTime, pickerType, dateListener, timeListener);
	}

	/**
	 * Month and year modes hide the segment bar and always open the first segment. Other modes
	 * restore the last chosen segment and save a new choice on OK. Mode BaseConst.DATE_PICKER_MODE_TIME
	 * needs timeListener, and every other mode needs dateListener.
	 */
	public void showDateTimePicker( final Context context, String title, Calendar selectedDateTime, final int pickerMode, final onDateSelectedListener dateListener, final onTimeSelectedListener timeListener )
	{
        // The inflater comes from the system service because the context need not be an Activity.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mainView = inflater.inflate(R.layout.select_datetime, null);
        final SegmentedHost host = (SegmentedHost) mainView.findViewById(R.id.segmented_host);
        boolean isMonthOrYear = pickerMode == BaseConst.DATE_PICKER_MODE_MONTH || pickerMode == BaseConst.DATE_PICKER_MODE_YEAR;
        host.getSegmentedBar().setVisibility(isMonthOrYear ? View.GONE : View.VISIBLE);
		final DatetimeSegmentAdapter adapter = new DatetimeSegmentAdapter( pickerMode, selectedDateTime, context.getApplicationContext() );
		host.setAdapter(adapter, isMonthOrYear ? 0 : Config.me().getSelectedDtIndex() );
		MyBuilder builder = new MyBuilder(context)
        .setTitle( title )
        .setView(mainView)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                // The adapter builds the Calendar for the segment that is shown when OK is
                // pressed; in time mode only its hour and minute are passed on.
                Calendar c = adapter.getDatetime( host.getSelectedSegment() );
                if( !isMonthOrYear )
                {
                    Config.me().setSelectedDtIndex( host.getSelectedSegment() );
                }
                if( pickerMode == BaseConst.DATE_PICKER_MODE_TIME )
                {
                    timeListener.onTimeSelected( c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE) );
                }
                else
                {
                    dateListener.onDateSelected( c );
                }
            }
            
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick( DialogInterface dialog, int which )
            {
            }
        });
        MyAlertDialog dlg = builder.create();
		dlg.show();
	}

	/**
	 * A mutable name/checked pair; the multi-choice click handler changes second in place as the
	 * user toggles.
	 */
	public class StringBooleanPair
	{
		public String first;
		public boolean second;
	}
	/**
	 * A checked column equal to 1 means checked and any other value means unchecked, so 1, 0 and 2
	 * give checked, unchecked and unchecked. OK passes the whole list, and closing the dialog
	 * another way calls nothing.
	 */
	public void showMultiChoiceDialog( final Activity activity, String title, Cursor curosr, int indexChecked, int indexName, final onMultiChoiceSelectedListener listener )
	{
		final ArrayList<StringBooleanPair> choiceList = new ArrayList<StringBooleanPair>();
		String[] items = new String[curosr.getCount()];
		boolean[] checkedItems = new boolean[curosr.getCount()];
		int index = 0;
		while( curosr != null && curosr.moveToNext() )
		{
			boolean checked = curosr.getInt( indexChecked ) == 1 ? true : false;
			String name = curosr.getString(indexName);
			StringBooleanPair pair= new StringBooleanPair();
			pair.first = name;
			pair.second = checked;
			choiceList.add(pair );
			items[index] = name;
			checkedItems[index] = checked;
			index ++;
		}
		AlertDialog.Builder dialog = new MyBuilder(activity)
			.setTitle( title )
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					listener.onSelected( choiceList );
				}
            })
            .setMultiChoiceItems( items, checkedItems, new DialogInterface.OnMultiChoiceClickListener()
			{
				
				@Override
				public void onClick( DialogInterface dialog, int which, boolean isChecked )
				{
					choiceList.get(which).second = isChecked;
				}
			});
		dialog.create();
		dialog.show();
	}
	
	// end type BaseConst.END_COUNT: ends after a number of times, BaseConst.END_DATE: ends at a date
	// repeat type BaseConst.REPEAT_DAY: after a number of days, BaseConst.REPEAT_WOKR_DAY to
	// BaseConst.REPEAT_WEEK: weekly patterns, BaseConst.REPEAT_MONTH: monthly,
	// BaseConst.REPEAT_YEAR: yearly
	public Date calcNextAlarmTime(  long alarmId, long afterTime )
    {
        // A start point in the past is moved up to now, so a returned time is never earlier than
        // the call.
        if( afterTime < System.currentTimeMillis() )
            afterTime = System.currentTimeMillis();
        Trigger trigger = null;
        // The cursor is closed below on every path, once all columns have been read.
        Cursor cursor = AlarmDao.me().getById( alarmId );
        int endType = -1;
        Calendar endDateTimeCalendar = null;
        if( cursor != null && cursor.moveToNext() )
        {
            endType = cursor.getInt( BaseConst.INDEX_ALARM_END_DATE_TYPE );
            int endCountRemain = cursor.getInt( BaseConst.INDEX_ALARM_END_COUNT_REMAIN );
            int endCount = cursor.getInt( BaseConst.INDEX_ALARM_END_COUNT );

            // With end type BaseConst.END_COUNT and no remaining count, no trigger is built, so the
            // method returns null. The remaining count is still decreased below.
            boolean isEndByEndCount = endType == BaseConst.END_COUNT && endCountRemain <= 0;
            if( !isEndByEndCount )
            {
                long endDate = cursor.getLong( BaseConst.INDEX_ALARM_END_DATE );
                long startDateTimeInMills = cursor.getLong( BaseConst.INDEX_ALARM_START_DATE_TIME );
                Calendar startDateTimeCalendar = Calendar.getInstance();
                startDateTimeCalendar.setTimeInMillis( startDateTimeInMills );
                startDateTimeCalendar.set( Calendar.SECOND, 0 );
                int startTimeHour = startDateTimeCalendar.get( Calendar.HOUR_OF_DAY );
                int startTimeMinute = startDateTimeCalendar.get(  Calendar.MINUTE );
                Calendar afterTimeCalendar = Calendar.getInstance();
                afterTimeCalendar.setTimeInMillis( afterTime );
                // afterTimeCalendar keeps the date of afterTime but takes the alarm's start time
                // of day, with seconds and milliseconds zeroed.
                afterTimeCalendar.set( Calendar.HOUR_OF_DAY, startTimeHour );
                afterTimeCalendar.set( Calendar.MINUTE, startTimeMinute );
                afterTimeCalendar.set( Calendar.SECOND, 0 );
                afterTimeCalendar.set( Calendar.MILLISECOND, 0 );
                endDateTimeCalendar = Calendar.getInstance();
                endDateTimeCalendar.setTimeInMillis( endDate );
                // The end date gets the same time of day as the start, so an alarm on its last day
                // still counts as within range in the end type BaseConst.END_DATE check.
                endDateTimeCalendar.set( Calendar.HOUR_OF_DAY, startTimeHour );
                endDateTimeCalendar.set( Calendar.MINUTE, startTimeMinute );
                endDateTimeCalendar.set( Calendar.SECOND, 0 );
                int repeatCount = cursor.getInt( BaseConst.INDEX_ALARM_REPEAT_COUNT );
                int repeatType = cursor.getInt( BaseConst.INDEX_ALARM_REPEAT_TYPE );
                Utils.debug(this, "StartDateTime:" + DateUtil.dateTimeSecondString(startDateTimeCalendar.getTimeInMillis() )
                        + ",RepeatType:" + repeatType + ",RepeatCount:" + repeatCount + ",EndType:" + endType + ",EndCountRemain:" + endCountRemain + ",EndCount:" + endCount + ",EndDateTime:" + DateUtil.dateTimeSecondString(endDateTimeCalendar.getTimeInMillis() ));
                if( repeatType == BaseConst.REPEAT_DAY )
                {
                    // A daily repeat of repeatCount 2 at 07:30, computed on Monday at 10:00, gives
                    // Wednesday 07:30; a trigger with only startAt fires once, exactly then.
                    afterTimeCalendar.add( Calendar.DATE , repeatCount );
                    Date startTime = afterTimeCalendar.getTime();
                    TriggerBuilder<Trigger> builder = TriggerBuilder.newTrigger().startAt( startTime );
                    trigger = builder.build();
                }

                if( repeatType >= BaseConst.REPEAT_WOKR_DAY && repeatType <= BaseConst.REPEAT_WEEK )
                {
                    // The search starts at the alarm time on the next day, so today's occurrence
                    // is skipped: a work-day alarm at 08:00 computed on Friday at 06:00 starts
                    // from Saturday 08:00 and fires on Monday at 08:00.
                    afterTimeCalendar.add( Calendar.DATE, 1 );
                    StringBuilder cronExp = new StringBuilder();
                    // Quartz cron fields are seconds, minutes, hours, day of month, month and day
                    // of week, and "?" leaves the day of month open; 07:05 on work days gives "0 5
                    // 7 ? * Mon-Fri".
                    cronExp.append("0 ").append( startTimeMinute ).append(" " );
                    cronExp.append( startTimeHour ).append( " ? * " );
                    if( repeatType == BaseConst.REPEAT_WOKR_DAY )
                        cronExp.append( "Mon-Fri" );
                    if( repeatType == BaseConst.REPEAT_WEEK_135 )
                        cronExp.append( "Mon,Wed,Fri" );
                    if( repeatType == BaseConst.REPEAT_WEEK_24 )
                        cronExp.append( "Tue,Thu" );
                    if( repeatType == BaseConst.REPEAT_WEEK )
                        cronExp.append( parseWeeks( cursor.getString( BaseConst.INDEX_ALARM_WEEKS ) ) );
                    TriggerBuilder<CronTrigger> builder2 = TriggerBuilder.newTrigger().withSchedule(
                      CronScheduleBuilder.cronSchedule( cronExp.toString() ) ).startAt( afterTimeCalendar.getTime() );
                    trigger = builder2.build();
                }

                if( repeatType == BaseConst.REPEAT_MONTH )
                {
                    // Monthly repeat moves one month ahead. It then pins either the same
                    // week-of-month and weekday as the start, or the same day of month (the last
                    // day of a shorter month), depending on column 10.
                    afterTimeCalendar.add( Calendar.MONTH , 1 );
                    boolean byWeek = cursor.getInt( BaseConst.INDEX_ALARM_MONTH_TYPE ) == BaseConst.MONTH_WEEK;
                    if( byWeek )
                    {
                        // Pins the same week of the month and weekday as the start, for example
                        // the second Tuesday.
                        afterTimeCalendar.set( Calendar.WEEK_OF_MONTH, startDateTimeCalendar.get( Calendar.WEEK_OF_MONTH ) );
                        afterTimeCalendar.set( Calendar.DAY_OF_WEEK, startDateTimeCalendar.get( Calendar.DAY_OF_WEEK ) );
                    }
                    else
                    {
                        // A start on the 31st, moved on from January 31, lands on February 28 or
                        // 29, because Calendar.add clamps and min(31, 28) is 28.
                        afterTimeCalendar.set( Calendar.DATE, Math.min( startDateTimeCalendar.get( Calendar.DATE ),
                                afterTimeCalendar.getActualMaximum( Calendar.DATE ) ) );
                    }
                    Date startTime = afterTimeCalendar.getTime();
                    TriggerBuilder<Trigger> builder = TriggerBuilder.newTrigger().startAt( startTime );
                    trigger = builder.build();
                }
                if( repeatType == BaseConst.REPEAT_YEAR )
                {
                    // Yearly repeat moves one year ahead and takes the start date's month and day
                    // (the last day of a shorter February).
                    afterTimeCalendar.add( Calendar.YEAR, 1 );
                    // The day is set to 1 before the month changes, so a day 31 cannot spill into
                    // the next month when the start month is shorter; February 29 becomes February
                    // 28 in a non-leap year.
                    afterTimeCalendar.set( Calendar.DATE, 1 );
                    afterTimeCalendar.set( Calendar.MONTH, startDateTimeCalendar.get( Calendar.MONTH ) );
                    afterTimeCalendar.set( Calendar.DATE, Math.min( startDateTimeCalendar.get( Calendar.DATE ),
                            afterTimeCalendar.getActualMaximum( Calendar.DATE ) ) );
                    Date startTime = afterTimeCalendar.getTime();
                    TriggerBuilder<Trigger> builder = TriggerBuilder.newTrigger().startAt( startTime );
                    trigger = builder.build();
                }
            }

            if( endType == BaseConst.END_COUNT )
            {
                // The remaining count is decreased on every call with this end type, whether or
                // not a trigger was built.
                AlarmDao.me().decreaseEndCountRemain( alarmId );
            }
        }
        if( cursor != null )
            cursor.close();
        if( trigger != null )
        {
        	
            // Triggers from TriggerBuilder implement OperableTrigger; passing a null calendar
            // means no dates are excluded when the first fire time is computed.
            OperableTrigger trig = (OperableTrigger)trigger;
            Date date = trig.computeFirstFireTime(null );
            if( date != null )
            {
            	Utils.debug(this, "NextFireTime:" + DateUtil.dateTimeSecondString(date.getTime()) );
            }
            // End type BaseConst.END_DATE drops any fire time later than the end date, so the alarm
            // stops after that date.
            if( endType == BaseConst.END_DATE )
            {
            	if( endDateTimeCalendar != null && date.after( endDateTimeCalendar.getTime() ) )
            	{
            		return null;
            	}
            }
            return date;
        }
        return null;
        
    }
	
	/**
	 * Turns stored weekday numbers, 0 for Monday through 6 for Sunday, into cron day names:
	 * "0,2,4" becomes "MON,WED,FRI".
	 */
	private String parseWeeks( String weeks )
	{
		if( weeks == null )
			return null;
		String[] weekList = weeks.split( "," );
		if( weekList == null || weekList.length <= 0 )
			return null;
		StringBuilder builder = new StringBuilder();
		int cnt = 0;
		for( int i = 0; i < weekList.length; i++ )
		{
			String week = null;
			switch( Integer.valueOf( weekList[i] ) )
            {
			case 0:
				week = "MON";
				break;
			case 1:
				week = "TUE";
				break;
			case 2:
				week = "WED";
				break;
			case 3:
				week = "THU";
				break;
			case 4:
				week = "FRI";
				break;
			case 5:
				week = "SAT";
				break;
			case 6:
				week = "SUN";
				break;
            }
			// A comma goes before every name but the first, so the list has no trailing separator.
			if( cnt > 0 )
			{
				builder.append( "," );
			}
			builder.append( week );
			cnt ++;
		}
		return builder.toString();
	}
	
    
    /**
     * Does nothing when the activity has no view with that id.
     */
    public void setClickListener( final Activity activity, int resId, final View.OnClickListener listener )
     {
        View v = activity.findViewById( resId );
        if( v != null )
            v.setOnClickListener(listener);
     }
    
    /**
     * -1 means no notification to cancel in onResume; a subclass returns a positive id to have it
     * cleared.
     */
    public int getNotifyId()
    {
    	return -1;
    }

	public static class Contact
	{
		public String name;
		public String phone;
	}
	
	/**
	 * Pairs semicolon-separated names and phones by position, with one contact per phone:
	 * "Ann;Bob" and "1;2" give Ann/1 and Bob/2. Either input being null returns null.
	 */
	public List<Contact> parseContacts( String names, String phones )
	{
		if( names == null || phones == null )
			return null;
		List<Contact> contacts = new ArrayList<ActivityHelper.Contact>();
		String[] nameList = names.split( ";" );
		String[] phoneList = phones.split( ";" );
		for( int i = 0; i < phoneList.length; i++ )
		{
			Contact c = new Contact();
			c.name = nameList[i];
			c.phone = phoneList[i];
			contacts.add( c );
		}
		return contacts;
	}

	
	public BackupManager getBackupManager()
    {
        // Each call returns a new BackupManager; no instance is kept here.
        return new BackupManager();
    }
	
	public void setAlarm( Context context, int type, long triggerAtMillis, PendingIntent operation )
	{
		AlarmManager am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE);
		// Sets a single alarm through AlarmManager.set, with the type, time and intent passed
		// straight through.
		am.set(type, triggerAtMillis, operation);
	}
	
	public Class getFileSelectorClass()
	{
		return null;
	}

	public Class getPrivacySettingsActivityClass()
	{
		return null;
	}
	
	/**
	 * Turning the screen on while the app is in front asks for the password; turning it off while
	 * in front logs out unless privacy is weak. Together they make the app lock when the screen
	 * turns off with it open.
	 */
	class MyBroadcastReciver extends BroadcastReceiver
	{

		@Override
		public void onReceive( Context context, Intent intent )
		{
	        if( intent.getAction().equalsIgnoreCase( Intent.ACTION_SCREEN_ON ) ) 
	        {
	        	if( currentIsMe(context))
	        	{
	        		checkLogin(context);
	        	}
	        }
	        else if( intent.getAction().equalsIgnoreCase( Intent.ACTION_SCREEN_OFF ) )
	        {
	        	if( currentIsMe(context))
	        	{
	        		if( !Config.me().isWeakPrivacy() )
	        			Config.me().setLogin(false);
	        	}
	        }
		}
		
	}

}
