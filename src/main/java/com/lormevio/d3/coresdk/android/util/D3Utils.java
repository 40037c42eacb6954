package com.lormevio.d3.coresdk.android.util;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.evlalio.android.Kit;

/**
 * Process-wide helper reached through getInstance(); init() must run first. It holds the context,
 * the lazily created wake and wifi locks, and the cached screen size and device type.
 */
public class D3Utils {

	public static final String TAG="D3CoreUtils";

	public enum DeviceType {TABLET, HANDSET}

	private Context ctx;

	private static D3Utils utils;

	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	private Point screenSize;
	private DeviceType deviceType;

	public static D3Utils getInstance() {
		if(utils == null)
			throw new IllegalStateException("call init before getInstance");
		return utils;
	}

	/**
	 * Each call replaces the shared instance. Any cached screen size, device type or lock
	 * references held by the previous instance are no longer reachable.
	 */
	public static void init(Context appContext){
		utils = new D3Utils();
		utils.ctx = appContext;
	}

	public Context getApplicationContext(){
		return ctx;
	}

	public boolean isOnline(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Mask for a wake lock request, which is sent to acquireLock()
	 */
	public static final int LOCK_WAKE = 0b01;

	/**
	 * Mask for a wifi lock request, which is sent to acquireLock()
	 */
	public static final int LOCK_WIFI = 0b10;

	/**
	 * Can acquire a wakelock and/or wifi lock, depending on the flags set.
	 * The locks of the shared instance set up by init() are used.
	 *
	 * @param lockType LOCK_WAKE, LOCK_WIFI, or the combination of both.
	 *                 For example, you can acquire both by calling:
	 *                 <p/>
	 *                 acquireLock( LOCK_WAKE | LOCK_WIFI );
	 * @return always true.
	 */
	public boolean acquireLock(int lockType) {

		// Masks are tested bit by bit, so LOCK_WAKE | LOCK_WIFI (0b11) takes both branches. The
		// locks live on the shared instance, not on this one, and are created on first use.
		if( (lockType & LOCK_WAKE) == LOCK_WAKE ) {
			if ( utils.wakeLock == null ){
				utils.createWakeLock();
			}
			// acquireWakeLock() skips a lock that is already held. Repeated calls therefore keep
			// the count at one, and a single release frees it.
			utils.acquireWakeLock();
		}
		if( (lockType & LOCK_WIFI) == LOCK_WIFI ) {
			if ( utils.wifiLock == null )
				utils.createWifiLock();
			utils.acquireWifiLock();
		}
		return true;
	} // acquireLock();

	/**
	 * releases a wakelock and/or wifi lock, depending on the flags set.
	 * The locks of the shared instance set up by init() are used.
	 *
	 * @param lockType LOCK_WAKE, LOCK_WIFI, or the combination of both.
	 *                 For example, you can release both by calling:
	 *                 <p/>
	 *                 releaseLock( LOCK_WAKE | LOCK_WIFI );
	 * @return always true.
	 */
	public boolean releaseLock(int lockType) {

		// Turn off the WIFI lock.
		if( (lockType & LOCK_WIFI) == LOCK_WIFI ) {
			// Releasing a lock that is not held, or was never created, does nothing.
			utils.releaseWifiLock();
		}

		// Turn off the screen lock
		if( (lockType & LOCK_WAKE) == LOCK_WAKE ) {
			utils.releaseWakeLock();
		}

		return true;

	} // releaseLock();

	/**
	 * create a wifi lock so that we don't drop off the wifi
	 */
	private void createWifiLock() {
		WifiManager wifiMan = (WifiManager) Kit.getSystemService(Context.WIFI_SERVICE);
		if ( wifiLock == null ) {
			wifiLock = wifiMan.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
			// Reference counted, but acquire is guarded by isHeld(), so the count never goes above
			// one.
			wifiLock.setReferenceCounted(true);
			Log.d(TAG,"Creating wifi lock.");
		}
	}

	// create a wake lock so that the screen stays on
	private void createWakeLock() {
		PowerManager mgr = (PowerManager) Kit.getSystemService(Context.POWER_SERVICE);
		if ( wakeLock == null ) {
			// SCREEN_DIM keeps the screen on, though possibly dimmed. ON_AFTER_RELEASE lets the
			// screen stay on a little longer after release instead of turning off at once.
			wakeLock = mgr.newWakeLock
					(
							PowerManager.SCREEN_DIM_WAKE_LOCK |
									PowerManager.ON_AFTER_RELEASE,
							TAG
					);
			wakeLock.setReferenceCounted(true);
			Log.d(TAG,"Creating wifi lock.");
		}
	}

	// lock onto the wifi connection
	public void acquireWifiLock() {
		// lock the wifi connections
		if (wifiLock != null && !wifiLock.isHeld()) {
			Log.i(TAG, "Acquiring wifi lock.");
			wifiLock.acquire();
		}
	}

	public boolean isWifiLockHeld(){
		return ( wifiLock != null && wifiLock.isHeld() );
	}

	// release the wifi connection
	public void releaseWifiLock() {
		if ( isWifiLockHeld() ) {
			wifiLock.release();
			Log.i(TAG, "Releasing wifi lock.");
		}
	}

	private void acquireWakeLock() {
		if( wakeLock != null && !wakeLock.isHeld() ) {
			Log.i(TAG, "Acquiring wake lock.");
			wakeLock.acquire();
		}
	}

	public boolean isWakeLockHeld(){
		return ( wakeLock != null && wakeLock.isHeld() );
	}

	public void releaseWakeLock() {
		if ( wakeLock != null && wakeLock.isHeld() ) {
			wakeLock.release();
			Log.i(TAG, "Releasing wake lock.");
		}
	}


	/**
	 *
	 * @param aContext
	 * 		App context in which to perform the tests
	 * @return -1 if no connection, otherwise the ConnectivityManager type of the active network
	 */
	public static int getConnectedNetworkType(Context aContext){

		// -1 means no network. Unlike isOnline(), a network that is only connecting counts as none
		// here.
		int connectionType = -1;
		ConnectivityManager cm = (ConnectivityManager)aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// if not connected to a network, return -1
		if (activeNetwork != null && activeNetwork.isConnected()){
			connectionType = activeNetwork.getType();
		}
		return connectionType;
	}

	/**
	 * Returns null when there is no connection, and also for any type not listed below.
	 */
	public static String getD3ConnectedNetworkType(Context aContext){

		String connectedNetworkType = null;
		int currentNetworkType = getConnectedNetworkType(aContext);
		if(currentNetworkType != -1)
		{
			switch (currentNetworkType)
			{
				case ConnectivityManager.TYPE_MOBILE:
					connectedNetworkType = "Cellular";
					break;

				// WiMAX is reported as "Wifi".
				case ConnectivityManager.TYPE_WIFI: // intentional fall-thru
				case ConnectivityManager.TYPE_WIMAX:
					connectedNetworkType = "Wifi";
					break;

				case ConnectivityManager.TYPE_ETHERNET:
					connectedNetworkType = "Wired";
					break;
			}
		}
		return connectedNetworkType;
	}

	public static boolean isWifiConnected(Context aContext) {

		boolean isWifiConnected = false;
		int currentNetworkType =  getConnectedNetworkType(aContext);
		// -1 and every other type fall through to false.
		switch (currentNetworkType){
			case ConnectivityManager.TYPE_WIMAX:
			case ConnectivityManager.TYPE_WIFI:
				isWifiConnected = true;
				break;
		}
		return isWifiConnected;
	}

	public static boolean isConnectedToInternet(Context context){
		ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return conn.getActiveNetworkInfo() != null &&
				conn.getActiveNetworkInfo().isConnectedOrConnecting();
	}

	public int getOrientation(){
		return ctx.getResources().getConfiguration().orientation;
	}

	/**
	 * Computed once and cached, so later rotation or display changes are not reflected. Each
	 * source overrides the one before it, so getRealSize wins where present. A failed reflective
	 * call keeps the earlier values.
	 */
	public Point getScreenSize(){
		if(screenSize==null){

			Context ctx=this.ctx;
			WindowManager w=(WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
			Display d=w.getDefaultDisplay();

			DisplayMetrics metrics=new DisplayMetrics();
			d.getMetrics(metrics);

			int realWidth=metrics.widthPixels;
			int realHeight=metrics.heightPixels;

			// raw size via hidden API, where available
			try{
				realWidth=(Integer)Display.class.getMethod("getRawWidth").invoke(d);
				realHeight=(Integer)Display.class.getMethod("getRawHeight").invoke(d);
			}catch(Exception ignored){}

			// real size, including system decorations, where available
			try{
				Point realSize=new Point();
				Display.class.getMethod("getRealSize",Point.class).invoke(d,realSize);
				realWidth=realSize.x;
				realHeight=realSize.y;
			}catch(Exception ignored){}

			screenSize=new Point(realWidth,realHeight);
			D3Log.i("TAG",realWidth+"     "+realHeight);
		}
		return screenSize;
	}

	/**
	 * Cached after the first call. Anything that is neither small nor normal, including an
	 * undefined size, is treated as TABLET.
	 */
	public DeviceType getDeviceType(){
		if(deviceType==null) {
			boolean isNormalOrSmallScreen = ScreenUtils.isNormalScreen(ctx) || ScreenUtils.isSmallScreen(ctx);
			deviceType = isNormalOrSmallScreen ? DeviceType.HANDSET : DeviceType.TABLET;
		}
		return deviceType;
	}

	public boolean isDeviceRooted(){
		return Root.isDeviceRooted();
	}

}
