/*
 * Sets up process-wide state when the app process starts. It registers a receiver for connectivity
 * changes, keeps a static handle to itself, configures the global image loader and records the
 * screen width. It also starts the speech SDK and, only outside the TCMS service process, the IM
 * and cloud SDKs. The process check must run before anything else in onCreate. Other classes reach
 * the receiver and NetworkBean through getInstance(), which returns null until onCreate has
 * assigned AppInstance.
 */
package com.lanritor;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.wxlib.util.SysUtil;
import com.lanritor.bean.NetworkBean;
import com.lanritor.yunwang.helper.InitHelper;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * 主入口
 * 
 */
public class ExperimentApplication extends Application {

	private static final String TAG = ExperimentApplication.class.getName();
	/**
	 * Assigned in onCreate after the receiver is registered, so code that runs before that point
	 * sees null here.
	 */
	public static ExperimentApplication AppInstance;

	/**
	 * Holds the default display width in pixels once onCreate has read it, and 0 before that.
	 */
	public static int SCREEN_WIDTH = 0;


	public static final String NAMESPACE = "labassistant";
	/**
	 * Registered as the CONNECTIVITY_ACTION receiver in onCreate. onTerminate unregisters whatever
	 * this field holds at that moment, so it must still be the instance that was registered.
	 */
	private ExperimentModel mModel;
	private NetworkBean networkBean;
	public void onCreate() {
		super.onCreate();
		// 必须放在ApplicationOnCreate 方法的最前面
		boolean tcmsServiceProcess = mustRunFirstInsideApplicationOnCreate();
		// 初始化网络观察者
		mModel = new ExperimentModel();
		// 网络状态bean
		networkBean = new NetworkBean();
		IntentFilter intentFilter = new IntentFilter();
		// 添加网络状态监听动作
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// From here on, every network connectivity broadcast is delivered to mModel until
		// onTerminate unregisters it.
		registerReceiver(mModel, intentFilter);
		AppInstance = this;
		// Must run before any ImageLoader.getInstance() display call, because the singleton is
		// unusable until init() has received a configuration.
		initImageLoader();
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// 获取屏幕宽度
		SCREEN_WIDTH = wm.getDefaultDisplay().getWidth();

		// 应用程序入口处调用,避免手机内存过小，杀死后台进程后通过历史intent进入Activity造成SDK重复初始化
		// 注意：在启动程序的Application里面初始化sdk 不能在其他的地方初始化 避免造成sdk重复初始化
		 SpeechUtility.createUtility(ExperimentApplication.this,"appid=" + "YOUR_IFLYTEK_APP_ID");
		// TCMS服务进程中不做IM和阿里云SDK的初始化
		if (!tcmsServiceProcess) {
			// Skipped in the TCMS service process, so IM setup happens only in the main app
			// process.
			InitHelper.initYWSDK(this);

			// asyncInit returns at once, and one of the two callbacks runs later, so code after
			// this line cannot rely on the SDK being ready.
			AlibabaSDK.asyncInit(this, new InitResultCallback() {
				@Override
				public void onSuccess() {
					Log.e(TAG, "-----initTaeSDK----onSuccess()-------");
					// 如果使用Http DNS或其他阿里云服务，在初始化 SDK 后做一些设置
					MediaService mediaService = AlibabaSDK.getService(MediaService.class);
					MediaService.enableHttpDNS();
				}

				@Override
				public void onFailure(int code, String msg) {
					// A failed init is only logged. Startup continues and later AlibabaSDK calls
					// run without a successful init.
					Log.e(TAG, "-------onFailure----msg:" + msg + "  code:" + code);
				}
			});
		}

	}



	/**
	 * setApplication has to come before isTCMSServiceProcess, which uses it to tell whether the
	 * current process is the TCMS service process (true) or the app process (false).
	 */
	private boolean mustRunFirstInsideApplicationOnCreate() {
		// 必须放在ApplicationOnCreate 方法的最前面，配合IMChannel.sdk_config配置文件使用
		SysUtil.setApplication(this);
		return SysUtil.isTCMSServiceProcess(getApplicationContext());
	}

	/**
	 * Android calls onTerminate only in emulated process environments and never on production
	 * devices, so this cleanup is not reached when a device kills the process.
	 */
	public void onTerminate() {
		super.onTerminate();
		unregisterReceiver(mModel);
		ImageLoader.getInstance().destroy();
	}


	/**
	 * The limits below mean decoded images kept in memory are capped at 480x800. Memory caching
	 * uses 2 * 1024 * 1024 = 2,097,152 bytes, disc caching uses 50 * 1024 * 1024 = 52,428,800
	 * bytes with at most 100 files, and two loader threads serve the newest request first (LIFO).
	 */
	private void initImageLoader() {

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(480, 800) // max width, max height，即保存的每个缓存文件的最大长宽
                .threadPoolSize(2) // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2) // 将线程的优先级设置为NORM_PRIORITY - 2
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache()) // 可以通过自己的内存缓存实现
                .memoryCacheSize(2 * 1024 * 1024) // 内存缓存的最大值
                .discCacheSize(50 * 1024 * 1024) // SD卡缓存的最大值
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100) // 可以缓存的文件数量
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()) // 默认的图片加载选项(参考图片加载配置一节)
                .imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000)) // connectTimeout (5 s),
		        // readTimeout (30 s)超时时间
                .build();
        // Initializes the process-wide singleton once with this configuration.
        ImageLoader.getInstance().init(config);// 全局初始化此配置

	}

	public ExperimentModel getmModel() {
		return mModel;
	}

	public void setmModel(ExperimentModel mModel) {
		this.mModel = mModel;
	}

	public NetworkBean getNetworkBean() {
		return networkBean;
	}

	public void setNetworkBean(NetworkBean networkBean) {
		this.networkBean = networkBean;
	}

	public static ExperimentApplication getInstance() {
		return AppInstance;
	}

}
