/*
 * Adapts Tencent YSDK login to the plugin social interface. configDeveloperInfo must run first: it
 * creates the main-thread handler, registers YSDKCallback and starts an automatic login, and later
 * login() calls retry with QQ or WeChat. A successful login notice leads to loginSuccess, which
 * reads the login record, stores tokens and device details in mDictinaryData and asks for user
 * info. OnRelationNotify then reports result 5 or 6 through SocialWrapper. mLoginState tracks the
 * attempt so that a five-second timer can report failure if no outcome arrives, and callers read
 * stored values back through getValue.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SocialTencent
		implements InterfaceSocial {
	public static final String LOG_TAG = "SocialTencent";

	public static final int PLATFORM_TYPE_QQ = 1;
	public static final int PLATFORM_TYPE_WECHAT = 2;

	/**
	 * Chooses which ePlatform login() asks for, and is overwritten by the platform a successful
	 * login reports; values other than 1 or 2 make login() do nothing.
	 */
	private int mCurrentPlatform = PLATFORM_TYPE_QQ;

	// 存储账号相关的信息（包括 token，openid等）
	HashMap<String, String> mDictinaryData = new HashMap<String, String>();
	// 安全信息
	JSONObject mSafeInformation = new JSONObject();
	// 程序进入后台时间戳
	long mPauseTime = System.currentTimeMillis() / 10000;
	// 个人详细信息
	PersonInfo mPersonInfo;

	Context mContext;
	SocialTencent mAdapter;
	Hashtable<String, String> mConfigInformation;

	Handler mHandler;
	// 登陆中
	static final int STATE_LOGING_INIT = 1;

	// 登陆成功
	static final int STATE_LOGING_SUCCESS = 2;

	// 登陆失败
	static final int STATE_LOGING_FAILED = 3;

	boolean mIsInited = false;

	private boolean isGotoBackground = false;

	private boolean isLoginSuccess = false;


	/**
	 * Holds at most one pending timeout; it is set back to null when it fires, so a new check can
	 * be started afterwards.
	 */
	private volatile Timer mTimer = null;

	/**
	 * Starts at 0, which matches none of the STATE_ constants, so the timeout check does nothing
	 * until a login has been started.
	 */
	private volatile int mLoginState = 0;


	private void setLoginState( int iState ){
		mLoginState = iState;
	}

	/**
	 * The context is later cast to Activity for every YSDK lifecycle call, so it must be the
	 * hosting activity.
	 */
	public SocialTencent(Context context) {
		mContext = context;
		mAdapter = this;
	}
	/**
	 * The first call registers the listener, then logs in with ePlatform.None and passes the
	 * launch intent to YSDK. Any later call skips setup and only repeats the login, reusing the
	 * handler made on the first call.
	 */
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {

		if (true == mIsInited) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setLoginState( STATE_LOGING_INIT );
					YSDKApi.login(ePlatform.None);
				}
			});
		} else {
			mIsInited = true;
			mConfigInformation = cpInfo;
			Log.d("test", "mConfigInformation keys: " + (mConfigInformation == null ? null : mConfigInformation.keySet()));
			// Every YSDK call in this class is posted through this handler, so it runs on the main
			// looper whichever thread calls in.
			mHandler = new Handler(mContext.getMainLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					YSDKApi.setUserListener(new YSDKCallback());

					setLoginState( STATE_LOGING_INIT );
					YSDKApi.login(ePlatform.None);
					YSDKApi.handleIntent(((Activity) mContext).getIntent());
				}
			});
		}
	}
	
	/**
	 * 开启登录超时取消检测定时器
	 */
	public void startCancelCheckTimer() {
		// A second call while a check is pending is ignored, so the five seconds are not
		// restarted.
		if (mTimer == null) {
			Log.d( LOG_TAG, "startCancelCheckTimer 1");
			mTimer = new Timer();

			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.d( LOG_TAG, "startCancelCheckTimer 2");
					// This runs on the Timer's own thread, while the login callbacks come on the
					// SDK's threads, so the state is checked and settled under the plug-in's lock.
					mTimer.cancel();
					mTimer = null;

					// The failure is reported only if no callback has moved the state to success
					// or failure in the meantime.
					synchronized (mAdapter) {
						if ( STATE_LOGING_INIT == mLoginState ){
							// 6: 登录失败
							SocialWrapper.onSocialResult(mAdapter,
									6, "");
							setLoginState( STATE_LOGING_FAILED );
							Log.d( LOG_TAG, "startCancelCheckTimer 3");
						}
					}
				}
			}, 5 * 1000); // 5秒
		}
	}

	public void onStop(){
		YSDKApi.onStop( (Activity)mContext );
	}

	public void onPause() {
		YSDKApi.onPause((Activity) mContext);
		mPauseTime = System.currentTimeMillis() / 1000;
		
		// 标记应用为退到后台
		isGotoBackground = true;
	}

	public void onResume() {
		YSDKApi.onResume((Activity) mContext);

		// 标记应用为显示状态
		isGotoBackground = false;

		// 登陆状态的时候，才开启定时器
		if ( STATE_LOGING_INIT == mLoginState ){
			// A login still in progress when the app comes back to the foreground gets a failure
			// report within five seconds unless a callback settles it first.
			startCancelCheckTimer();
		}
	}

	public void onDestroy() {
		YSDKApi.onDestroy((Activity) mContext);
	}

	public void onNewIntent(Intent intent) {
		YSDKApi.handleIntent(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		YSDKApi.onActivityResult(requestCode, resultCode, data);
		// 登陆状态的时候，才开启定时器
		if ( STATE_LOGING_INIT == mLoginState ){
			// Same rule as onResume: an attempt still in progress after an activity result is
			// given five seconds to settle.
			startCancelCheckTimer();
		}
	}

	@Override
	public void submitScore(final String leaderboardID, final String score) {
	}

	@Override
	public void showLeaderboard(final String leaderboardID) {
	}

	@Override
	public void unlockAchievement(final Hashtable<String, String> achInfo) {
	}

	@Override
	public void showAchievements() {
	}

	
	@Override
	public void setDebugMode(boolean debug) {
	}

    @Override
    public String getSDKVersion() {
	    return null;
    }

	@Override
	public String getPluginVersion() {
	    return null;
	}

	@Override
	public void login() {
		// The extra thread does nothing but post back to mHandler, so the YSDK call still runs on
		// the main thread; mHandler is null until configDeveloperInfo has run.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						switch (mCurrentPlatform) {
							case PLATFORM_TYPE_QQ:
								setLoginState( STATE_LOGING_INIT );
								YSDKApi.login(ePlatform.QQ); // 登录游戏，调用成功则跳转到第三方授权登陆界面
								break;
							case PLATFORM_TYPE_WECHAT:
								setLoginState( STATE_LOGING_INIT );
								YSDKApi.login(ePlatform.WX); // 登录游戏，调用成功则跳转到第三方授权登陆界面
								break;
						}
					}
				});
			}
		};
		new Thread(runnable).start();
	}

	class YSDKCallback implements UserListener {

		// 登录回调
		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			Log.d( LOG_TAG, "called");
			Log.d( LOG_TAG, "ret.flag" + ret.flag);
			// Flag 0 does not report success by itself; success is only reported later from
			// OnRelationNotify, after loginSuccess has asked for user info.
			switch (ret.flag) {
				case 0:
					isLoginSuccess = true;
					// ret.platform is compared with this class's own constants, so a platform
					// matching neither leaves mCurrentPlatform and the "platform" key unchanged.
					if (ret.platform == PLATFORM_TYPE_WECHAT) {
						mCurrentPlatform = PLATFORM_TYPE_WECHAT;
						mDictinaryData.put("platform", mCurrentPlatform + "");
					}
					if (ret.platform == PLATFORM_TYPE_QQ) {
						mCurrentPlatform = PLATFORM_TYPE_QQ;
						mDictinaryData.put("platform", mCurrentPlatform + "");
					}
					loginSuccess();
					break;
				case 2008:
					break;
				case 2000: // 微信未安装
					Toast.makeText(mContext, "请安装微信后重试", Toast.LENGTH_LONG).show();
					loginFailed();
					break;
				case 1002:
				case 1003:
				case 2001:
				case 2002:
				case 2004:
				case -2:
					loginFailed();
					break;
				// 只更新token信息，不回调登录结果
				case 2005:
					setToken(ret.getAccessToken(),
							ret.open_id,
							ret.getAccessToken(), ret.getRefreshToken(), ret.pf,
							ret.pf_key);
					break;

				default:
					loginFailed();
					break;
			}
		}

		// 登录唤醒回调
		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			// Flags 0 and 3002 reuse the normal success path on the main thread, and any other
			// flag logs out and clears the stored values.
			if (ret.flag == 0 || 3002 == ret.flag) {
				// 在登录成功回调里面执行获取用户信息
				PluginWrapper.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						loginSuccess();

					}
				});
			} else if (ret.flag == 3003) {
				logout();
			} else if (ret.flag == 3001) {
				logout();
			} else {
				logout();
			}
		}

		// 获取用户信息回调
		@Override
		public void OnRelationNotify(UserRelationRet relationRet) {
			String result = "";
			result += "flag:" + relationRet.flag + "\n";
			result += "msg:" + relationRet.msg + "\n";
			result += "platform:" + relationRet.platform + "\n";
			Log.d( LOG_TAG, "OnRelationNotify");
			Log.d( LOG_TAG, result);

			// Only the first person in the list is used; an empty or null list counts as a failure
			// even when flag is 0.
			if (relationRet.flag == 0 
					&& relationRet.persons != null
					&& relationRet.persons.size() > 0) {

				mPersonInfo = relationRet.persons.firstElement();

				mDictinaryData.put("nickName", mPersonInfo.nickName);
				mDictinaryData.put("openId", mPersonInfo.openId);
				mDictinaryData.put("gender", mPersonInfo.gender);
				mDictinaryData.put("pictureLarge", mPersonInfo.pictureLarge);
				mDictinaryData.put("pictureSmall", mPersonInfo.pictureSmall);
				mDictinaryData.put("pictureMiddle", mPersonInfo.pictureMiddle);
				mDictinaryData.put("city", mPersonInfo.city);
				mDictinaryData.put("country", mPersonInfo.country);
				mDictinaryData.put("province", mPersonInfo.province);

				Log.d( LOG_TAG, "dict keys:" + mDictinaryData.keySet().toString());
				
				// While the app is in the background no result is sent and mLoginState stays as it
				// was, so the user data is stored but success is not reported.
				if (!isGotoBackground) {
					synchronized (mAdapter) {
						// 5: 登录成功
						SocialWrapper.onSocialResult(mAdapter,
								5, "");
						setLoginState( STATE_LOGING_SUCCESS );
					}
					isLoginSuccess = false;
				}

			} else {
				
				synchronized (mAdapter) {
					// 6: 登录失败
					SocialWrapper.onSocialResult(mAdapter,
							6, "");
					setLoginState( STATE_LOGING_FAILED );
				}
			}
		}

	}

	@Override
	public void logout() {
		// Clearing and logging out both run on the main thread, so the map is emptied before the
		// YSDK logout call.
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				mDictinaryData.clear();
				YSDKApi.logout();
			}
		});

	}

	private synchronized void loginFailed() {
		// 6: 登录失败
		SocialWrapper.onSocialResult(mAdapter,
				6, "");
		setLoginState( STATE_LOGING_FAILED );
	}

	private void loginSuccess() {
		// The stored login record is read rather than the callback's own values, which lets the
		// wakeup path reach this method without a UserLoginRet.
		UserLoginRet loginRecord = new UserLoginRet();
		YSDKApi.getLoginRecord(loginRecord);
		// QQ keeps its pay token and an empty refresh token, while WeChat stores its access token
		// in the payToken slot along with its refresh token. A record matching neither platform
		// stores nothing and asks for no user info, so no result follows.
		if (loginRecord.platform == PLATFORM_TYPE_QQ) {
			setToken(loginRecord.getAccessToken(),
					loginRecord.open_id,
					loginRecord.getPayToken(), "",//
					// 这里要用的payToken
					loginRecord.pf,
					loginRecord.pf_key);
			YSDKApi.queryUserInfo(ePlatform.QQ);
		} else if (loginRecord.platform == PLATFORM_TYPE_WECHAT) {
			setToken(loginRecord.getAccessToken(),
					loginRecord.open_id,
					loginRecord.getAccessToken(), loginRecord.getRefreshToken(), loginRecord.pf, // 这里要用的accessToken
					loginRecord.pf_key);
			YSDKApi.queryUserInfo(ePlatform.WX);
		}
	}

	// 获取设备ip
	private String getIPAddress() {
		// Wi-Fi is checked first, so a device with both networks available reports its Wi-Fi
		// address. With neither available the result is "".
		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (wifi != null && wifi.isAvailable()) {
			return getWifiIPAddress();
		} else if (mobile != null && mobile.isAvailable()) {
			return getDataIPAddress();
		} else {
			return "";
		}
	}

	private String getWifiIPAddress() {
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return intToIp(wifiInfo.getIpAddress());
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	// 获取第一个非回环地址
	private String getDataIPAddress() {
		try {
			// 遍历所用的网络接口
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				// 遍历每一个接口绑定的所有ip
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// The first non-loopback address found on any interface is returned, IPv4 or
					// IPv6, in whatever order the system lists them.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		// The result is null when only loopback addresses exist or listing fails. setToken still
		// stores it under "ip", and getValue then returns null instead of "".
		return null;
	}

	// 获取网络连接状态
	private String getNetworkClass() {
		String strNetworkType = "Unknown";

		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A connected active network named WIFI wins. Otherwise the radio type decides, even if
		// the phone has no data connection.
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()
				&& networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
			strNetworkType = "WIFI";
		} else {
			TelephonyManager mTelephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			int networkType = mTelephonyManager.getNetworkType();
			switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN: // api<8 : replace by
					// 11
					strNetworkType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B: // api<9 : replace by
					// 12
				case TelephonyManager.NETWORK_TYPE_EHRPD:  // api<11 : replace by
					// 14
				case TelephonyManager.NETWORK_TYPE_HSPAP:  // api<13 : replace by
					// 15
					strNetworkType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:    // api<11 : replace by
					// 13
					strNetworkType = "4G";
					break;
				default:
					strNetworkType = "Unknown";
					break;
			}
		}
		return strNetworkType;
	}

	// 手机运营商
	private String getMobileType() {
		String str = "";
		TelephonyManager iPhoneManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String iNumeric = iPhoneManager.getSimOperator();
		if (iNumeric.length() > 0) {
			if (iNumeric.equals("46000") || iNumeric.equals("46002")) {
				str = "中国移动";
			} else if (iNumeric.equals("46001")) {
				str = "中国联通";
			} else if (iNumeric.equals("46003")) {
				str = "中国电信";
			}
		}
		return str;
	}

	// 设置token等信息
	private void setToken(String accessToken, String open_id, String payToken,
						  String wxRefreshToken, String pf, String pfKey) {
		// "openid" here is a separate key from the "openId" written by OnRelationNotify, because
		// HashMap keys are case-sensitive.
		mDictinaryData.put("accessToken", accessToken);
		mDictinaryData.put("openid", open_id);
		mDictinaryData.put("payToken", payToken);
		mDictinaryData.put("pf", pf);
		mDictinaryData.put("pfKey", pfKey);
		mDictinaryData.put("wxRefreshToken", wxRefreshToken);
		// Device and channel details are refreshed on every token update, including flag 2005
		// refreshes that report no result.
		mDictinaryData.put("ip", getIPAddress());
		mDictinaryData.put("netType", getNetworkClass());
		mDictinaryData.put("operator", getMobileType());
		setChannelId();
		Log.d("test", "setToken mDictinaryData keys:" + mDictinaryData.keySet());
	}

	/**
	 * Missing keys give "", but a key that was stored with a null value still returns null.
	 */
	public String getValue( String key ){
		if (mDictinaryData.containsKey( key )){
			return mDictinaryData.get( key );
		}

		return "";
	}

	/**
	 * Takes effect on the next login() call; a successful login may replace it with the platform
	 * the SDK reports.
	 */
	public void setPlatform(int platform) {
		mCurrentPlatform = platform;
	}

	public void setChannelId() {
		mDictinaryData.put("channelId", YSDKApi.getChannelId());
	}
}
