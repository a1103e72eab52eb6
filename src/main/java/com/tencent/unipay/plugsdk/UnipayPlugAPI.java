/*
 * Connects a host app to a payment service in another package over a bound Android service and
 * also relays payment requests that arrive from an H5 page in a WebView. Each public entry point
 * first stores the pending request, its callback and some routing flags in fields. It then either
 * calls the service at once, when already bound, or binds and lets onServiceConnected replay the
 * pending work. The service reports back through the static stubs, which unbind first and then
 * forward to the caller's callback, so every call binds anew. On the H5 side, messages carrying
 * the bridge prefix are parsed into staging fields, turned into typed requests and answered by
 * loading a javascript: URL that passes the result to the page's bridge object.
 */
package com.tencent.unipay.plugsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.unipay.plug.IUnipayService;
import com.tencent.unipay.request.UnipayGameRequest;
import com.tencent.unipay.request.UnipayGoodsRequest;
import com.tencent.unipay.request.UnipayMonthRequest;
import com.tencent.unipay.request.UnipayNetRequest;
import com.tencent.unipay.request.UnipayPayBaseRequest;
import com.tencent.unipay.request.UnipaySubscribeRequest;
import com.tencent.unipay.request.UnipayUserInfo;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UnipayPlugAPI
{
    /**
     * Static and replaced by every constructor call, so the service always calls back into the
     * most recently created instance's context.
     */
    static IUnipayPreLaunchPay 		unipayPreLaunchPay 		= null;
    /*依托第三方支付账户类型*/
	/*1、普通账户*/
	public static final String ACCOUNT_TYPE_COMMON = "common";
	/*2、安全类账户*/
	public static final String ACCOUNT_TYPE_SECURITY = "secrety";
	/*微信支付*/
	public static final String PAY_CHANNEL_WECHAT = "wechat";
	/*银行卡*/
	public static final String PAY_CHANNEL_BANK = "bank";
	
	/**
	 * Static application context used for bindService, unbindService, Toasts and resource
	 * decoding, so the binding is not tied to a single Activity's lifecycle.
	 */
	private static Context	ApplicationContext		= null;
	/*调用环境*/
	public static String envParams = "release"; 
	/*从service回调的结果*/
	static IUnipayServiceCallBackPro.Stub payCallBack=null ;
	/*从service回调的联网结果*/
	static IUnipayNetServiceCallBack.Stub payNetCallBack=null ;
	private Context context								= null;
    /**
     * Valid only while serviceBinded is true; it is set again on every connect.
     */
    IUnipayService unipayService;
	/**
	 * Set true only after the service has been initialised in onServiceConnected, and cleared by
	 * unbindUnipayService and onServiceDisconnected; every entry point reads it to choose between
	 * calling the service now and binding first.
	 */
	boolean serviceBinded								= false;
	/**
	 * Tracks whether the package-added receiver is registered; bindUnipayService binds only when
	 * this is true, so a failed registration also blocks binding.
	 */
	private boolean hasRegistered 						= false;
    /**
     * Holds the user info passed to init until the service connects and init can run again on the
     * bound path.
     */
    UnipayUserInfo userInfo;
	/*米大师给分配的offerId*/
	private String offerId								= "";
	/*调用支付接口或者支付联网接口的日志输出开关*/
	boolean logEnable									= true;
	String LOG_TAG										= "TencentUnipaySDK";
	/** H5调用的标识 */
	private String MIDAS_JS_TAG 						= "wsj_js_bridge_";
	/**
	 * The JSON text of the last bridge message; callBack reads its __callback_id to address the
	 * reply.
	 */
	private String h5Message 							= "";
	private WebView webView 							= null;
	/**
	 * Read in onServiceConnected to choose startWeb over startPay for a pending request.
	 */
	boolean isLaunchWeb                                 = false;
	
	
	/*调起支付需要的参数*/
	UnipayPayBaseRequest request 						= null;
	/*调用支付或者联网接口的回调*/
	IUnipayServiceCallBackPro gameCallBack 				= null;
	/*调用联网接口的回调*/
	IUnipayNetServiceCallBack gameNetCallBack 			= null;
	/*用户的openid*/
    private String openId								= "";
    /*用户的openkey*/
    private String openKey								= "";
    /*用户会话ID*/
    private String sessionId							= "";
    /*用户会话类型*/
    private String sessionType							= "";
    /*游戏大区ID*/
    private String zoneId								= "";
    /*平台标识*/
    private String pf									= "";
    /*平台标识秘钥*/
    private String pfKey								= "";
    /*需要兑换的虚拟币数量*/
    private String saveValue							= "";
    /*是否可以修改虚拟币数量*/
    private boolean isCanChange							= true;
    /*发起商品资源ID*/
    private int resId									= 0;
    /*发起商品原始内容Data*/
    private byte[] resData								= null;
    /*依托第三方支付账户类型*/
    private String acctType								= "";
    /*透传参数*/
    private String reserv								= "";
    /**
     * Together with the neighbouring private fields from openId to extras, holds the values staged
     * by params from an H5 message; the pay methods copy them into a typed request, and params
     * resets them all before each message.
     */
    private int mallType								= 0;
    /** 游戏的h5链接*/
    private String h5Url								= "";
    /** 数量单位*/
    private String unit									= "";
    /** 是否展示已选区域西方数字*/
    private boolean isShowNum							= true;
    /** 是否展示其他区域西方数字*/
    private boolean isShowListOtherNum					= true;
    /** 渠道指定*/
    private String payChannel							= "";
    /** 折扣类型*/
    private String discountType							= "";
    /** 折扣地址*/
    private String discountUrl							= "";
    /** 如果有则灌入，高级代金券需要*/
    private String drmInfo								= "";
    /** 高级折扣券ID*/
    private String discoutId							= "";
    /** 扩展字段 */
    private String extras 								= "";
    /** 是否为UI接口  */
    private boolean isUIInterface						= true;
    /** 无界面查询接口的请求类型 */
    private String reqType								= "";
    /**
     * When true, onServiceConnected injects the bridge script into webView, and that step unbinds
     * again afterwards.
     */
    boolean isH5Init                           			= false;
	
	/**
	 * Result codes put into the JSON replies sent back to the page.
	 */
	private String RET_VESION_NOT_SUPPORT				= "-1001";
	String RET_NETWORK_SYSTEM							= "-1002";
	String RET_LOGINOUT									= "1018";
	String RET_USER_CANCEL								= "2";
	/**
	 * Function names that toPay matches against the "func" value of a bridge message; anything
	 * else gets the not-supported reply.
	 */
	private static String FUNC_VERSION					= "getVersion";
	private static String FUNC_GAME						= "payGame";
	private static String FUNC_GOODS					= "payGoods";
	private static String FUNC_MONTH					= "payMonth";
	private static String FUNC_SUBSCRIBE				= "paySubscribe";
	private static String FUNC_NET						= "payNet";
	/**
	 * True while a request is pending for onServiceConnected to run; initMethodJudger and
	 * onServiceDisconnected clear it.
	 */
	boolean isNewMethod									= false;
	/**
	 * isNewInit marks an init that is waiting for the connection, and hasInit records that the
	 * bound path of init has already run.
	 */
	boolean isNewInit									= false;
	boolean hasInit    									= false;
	
	/**
	 * Builds the three static stubs that the service uses to call back into this instance, and
	 * captures the caller's context, which starting activities requires.
	 */
	public UnipayPlugAPI(Context context)
	{
		this.context = context;
		ApplicationContext = context.getApplicationContext();
		// Lets the service ask the host to start an activity by package and class name; it uses
		// the constructor's context rather than the application context.
		unipayPreLaunchPay = new IUnipayPreLaunchPay.Stub() 
		{
			@Override
			public void StartActivity(String packageName, String className) 
			{
				Intent intent = new Intent();				
				intent.setClassName(packageName,className);
				context.startActivity(intent);
			}
		};
		
		// Unbinds before forwarding each result, so the next payment binds again; gameCallBack may
		// already be null if a disconnect cleared it.
		payCallBack=new IUnipayServiceCallBackPro.Stub() 
		{
			
			@Override
			public void UnipayCallBack(UnipayResponse response) throws RemoteException
			{
				unbindUnipayService();
				if(gameCallBack!=null)
				{
					gameCallBack.UnipayCallBack(response);
				}
			}

			@Override
			public void UnipayNeedLogin() throws RemoteException
			{
				unbindUnipayService();
				if(gameCallBack!=null)
				{
					gameCallBack.UnipayNeedLogin();
				}
			}
		};
		
		// Same pattern for network results: unbind first, then forward to gameNetCallBack if it is
		// set.
		payNetCallBack=new IUnipayNetServiceCallBack.Stub(){

			@Override
			public void UnipayNetServiceError(String requestId, int error_code, String error_desc) throws RemoteException
			{
				unbindUnipayService();
				if(gameNetCallBack!=null)
				{
					gameNetCallBack.UnipayNetServiceError(requestId,error_code,error_desc);
				}
			}

			@Override
			public void UnipayNetServiceFinish(String requestId, String result) throws RemoteException 
			{
				unbindUnipayService();
				if(gameNetCallBack!=null)
				{
					gameNetCallBack.UnipayNetServiceFinish(requestId,result);
				}
			}

			@Override
			public void UnipayNetServiceStop(String requestId) throws RemoteException 
			{
				unbindUnipayService();
				if(gameNetCallBack!=null)
				{
					gameNetCallBack.UnipayNetServiceStop(requestId);
				}
			}
			
		};
	}
	/**
	 * Single connection object shared by every bind and unbind, so unbindService can match the
	 * earlier bindService.
	 */
	private ServiceConnection unipayServiceConection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Drops the pending request and callback so that a later reconnect does not replay a
			// request from before the disconnect.
			isNewMethod = false;
			request = null;
			gameCallBack = null;
			serviceBinded = false;
            isH5Init = false;
			Log.i(LOG_TAG, "onServiceDisConnected ");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The steps run in this order: initialise, push env and log settings, mark the service
			// bound, register the pre-launch hook, then finish any pending init, pay or web
			// request, and H5 injection. serviceBinded is set before init runs, so init takes its
			// direct path instead of binding again.
			unipayService = IUnipayService.Stub.asInterface(service);
			try {
				unipayService.Initialize();
				unipayService.setEnv(envParams);
				unipayService.setLogEnable(logEnable);
				serviceBinded = true;
				Log.i(LOG_TAG, "onServiceConnected ");
				unipayService.UnipayPreLaunchPay(unipayPreLaunchPay);
                if(isNewInit && !hasInit){
                       // init calls initMethodJudger, which resets isNewMethod and isH5Init, so
                       // the checks below see the values left after this call.
                       init(userInfo,envParams);
                   }
				// Replays the request stored by LaunchPay, LaunchWeb, getInfo or LaunchNetRequest
				// while the service was not yet bound.
				if(isNewMethod) {
				    if (isLaunchWeb) {
                        startWeb();
                    } else {
                        startPay();
                    }
				}

                if( isH5Init ) {
                    webviewLoadUrl();
                }
			} catch (RemoteException e)
			{
			}
		}
	};
	
	/**
	 * 初始化,设置运行的环境
	 * 
	 * @param userInfo
	 * @param env
	 * 	* 米大师环境设置，由开发者调用，默认为release
	 * 
	 * @return 无 
	 */
    public void init(UnipayUserInfo userInfo,String env)
    {
        // Runs only when the installation check passes. When bound it calls the service directly
        // and sets hasInit; otherwise it stores userInfo and env and binds, and onServiceConnected
        // calls init again on the bound path. Exceptions are only logged.
        Log.d( "TencentPay", "init from SDK env = "+env );
        if (UnipayPlugTools.isInstalledTencentUnipay(context)) {
            initMethodJudger();
            try {
                isNewInit = true;
                if(serviceBinded)
                {
                    unipayService.init(userInfo,env);
                    hasInit = true;
                }else{
                    this.userInfo = userInfo;
                    UnipayPlugAPI.envParams = env;
                    bindUnipayService();
                }
            } catch (Exception e)
            {
                Log.e(LOG_TAG, "init error" );
                e.printStackTrace();
            }
        }
    }

	/**
	 * 获取当前应用的versionName
	 * 
	 * @return versionName
	 */
	public String getUnipayPlugVersion()
	{

		// Returns the versionName of the package that owns the given context, or an empty string
		// when the lookup throws.
		String version = "";
		try
		{
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return version;
	}
	
	/**
	 * 设置运行的环境
	 * 
	* 米大师环境设置，由开发者调用，默认为release
	 * 
	 * @return 无
	 */
	public void setEnv(String env)
	{
		// Takes effect at the next connect or service call, since the value is pushed to the
		// service only at those points.
		envParams = env;
	}
	
	
	/*********************************************************************************************/
	/****************************             调起支付接口          ********************************/
	/*********************************************************************************************/
	/** 米大师给分配的offerId */
	public void setOfferId(String offerId)
	{
		// The H5 path does not use this value, because params overwrites offerId from each page
		// message.
		this.offerId = offerId;
	}
	/**
	 * 调起支付方法
	 * 
	 * @param request:
	 * 			参考 UnipayPayBaseRequest
	 * @param gameCallBack:
	 * 			参考 IUnipayServiceCallBackPro
	 * @return 无 
	 */
	public void LaunchPay(UnipayPayBaseRequest request,
			IUnipayServiceCallBackPro gameCallBack) {
		// Flags are reset and the request and callback are stored before any check, so a later
		// bind finds them. isUIInterface true makes startPay use the UI path.
		initMethodJudger();
		isH5Init = false;
		isUIInterface = true;
		this.gameCallBack = gameCallBack;
		isNewMethod = true;
		this.request = request;
		// When the check fails, the only action is to listen for package installs; the broadcast
		// receiver then binds once the service package appears.
		if (checkUnipayAPP()) {
			if (checkLaunchRequest(request)) {
				if (gameCallBack == null) {
					// A null callback stops the launch with a Toast, but the request and flags
					// stored above stay set.
					Toast.makeText(ApplicationContext, "回调不能为空",
							Toast.LENGTH_LONG).show();
				} else {
					// If already bound, the service is called now; otherwise bindUnipayService
					// starts the bind and onServiceConnected calls startPay, because isNewMethod
					// is true.
					if (serviceBinded) {
						startPay();
					} else {
						bindUnipayService();
					}
				}
			}
		} else {
			try {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
				intentFilter.addDataScheme("package");
				// Maximum priority so that this receiver is among the first to hear of a new
				// install.
				intentFilter.setPriority(Integer.MAX_VALUE);
				// The guard avoids a double registration; after a successful register the flag is
				// set true, and a thrown exception resets it to false.
				if( !hasRegistered )
				{
					context.registerReceiver(broadcast, intentFilter);
				}
				hasRegistered = true;
				Log.i("BroadCast", "BroadCast registered");
			} catch (Exception e) {
				Log.i(LOG_TAG, "registerReceiver error");
				hasRegistered = false;
			}
		}
	}
    /**
     * 初始化h5支付，绑定服务后向webView注入js
     *
     * @return 成功返回传入的webView，否则返回null
     */
    public WebView unipayH5Init(Activity activity, WebView webView)
    {
        // Stores the WebView and sets isH5Init so that the bridge script is injected once the
        // service is available. It returns the same WebView on success, or null when the check
        // fails or binding throws.
        initMethodJudger();
        boolean needReturn = false;
        if( checkUnipayAPP() )
        {
            this.webView = webView;
            try
            {
                isH5Init = true;
                if( serviceBinded )
                {
                    webviewLoadUrl();
                }
                else
                {
                    bindUnipayService();
                }
            } catch (Exception e)
            {
                Log.e("UnipaySDK ", "h5 init error");
                needReturn = true;
            }
        }
        else
        {
            needReturn = true;
        }
        return needReturn? null : webView;
    }

    /**
     * 处理h5页面发来的消息，以wsj_js_bridge_开头的消息会被解析并分发到对应的支付方法
     *
     * @param webview
     *
     * *webView是要执行js的页面
     *
     * @param message
     *
     *  * h5发来的消息，格式为wsj_js_bridge_加json，json中包含func和params
     *
     * @return
     *
     * -2表示米大师可用并已处理: -1表示米大师不可用
     */

    public int UnipayH5PayHook(Activity paramActivity, WebView webview,
                            String url, String message, JsResult result)
    {
        // Returns -2 whenever the app check passes, even for messages without the prefix, and -1
        // otherwise. Example: "wsj_js_bridge_{\"func\":\"payGame\",\"params\":{\"zoneId\":\"1\"}}"
        // leaves h5Message holding the JSON after the prefix, then params stages zoneId "1" and
        // toPay calls payGame.
        int iResult = -1;
        if (checkUnipayAPP())
        {
            if (message != null && message.startsWith(MIDAS_JS_TAG))
            {
                String h5MessgeParams = message.substring(
                        MIDAS_JS_TAG.length(), message.length());

                try
                {
                    // Saved before parsing so that callBack can still find __callback_id for the
                    // reply.
                    h5Message = message.substring(MIDAS_JS_TAG.length(),
                            message.length());
                    JSONObject param = new JSONObject(
                            h5MessgeParams);
                    String func = param.getString("func");
                    // getString returns the nested params value as text, whether it is an object
                    // or a string, and that text is parsed again into an object.
                    h5MessgeParams = param.getString("params");
                    param = new JSONObject(h5MessgeParams);
                    params(param);
                    toPay(func, param);

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            iResult = -2;
        }
        return iResult;
    }
    /**
     * 调起网页支付方法
     * 
     * @param request:
     * 			参考 UnipayPayBaseRequest
     * @param gameCallBack:
     * 			参考 IUnipayServiceCallBackPro
     * @return 无 
     */
    private void LaunchWeb(UnipayPayBaseRequest request, IUnipayServiceCallBackPro gameCallBack)
    {
        // Mirrors LaunchPay, but sets isLaunchWeb so that both the immediate path and
        // onServiceConnected go to startWeb; the receiver is registered only inside the
        // not-registered guard.
        isH5Init = false;
        isUIInterface = true;
        isLaunchWeb = true;
        isNewMethod = true;
        this.request = request;
        this.gameCallBack = gameCallBack;
        if( checkUnipayAPP() )
        {
            if( checkLaunchRequest(request) )
            {
                if( gameCallBack==null )
                {
                    Toast.makeText(ApplicationContext, "回调不能为空", Toast.LENGTH_LONG).show();
                }
                else
                {
                    if( serviceBinded )
                    {
                        startWeb();
                    }
                    else
                    {
                        bindUnipayService();
                    }
                }
            }
        }
        else
        {
            try{
                if(!hasRegistered)
                {
                    IntentFilter intentFilter=new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    intentFilter.addDataScheme("package");
                    intentFilter.setPriority(Integer.MAX_VALUE);
                    context.registerReceiver(broadcast, intentFilter);
                    hasRegistered = true;
                    Log.i("BroadCast", "BroadCast registered");
                }
            }catch(Exception e){
                Log.i(LOG_TAG, "registerReceiver error");
                hasRegistered = false;
            }
        }
    }

    public void setLogEnable(boolean enable)
    {
        // Pushed to the service at the next connect or call, not immediately.
        logEnable = enable;
    }

    /**
     * 功能：查询接口
     * @param reqType 向米大师请求信息的类型
     * @param request 调起支付请求结构体
     * @param gameNetCallBack 回调
     * @return 无 
     */
    public void getInfo(String reqType, UnipayPayBaseRequest request, IUnipayNetServiceCallBack gameNetCallBack) {
        // A query without UI: isUIInterface false plus a non-empty reqType makes startPay route to
        // getInfoWithoutUI. The request and isNewMethod are stored only when the callback is
        // non-null; a null callback is only logged.
        initMethodJudger();
		isH5Init = false;
        isUIInterface = false;
        this.reqType = reqType;
        this.gameNetCallBack = gameNetCallBack;
        if( checkUnipayAPP() )
        {
            if( checkLaunchRequest(request)  )
            {
                if( gameNetCallBack==null )
                {
                    Log.i("TencentPay", "callBack 为空");
                }
                else
                {
                    isNewMethod = true;
                	this.request = request;
                    if( serviceBinded )
                    {
                        startPay();
                    }
                    else
                    {
                        bindUnipayService();
                    }
                }
            }
        }
        else
        {
            try{
                IntentFilter intentFilter=new IntentFilter();
                intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                intentFilter.addDataScheme("package");
                intentFilter.setPriority(Integer.MAX_VALUE);
                if( !hasRegistered )
                {
                    context.registerReceiver(broadcast, intentFilter);
                }
                hasRegistered = true;
                Log.i("BroadCast", "BroadCast registered");
            }catch(Exception e){
                Log.i(LOG_TAG, "registerReceiver error");
                hasRegistered = false;
            }
        }
    }

    /*********************************************************************************************/
    /****************************             调起联网接口          ********************************/
    /*********************************************************************************************/

    /**
     * 调起联网接口
     */
    public void LaunchNetRequest(UnipayNetRequest request, IUnipayNetServiceCallBack gameNetcallBack)
    {
		// Unlike the other entry points it does not call initMethodJudger. isUIInterface true
		// sends startPay to LaunchWithUI, where the UnipayNetRequest branch uses payNetCallBack,
		// which forwards to gameNetCallBack.
		isH5Init = false;
        isUIInterface = true;
        this.gameNetCallBack = gameNetcallBack;
        if(checkUnipayAPP())
        {
            if(checkLaunchRequest(request))
            {
                if (gameNetCallBack == null)
                {
                    Toast.makeText(ApplicationContext, "回调不能为空", Toast.LENGTH_LONG).show();
                }
                else
                {
                    isNewMethod = true;
                	this.request = request;
                    if( serviceBinded )
                    {
                        startPay();
                    }
                    else
                    {
                        bindUnipayService();
                    }
                }
            }
        }
        else
        {
            try
            {
                IntentFilter intentFilter=new IntentFilter();
                intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                intentFilter.addDataScheme("package");
                intentFilter.setPriority(Integer.MAX_VALUE);
                if( !hasRegistered )
                {
                    context.registerReceiver(broadcast, intentFilter);
                }
                hasRegistered = true;
                Log.i("BroadCast", "BroadCast registered");
            }catch(Exception e){
                Log.i(LOG_TAG, "registerReceiver error");
                hasRegistered = false;
            }
        }
    }
	
    /*********************************************************************************************/
    /****************************            内部方法，请勿调用          ********************************/
    /*********************************************************************************************/
	final void bindUnipayService()
	{
		// The receiver must be registered before binding, because binding is skipped when
		// registration fails. The intent names both an action and a package, because Android
		// requires an explicit package for bindService. The bind result is not checked; success
		// shows up only as onServiceConnected.
		Log.i(LOG_TAG, "bindUnipayService");
		if( !hasRegistered )
		{
			try
			{
				IntentFilter intentFilter=new IntentFilter();
				intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
				intentFilter.addDataScheme("package");
				intentFilter.setPriority(Integer.MAX_VALUE);
				context.registerReceiver(broadcast, intentFilter);
				hasRegistered = true;
			}catch(Exception e){
				Log.i(LOG_TAG, "registerReceiver error");
				hasRegistered = false;
			}
		}
		if( hasRegistered )
		{
			try{
				/*绑定com.tencen.unipay.plug.UnipayPulgService接收调用UnipayService*/
				Intent intent = new Intent();
				intent.setAction("com.tencen.unipay.plug.UnipayPulgService");
				intent.setPackage("com.tencent.unipay");
				ApplicationContext.bindService(intent, unipayServiceConection, Context.BIND_AUTO_CREATE);
			}catch(Exception e){
				Log.i(LOG_TAG, "bindUnipayService error");
			}
		}
	}
	
	private BroadcastReceiver broadcast=new BroadcastReceiver()
	{
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d("BroadCast", "receive");
			// The data string has the form "package:<name>", so endsWith matches the package name
			// after the scheme.
			if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
				String packageName = intent.getDataString();

				if(packageName.endsWith("com.tencent.unipay")){
					bindUnipayService();
				}
			}
		}
	};
	/**
	 * Given as gameCallBack for H5 payments; payCallBack forwards to it, and it turns the response
	 * into JSON for the page. If a put throws, responStr stays empty and an empty string is passed
	 * to callBack.
	 */
	IUnipayServiceCallBackPro.Stub h5ServiceCallBack = new IUnipayServiceCallBackPro.Stub()
	{

		@Override
		public void UnipayCallBack(UnipayResponse response)
		{
			String responStr = "";
			try
			{

				JSONObject jo = new JSONObject();
				jo.put("resultCode", response.resultCode);
				jo.put("resultMsg", response.resultMsg);
				jo.put("resultInerCode", response.resultInerCode);
				jo.put("realSaveNum", response.realSaveNum);
				jo.put("payChannel", response.payChannel);
				jo.put("payState", response.payState);
				jo.put("provideState", response.provideState);
				jo.put("extendInfo", response.extendInfo);
				jo.put("payReserve1", response.payReserve1);
				jo.put("payReserve2", response.payReserve2);
				jo.put("payReserve3", response.payReserve3);
				responStr = jo.toString();

			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			callBack(responStr);
		}

		@Override
		public void UnipayNeedLogin()
		{
			// Login-required is reported to the page as resultCode RET_LOGINOUT.
			JSONObject jo = new JSONObject();
			try
			{
				jo.put("resultCode", RET_LOGINOUT);
				jo.put("resultMsg", "login out");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			callBack(jo.toString());
		}
	};

	/**
	 * Converts a resource ID into PNG bytes when no raw data is given, then zeroes resId so that
	 * the service receives only the bytes. The request is cast to UnipayGameRequest, so it must be
	 * of that type.
	 */
	final void startWeb()
	{
		try
		{
			unipayService.setEnv(envParams);
			unipayService.setLogEnable(logEnable);
			if(request.resData==null && request.resId>0)
			{
				Bitmap bm = BitmapFactory.decodeResource(ApplicationContext.getResources(),request.resId);
				if(bm!=null)
				{ 
					ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
					bm.compress(Bitmap.CompressFormat.PNG, 100, baos); 
					request.resData = baos.toByteArray();
				}
				request.resId = 0;
			}
			Log.d("TencentPay", "final in SDK"+request.offerId);
			unipayService.UnipayLaunchWebRequest((UnipayGameRequest) request, payCallBack);
		}catch(RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 调起支付UI方法
	 */
	final void startPay() {

		// Example: getInfo("q", goodsRequest, cb) leaves isUIInterface false, isNewMethod true and
		// reqType "q", so this goes to getInfoWithoutUI and GoodsGetInfo. A LaunchPay request has
		// isUIInterface true and goes to LaunchWithUI.
		if (!isUIInterface && isNewMethod && !TextUtils.isEmpty(reqType)) {
			getInfoWithoutUI();
		} else {
			LaunchWithUI();
		}
	}

	/**
	 * 带界面的接口调用
	 */
	private void LaunchWithUI()
	{
		Log.d(LOG_TAG, "LaunchWithUi"+System.currentTimeMillis());
		try
		{
			unipayService.setEnv(envParams);
			unipayService.setLogEnable(logEnable);
			// PNG is lossless, so the quality value 100 has no effect; resId is zeroed even when
			// decoding returns null.
			if(request.resData==null && request.resId>0)
			{
				Bitmap bm = BitmapFactory.decodeResource(ApplicationContext.getResources(),request.resId);
				if(bm!=null)
				{ 
					ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
					bm.compress(Bitmap.CompressFormat.PNG, 100, baos); 
					request.resData = baos.toByteArray();
				}
				request.resId = 0;
			}
			Log.d(LOG_TAG, "payCallBack is "+payCallBack);

			// Dispatches on the runtime type in this order; when no branch matches, no call is
			// made and the service stays bound.
			if(request instanceof UnipayGameRequest)
			{
				unipayService.UnipayLaunchGamePay((UnipayGameRequest) request, payCallBack);
			}else if(request instanceof UnipayGoodsRequest)
			{
				unipayService.UnipayLaunchGoodsPay((UnipayGoodsRequest) request, payCallBack);
			}else if(request instanceof UnipaySubscribeRequest)
			{
				unipayService.UnipayLaunchSubscribeRequest((UnipaySubscribeRequest) request, payCallBack);
			}else if(request instanceof UnipayMonthRequest)
			{
				unipayService.UnipayLaunchMonthRequest((UnipayMonthRequest) request, payCallBack);
			}else if(request instanceof UnipayNetRequest)
			{
				Log.d(LOG_TAG, "payNetCallBack is "+payNetCallBack);
				unipayService.UnipayLaunchNetRequest(((UnipayNetRequest)request), payNetCallBack);
			}

		} catch (RemoteException e)
		{
			// Recovery unbinds and binds again. An explicit unbindService does not trigger
			// onServiceDisconnected, so isNewMethod and request survive and onServiceConnected
			// retries the same request.
			Log.d(LOG_TAG, "LaunchWithUI RemoteException err"+e.toString());
			Log.d(LOG_TAG, "LaunchWithUI RemoteException rebind"+e.toString());
			unbindUnipayService();
			bindUnipayService();
		} catch (Exception e)
		{
			Log.d(LOG_TAG, "LaunchWithUI Exception"+e.toString());
			unbindUnipayService();
			bindUnipayService();
		}
	}

	/**
	 * 不带界面的接口调用
	 */
	private void getInfoWithoutUI()
	{
		// Covers game, goods, month and subscribe requests; results go through payNetCallBack to
		// gameNetCallBack. A RemoteException rebinds in the same way as LaunchWithUI.
		try
		{
			unipayService.setEnv(envParams);
			unipayService.setLogEnable(logEnable);
			if (request instanceof UnipayGameRequest) {
				unipayService.GameGetInfo(reqType,
						(UnipayGameRequest) request, payNetCallBack);
			} else if (request instanceof UnipayGoodsRequest) {
				unipayService.GoodsGetInfo(reqType,
						(UnipayGoodsRequest) request, payNetCallBack);
			} else if (request instanceof UnipayMonthRequest) {
				unipayService.MonthGetInfo(reqType,
						(UnipayMonthRequest) request, payNetCallBack);
			} else if (request instanceof UnipaySubscribeRequest) {
				unipayService.SubscribeGetInfo(reqType,
						(UnipaySubscribeRequest) request, payNetCallBack);
			}
			
		} catch (RemoteException e)
		{
			Log.d(LOG_TAG, "getInfoWithoutUI RemoteException rebind"+e.toString());
			unbindUnipayService();
			bindUnipayService();
		}
	}
	
	 /**
	  * Maps the bridge function name to a pay method; an unknown or null name replies with
	  * RET_VESION_NOT_SUPPORT.
	  */
	 private void toPay(String func, JSONObject param)
	    {
		if( FUNC_VERSION.equals(func) )
		{
			getVersion();
		}
		else if( FUNC_GAME.equals(func) )
		{
			payGame(param);	}
		else if(FUNC_GOODS.equals(func))
		{
			payGoods(param);
		}
		else if(FUNC_SUBSCRIBE.equals(func))
		{
			paySubscribe(param);
		}
		else if(FUNC_MONTH.equals(func))
		{
			payMonth(param);
		}
		else if(FUNC_NET.equals(func))
		{
			payNet(param);
		}else
		{
			JSONObject jo = new JSONObject();
			try
			{
				jo.put("resultCode", RET_VESION_NOT_SUPPORT);
				jo.put("resultMsg", "version not support");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			callBack(jo.toString());
		}
	    }

    private void getVersion()
    {
        // Single-quoted JSON is acceptable here because callBack splices it into JavaScript as an
        // object literal.
        String callback = "{'resultCode':'0','version':'2.3.9g','resultMsg':''}";
        callBack(callback);
    }

   private boolean checkUnipayAPP()
    {
	// A new tools object for each check, with setUrlForTest applied before the check; every entry
	// point uses this result to decide whether to contact the service at all.
	UnipayPlugTools tools = new UnipayPlugTools(context);
	tools.setUrlForTest();
	return tools.checkUnipayAPP() ;
    }
    private void initMethodJudger()
    {
        // Clears the pending init, pending request and H5 flags; isLaunchWeb and isUIInterface are
        // left as they are.
        isNewInit         = false;
        isNewMethod = false;
	    isH5Init   = false;
    }
	
	final void callBack(String msg)
	{
		try {
			// Example: with h5Message {"__callback_id":"7"} and msg {"resultCode":"0"} the page
			// runs
			// _handleMsgFromMidas({'__msg_type':'callback','__callback_id':"7",'params':{"resultCode":"0"}}).
			// msg is spliced unquoted, so it must already be a JavaScript value. When the key is
			// missing, get throws, and that exception, like a null webView, is only printed.
			JSONObject jo = new JSONObject(h5Message);
			String js = jo.get("__callback_id") != null ? ("javascript:(window.MidasJSBridge && window.MidasJSBridge._handleMsgFromMidas({'__msg_type':'callback','__callback_id':"
					+ toJsStringLiteral(jo.getString("__callback_id"))
					+ ",'params':"
					+ msg
					+ "}))")
					: "";
			webView.loadUrl(js);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static String toJsStringLiteral(String value)
	{
		return JSONObject.quote(value).replace("%", "\\u0025");
	}
    private void params(JSONObject jo)
    {
	// Every staging field goes back to its default first, so a value from an earlier message
	// cannot carry into this request when the key is absent.
	offerId ="";
	openId             = "";
	openKey            = "";
	sessionId          = "";
	sessionType        = "";
	zoneId             = "";
	pf                 = "";
	pfKey              = "";
	saveValue          = "";
	isCanChange        = true;
	resId                     = 0;
	resData                   = null;
	acctType           = "";
	reserv             = "";
	mallType           = 0;
	// 游戏的h5链接
	h5Url                     = "";
	unit                      = "";
	// 是否展示已选区域西方数字
	isShowNum          = true;
	// 是否展示其他区域西方数字
	isShowListOtherNum = true;
	payChannel         = "";

	discountType       = "";
	discountUrl        = "";
	drmInfo            = "";
	// 高级折扣券ID
	discoutId          = "";
	extras             = "";

	try
	{
		// Each key is copied only if present. A thrown exception ends parsing at that key, keeping
		// the values already read and the defaults for the rest.
		if(jo.has("offerId"))
		{
			offerId = jo.getString("offerId");
		}
		if (jo.has("openId")) {
			openId = jo.getString("openId");
		}

		if (jo.has("openKey")) {
			openKey = jo.getString("openKey");
		}

		if (jo.has("sessionId")) {
			sessionId = jo.getString("sessionId");
		}

		if (jo.has("sessionType")) {
			sessionType = jo.getString("sessionType");
		}
		if (jo.has("zoneId")) {
			zoneId = jo.getString("zoneId");
		}
		if (jo.has("pf")) {
			pf = jo.getString("pf");
		}
		if (jo.has("pfKey")) {
			pfKey = jo.getString("pfKey");
		}
		if (jo.has("saveValue")) {
			saveValue = jo.getString("saveValue");
		}
		if (jo.has("isCanChange")) {
			isCanChange = jo.getBoolean("isCanChange");
		}
		if (jo.has("resId")) {
			/*resId must be "0x+number"  or ""+number*/
			Log.i("resId in parse","jsonobj has resId");
			try{
				// Example: "0x1A" fails getInt and is parsed as hex to 26. A plain decimal number
				// or numeric string is taken by getInt. Any other string leaves resId at 0.
				resId = jo.getInt("resId");
			}catch(JSONException e){
				Log.i("resId is string",jo.getString("resId"));
				String hex = jo.getString("resId");
				if(hex!=null && (hex.startsWith("0x") || hex.startsWith("0X")))
				{
					// A bad hex digit throws NumberFormatException, which the outer catch handles,
					// so the remaining keys are skipped.
					resId = Integer.valueOf(hex.substring(2),16);
				}
			}
			Log.i("in parse js resId is ",""+resId);
			Bitmap bm = BitmapFactory.decodeResource(ApplicationContext.getResources(),resId);
			if(bm!=null)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos); 
				resData = baos.toByteArray();
			}
			// The decoded image travels as resData, so resId is always 0 when it reaches the pay
			// methods.
			resId = 0;
		}

		if (jo.has("resData")) {
			/*resData must be base64 encode*/
			String res = jo.getString("resData");
			Log.i("resData in parseJson ",res);
			if(!TextUtils.isEmpty(res))
			{
				// Runs after the resId step, so base64 data in the message replaces any image
				// bytes decoded from resId; a null or empty result is still assigned.
				byte[] r = APBase64.decode(res);
				if(r == null || r.length == 0)
				{
					Log.i("DataRes","is null");
				}
				resData = r;
				Log.i("DataRes",String.valueOf(r));
			}
		}
		if (jo.has("acctType")) {
			acctType = jo.getString("acctType");
		}
		if (jo.has("reserv")) {
			reserv = jo.getString("reserv");
		}
        if (jo.has("mallType")) {
            mallType = jo.getInt("mallType");
        }
		if (jo.has("h5Url")) {
			h5Url = jo.getString("h5Url");
		}
		if (jo.has("unit")) {
			unit = jo.getString("unit");
		}
		if (jo.has("isShowNum")) {
			isShowNum = jo.getBoolean("isShowNum");
		}
		if (jo.has("isShowListOtherNum")) {
			isShowListOtherNum = jo.getBoolean("isShowListOtherNum");
		}
		if (jo.has("payChannel")) {
			payChannel = jo.getString("payChannel");
		}
		if (jo.has("discountType")) {
			discountType = jo.getString("discountType");
		}
		if (jo.has("discountUrl")) {
			discountUrl = jo.getString("discountUrl");
		}
		if (jo.has("drmInfo")) {
			drmInfo = jo.getString("drmInfo");
		}
		if (jo.has("discoutId")) {
			discoutId = jo.getString("discoutId");
		}
		if (jo.has("extras")) {
			extras = jo.getString("extras");
		}
	} catch (Exception e)
	{
		e.printStackTrace();
	}
    }
    
    private void payGame(JSONObject jo)
    {
	// Builds a game request purely from the staged fields and sends it with h5ServiceCallBack, so
	// the service's result comes back to the page as JSON.
	UnipayGameRequest payRequest = new UnipayGameRequest();
	payRequest.offerId = this.offerId;
	payRequest.openId = this.openId;
	payRequest.openKey = this.openKey;
	payRequest.sessionId = this.sessionId;
	payRequest.sessionType = this.sessionType;
	payRequest.zoneId = this.zoneId;
	payRequest.pf = this.pf;
	payRequest.pfKey = this.pfKey;
	payRequest.acctType = this.acctType;
	payRequest.saveValue = this.saveValue;
	payRequest.isCanChange = this.isCanChange;
	payRequest.resId = this.resId;
	payRequest.resData = this.resData;
	payRequest.reserv = this.reserv;
    payRequest.mallType = this.mallType;
	payRequest.h5Url = this.h5Url;

	payRequest.extendInfo.unit = this.unit;
	payRequest.extendInfo.isShowNum = this.isShowNum;
	payRequest.extendInfo.isShowListOtherNum = this.isShowListOtherNum;

	payRequest.mpInfo.payChannel = this.payChannel;
	payRequest.mpInfo.discountType = this.discountType;
	payRequest.mpInfo.discountUrl = this.discountUrl;
	payRequest.mpInfo.discoutId = this.discoutId;
	payRequest.mpInfo.drmInfo = this.drmInfo;
	payRequest.mpInfo.extras = this.extras;

	LaunchPay(payRequest, h5ServiceCallBack);
    }

    private void payGoods(JSONObject jo)
    {
	UnipayGoodsRequest payRequest = new UnipayGoodsRequest();
	payRequest.offerId = this.offerId;
	payRequest.openId = this.openId;
	payRequest.openKey = this.openKey;
	payRequest.sessionId = this.sessionId;
	payRequest.sessionType = this.sessionType;
	payRequest.zoneId = this.zoneId;
	payRequest.pf = this.pf;
	payRequest.pfKey = this.pfKey;
	payRequest.acctType = this.acctType;
	payRequest.saveValue = this.saveValue;
	payRequest.isCanChange = this.isCanChange;
	payRequest.resId = this.resId;
	payRequest.resData = this.resData;
	payRequest.reserv = this.reserv;
    payRequest.mallType = this.mallType;
	payRequest.h5Url = this.h5Url;

	try
	{
		// Goods-specific keys are read from the params object itself, on top of the shared staged
		// fields.
		if(jo.has("goodsTokenUrl"))
		{
			payRequest.goodsTokenUrl = jo.getString("goodsTokenUrl");
		}
		if(jo.has("prodcutId"))
		{
			payRequest.prodcutId = jo.getString("prodcutId");
		}
		if(jo.has("tokenType"))
		{
			payRequest.tokenType = jo.getInt("tokenType");
		}
	} catch (JSONException e)
	{
		e.printStackTrace();
	}
	payRequest.extendInfo.unit = this.unit;
	payRequest.extendInfo.isShowNum = this.isShowNum;
	payRequest.extendInfo.isShowListOtherNum = this.isShowListOtherNum;

	payRequest.mpInfo.payChannel = this.payChannel;
	payRequest.mpInfo.discountType = this.discountType;
	payRequest.mpInfo.discountUrl = this.discountUrl;
	payRequest.mpInfo.discoutId = this.discoutId;
	payRequest.mpInfo.drmInfo = this.drmInfo;
	payRequest.mpInfo.extras = this.extras;

	LaunchPay(payRequest, h5ServiceCallBack);
    }

    private void payMonth(JSONObject jo)
    {
	UnipayMonthRequest payRequest = new UnipayMonthRequest();
	payRequest.offerId = this.offerId;
	payRequest.openId = this.openId;
	payRequest.openKey = this.openKey;
	payRequest.sessionId = this.sessionId;
	payRequest.sessionType = this.sessionType;
	payRequest.zoneId = this.zoneId;
	payRequest.pf = this.pf;
	payRequest.pfKey = this.pfKey;
	payRequest.acctType = this.acctType;
	payRequest.saveValue = this.saveValue;
	payRequest.isCanChange = this.isCanChange;
	payRequest.resId = this.resId;
	payRequest.resData = this.resData;
	payRequest.reserv = this.reserv;
    payRequest.mallType = this.mallType;
	payRequest.h5Url = this.h5Url;

	try
	{

		// Month-specific keys are read from the params object; a wrong type stops at that key and
		// the request is sent with what was read.
		if(jo.has("autoPay"))
		{
			payRequest.autoPay = jo.getBoolean("autoPay");
		}
		if(jo.has("remark"))
		{
			payRequest.remark = jo.getString("remark");
		}
		if(jo.has("serviceCode"))
		{
			payRequest.serviceCode = jo.getString("serviceCode");
		}
		if(jo.has("serviceName"))
		{
			payRequest.serviceName = jo.getString("serviceName");
		}
		if(jo.has("serviceType"))
		{
			payRequest.serviceType = jo.getInt("serviceType");
		}
	} catch (JSONException e)
	{
		e.printStackTrace();
	}
	payRequest.extendInfo.unit = this.unit;
	payRequest.extendInfo.isShowNum = this.isShowNum;
	payRequest.extendInfo.isShowListOtherNum = this.isShowListOtherNum;

	payRequest.mpInfo.payChannel = this.payChannel;
	payRequest.mpInfo.discountType = this.discountType;
	payRequest.mpInfo.discountUrl = this.discountUrl;
	payRequest.mpInfo.discoutId = this.discoutId;
	payRequest.mpInfo.drmInfo = this.drmInfo;
	payRequest.mpInfo.extras = this.extras;

	LaunchPay(payRequest, h5ServiceCallBack);
    }

    private void payNet(JSONObject jo)
    {
	// Network requests go through LaunchNetRequest with their own callback, which turns error and
	// stop into result-code JSON and passes a finished result through unchanged.
	UnipayNetRequest payRequest = new UnipayNetRequest();
	payRequest.offerId = this.offerId;
	payRequest.openId = this.openId;
	payRequest.openKey = this.openKey;
	payRequest.sessionId = this.sessionId;
	payRequest.sessionType = this.sessionType;
	payRequest.zoneId = this.zoneId;
	payRequest.pf = this.pf;
	payRequest.pfKey = this.pfKey;
	payRequest.acctType = this.acctType;
	payRequest.saveValue = this.saveValue;
	payRequest.isCanChange = this.isCanChange;
	payRequest.resId = this.resId;
	payRequest.resData = this.resData;
	payRequest.reserv = this.reserv;
    payRequest.mallType = this.mallType;
	payRequest.h5Url = this.h5Url;

	try
	{
		if(jo.has("reqType"))
		{
			payRequest.reqType = jo.getString("reqType");
		}
	} catch (JSONException e)
	{
		e.printStackTrace();
	}
	payRequest.extendInfo.unit = this.unit;
	payRequest.extendInfo.isShowNum = this.isShowNum;
	payRequest.extendInfo.isShowListOtherNum = this.isShowListOtherNum;

	payRequest.mpInfo.payChannel = this.payChannel;
	payRequest.mpInfo.discountType = this.discountType;
	payRequest.mpInfo.discountUrl = this.discountUrl;
	payRequest.mpInfo.discoutId = this.discoutId;
	payRequest.mpInfo.drmInfo = this.drmInfo;
	payRequest.mpInfo.extras = this.extras;

	LaunchNetRequest(payRequest,new IUnipayNetServiceCallBack.Stub()
	{

		@Override
		public void UnipayNetServiceError(String requestId, int reason,
				String description) throws RemoteException
		{
			JSONObject jo = new JSONObject();
			try
			{
				jo.put("resultCode",RET_NETWORK_SYSTEM);
				jo.put("resultMsg", "network error");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			callBack(jo.toString());
		}

		@Override
		public void UnipayNetServiceFinish(String requestId, String result)
				throws RemoteException
		{
			// The service's result text is spliced into JavaScript as-is, so it must already be
			// valid JSON.
			callBack(result);
		}

		@Override
		public void UnipayNetServiceStop(String requestId)
				throws RemoteException
		{
			JSONObject jo = new JSONObject();
			try
			{
				jo.put("resultCode", RET_USER_CANCEL);
				jo.put("resultMsg", "user cancel");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			callBack(jo.toString());
		}

	});
    }

    private void paySubscribe(JSONObject jo)
    {
	// Subscribe requests read the same keys as month requests, plus productId.
	UnipaySubscribeRequest payRequest = new UnipaySubscribeRequest();
	payRequest.offerId = this.offerId;
	payRequest.openId = this.openId;
	payRequest.openKey = this.openKey;
	payRequest.sessionId = this.sessionId;
	payRequest.sessionType = this.sessionType;
	payRequest.zoneId = this.zoneId;
	payRequest.pf = this.pf;
	payRequest.pfKey = this.pfKey;
	payRequest.acctType = this.acctType;
	payRequest.saveValue = this.saveValue;
	payRequest.isCanChange = this.isCanChange;
	payRequest.resId = this.resId;
	payRequest.resData = this.resData;
	payRequest.reserv = this.reserv;
    payRequest.mallType = this.mallType;
	payRequest.h5Url = this.h5Url;

	try
	{
		if(jo.has("autoPay"))
		{
			payRequest.autoPay = jo.getBoolean("autoPay");
		}
		if(jo.has("remark"))
		{
			payRequest.remark = jo.getString("remark");
		}
		if(jo.has("serviceCode"))
		{
			payRequest.serviceCode = jo.getString("serviceCode");
		}
		if(jo.has("serviceName"))
		{
			payRequest.serviceName = jo.getString("serviceName");
		}
		if(jo.has("serviceType"))
		{
			payRequest.serviceType = jo.getInt("serviceType");
		}
		if(jo.has("productId"))
		{
			payRequest.productId = jo.getString("productId");
		}
	} catch (JSONException e)
	{
		e.printStackTrace();
	}
	payRequest.extendInfo.unit = this.unit;
	payRequest.extendInfo.isShowNum = this.isShowNum;
	payRequest.extendInfo.isShowListOtherNum = this.isShowListOtherNum;

	payRequest.mpInfo.payChannel = this.payChannel;
	payRequest.mpInfo.discountType = this.discountType;
	payRequest.mpInfo.discountUrl = this.discountUrl;
	payRequest.mpInfo.discoutId = this.discoutId;
	payRequest.mpInfo.drmInfo = this.drmInfo;
	payRequest.mpInfo.extras = this.extras;

	LaunchPay(payRequest, h5ServiceCallBack);
    }
    
    final void webviewLoadUrl()
    {
	try{
	    // Fetches the bridge script from the service and runs it in the page. It then unbinds in
	    // every case, including after a RemoteException, so each H5 init is a one-off bind.
	    String js = unipayService.UnipayH5PayInit();
	    webView.loadUrl("javascript:"+js);
	    Log.i("webView","load js in init "+js);
	}catch(RemoteException e)
	{
	    e.printStackTrace();
	}
	unbindUnipayService();
    }
    private boolean checkLaunchRequest(UnipayPayBaseRequest req)
    {
            // The only validation is the null check; any non-null request passes.
            if (req== null) {
                    Toast.makeText(context, "请求参数不能为空", Toast.LENGTH_SHORT).show();
                    return false;
            }

            return true;
    }

    final void unbindUnipayService()
	{
		Log.i(LOG_TAG, "unbindUnipayService");
		// Marked unbound first so no caller uses unipayService during teardown. Unregistering and
		// unbinding each sit in their own try, because both throw when there is nothing to undo
		// and one failure must not skip the other.
		serviceBinded = false;
		try{
			if( hasRegistered )
			{
				hasRegistered = false;
				context.unregisterReceiver(broadcast);
			}
		}catch( Exception e )
		{
			e.printStackTrace();
		}
		try{
			ApplicationContext.unbindService(unipayServiceConection);
		}catch( Exception e )
		{
			e.printStackTrace();
		}
	}
}
