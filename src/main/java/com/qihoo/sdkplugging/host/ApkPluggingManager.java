/*
 * Discovers, selects, loads and routes commands to plugin zip packages, each identified by an id
 * from 1 to 31, with 31 addressing the host SDK itself and 1 the main plugin. Initialization runs
 * on a background thread that scans bundled assets and the save directory, loads the remote or
 * stored config, applies cloud-chosen versions and close flags, and pre-initializes plugins. A
 * posted main-thread step then finishes in-package initialization, falls back to lower versions
 * and starts downloads. All stages share mPluginInfo's asset, all-local and work lists plus
 * mPluginNetConf. Commands either go straight to doPluggingCommand or are posted to mHostHandler,
 * which replays them on the main thread.
 */
package com.qihoo.sdkplugging.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.sdk.user.AccountManager;
import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.debug.QhSdkToggle2;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.SdkConstants;
import com.qihoo.gamecenter.sdk.common.GameCountUtils;
import com.qihoo.gamecenter.sdk.common.resource.EventNames;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.EmulatorUtils;
import com.qihoo.http.client2.DownloadCallback;
import com.qihoo.sdkplugging.biz.pluginconf.PluggingConfig;
import com.qihoo.sdkplugging.common.PluggingSignUtils;
import com.qihoo.sdkplugging.common.PluggingUtils;
import com.qihoo.sdkplugging.common.PluginNetWork;
import com.qihoo.sdkplugging.host.activity.ApkPluggingActivityProxy;
import com.qihoo.sdkplugging.host.activity.HostProxyActivity;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingBaseItem;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingItem;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;
import com.qihoo.sdkplugging.host.service.ApkPluggingServiceProxy;
import com.qihoo.sdkplugging.host.service.CommonHostProxyService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ApkPluggingManager implements PluggingCommandCallback ,
		AccountManager.AccountInfo {
	private static final String TAG = "ApkPluggingManager";
	/**
	 * Extra key under which startPluginFullScreenWebview passes the incoming page_url on to
	 * HostProxyActivity.
	 */
	public static final String URL_PARAM = "plugin_extra_url";
	
	//插件的相关信息
    public PluggingInfo mPluginInfo = new PluggingInfo();
    //插件的网络配置信息
    private PluggingConfig mPluginNetConf = null;
    /**
     * Rebuilt on the background thread by preLoad_initPluginItemWhileSuccess and read on the main
     * thread by preLoad_loadLowerVersionPluginWhileSuccess, which sets it to null when it is
     * empty.
     */
    private ArrayList<PreLoadPlugin> mPreLoadPluginList = null;//需要进行预加载的插件
    /**
     * Set only through setFloatWindowPosition and returned to plugins for host command 20078.
     */
    private int mFloatWndPosition = 0;
    /**
     * Used to read assets, register the download receiver and start activities and services.
     * resetActivity replaces it and uninitPlugging clears it.
     */
    private Activity mContext = null;//宿主Activity
    private PluggingCommandCallback mHostPcb = null;//宿主回调
    /**
     * Overwritten with each command that reaches the host callback through the catch-all branch of
     * doPluggingCommandInHostSdk; doPluginCommandFormHostToCurPlugin replies to its srcPluginId.
     */
    private HostSdkDoCommand mHostSdkCurCommand = new HostSdkDoCommand();
    /**
     * Holds the version that actually loaded for plugin 1 during background init, which can be
     * lower than the newest local zip after a fallback; it stays 0 if nothing loaded.
     */
    private int mMainPluginV=0;
    
    //用于保存插件初始化的错误信息
	public static String mPluginInitErrInfo = null;
	//用于保存插件初始化时网络配置信息中插件版本信息(不同于本地存在的)
	public static String mNetLoadVersionInfo = null;
	
	//用于帮助QH's Stat
	private Context mQHStat_context = null;
	/**
	 * Host commands 20010 and 20011 fill this context and the next field. Command 20012 supplies
	 * the map, reports the event and clears all three.
	 */
	private String mQHStat_event_id = null;
	private HashMap<String, String> mQHStat_map = null;
	
	/**
	 * Bound to the main looper, so every command posted through sendCommandToHostHandler runs on
	 * the main thread in posting order. The caller gets no result back. The message carries the
	 * command in what, the destination id in arg1 and the source id in arg2.
	 */
	private Handler mHostHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			if(msg == null)
				return;
			
			int int_srcPluginId = 0;
			int int_command =0;
			int int_dstPluginId = msg.arg1;
			
			// Messages are dropped unless both ids lie in 1..31. For example, what=20063, arg1=31,
			// arg2=31 from saveQidCommand passes both checks and is dispatched to the host side.
			if(int_dstPluginId >= 1 && int_dstPluginId <= 31)
			{
				int_srcPluginId = msg.arg2;
				if(int_srcPluginId >= 1 && int_srcPluginId <= 31)
				{
					int_command = msg.what;		
					doPluggingCommand(msg.arg1, msg.arg2, int_command , msg.obj);
				}
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * onLoadInitData fires on the background init thread with the raw config string. onLoadFinish
	 * fires on the thread that called initApkPluggingManager once the main-thread stage is done.
	 */
	public interface LoadPluggingCallBack{
		void onLoadFinish();
		
		void onLoadInitData(String initData);
	}
	
	/**
	 * Pairs a preload plugin id with the item built for it on the background thread. A null
	 * pluginItem means background loading failed, and the main-thread stage then skips that entry.
	 */
	public class PreLoadPlugin{
		public Integer pluginId;
		public ApkPluggingItem pluginItem;
		public PreLoadPlugin(){
			pluginId = 0;
			pluginItem = null;
		}
	}
	
	/**
	 * Mutable record of the last command forwarded to the host callback by the catch-all branch.
	 * It holds no copy of paramObj, only the reference.
	 */
	public class HostSdkDoCommand{
		public Integer dstPluginId;
        public Integer srcPluginId;
        public Integer command;
        public Object paramObj;
        public HostSdkDoCommand(){
        	dstPluginId =0;
            srcPluginId = 0;
            command = 0;
            paramObj = null;
        }
	}
	
	/**
	 * A non-null value makes initApkPluggingManager refuse a second start until uninitPlugging
	 * clears it.
	 */
	private LoadPluggingCallBack mInitEndCb = null;
	/**
	 * Internal bridge between the background init thread and the main-thread completion step,
	 * which initApkPluggingManager posts once initApkPluggingManager_Step returns.
	 */
	private LoadPluggingCallBack mInitApkThreadEnd = new LoadPluggingCallBack() {
		
		@Override
		public void onLoadInitData(String initData) {
			if(mInitEndCb!=null)
			{
				mInitEndCb.onLoadInitData(initData);
			}
		}
		
		@Override
		public void onLoadFinish() {
			// A code of -1 means nothing has ruled the main plugin out yet: a cloud close would
			// have set it to 1. Background init built plugin 1 only with isInit false, so its
			// in-package init has to happen here on the main thread.
			if(mPluginInfo.mPluginInitErrCode == -1){
				//1.如果无法进行插件加载，进行低于此版本插件查找进行
				if(!initPluginItemInMainThread(1)){
					// The pre-built item failed its main-thread init, or none was built, so
					// versions are walked downward with isInit true until one fully initializes or
					// none remain.
					loadLowerVersionPluginWhileSuccess(1, true);
				}
				
				//2.查看最终是否查找到了工作插件
				ApkPluggingNameItem findNameItem = findNamePluginItemInWorkList(1);
				if(findNameItem == null){
					// Code 3 records that no version of plugin 1 could be made to run.
					mPluginInfo.mPluginInitErrCode = 3;
				}
			}
			
			// The check runs again whatever the branch above did. After a cloud close the work
			// list was already cleared, so code 1 ends here in the else branch.
			if(findNamePluginItemInWorkList(1) !=null)
			{
				mPluginInfo.mPluginInitErrCode = 0;
				//3.主线程加载需要进行预加载的插件
				preLoad_loadLowerVersionPluginWhileSuccess();
			}else{//4.初始化错误
				// With no main plugin the work list is emptied and AccountManager is detached, so
				// later plugin lookups find nothing.
				mPluginInfo.mWorkPluginList.clear();
				AccountManager.getInstance().accountInfo = null;
			}
			
			// Downloads start whatever the outcome, so a missing, closed or failed main plugin can
			// still be fetched for a later start.
			downloadPluginApk();
			SdkLogger.logDebug(TAG, "doCheck.isDoPayWithPlugin():",
					isDoPayWithPlugin());
			if(mInitEndCb!=null)
			{
				// The host callback runs last, so it sees the final error code and work list.
				mInitEndCb.onLoadFinish();
			}
		}
	};

	//下载插件相关
	private DownloadCallback mMainPluginDownCb = new DownloadCallback() {
		
		// The four callbacks map to broadcast status codes 1 begin, 2 progress, 3 success with
		// progress forced to 100, and 4 error with errCode and msg. All of them go through
		// PluggingDownloadReceiver using mContext.
		@Override
		public void onDownloadSuccess() {
			PluggingDownloadReceiver.sendMainPluginDownloadStatus(mContext
					,3
					,100/*下载进度*/,0, null);
		}
		
		@Override
		public void onDownloadProgress(int nProgress) {
			PluggingDownloadReceiver.sendMainPluginDownloadStatus(mContext
					,2
					,nProgress/*下载进度*/,0, null);
		}
		
		@Override
		public void onDownloadError(int errCode, String msg ) {
			PluggingDownloadReceiver.sendMainPluginDownloadStatus(mContext
					,4
					,0/*下载进度*/,errCode, msg);
		}
		
		@Override
		public void onDownloadBegin() {
			PluggingDownloadReceiver.sendMainPluginDownloadStatus(mContext
					,1
					,0/*下载进度*/,0, null);
		}
	};
	/**
	 * The force-update entry for plugin 1, kept so beginDownloadMainPluginApk can start the same
	 * download again later.
	 */
	private PluggingConfig.DownLoadPluginItem mMainPluginDownItem = null;
	//是否开始下载主插件之中
	private boolean mIsBeginDown = false;
	/**
	 * Registered once for the forced main-plugin download. A non-null value blocks any later
	 * registration.
	 */
	private PluggingDownloadReceiver mPluginDownRcv = null;
	
	/**
	 * Runs on the background thread. The asset scan must come before the copy, because the copy
	 * walks mAssetPluginList. The copy must come before the save-directory scan, so bundled zips
	 * enter the all-local and work lists. The scan must come before the network request, because
	 * the request sends mAllLocalPluginList.
	 */
	private void initApkPluggingManager_Step() {
		//1.清除上一次初始化的插件
		mPluginInfo.clearPluginList();
		
		//2.查看自带插件列表
		findPluginInAsset();
		//3.将原始的插件从asset复制到插件保存目录中
		copyAssetPluginToApkSavePath();
		//4.查看下载文件夹中的插件列表
		findPluginInApkSavePath();
		//网络拉取插件配置信息
		mPluginNetConf = PluginNetWork.getPluginConfigInfomation(mContext,mPluginInfo.mAllLocalPluginList);

		// A failed network request falls back to the stored config. Only a successful request is
		// reported with its raw config string.
		if(mPluginNetConf == null)
		{//插件配置信息获得失败了，从本地读取
			SdkLogger.logInfo(TAG,"网络请求返回的数据有问题，可能是服务器挂了，也可能是手机网络有问题，从本地加载配置数据");
			mPluginNetConf = PluggingConfig.getPluginConfigFromLocal(mContext);
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("conf_str", mPluginNetConf.mNetConfString);
			StatReporter.reportEvent(
					mContext,
					EventNames.PLUGIN_CONF_LOADED,//打点
					map);
		}

		// With no config at all, init goes no further. mPluginNetConf stays null, so
		// isPluginCanWork returns false whatever the work list holds.
		if(mPluginNetConf == null)
		{
			StatReporter.reportEvent(mContext, EventNames.PLUGIN_CONF_NULL, null);
			setInitErrorInfo("");
			SdkLogger.logInfo(TAG,"");
		}else{
			if (mInitApkThreadEnd != null) {
				// Runs on the background thread, before cloud versions and close flags are
				// applied.
				mInitApkThreadEnd.onLoadInitData(getInitJsonString());
			}
			//拉取插件版本信息
			setLoadPluginVersionFromNet();
			//拉取插件关闭信息
			setPluginCloseStatusFromNet();
			// Skipped when the cloud closed plugin 1, which set the code to 1. isInit false only
			// builds the item, and the main-thread step finishes its init later.
			if(mPluginInfo.mPluginInitErrCode == -1)
			{
				ApkPluggingBaseItem pluginItem = initPluginItemWhileSuccess(1,false);
				if(pluginItem !=null)
				{
					preLoad_initPluginItemWhileSuccess();
					// Records the version that loaded, which after a fallback may be lower than
					// the newest local zip.
					mMainPluginV = pluginItem.getPluggingVersion();//记录主插件版本号
				}
			}
		}
	}
	
	/**
	 * True only once a config exists and the main-thread step has set code 0 after plugin 1 ran.
	 */
	public boolean isPluginCanWork(){
		if(mPluginInfo==null || mPluginNetConf==null){
			//没初始化过
			return false;
		}
		if(mPluginInfo.mPluginInitErrCode == 0)
		{
			return true;
		}else{
			 return false;
		}	
	}
	
	/*
	 * 此方法(findPluginInApkSavePath)执行前必须保证mPluginInfo.mAllLocalPluginList是空的，里面不能有历史插件信息
	 */
	private void findPluginInApkSavePath() {
		// Every parsable zip goes into mAllLocalPluginList, while the work list keeps one entry
		// per id holding the highest version. For example, files for id 2 with versions 7 and then
		// 5 first add version 7. Version 5 then finds that entry and leaves it alone, since 7 is
		// not less than 5. Any exception ends the scan, and the lists may be partly filled.
		try{
			String apkSavePathStr = PluggingUtils.getPluginApkSavePath(mContext);
			if(apkSavePathStr!=null && apkSavePathStr.length()>0)
			{
				File file = new File(apkSavePathStr);
				File[] files = file.listFiles();
				if(files!= null && files.length>0)
				{
					for(int i=0;i<files.length;i++)
					{
						if(files[i]==null || files[i].isDirectory())
						{
							continue;
						}
						ApkPluggingNameItem item =splitNameToPluginName(apkSavePathStr,files[i].getName());
						if(item!=null)
						{
							mPluginInfo.mAllLocalPluginList.add(item);
							
							//当mAllLocalPluginList中存在多个同id插件，取最高版本，保证mWorkPluginList中存在一个
							ApkPluggingNameItem tempItem = new ApkPluggingNameItem();
							tempItem.mPluginId = item.mPluginId;
							tempItem.mPluginVersion = item.mPluginVersion;
							tempItem.mApkPath = item.mApkPath;
							
							boolean isFindCurInWorkList = false;
							for(int j=0;j<mPluginInfo.mWorkPluginList.size();j++)
							{
								ApkPluggingNameItem workItem = mPluginInfo.mWorkPluginList.get(j);
								if(workItem==null)
								{
									continue;
								}
								if(workItem.mPluginId == tempItem.mPluginId)
								{
									isFindCurInWorkList=true;
									if(workItem.mPluginVersion < tempItem.mPluginVersion)
									{
										workItem.mPluginId = tempItem.mPluginId;
										workItem.mPluginVersion = tempItem.mPluginVersion;
										workItem.mApkPath = tempItem.mApkPath;
									}
									break;
								}
							}
							if(isFindCurInWorkList==false)
							{
								mPluginInfo.mWorkPluginList.add(tempItem);
							}
						}
					}
				}else{
					SdkLogger.logInfo(TAG,"" + apkSavePathStr + "】下没有插件文件" );
				}
			}
		}catch(Exception e){
			SdkLogger.logError(TAG,e.toString());
		}
		
	}
	
	
	/** 
	 * 此方法(findPluginInAsset)执行前必须保证mPluginInfo.mAssetPluginList是空的，里面不能有历史插件信息
	*/
	private void findPluginInAsset(){
		// Only the asset root is listed, and names that splitNameToPluginName rejects are ignored.
		AssetManager asset;
		boolean isFindInitPlugin=false;
		try{
			asset = mContext.getAssets();
			if(asset == null)
			{
				return;
			}
			String[] strfiles = asset.list("");  //首先获取asset的目录下面文件或文件夹列表
			if(strfiles==null || strfiles.length<=0)
			{
				return;
			}
			
			for(int i=0;i<strfiles.length;i++)
			{
				String path ="" + File.separator;
				ApkPluggingNameItem item =splitNameToPluginName(path,strfiles[i]);
				
				if(item!=null)
				{
					mPluginInfo.mAssetPluginList.add(item);
					if(item.mPluginId == 1)
					{//找到插件了，而且是主要插件
						isFindInitPlugin=true;
					}
				}
			}
		}catch(Exception e){
			SdkLogger.logError(TAG,e.toString());
		}
		
		// A missing bundled plugin 1 is only recorded and reported. Init goes on with whatever the
		// save directory holds.
		if(isFindInitPlugin==false)
		{
			SdkConstants.setMissingPluginInfo("");
			StatReporter.reportEvent(mContext, EventNames.NO_ASSET_MAIN_PLUGIN, null);
		}
	}
	
	//将asset中的插件复制到插件保存目录，已存在的不再复制
	private void copyAssetPluginToApkSavePath(){
		// Does nothing when no bundled plugins were found or mContext is unset.
		if(mPluginInfo.mAssetPluginList==null || mPluginInfo.mAssetPluginList.size()<=0 || mContext==null)
		{
			return;
		}
		AssetManager asset = mContext.getAssets();
		String apkSavePathStr = PluggingUtils.getPluginApkSavePath(mContext);
		if(apkSavePathStr==null || apkSavePathStr.length()<=0 || asset==null)
		{
			return;
		}
		
		for(int i=0;i<mPluginInfo.mAssetPluginList.size();i++)
		{
			ApkPluggingNameItem item = mPluginInfo.mAssetPluginList.get(i);
			if(item==null)
			{
				continue;
			}
			// The target name is the file-name part of the asset path appended to the save path,
			// so a bundled and a downloaded zip with the same name share one target.
			String destPath = apkSavePathStr
					+ (!TextUtils.isEmpty(item.mApkPath) ? new File(item.mApkPath).getName() : "");
			File destFile;
			InputStream in;
			try{
				destFile = new File(destPath);
				// An existing file is never overwritten, so an earlier copy or download with the
				// same name wins.
				if(destFile.exists())
				{
					continue;
				}
				in = asset.open(item.mApkPath);
				if(in==null)
				{
					continue;
				}
			}catch(Exception e){
				// A failure to create or open one asset skips only that entry.
				continue;
			}
			
			OutputStream out = null;
			try{
				out = new FileOutputStream(destFile);
				byte[] buffer = new byte[4096];
				int read;
				while((read = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, read);
				}
				out.flush();
			}catch(Exception e){
				e.printStackTrace();
				try{
					// A partly written copy is deleted, so the next directory scan does not parse
					// a truncated zip.
					destFile.delete();
				}catch(Exception e1){
					e1.printStackTrace();
				}
			}finally{
				try{
					out.close();
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					in.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Accepts names longer than 10 characters with exactly one dot, the suffix zip in any case,
	 * and a stem of exactly three non-empty underscore-separated parts: a fixed prefix, then an id
	 * from 1 to 31, then a version above 0. For example, "abc_2_15.zip" splits into "abc_2_15" and
	 * "zip", and then into "abc", "2" and "15".
	 */
	private ApkPluggingNameItem splitNameToPluginName(String path,String apkname)
	{
        ApkPluggingNameItem item = null;
        try{
        	if(apkname==null || apkname.length()<=10 ){
        		return null;
        	}
        	String []split = apkname.split("\\.");
			if(split==null || split.length!=2 )
			{
				return null;
			}
			if(split[1] == null || split[1].length()<=0)
			{//后缀不存在，无法解析
				return null;
			}
			if(split[1].compareToIgnoreCase("zip")!=0)
			{//后缀不是.zip ，不支持
				return null;
			}
			if(split[0]== null || split[0].length()<=0)
			{//插件、版本号信息不存在,无法解析
				return null;
			}
			String[] plugingInfo = split[0].split("_");
			if(plugingInfo==null || plugingInfo.length!=3)
			{//插件、版本号信息不存在,无法解析
				return null;
			}
			
			if(plugingInfo[0] == null || plugingInfo[0].length()<=0 || plugingInfo[1] == null || plugingInfo[1].length()<=0 
					|| plugingInfo[2] == null || plugingInfo[2].length()<=0)
			{
				return null;
			}
			
			if(plugingInfo[0].equalsIgnoreCase("")==false)
			{
				return null;
			}
			
			// Non-numeric id or version parts throw NumberFormatException, which the empty catch
			// turns into a null result.
			int pluginId = Integer.parseInt(plugingInfo[1]);
			int pluginVersion = Integer.parseInt(plugingInfo[2]);
			if(pluginId<1 || pluginId>31 || pluginVersion<=0 )
			{
				return null;
			}
			
			item = new ApkPluggingNameItem();
			item.mPluginId = pluginId;
			item.mPluginVersion = pluginVersion;
			// The path argument is used as given, so callers must supply any trailing separator it
			// needs.
			item.mApkPath = path+apkname;
		}catch(Exception e){}

		return item;
	}
	
	/**
	 * Returns the cached item when the first usable work entry for the id already has one.
	 * Otherwise it loads that entry. With isInit true it also runs the main-thread init and, on
	 * failure, undoes the cache.
	 */
	private ApkPluggingItem initPluginItem(int pluginId,boolean isInit) {
		//1.参数合法判断
		if(mPluginInfo.mWorkPluginList ==null || mPluginInfo.mWorkPluginList.size()<=0)
		{
			return null;
		}
		
		if(mContext == null || pluginId<1 || pluginId>31)
		{
			return null;
		}
		//2.检查插件存不存在，以及是否能初始化
		ApkPluggingNameItem findNameItem = null;
		for(int i=0;i<mPluginInfo.mWorkPluginList.size();i++)
		{
			ApkPluggingNameItem tempNameItem = mPluginInfo.mWorkPluginList.get(i);
			// Closed entries (status 3) are passed over, so a cloud close makes the id unloadable
			// here.
			if(tempNameItem == null || tempNameItem.mPluginId !=pluginId
					|| tempNameItem.mErrPluginStatus==3)
			{//不存在这个插件、插件没法工作
				continue;
			}
			
			if(tempNameItem.mPluginItem!=null){
				return tempNameItem.mPluginItem;
			}
			findNameItem = tempNameItem;
			break;
		}
		if(findNameItem == null){
			setInitErrorInfo("无可运行插件(ID:" + pluginId + ")");
			return null;
		}

		//QHStat插件初始化
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("plugin_id", findNameItem.mPluginId + "");
		map.put("plugin_version", findNameItem.mPluginVersion + "");
		getInstance().eventToHostQHStat(mContext, "360sdk_plugin_item_init", map);		
		
		//3.签名校验
		if(QhSdkToggle.getInstance().isSandBox()==false){
			if(findNameItem.signCheck==1){//加载前进行签名验证 
				int signResult = PluggingSignUtils.checkSign(mContext,findNameItem.mApkPath);
				setCheckSignResult(findNameItem,findNameItem.signCheck,signResult);
				printfSingCheckResult(findNameItem,signResult,"");
				
				if(1 != signResult && 3 != signResult){//系统出现错误不会拦截插件
					return null;
				}
			}else if(findNameItem.signCheck==0){
				SdkLogger.logError(TAG,"pluginid=" + findNameItem.mPluginId + ", pluginversion="
						+ findNameItem.mPluginVersion + "");
				QHStatCheckSignReport(findNameItem, 1);
			}
		}
		//4.初始化插件
		ApkPluggingItem initItem = new ApkPluggingItem();
		initItem.setPluggingBaseInfo(findNameItem.mPluginId, findNameItem.mPluginVersion, findNameItem.mApkPath);
		
		// The item receives mHostHandler and this manager as its callback. Any non-zero return
		// counts as failure, and the entry is left without an item.
		int ret = initItem.initApkPluggingItem(mContext,null,mHostHandler,this);
		if(ret != 0){//5.初始化失败
		    return null;
		}
		
		// Cached before the main-thread step, because initPluginItemInMainThread finds the item
		// through findWorkPluginItemInWorkList.
		findNameItem.mPluginItem = initItem;
		
		//6.如果需要，则在主线程进行加载处理
		if(isInit){
			if(initPluginItemInMainThread(pluginId)==false)
			{
				// Clears the cache on failure, so the next call tries this entry again instead of
				// returning a half-initialized item.
				findNameItem.mPluginItem = null;
				return null;
			}
		}
		return initItem;
	}
	
	/**
	 * Returns false off the main looper without touching anything. On the main thread it finishes
	 * the in-package init, then checks through commands 16 and 17, sent with source 31, that the
	 * plugin reports the expected version and id. Then it sends command 7 and starts any post-load
	 * signature check.
	 */
	private boolean initPluginItemInMainThread(int pluginId){
		if(Looper.myLooper() != Looper.getMainLooper())
		{
			SdkLogger.logError(TAG,"必须在主线程初始化插件");
		    return false;
		}
		
		ApkPluggingItem curItem = findWorkPluginItemInWorkList(pluginId);
		if(curItem==null)
		{
			return false;
		}
		if(curItem.doInitApkPluggingInApk()==false)
		{
			return false;
		}
		
		for(int i=0;i<mPluginInfo.mAllLocalPluginList.size();i++)
		{
			ApkPluggingNameItem tempNameItem = mPluginInfo.mAllLocalPluginList.get(i);
			if(tempNameItem == null)
			{
				continue;
			}
			if(tempNameItem.mPluginId == curItem.getPluggingId() 
					&& tempNameItem.mPluginVersion == curItem.getPluggingVersion())
			{//该插件在apk中运行了
				// Status 2 marks the local entry as running. Status 1 marks a failed version and
				// status 3 a closed one. The fallback search and the debug listing both read these
				// values.
				tempNameItem.mErrPluginStatus = 2;
				break;
			}
		}
		
		if(QhSdkToggle.getInstance().isSandBox()==false){
			//7.查询插件版本
			Integer pv = (Integer)curItem.doPluggingCommandInItem(curItem.getPluggingId(), 31, 16, null);
			// The version check is skipped in sandbox mode, but the id check below always runs.
			// After either mismatch the item is cleared, and so is the dex loader for the id.
			if(pv==null || pv.intValue()!=curItem.getPluggingVersion())
			{
				curItem.clearObj();
				ApkPluggingBaseItem.clearDexLoader(pluginId);
				return false;
			}
		}
		
		//8.查询插件id
		Integer pid = (Integer)curItem.doPluggingCommandInItem(curItem.getPluggingId(), 31, 17, null);
		if(pid==null || pid.intValue()!=curItem.getPluggingId())
		{
			curItem.clearObj();
			ApkPluggingBaseItem.clearDexLoader(pluginId);
			return false;
		}
		
		//9.通知插件
		curItem.doPluggingCommandInItem(curItem.getPluggingId(), 31, 7, null);
		
		//10.插件加载后验证
		checkSignWhenLoadEnd(curItem);	
		return true;
	}
	
	/**
	 * 插件加载后，进行插件签名验证
	 * @param curItem
	 */
	private void checkSignWhenLoadEnd(ApkPluggingItem curItem){
		// Only signCheck 2 is verified here, on a new thread, and the result is only recorded and
		// reported. The plugin stays loaded whatever the result.
		if(curItem==null)
		{
			return;
		}
		if(QhSdkToggle.getInstance().isSandBox()==true)
			return;
		final ApkPluggingNameItem findNameItem  = findNamePluginItemInWorkList(curItem.getPluggingId());
		if(findNameItem==null)
		{
			SdkLogger.logInfo(TAG,"pluginid=" + curItem.getPluggingId() 
					+ ", pluginversion=" + curItem.getPluggingVersion() + ", 没能找到此插件进行签名验证");
			return;
		}
		
		if(findNameItem.signCheck==2) {
			SdkLogger.logInfo(TAG,"pluginid=" + findNameItem.mPluginId 
					+ ", pluginversion=" + findNameItem.mPluginVersion 
					+ ", 开始验证：" + "加载后验证插件签名");
			
			new Thread(new Runnable() {
				public void run() {
					int signResult = PluggingSignUtils.checkSign(mContext,
							findNameItem.mApkPath);
					
					setCheckSignResult(findNameItem,findNameItem.signCheck,signResult);
					printfSingCheckResult(findNameItem,signResult,"");
				}
			}).start();
		}else{
			SdkLogger.logInfo(TAG,"pluginid=" + findNameItem.mPluginId 
					+ ", pluginversion=" + findNameItem.mPluginVersion 
					+ ", 此插件不需要加载后验证");
		}
	}
	
	/**
	 * Tries the current work entry first and falls back to lower versions only when that returns
	 * null.
	 */
	private ApkPluggingItem initPluginItemWhileSuccess(int pluginId,boolean isInit)
	{
		ApkPluggingItem nowPluginItem = initPluginItem(pluginId,isInit);
		if(nowPluginItem==null)
		{
			nowPluginItem = loadLowerVersionPluginWhileSuccess(pluginId,isInit);
		}
		
		return nowPluginItem;
	}
	
	/**
	 * Each pass marks the version just tried as status 1 in the all-local list and picks the
	 * highest remaining version of the id that is neither status 1 nor status 3. For example, with
	 * local versions 5, 7 and 9 and a failing 9, the pass marks 9 and tries 7. If 7 fails, it
	 * marks 7 and tries 5. If 5 fails, nothing remains, so the work entry is removed and null is
	 * returned.
	 */
	private ApkPluggingItem loadLowerVersionPluginWhileSuccess(int pluginId,boolean isInit)
	{
		SdkLogger.logInfo(TAG,"" + pluginId );
		//1.参数合法判断
		if(pluginId<1 || pluginId>31)
		{
			return null;
		}
		
		//2.查询工作插件中是否存在此id的插件
		ApkPluggingNameItem findNameItem = findNamePluginItemInWorkList(pluginId);
		if(findNameItem==null)
		{
			SdkLogger.logInfo(TAG,"" + pluginId );
			setInitErrorInfo("无可运行插件(ID:" + pluginId + ")");
			return null;
		}
		
		//3.在本地插件中查找其它可用版本，依次尝试加载
		ApkPluggingItem nowPluginItem = null;
		do{
			// ApkPluggingBaseItem.clearDexLoader runs for this id before every attempt, as
			// initPluginItemInMainThread also does after a failed check.
			ApkPluggingBaseItem.clearDexLoader(pluginId);
			//3.1 当前版本设定为不运行，并找出其余可用插件中版本最高的一个
			ApkPluggingNameItem lowerNameItem=null;
			for(int i=0;i<mPluginInfo.mAllLocalPluginList.size();i++)
			{
				ApkPluggingNameItem tempNameItem = mPluginInfo.mAllLocalPluginList.get(i);
				if(tempNameItem == null || tempNameItem.mPluginId != findNameItem.mPluginId
						|| tempNameItem.mErrPluginStatus == 3 
						|| tempNameItem.mErrPluginStatus == 1)
				{//不存在这个插件、插件关闭则忽视，已经设定为不运行了也不需要继续处理了
					continue;
				}
				
				if(tempNameItem.mPluginVersion == findNameItem.mPluginVersion )
				{//当前的这个插件已经加载出了问题，则设定为不可运行
					tempNameItem.mErrPluginStatus = 1;
					continue;
				}else{
					if(lowerNameItem ==null)
					{
						lowerNameItem=tempNameItem;
					}
					if(tempNameItem.mPluginVersion > lowerNameItem.mPluginVersion)
					{
						lowerNameItem = tempNameItem;
					}
				}
			}
			
			if(lowerNameItem == null )
			{//没有可工作的插件了
				SdkLogger.logInfo(TAG,"加载最高版本插件失败，再没有比这个版本插件更低的插件了（或者云控关闭了插件）：" + findNameItem.mPluginVersion );
				// Removes the work entry for the id, so findNamePluginItemInWorkList stops
				// returning it and later commands to the id get null.
				if(mPluginInfo.mWorkPluginList!=null)
				{
					//从工作列表里面移除此插件
					for(int i=0;i<mPluginInfo.mWorkPluginList.size();i++)
					{
						ApkPluggingNameItem tempNameItem = mPluginInfo.mWorkPluginList.get(i);
						if(tempNameItem==null || tempNameItem.mPluginId != pluginId)
						{
							continue;
						}
						mPluginInfo.mWorkPluginList.remove(i);
						break;
					}
				}
				return null;
			}
			
			//3.2 设定工作插件为这一次找到的版本
			findNameItem.mPluginVersion = lowerNameItem.mPluginVersion;
			findNameItem.mApkPath = lowerNameItem.mApkPath;
			findNameItem.mPluginItem = null;
			
			SdkLogger.logInfo(TAG,"加载最高版本插件失败，发现低版本插件："
					+ findNameItem.mPluginVersion + ", " + findNameItem.mApkPath);
			
			//3.3 使用此版本进行插件加载
			nowPluginItem = initPluginItem(pluginId,isInit);
			
			SdkLogger.logInfo(TAG,"" + pluginId + ", " + findNameItem.mPluginVersion +
					(nowPluginItem!=null?"" : ""));
						
			if(nowPluginItem!=null)
			{
				break;
			}
			//加载失败则继续尝试下一个版本
		}while(true);
		
		return nowPluginItem;
	}
	
	//初始化插件时，根据网络配置信息中需要进行预加载的插件，调用此方法
	private void preLoad_initPluginItemWhileSuccess(){
		// Runs on the background thread after plugin 1 loaded. It picks work entries other than
		// plugin 1 that are not closed and whose isPreLoad flag was copied from the cloud config,
		// and builds each with isInit false.
		mPreLoadPluginList = new ArrayList<PreLoadPlugin>();
		if(mPluginInfo !=null && mPluginInfo.mWorkPluginList!=null 
				&& mPluginInfo.mWorkPluginList.size()>0)
		{//定位当前需要预加载的插件列表，并且不作1号插件的预加载操作，且状态必须为可工作状态
			for(int i=0;i< mPluginInfo.mWorkPluginList.size();i++)
			{
				ApkPluggingNameItem tempNameItem = mPluginInfo.mWorkPluginList.get(i);
				if(tempNameItem==null || tempNameItem.mErrPluginStatus == 3
						|| tempNameItem.mPluginId==1 || tempNameItem.isPreLoad==false)
				{
					continue;
				}
				
				PreLoadPlugin preLoadPlugin = new PreLoadPlugin();
				preLoadPlugin.pluginId = tempNameItem.mPluginId;
				
				mPreLoadPluginList.add(preLoadPlugin);
			}
		}

		if(mPreLoadPluginList.size()>0)
		{//发现需要进行插件预加载
			for(int i=0;i<mPreLoadPluginList.size();i++)
			{
				PreLoadPlugin temp = mPreLoadPluginList.get(i);
				temp.pluginItem = initPluginItemWhileSuccess(temp.pluginId,false);
				SdkLogger.logInfo("preload","线程中执行预加载插件：" + temp.pluginId + ""
											+ temp.pluginItem);
			}
		}
	}
	
	//主线程中调用,用于预加载之后，主线程中加载插件
	private void preLoad_loadLowerVersionPluginWhileSuccess()
	{
		// Main-thread half of preloading. Each item built in the background gets its in-package
		// init here, falling back to lower versions with isInit true, and the outcome is reported.
		if(mPreLoadPluginList !=null && mPreLoadPluginList.size()>0)
		{//发现需要进行插件预加载
			for(int i=0;i<mPreLoadPluginList.size();i++)
			{
				PreLoadPlugin temp = mPreLoadPluginList.get(i);
				if(temp==null || temp.pluginItem==null)
				{//插件没有预加载成功
					continue;
				}
				
				boolean isLoadSucc = initPluginItemInMainThread(temp.pluginId);
				if(isLoadSucc==false){
					boolean isLoadNewestSucc = false;
					ApkPluggingItem loadPluginItem = loadLowerVersionPluginWhileSuccess(temp.pluginId,true);
					if(loadPluginItem!=null)
						isLoadNewestSucc = true;
					isLoadSucc = isLoadNewestSucc;
				}
				
				HashMap<String, String> eventParam = new HashMap<String, String>();
				eventParam.put("plugin_id", "" + temp.pluginId);
				// The reported version comes from the item built in the background, even when a
				// fallback later loaded a different one.
				eventParam.put("plugin_version", "" + temp.pluginItem.getPluggingVersion());
				if(isLoadSucc)
					getInstance().eventToHostQHStat(mContext, "360sdk_plugin_item_init_succ", eventParam);
				else
					getInstance().eventToHostQHStat(mContext, "360sdk_plugin_item_init_failed", eventParam);

				
				SdkLogger.logInfo("preload","== 主线程中执行预加载插件："+ temp.pluginId +"" + isLoadSucc);
			}
		}else{
			mPreLoadPluginList = null;
		}
	}
	
	/**
	 * 从工作列表中定位到指定id的插件
	 * @param pluginId
	 * @return
	 */
	private ApkPluggingNameItem findNamePluginItemInWorkList(int pluginId)
	{
		//1.参数合法判断
		if(mPluginInfo.mWorkPluginList==null || mPluginInfo.mWorkPluginList.size()<=0)
		{
			return null;
		}

		//2.查询工作插件中是否存在此id的插件
		ApkPluggingNameItem findNameItem = null;
		// Returns the first non-closed entry for the id, whether or not its item has been loaded.
		for(int i=0;i<mPluginInfo.mWorkPluginList.size();i++)
		{
			ApkPluggingNameItem workItem = mPluginInfo.mWorkPluginList.get(i);
			if(workItem ==null || workItem.mPluginId!=pluginId 
					|| workItem.mErrPluginStatus==3  )
			{//或不是此插件，或插件无法工作就不进行管理
				continue;
			}
			
			findNameItem = workItem;
			break;
		}
		
		return findNameItem;
	}
	
	/**
	 * 从工作列表中定位到指定id的已初始化插件
	 * @param pluginId
	 * @return
	 */
	private ApkPluggingItem findWorkPluginItemInWorkList(int pluginId)
	{
		//1.参数合法判断
		if(mPluginInfo.mWorkPluginList==null || mPluginInfo.mWorkPluginList.size()<=0)
		{
			return null;
		}

		//2.查询工作插件中是否存在此id的插件
		for(int i=0;i<mPluginInfo.mWorkPluginList.size();i++)
		{
			// Matches on the loaded item's own id, so entries that were never loaded are skipped.
			ApkPluggingNameItem workItem = mPluginInfo.mWorkPluginList.get(i);
			if(workItem ==null || workItem.mPluginItem==null 
					|| workItem.mErrPluginStatus==3  )
			{//或没有初始化，或插件无法工作就不进行管理
				continue;
			}
			
			if(workItem.mPluginItem.getPluggingId() == pluginId)
			{
				return workItem.mPluginItem;
			}
		}
		
		return null;
	}
	
	/**
	 * 从网络拉取到插件中的可工作插件版本接入到插件加载系统中
	 */
	private void setLoadPluginVersionFromNet(){
		
		// When the local list holds exactly the id and version named by the cloud, the work entry
		// for that id switches to it, even when that version is lower than the newest local one.
		// For example, with local versions 7 and 9 of id 2 and a config naming 7, the work entry
		// moves from 9 to 7.
		if(mPluginNetConf ==null || mPluginNetConf.mDownPluginList==null || mPluginNetConf.mDownPluginList.size()<=0
				|| mPluginInfo==null || mPluginInfo.mAllLocalPluginList==null || mPluginInfo.mAllLocalPluginList.size()<=0)
		{
			return;
		}

		for(int i=0;i<mPluginNetConf.mDownPluginList.size();i++)
		{
			PluggingConfig.DownLoadPluginItem downItem = mPluginNetConf.mDownPluginList.get(i);
			if(downItem ==null)
			{
				continue;
			}
			
			boolean containsLocalPlugin = false;//查看本地插件中是否包含云控指定版本的插件
			for(int j=0;j<mPluginInfo.mAllLocalPluginList.size();j++)
			{
				ApkPluggingNameItem tmpPlugin = mPluginInfo.mAllLocalPluginList.get(j);
				if(tmpPlugin==null || tmpPlugin.mPluginId != downItem.pluginId
						|| tmpPlugin.mPluginVersion != downItem.pluginVersion)
				{
					continue;
				}
				//本地存在云控指定版本的插件，用它替换工作插件
				boolean replaceWorkSucc = false;
				for(int k=0;k<mPluginInfo.mWorkPluginList.size();k++)
				{
					ApkPluggingNameItem workPlugin = mPluginInfo.mWorkPluginList.get(k);
					if(workPlugin==null || workPlugin.mPluginId != tmpPlugin.mPluginId)
					{
						continue;
					}
					setNetLoadPluginVersionInfo("云控使用指定插件 -PID:" +downItem.pluginId + "-NET:" + downItem.pluginVersion + "-LOCAL:" + workPlugin.mPluginVersion + "- SUCC：使用云控插件工作");
					workPlugin.mPluginVersion = tmpPlugin.mPluginVersion;
					workPlugin.mApkPath = tmpPlugin.mApkPath;
					replaceWorkSucc=true;
					break;
				}

				if(replaceWorkSucc==false)
				{
					setNetLoadPluginVersionInfo("云控使用指定插件 -PID:" +downItem.pluginId + "-NET:" + downItem.pluginVersion + "- ERR：未能在工作队列中找到此 PID 的插件");
				}
				containsLocalPlugin=true;
			}
			// A version not present locally is only noted. The background download fetches it, and
			// it takes effect on a later start.
			if(containsLocalPlugin==false)
			{//本地没有对应插件
				setNetLoadPluginVersionInfo("云控使用指定插件 -PID:" +downItem.pluginId + "-NET:" + downItem.pluginVersion + "- ERR：本地无云控插件，将进行下载，并在下次启动生效云控插件");

			}
		}
	}
	
	/**
	 * 从网络拉取到插件中需要关闭的插件设定为不可用状态
	 */
	private void setPluginCloseStatusFromNet(){
		
		// Copies signCheck and isPreLoad from each config entry onto every work and local entry
		// with the same id, and an isClose flag sets them to status 3. Any entry whose id never
		// appears in the config is closed afterwards too, so an unlisted plugin cannot run.
		if(mPluginNetConf ==null || mPluginNetConf.mDownPluginList==null || mPluginNetConf.mDownPluginList.size()<=0
				|| mPluginInfo==null)
		{
			return;
		}
		
		for(int i=0;i<mPluginNetConf.mDownPluginList.size();i++)
		{
			PluggingConfig.DownLoadPluginItem downItem = mPluginNetConf.mDownPluginList.get(i);
			if(downItem ==null){
				continue;
			}
			
			// A cloud close of plugin 1 ends the whole plugin system: code 1 skips the main-plugin
			// load, and the work list is emptied.
			if(downItem.pluginId == 1 && downItem.isClose==true)
			{
				mPluginInfo.mPluginInitErrCode = 1;
				mPluginInfo.mWorkPluginList.clear();
				setInitErrorInfo("云控主插件关闭");
				StatReporter.reportEvent(mContext, EventNames.MAIN_PLUGIN_CLOSED, null);
			}
			
			//查找工作列表中此插件的所有对象
			for(int j=0;j<mPluginInfo.mWorkPluginList.size();j++)
			{
				ApkPluggingNameItem tmpNameItem = mPluginInfo.mWorkPluginList.get(j);
				if(tmpNameItem == null || tmpNameItem.mPluginId != downItem.pluginId )
				{
					continue;
				}
				tmpNameItem.configInNet = true;
				tmpNameItem.signCheck = downItem.signCheck;
				tmpNameItem.isPreLoad = downItem.isPreLoad;
				
				if( downItem.isClose == true)
				{
					tmpNameItem.mErrPluginStatus = 3;
				}
			}
			
			//查找所有本地列表中此插件的所有对象
			for(int k=0;k<mPluginInfo.mAllLocalPluginList.size();k++)
			{
				ApkPluggingNameItem tmpNameItem = mPluginInfo.mAllLocalPluginList.get(k);
				if(tmpNameItem == null || tmpNameItem.mPluginId != downItem.pluginId )
				{
					continue;
				}
				tmpNameItem.configInNet = true;
				tmpNameItem.signCheck = downItem.signCheck;
				tmpNameItem.isPreLoad = downItem.isPreLoad;
				
				if( downItem.isClose == true)
				{
					tmpNameItem.mErrPluginStatus = 3;
				}
			}
			
		}

		//所有在工作列表中，但不在云端配置里面的插件都应该设定为关闭状态
		for(int i=0;i<mPluginInfo.mWorkPluginList.size();i++)
		{
			ApkPluggingNameItem tmpWorkItem = mPluginInfo.mWorkPluginList.get(i);
			if(tmpWorkItem==null || tmpWorkItem.configInNet==true)
			{
				continue;
			}
		
			tmpWorkItem.mErrPluginStatus = 3;
		}
		
		//所有在本地列表中，但不在云端配置里面的插件都应该设定为关闭状态
		for(int i=0;i<mPluginInfo.mAllLocalPluginList.size();i++)
		{
			ApkPluggingNameItem tmpLocalItem = mPluginInfo.mAllLocalPluginList.get(i);
			if(tmpLocalItem==null || tmpLocalItem.configInNet==true)
			{
				continue;
			}
		
			tmpLocalItem.mErrPluginStatus = 3;
		}
		
		//本地主插件被云控关闭时，记录错误信息
		for(int i=0;i<mPluginInfo.mAllLocalPluginList.size();i++)
		{
			ApkPluggingNameItem tmpLocalItem = mPluginInfo.mAllLocalPluginList.get(i);
			if(tmpLocalItem==null || tmpLocalItem.mPluginId != 1 )
			{
				continue;
			}
			
			if(tmpLocalItem.mErrPluginStatus == 3)
			{
				setInitErrorInfo("云控主插件关闭");
			}
			
			return;
		}
	}
	
	/**
	 * Downloads run on their own thread, so the main-thread completion step does not wait for
	 * them.
	 */
	private void downloadPluginApk(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadPluginApk_Step();
			}
		}).start();
	}
	
	/**
	 * Each config entry either takes the forced main-plugin path, which has progress broadcasts
	 * and a UI, or a plain download with no callback.
	 */
	private void downloadPluginApk_Step(){
		if(mPluginNetConf==null || mPluginNetConf.mDownPluginList==null || mPluginNetConf.mDownPluginList.size()<=0)
		{
			return;
		}
		for(int i=0;i<mPluginNetConf.mDownPluginList.size();i++)
		{
			PluggingConfig.DownLoadPluginItem downItem = mPluginNetConf.mDownPluginList.get(i);
			if(!downloadPluginApk_Step_forceDownMain(downItem))
			{
				PluginNetWork.downLoadPluginItemApk(mContext, downItem, null);
			}
		}
	}
	
	//主插件需要强制升级时，显示强制下载界面并下载，返回true表示已处理
	private boolean downloadPluginApk_Step_forceDownMain(PluggingConfig.DownLoadPluginItem downItem){
		// Only plugin 1 qualifies, and only with a download URL, an md5, a version above 0, and
		// both isUpgrade and isForceUpdate set. Returning true tells the caller the entry is
		// handled, so no plain download starts as well.
		if(downItem==null || downItem.downloadUrl==null || downItem.downloadUrl.length()<=0
				|| downItem.md5==null || downItem.md5.length()<=0)
		{
			return false;
		}
		if(downItem.pluginId<1 || downItem.pluginId>31 || downItem.pluginVersion<=0 || !downItem.isUpgrade
				|| !downItem.isForceUpdate || downItem.pluginId!=1)
		{
			return false;
		}
		// Set while a forced download is being started, so a second thread arriving in that window
		// returns true without starting a duplicate.
		if(mIsBeginDown)
		{
			return true;
		}
		mIsBeginDown = true;
		mMainPluginDownItem = downItem;
		registPluggingDownloadReceiver(downItem);
		PluginNetWork.downLoadPluginItemApk(mContext, mMainPluginDownItem, mMainPluginDownCb);
		mIsBeginDown = false;
		return true;
	}
	
	private void registPluggingDownloadReceiver(PluggingConfig.DownLoadPluginItem downItem){
		// Registers at most once, and only for a forced plugin 1 update after mMainPluginDownItem
		// is set. On Android 13 and above, runtime registrations take an exported flag, and this
		// path passes RECEIVER_EXPORTED. After registering it shows the force-download UI with the
		// item's text and version.
		if(mPluginDownRcv!=null || downItem==null || mContext==null || mMainPluginDownItem==null
				|| downItem.pluginId!=1 || !downItem.isForceUpdate)
		{
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_PLUGIN_DOWNLOAD_SHOW_FORCE_UI");
		filter.addAction("ACTION_PLUGIN_DOWNLOAD_STATUS");
		filter.addAction("ACTION_PLUGIN_DOWNLOAD_BEGIN_DOWNLOAD_MAIN");
		mPluginDownRcv = new PluggingDownloadReceiver();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()){
			mContext.registerReceiver(mPluginDownRcv, filter, Context.RECEIVER_EXPORTED);
		}else{
			mContext.registerReceiver(mPluginDownRcv, filter);
		}
		PluggingDownloadReceiver.showMainPluginForceDownloadUI(mContext, mMainPluginDownItem.forceDownCtns,
				mMainPluginDownItem.pluginVersion);
	}
	
	/**
	 * Starts the stored forced download again on a new thread. With nothing stored, the helper
	 * returns at once.
	 */
	public void beginDownloadMainPluginApk(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadPluginApk_Step_forceDownMain(mMainPluginDownItem);
			}
		}).start();
	}
		
	/***********************************外部API*****************************************/
	//插件是否配置强制升级
	public static boolean isMainPluginUpgradeFromServer(){
		// The first plugin 1 entry in the config decides the answer, and false is returned when
		// there is no config or no such entry.
		if( getInstance().mPluginNetConf == null || getInstance().mPluginNetConf.mDownPluginList==null 
				){
			return false;
		}
		
		for(int i=0;i<getInstance().mPluginNetConf.mDownPluginList.size();i++)
		{
			PluggingConfig.DownLoadPluginItem tempitem = getInstance().mPluginNetConf.mDownPluginList.get(i);
			if(tempitem==null || tempitem.pluginId!=1)
			{
				continue;
			}
			return tempitem.isUpgrade;
		}
		
		return false;
	}
	
	//本地是不是已经存在主插件
	public static boolean hasLocalMainPlugin()
	{
		// Any plugin 1 entry in the all-local list counts, whatever its status.
		if(getInstance().mPluginInfo==null || getInstance().mPluginInfo.mAllLocalPluginList == null)
		{
			return false;
		}
		 for(int i=0;i<getInstance().mPluginInfo.mAllLocalPluginList.size();i++)
		 {
			 ApkPluggingNameItem tempitem = getInstance().mPluginInfo.mAllLocalPluginList.get(i);
			 if(tempitem==null || tempitem.mPluginId!=1)
			 {
				 continue;
			 }
			 return true;
		 }
		 
		 return false;
	}
	
	/**
	 * Holder-class singleton. The JVM builds INSTANCE when getInstance first touches
	 * ApkPluggingManagerObj, and class initialization makes that creation thread-safe.
	 */
	public static ApkPluggingManager getInstance(){
		return ApkPluggingManagerObj.INSTANCE;
	}

	private static class ApkPluggingManagerObj{
		static final ApkPluggingManager INSTANCE = new ApkPluggingManager();   
	}
	
	/**
	 * The event name depends on signCheck 0, or else on the result: 1 passed, 3 the system cannot
	 * verify, anything else failed.
	 */
	private void QHStatCheckSignReport(ApkPluggingNameItem item,int signResult)
	{
		if(item==null)
		{
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pluginid",item.mPluginId + "");
		map.put("pluginversion",item.mPluginVersion + "");
		map.put("signcheck",item.signCheck + "");
		if(item.signCheck == 0){
			ApkPluggingManager.getInstance().eventToHostQHStat(mContext,
                    "360sdk_new_plugin_signCheck",map);
		}else{
			if(signResult == 1){
				ApkPluggingManager.getInstance().eventToHostQHStat(mContext, 
						"360sdk_new_plugin_signCheck_success",map);
			}else if(signResult==3){
				ApkPluggingManager.getInstance().eventToHostQHStat(mContext, 
						"360sdk_new_plugin_signCheck_sys_error",map);
			}else{
				ApkPluggingManager.getInstance().eventToHostQHStat(mContext,
                        "360sdk_new_plugin_signCheck_error",map);
			}
		}
	}
	
	/**
	 * Returns 0 when no config has loaded.
	 */
	public int getSMZcode()
	{
		if(mPluginNetConf==null)
			return 0;
		return mPluginNetConf.mSmzConf;
	}
	
	public int getPaySMZcode()
	{
		if(mPluginNetConf==null)
			return 0;
		return mPluginNetConf.mPaySmzConfig;
	}
	
	/**
	 * Reports first, then stores the result on the all-local entry with the same id and version.
	 * It may run on the post-load verification thread.
	 */
	private void setCheckSignResult(final ApkPluggingNameItem item,final int signCheck,int signResult){

		QHStatCheckSignReport(item,signResult);
		
		if(item==null || mPluginInfo==null || mPluginInfo.mAllLocalPluginList==null 
				|| mPluginInfo.mAllLocalPluginList.size()<=0)
		{
			return;
		}
		
		for(int j=0;j<mPluginInfo.mAllLocalPluginList.size();j++)
		{
			ApkPluggingNameItem tempItem = mPluginInfo.mAllLocalPluginList.get(j);
			if(tempItem == null || tempItem.mPluginId != item.mPluginId
					|| tempItem.mPluginVersion != item.mPluginVersion)
			{
				continue;
			}
			tempItem.signResult = signResult;
			break;
		}
	}
	
	
	/**
	 * Logs 1 as passed, 3 as unsupported by the system but usable, and any other result as an
	 * error.
	 */
	private void printfSingCheckResult(ApkPluggingNameItem item,int signResult,String head){
		if(item == null || TextUtils.isEmpty(head))
		{
			return;
		}
		if(1 == signResult){//验证通过
			SdkLogger.logInfo(TAG,"pluginid=" + item.mPluginId 
                    + ", pluginversion=" + item.mPluginVersion + ", " + head + "插件签名验证成功");
		}else if(3 == signResult){
			SdkLogger.logError(TAG,"pluginid=" + item.mPluginId 
                    + ", pluginversion=" + item.mPluginVersion + ", " + head + "插件签名验证失败-系统不支持-可继续使用");
		}else{
			SdkLogger.logError(TAG,"pluginid="+ item.mPluginId 
                    + ", pluginversion=" + item.mPluginVersion + ", " + head + "");
		}
	}

	/**
	 * Refuses when the context or callback is null, plugins are unsupported, or an earlier start
	 * is still registered. Returning true only means the background init has started.
	 */
	public boolean initApkPluggingManager(Activity context,PluggingCommandCallback pcb,LoadPluggingCallBack initEndC)
	{
		if(context==null || pcb==null || PluggingUtils.isSupportPlugging()==false  || mInitEndCb!=null)
		{
			return false;
		}
		
		mInitEndCb = initEndC;
		mContext=context;
		mHostPcb=pcb;
		//清理所有dexloader
		ApkPluggingBaseItem.clearAllDexLoader();
		AccountManager.getInstance().accountInfo = this;
		ApkPluggingManager.clearInitErrorInfo();
		// The no-argument Handler binds to the calling thread's looper, so this must be called on
		// a looper thread. The completion step runs there, and initPluginItemInMainThread demands
		// that thread be the main one.
		final Handler mainHandler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				initApkPluggingManager_Step();
				mainHandler.post(new Runnable(){

					@Override
					public void run() {
						if(mInitApkThreadEnd!=null)
						{
							mInitApkThreadEnd.onLoadFinish();
						}
					}
				});
			}
		}).start();
		return true;
	}
	
	/**
	 * Needs working plugins and a config with mDoPayInPlugin equal to 1.
	 */
	public boolean isDoPayWithPlugin(){
		if(apkPluginIsWork()==false)
		{
			//插件本身就挂了，肯定不能接管支付了
			SdkLogger.logDebug(TAG, " plugin is not working ,so do not use pluging pay.");
			return false;
		}else{
			 ApkPluggingManager apManager = getInstance();
			 
			 if(apManager.mPluginNetConf!=null && apManager.mPluginNetConf.mDoPayInPlugin==1){
				 return true;
			 }else{
				SdkLogger.logDebug(TAG,"云控不使用插件进行支付");
			 }
			 
			 return false;
		}
	}
	
	/**
	 * Reads only the config flag and does not check whether plugins work.
	 */
	public boolean isGuestPayForceLogin(){
		PluggingConfig apManager = getInstance().mPluginNetConf;
		if(apManager!=null && apManager.mGuestPayForceLogin){
			SdkLogger.logDebug("start_pay_test","需要登录！！！");
			 return true;
		 }else{
			 SdkLogger.logDebug(TAG,"云控无登录支付前不需要登录");
		 }
		 return false;
	}
	
	/**
	 * 是否登录成功之后进行支付
	 * @return
	 */
	private static boolean isGuestPayLogin(Intent intent){
		// True only when QhSdkToggle.isDanjiInHost returns true and the intent carries
		// guest_pay_with_login set to true.
		SdkLogger.logDebug("start_pay_test","isGuestPayLogin start");
		if(QhSdkToggle.getInstance().isDanjiInHost("isGuestPayLogin")==false){
			SdkLogger.logDebug("start_pay_test","isGuestPayLogin 是网游");
			return false;
		}
		
		if(intent!=null){
			boolean isGuestLogin = intent.getBooleanExtra("guest_pay_with_login",false);
			SdkLogger.logDebug("start_pay_test","isGuestPayLogin isGuestLogin：" + isGuestLogin);
			if(isGuestLogin){
				return true;
			}
		}

		SdkLogger.logDebug("start_pay_test","isGuestPayLogin 不是不是");
		return false;
	}
	
	/**
	 * Needs working plugins and a config with mDoLoginInPlugin equal to 1.
	 */
	public boolean isDoLoginWithPlugin(){
		if(apkPluginIsWork()==false)
		{
			//插件本身就挂了，肯定不能接管登录了
			SdkLogger.logDebug(TAG, " plugin is not working ,so do not use pluging login.");
			return false;
		}else{
			 ApkPluggingManager apManager = getInstance();
			 
			 if(apManager.mPluginNetConf!=null && apManager.mPluginNetConf.mDoLoginInPlugin==1){
				 return true;
			 }else{
				SdkLogger.logDebug(TAG,"云控不使用插件进行登录");
			 }
			 
			 return false;
		}
	}

	/**
	 * Unlike the pay and login checks, this does not require plugins to work.
	 */
	public boolean isDoRealNameWithPlugin()
	{
		ApkPluggingManager pm = getInstance();
		if(pm.mPluginNetConf!=null && pm.mPluginNetConf.mDoRealNameInPlugin==1){
			SdkLogger.logDebug("start_pay_test","需要使用插件实名制");
			return true;
		}
		SdkLogger.logDebug(TAG,"云控不使用插件实名制！！");
		return false;
	}
	
	/**
	 * A null activity is ignored, and the previous one stays.
	 */
	public void resetActivity(Activity activity){
		if(activity == null){
			return;
		}
		mContext = activity;
	}
	
	public Activity getWorkActivity(){
		return mContext;
	}
	
	/**
	 * Checks only that a non-closed work entry exists. It does not load the plugin.
	 */
	public boolean getPluginIsExist(int pluginid){
		if(PluggingUtils.isSupportPlugging()==false )
		{
			return false;
		}

		if(isPluginCanWork() ==false)
		{
			return false;
		}
		
		if(findNamePluginItemInWorkList(pluginid)!=null)
		{
			return true;
		}
		
		return false;
	}

	public static String getInitErrorInfo() {
		return mPluginInitErrInfo;
	}
	
	public static void clearInitErrorInfo(){
		mPluginInitErrInfo = null;
	}

	/**
	 * Empty input is ignored. Otherwise the text is appended as one entry: calling with "A" and
	 * then "B" yields "** A **\r\n** B **\r\n".
	 */
	public static void setInitErrorInfo(String initErrorInfo) {
		if(TextUtils.isEmpty(initErrorInfo)){
			return;
		}
		
		if(TextUtils.isEmpty(mPluginInitErrInfo)){
			mPluginInitErrInfo="";
		}
		
		mPluginInitErrInfo+="** ";
		mPluginInitErrInfo+=initErrorInfo;
		mPluginInitErrInfo+=" **\r\n";
	}
	
	public static String getNetLoadPluginVersionInfo() {
		return mNetLoadVersionInfo;
	}
	
	/**
	 * 设定额外的新老插件加载列表对比信息
	 * @param netLoadVersionInfo
	 */
	public static void setNetLoadPluginVersionInfo(String netLoadVersionInfo) {
		// Uses the same append format as setInitErrorInfo, ignoring empty input.
		if(TextUtils.isEmpty(netLoadVersionInfo)){
			return;
		}
		
		if(TextUtils.isEmpty(mNetLoadVersionInfo)){
			mNetLoadVersionInfo="";
		}
		
		mNetLoadVersionInfo+="** ";
		mNetLoadVersionInfo+=netLoadVersionInfo;
		mNetLoadVersionInfo+=" **\r\n";
	}

	public void sendCommandToHostHandler(Integer dstPluginId,Integer srcPluginId,Integer command,Object paramObj){
		if(mHostHandler==null){
			return;
		}
		// The Integer arguments are unboxed into what, arg1 and arg2, so a null id or command
		// throws NullPointerException here.
		Message msg = mHostHandler.obtainMessage(command/*消息ID*/  
											, dstPluginId/*目的插件*/  
											, srcPluginId/*发消息源的插件id*/  
											, paramObj/*消息体*/);   
		mHostHandler.sendMessage(msg); 
	}
	
	/**
	 * @param dstPluginId 目的插件的ID号，从1开始到31结束，31表示宿主sdk
	 * @param srcPluginId 消息源插件的ID号，从1开始到31结束
	 * @param command 具体调用的命令
	 * @param paramObj 执行命令时需要使用的数据
	 * @return 返回结果
	 */
	@Override
	public Object doPluggingCommand(Integer dstPluginId,Integer srcPluginId,Integer command,Object paramObj)
	{
		// Destination 31 is handled by the host side even when plugins do not work. Any other
		// destination needs a working system. It loads the target on demand with isInit true,
		// which needs the main thread on a first load, and returns the plugin's result.
		if(dstPluginId==31)//目的是宿主sdk
		{
			return doPluggingCommandInHostSdk(dstPluginId,srcPluginId,command,paramObj);
		}else{
			if(isPluginCanWork() == false )
			{
				return null;
			}
			
			SdkLogger.logInfo(TAG,"doPluggingCommand dstPluginId=" + dstPluginId + ", srcPluginId=" + srcPluginId
                     + ", command=" + command);
			
			//测试用代码
			if(QhSdkToggle.getInstance().isSandBox()==true)
			{
				ApkPluggingItem loadedItem = findWorkPluginItemInWorkList(dstPluginId);
				if(dstPluginId==3 )
				{
					if(loadedItem==null)
					{
						SdkLogger.logInfo("preload","-------- 执行 doPluggingCommand 没有找到礼包插件" );
					}else{
						SdkLogger.logInfo("preload","++++++++ 执行 doPluggingCommand 顺利找到礼包插件" );
					}
					
				}
			}
			
			// The first command to a plugin that is not yet loaded loads it here, including the
			// lower-version fallback.
			ApkPluggingItem nowPluginItem = initPluginItemWhileSuccess(dstPluginId,true);
			if(nowPluginItem==null)
			{
				SdkLogger.logError(TAG,""+ dstPluginId + "");
				return null;
			}
			
			return nowPluginItem.doPluggingCommandInItem(dstPluginId, srcPluginId, command, paramObj);
		}
	}
	
	/**
	 * 返回为null，表示无法处理，否则表示正常处理了
	 * @param dstPluginId
	 * @param srcPluginId
	 * @param command
	 * @param paramObj
	 * @return
	 */
	private Object doPluggingCommandInHostSdk(Integer dstPluginId,Integer srcPluginId,Integer command,Object paramObj)
	{
		if(dstPluginId !=31)
		{
			return null;
		}
		SdkLogger.logInfo(TAG,"doPluggingCommandInHostSdk dstPluginId=" + dstPluginId + ", srcPluginId=" + srcPluginId + ", command=" + command);
		//qhstat支持
		try{
			// One stat event arrives as three messages in order, because eventToHostQHStat posts
			// them through the same main-thread handler. 20010 stores the context, 20011 the event
			// id, and 20012 the map, which triggers the report and the reset. A bad cast also
			// resets the fields.
			if(command == 20010 ||
                command == 20011 ||
                command == 20012){
				if(command == 20010 ){
					mQHStat_context = (Context)paramObj;
				}else if(command == 20011){
					
					mQHStat_event_id = (String)paramObj;
				}else{
					mQHStat_map =  (HashMap<String, String>) paramObj;
					StatReporter.reportEvent(mQHStat_context, mQHStat_event_id, mQHStat_map);
					mQHStat_context = null;
					mQHStat_event_id = null;
					mQHStat_map = null;
				}
				return null;
			}	
		}catch(Exception e){
			mQHStat_context = null;
			mQHStat_event_id = null;
			mQHStat_map = null;
			SdkLogger.logVerbose("dadian", "QHStat.onEvent 打点异常 : " + e.toString());
			return null;
		}

		//QHStat 推送专用接口支持
		try{
			// Expects a list of a Context, an event id, a Long push id and an optional map. For
			// example, a three-item list reports with an empty map, and a non-Long third item
			// throws and returns null.
			if(command == 20036){
				ArrayList<Object> params = (ArrayList<Object>)paramObj;
				if(params==null || params.size()<3)
					return null;
				Context ctx = (Context)params.get(0);
				if(ctx==null)
					return null;
				String eventId = (String)params.get(1);
				if(TextUtils.isEmpty(eventId))
					return null;
				int pushId = ((Long)params.get(2)).intValue();
				HashMap<String,String> map = null;
				if(params.size()>3)
					map = (HashMap<String,String>)params.get(3);
				if(map==null)
					map = new HashMap<String, String>();
				
				StatReporter.reportPushEvent(ctx, eventId, pushId,map);
				SdkLogger.logInfo("dadian","QHStat.onPushEvent 打点成功 : "+eventId);
				return null;
			}
			
		}catch(Exception e)
		{
			SdkLogger.logVerbose("dadian", "QHStat.onPushEvent 打点异常 : " + e.toString());
			SdkLogger.logError("dadian", e);
			return null;
		}
		try{
			//下面这些命令直接交给宿主回调处理
			if( mHostPcb!=null 
				&& ( command==20003 
					 ||command==20004
					 ||command==20017
					 ||command==20018
					 ||command==20019
					 ||command==20022
					 ||command==20023
					 ||command==20026
					 ||command==20027
					 ||command==20037
					 ||command==20061
					 ||command==20062
					 ||command==20063
					 ||command==20066
					 ||command==20080
					 ||command==20079
					 ||command==20081
					 ||command==20064
					 ) ){
				return mHostPcb.doPluggingCommand(dstPluginId, srcPluginId, command, paramObj);
			}
		}catch(Exception e){
			return null;
		}
		
		SdkLogger.logDebug("rita_dudai", "!isPluginCanWork() start");
		
		if(isPluginCanWork() == false )
		{//无插件工作
			// With no working plugins, only 20082 gets a local answer, from QhSdkToggle2.
			if(command == 20082){
			    return new QhSdkToggle2().isDudai();
            }
			return null;
		}
		
		SdkLogger.logDebug("rita_dudai", "!isPluginCanWork() end");
		
		try{
		 if(paramObj!=null)
		 {
			 // 20000 needs a Bundle and answers with the Integer 1 or 0.
			 if( command==20000 )
			 {
				 if(openHostProxyActivity(mContext,(Bundle) paramObj)==true)
				 {
					 return 1;
				 }
				 return 0;
			 }
    	 }
    	 
    	 if(command == 20001)
    	 {
    		 if(openCommonApkProxyService(mContext)==true)
    		 {
    			 return 1;
    		 }
    		 return 0;
    	 }else if(command==20009)
    	 {
    		 return null;
    	 }else if(20074 == command){
    		 //云控所有内容返回json字符串
    		 if(mPluginNetConf == null)
    			 return null;
    		
    		 // Returns the raw config string kept by PluggingConfig, or null without a config.
    		 return mPluginNetConf.mNetConfString;
    	 }else if(20013==command ){
    		 if(paramObj==null)
    		 {
    			 return false;
    		 }
    		 
    		 // The parameter must be an Integer id. Anything else throws ClassCastException, and
    		 // the catch below turns it into null.
    		 return getPluginIsExist((Integer)paramObj);
    	 }else if(20045==command ){
    		 return SDKVersion.SDK_NEW_VERSION_NAME;
    	 }else if(20046==command ){
    		 return SDKVersion.SDK_NEW_VERSION_CODE;
    	 }else if(20044==command )
    	 {
    		 //调试信息
    		 ArrayList<Object> debugInfo=new ArrayList<Object>();
    		 Boolean isDebug = QhSdkToggle.getInstance().isDebug();
    		 debugInfo.add(isDebug);
    		 SdkLogger.logDebug("CheckSdkManager",""+isDebug);
    		 return debugInfo;
    	 }else if(20050==command){
    		 Boolean apkPretrustSLL = SdkConstants.isPretrustSsl();
    		 SdkLogger.logDebug("CheckSdkManager",""+apkPretrustSLL);
    		 return apkPretrustSLL;
    	 }else if( 20078==command ){
    	     return this.mFloatWndPosition;
    	 }else if( mHostPcb!=null ){
    		 // Any command not matched above is recorded, so doPluginCommandFormHostToCurPlugin
    		 // can reply to its source, and is then handed to the host callback.
    		 mHostSdkCurCommand.dstPluginId = dstPluginId;
    		 mHostSdkCurCommand.srcPluginId = srcPluginId;
    		 mHostSdkCurCommand.command = command;
    		 mHostSdkCurCommand.paramObj = paramObj;
    		 
    		 return mHostPcb.doPluggingCommand(dstPluginId, srcPluginId, command, paramObj);
    	 }
		}catch(Exception e)
		{
			SdkLogger.logVerbose(TAG,e.toString());
		}
    	return null;
	}
	
	public ApkPluggingActivityProxy getActivityProxy(int pluginId)
	{
		if(isPluginCanWork() == false )
		{
			return null;
		}
		
		// Loads with isInit true before creating the proxy, so a first call must be made on the
		// main thread.
		ApkPluggingItem loadedItem = initPluginItemWhileSuccess(pluginId,true);
		if(loadedItem == null )
		{
			return null;
		}
		return loadedItem.createActivityProxy();
	}
	
	public ApkPluggingServiceProxy getServiceProxy(int pluginId)
	{
		if(isPluginCanWork() == false )
		{
			return null;
		}
		
		ApkPluggingItem loadedItem = initPluginItemWhileSuccess(pluginId,true);
		if(loadedItem == null )
		{
			return null;
		}
		return loadedItem.createServiceProxy();
	}
	
	public boolean openHostProxyActivity(Context context,Bundle bundle)
	{
		if(context==null || bundle==null)
		{
			return false;
		}
		
		try{
			int int_plugginId = bundle.getInt("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 0);
			int int_openVT = bundle.getInt("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", 0);
			// The plugin id must be positive and the view type must lie in 1..10000, or nothing is
			// launched.
			if(int_plugginId<=0 || int_openVT<=0 || int_openVT>10000)
			{//参数不合法
				return false;
			}
			
			// The plugin is loaded before the launch, so HostProxyActivity finds it ready.
			ApkPluggingItem loadedItem = initPluginItemWhileSuccess(int_plugginId,true);
			if(loadedItem == null )
			{//文件加载失败
				return false;
			}
			
			Intent intent =new Intent(context, HostProxyActivity.class);
			intent.putExtra("PROXY.ACTIVITY_OPEN_PLUGGING_ID" ,int_plugginId);
			intent.putExtra("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID",int_openVT);
			intent.putExtra("PROXY.ACTIVITY_OPEN_PARAM" , bundle );
			// The bundle travels both nested under the PARAM key and merged into the intent's own
			// extras.
			intent.putExtras(bundle);
			if(context instanceof Activity == false){
				// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
				// non-Activity context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			}
			context.startActivity(intent);
			
			return true;
		}catch(Exception e)
		{
			SdkLogger.logVerbose(TAG,e.toString());
		}
		
		return false;
	}
	
	public boolean openCommonApkProxyService(Context context)
	{
		if(context==null || isPluginCanWork()==false)
		{
			return false;
		}
		
		// The common service always needs plugin 1, whatever the caller wants next.
		final ApkPluggingItem loadedItem = initPluginItemWhileSuccess(1,true);
		if(loadedItem == null )
		{
			return false;
		}
		
		try{
			Intent intent =new Intent(context, CommonHostProxyService.class);
			context.startService(intent);
		    return true;
		}catch(Exception e)
		{
			SdkLogger.logVerbose(TAG,e.toString());
		}
		return false;
	}

	public String getInitJsonString()
    {
    	if(mPluginNetConf == null)
    		return null;
    	return mPluginNetConf.mNetConfString;
    }
    
    /**
     * 取得海马云配置信息于外部使用
     * @return
     */
    public String getHaiMaYunFileName(){
    	if(mPluginNetConf == null)
    		return null;
    	return mPluginNetConf.mHmyFileName;
    }
    
    /**
     * 取得电信对应的AppKey
     * @return
     */
    public String getIspCtAppKey(){
    	// This getter and the three below return null and log when there is no config or the field
    	// is empty.
    	PluggingConfig temp = getInstance().mPluginNetConf;
    	if(temp==null  || TextUtils.isEmpty(temp.mIspaulnCtAppkey)){
    		SdkLogger.logDebug(TAG,"云控无电信参数");
    		return null;
    	}
    	SdkLogger.logDebug(TAG,"pluginNetConf.mIspaulnCtAppId："+temp.mIspaulnCtAppkey);
    	return temp.mIspaulnCtAppkey;
    }
    
    /**
     * 取得电信对应的AppId
     * @return
     */
    public String getIspCtAppid(){
    	 PluggingConfig temp = getInstance().mPluginNetConf;
     	if(temp==null  || TextUtils.isEmpty(temp.mIspaulnCtAppId)){
     		SdkLogger.logDebug(TAG,"云控无电信参数");
     		return null;
     	}
     	SdkLogger.logDebug(TAG,"pluginNetConf.mIspaulnCtAppId："+temp.mIspaulnCtAppId);
     	return temp.mIspaulnCtAppId;
    }
    
    /**
     * 取得移动Appkey
     * @return
     */
    public String getIspChinaMobileAppKey(){
         PluggingConfig temp = getInstance().mPluginNetConf;
   	     if(temp==null  || TextUtils.isEmpty(temp.mIspaulnCmAppkey)){
	     		SdkLogger.logDebug(TAG,"云控无移动参数");
	     		return null;
   	     }
    	 SdkLogger.logDebug(TAG,"pluginNetConf.mIspaulnCmAppkey："+temp.mIspaulnCmAppkey);
    	 return temp.mIspaulnCmAppkey;
    }

   /**
    * 取得移动AppId
    * @return
    */
   public String getIspChinaMobileAppid(){
       PluggingConfig temp = getInstance().mPluginNetConf;
       if(temp==null  || TextUtils.isEmpty(temp.mIspaulnCmAppId)){
            SdkLogger.logDebug(TAG,"云控无移动参数");
            return null;
	   }
   	   SdkLogger.logDebug(TAG,"pluginNetConf.mIspaulnCmAppId："+temp.mIspaulnCmAppId);
   	   return temp.mIspaulnCmAppId;
   }
   
   //收集插件信息用于展示，pluginInfoList为null时只返回插件信息
   public PluggingInfo getPluginInfomation(ArrayList<String> pluginInfoList){
	   // Returns null without mContext or when the debug tag check fails. A null list returns only
	   // mPluginInfo. Otherwise the list is cleared and filled with game info, the config source,
	   // the asset, local, server and work entries with their flags, and the accumulated notes,
	   // and every line is logged.
	   if(mContext==null)
	   {
		   return null;
	   }
	   String debugTag = DeviceUtils.getDebugTag(mContext);
	   if(debugTag==null || debugTag.length()<=0 || debugTag.compareToIgnoreCase("")!=0)
	   {
		   return null;
	   }
	   if(pluginInfoList==null)
	   {
		   return mPluginInfo;
	   }
	   pluginInfoList.clear();
	   pluginInfoList.add("" + GameCountUtils.getGameInfo(getInstance().getWorkActivity()) + "");
	   if(mPluginNetConf!=null)
	   {
		   int confFrom = mPluginNetConf.mNetConfStrFrom;
		   // The config source codes are 1, 2 and 3, and any other value is shown as unknown.
		   if(confFrom==1){
			   pluginInfoList.add("");
		   }else if(confFrom==2){
			   pluginInfoList.add("插件配置数据来源：上次网络请求成功后保存的数据（网络数据异常、本地数据正常）");
		   }else if(confFrom==3){
			   pluginInfoList.add("");
		   }else{
			   pluginInfoList.add("插件配置数据来源：未知来源");
		   }
	   }
	   
	   //内置插件
	   if(mPluginInfo!=null && mPluginInfo.mAssetPluginList!=null && mPluginInfo.mAssetPluginList.size()>0)
	   {
		   pluginInfoList.add("" + mPluginInfo.mAssetPluginList.size() + "");
		   for(int i=0;i<mPluginInfo.mAssetPluginList.size();i++)
		   {
			   ApkPluggingNameItem item = mPluginInfo.mAssetPluginList.get(i);
			   if(item==null)
			   {
				   continue;
			   }
			   pluginInfoList.add("" + (i+1) + "" + item.mPluginId + "_" + item.mPluginVersion + ".zip");
		   }
	   }else{
		   pluginInfoList.add("******** 内置插件：无 ********");
	   }
	   
	   //已下载插件
	   if(mPluginInfo!=null && mPluginInfo.mAllLocalPluginList!=null && mPluginInfo.mAllLocalPluginList.size()>0)
	   {
		   pluginInfoList.add("******** 已下载插件：" + mPluginInfo.mAllLocalPluginList.size() + "");
		   for(int i=0;i<mPluginInfo.mAllLocalPluginList.size();i++)
		   {
			   ApkPluggingNameItem item = mPluginInfo.mAllLocalPluginList.get(i);
			   if(item==null)
			   {
				   continue;
			   }
			   String info = "" + (i+1) + "" + item.mPluginId + "_" + item.mPluginVersion + "";
			   if(item.mErrPluginStatus==1){
				   info = info + "";
			   }else if(item.mErrPluginStatus==2){
				   info = info + "";
			   }else if(item.mErrPluginStatus==3){
				   if(item.configInNet){
					   info = info + "";
				   }else{
					   info = info + "";
				   }
			   }else{
				   info = info + "";
			   }
			   if(item.signCheck==1){
				   info = info + "";
			   }else if(item.signCheck==2){
				   info = info + "";
			   }else{
				   info = info + "(云控无需验证签名)";
			   }
			   if(item.isPreLoad){
				   info = info + "(云控需要预加载)";
			   }else{
				   info = info + "(云控无需预加载)";
			   }
			   if(item.signResult==0){
				   info = info + "";
			   }else if(item.signResult==1){
				   info = info + "(签名验证成功)";
			   }else if(item.signResult==3){
				   info = info + "(签名验证失败-系统不支持-可继续使用)";
			   }else{
				   info = info + "";
			   }
			   pluginInfoList.add(info);
		   }
	   }else{
		   pluginInfoList.add("******** 已下载插件：无 ********");
	   }
	   
	   //服务端可更新插件
	   if(mPluginNetConf!=null && mPluginNetConf.mDownPluginList!=null && mPluginNetConf.mDownPluginList.size()>0)
	   {
		   pluginInfoList.add("" + mPluginNetConf.mDownPluginList.size() + "");
		   for(int i=0;i<mPluginNetConf.mDownPluginList.size();i++)
		   {
			   PluggingConfig.DownLoadPluginItem item = mPluginNetConf.mDownPluginList.get(i);
			   if(item==null)
			   {
				   continue;
			   }
			   String info = "服务端可更新插件(" + (i+1) + "" + item.pluginId + "_" + item.pluginVersion + "";
			   if(item.isUpgrade){
				   if(item.upgradeStatus==0){
					   info = info + "";
				   }else if(item.upgradeStatus==1){
					   info = info + "";
				   }else if(item.upgradeStatus==2){
					   info = info + "";
				   }else if(item.upgradeStatus==3){
					   info = info + "";
				   }else if(item.upgradeStatus==4){
					   info = info + "";
				   }else{
					   info = info + "";
				   }
			   }else{
				   info = info + "";
			   }
			   pluginInfoList.add(info);
		   }
	   }else{
		   pluginInfoList.add("******** 服务端可更新插件：无 ********");
	   }
	   
	   //工作插件
	   if(mPluginInfo!=null && mPluginInfo.mWorkPluginList!=null && mPluginInfo.mWorkPluginList.size()>0)
	   {
		   pluginInfoList.add("" + mPluginInfo.mWorkPluginList.size() + "");
		   for(int i=0;i<mPluginInfo.mWorkPluginList.size();i++)
		   {
			   ApkPluggingNameItem item = mPluginInfo.mWorkPluginList.get(i);
			   if(item==null)
			   {
				   continue;
			   }
			   String info = "" + (i+1) + "" + item.mPluginId + "_" + item.mPluginVersion + ""
					   + (item.mPluginItem!=null ? "" : "");
			   if(item.mErrPluginStatus==3){
				   if(item.configInNet){
					   info = info + "";
				   }else{
					   info = info + "";
				   }
			   }
			   if(item.isPreLoad){
				   info = info + "(云控需要预加载)";
			   }else{
				   info = info + "(云控无需预加载)";
			   }
			   if(item.signCheck==1){
				   info = info + "";
			   }else if(item.signCheck==2){
				   info = info + "";
			   }else{
				   info = info + "(云控无需验证签名)";
			   }
			   pluginInfoList.add(info);
		   }
	   }else{
		   pluginInfoList.add("******** 工作插件：无 ********");
	   }
	   
	   if(!TextUtils.isEmpty(getInitErrorInfo()))
	   {
		   pluginInfoList.add(getInitErrorInfo());
	   }
	   if(!TextUtils.isEmpty(getNetLoadPluginVersionInfo()))
	   {
		   pluginInfoList.add(getNetLoadPluginVersionInfo());
	   }
	   for(int i=0;i<pluginInfoList.size();i++)
	   {
		   SdkLogger.logInfo(TAG, pluginInfoList.get(i));
	   }
	   return mPluginInfo;
   }
    
    public void eventToHostQHStat(Context c,String event,HashMap<String, String> map){
    	// Posts the three parts of one event in order. The map is copied with HashMap.clone, a
    	// shallow copy, so the caller may reuse it right away. Without a map, no 20012 is posted.
    	sendCommandToHostHandler(31, 31, 20010, c);
    	sendCommandToHostHandler(31, 31, 20011, event);
    	if(map!=null)
    		sendCommandToHostHandler(31, 31, 20012, map.clone());
    }
    
    public HostSdkDoCommand getDCommand()
    {
    	if(mHostSdkCurCommand==null){
    		return new HostSdkDoCommand();
    	}
    	return mHostSdkCurCommand;
    }
    
    public void doQuitAtPlugin(Intent intent){
    	if(intent == null){
    		return;
    	}
    	// Posted to plugin 1 as command 50032 and run later on the main thread.
    	getInstance().sendCommandToHostHandler(1,31, 50032,intent);
    }
    
    public static boolean apkPluginIsWork(){
    	return getInstance().isPluginCanWork();
    }
    
    public static int getLoginLogTimeout(){
    	// Without a config this and getPayLogTimeout fall back to 5000.
    	if(getInstance().mPluginNetConf==null){
    		return 5000;
    	}
    	return getInstance().mPluginNetConf.mLoginLogTimeout;
    }
    
    public static int getPayLogTimeout(){
    	if(getInstance().mPluginNetConf==null){
    		return 5000;
    	}
    	return getInstance().mPluginNetConf.mPayLogTimeout;
    }
    
    public int getMainPluginV(){
    	// Returns 0 until both the plugin info and a config exist.
    	if(mPluginInfo==null || mPluginNetConf==null)
    		return 0;
    	SdkLogger.logDebug(TAG,"mMainPluginV:",mMainPluginV);
    	return mMainPluginV;
    }
    
    @Override
    public String getQdasM2() {
    	String qdasM2 = null;
    	try {
    		// Runs at once on the caller's thread. 20089 is not in the list forwarded early, so it
    		// reaches the host callback only while plugins work; otherwise the result is null.
    		Object object = doPluggingCommand(31, 1, 20089, null);
    		if (object != null) {
    			qdasM2 = (String)object;
    			SdkLogger.logDebug("vivi", ""+qdasM2);
    		}
        	} catch (Exception e) {
    	    	SdkLogger.logError(TAG, e);
    	}
    	return qdasM2;
    }
    
    @Override
    public String getOaid() {
    	String oaid = null;
    	try {
    		// Like 20089, command 20088 reaches the host callback only through the catch-all
    		// branch while plugins work.
    		Object object = doPluggingCommand(31, 1, 20088, null);
    		if (object != null) {
    			oaid = (String)object;
    			SdkLogger.logDebug("vivi", "getOaid :"+oaid);
    		}
    	} catch (Exception e) {
    		SdkLogger.logError(TAG, e);
    	}
    	return oaid;
    }
    
    @Override
    public void saveUsername(String username) {
    	SdkLogger.logDebug("vivi", "saveUsername :"+username);
    	// The setters here post to the host handler, so the value is applied later on the main
    	// thread. 20080 is forwarded straight to the host callback.
    	getInstance().sendCommandToHostHandler(31,31, 20080, username);
    }
    
    @Override
    public void saveNickname(String nickname) {
    	SdkLogger.logDebug("vivi", "saveNickname :"+nickname);
    	getInstance().sendCommandToHostHandler(31,31, 20079, nickname);
    }
    
    @Override
    public String getNickname() {
		String nickName = null;
    	try {
    		// 20081 is in the forwarded list, so this answer comes from the host callback even
    		// when no plugin works.
    		Object object = doPluggingCommand(31, 1, 20081, null);
    		if (object != null) {
    			nickName = (String)object;
    		}
    	} catch (Exception e) {
    	    	SdkLogger.logError(TAG, e);
    	}
    	return nickName;
    }
    
    /**
     * 开启浮标
     */
    public static void openFloatWindow(Activity activity)
    {
    	if(activity==null)
    		return;
    	
    	getInstance().sendCommandToHostHandler(1, 31, 50033, activity);
    }

    public static void setFloatWindowPosition(int position){
        // Static setter on the singleton, read by host command 20078.
        getInstance().mFloatWndPosition = position;
    }

	private static void saveQidCommand(String qid) {
		SdkLogger.logDebug("", "setqidCommand :" + qid);
		// 20063 is in the forwarded list, so the qid reaches the host callback even when no plugin
		// works.
		getInstance().sendCommandToHostHandler(31, 31, 20063, qid);
	}

	@Override
	public String getAccessToken() {
		String at = null;
		try {
			// Runs synchronously. 20018, like 20017, 20019, 20027, 20023, 20022, 20003 and 20026
			// used by the getters below, is forwarded straight to the host callback.
			Object object = doPluggingCommand(31, 1, 20018, null);
			if (object != null) {
				at = (String) object;

			}
		} catch (Exception e) {
			SdkLogger.logError(TAG, e);
		}
		return at;
	}

	@Override
	public void setAccessToken(String at) {
		SdkLogger.logDebug("", "ApkpluggingManager setAccessToken");
		// Posted as 20066, which the host side forwards straight to the host callback.
		getInstance().sendCommandToHostHandler(31, 31, 20066, at);
	}

	@Override
	public String getQid() {
		String qid = null;
		try {
			Object object = doPluggingCommand(31, 1, 20017, null);
			if (object != null) {
				qid = (String) object;
			}
		} catch (Exception e) {
			SdkLogger.logError(TAG, e);
		}
		return qid;
	}

	@Override
	public void saveQid(String qid) {
		saveQidCommand(qid);
	}

	@Override
	public String getLoginAccount() {
		String loginAccount = null;
		try {
			Object object = doPluggingCommand(31, 1, 20019, null);
			if (object != null) {
				loginAccount = (String) object;
			}
		} catch (Exception e) {
			SdkLogger.logError(TAG, e);
		}
		return loginAccount;
	}

	@Override
	public String getUsershowName() {
		String usershowName = null;
		try {
			Object object = doPluggingCommand(31, 1, 20027, null);
			if (object != null) {
				usershowName = (String)object;
			}
		} catch (Exception e) {
			SdkLogger.logError(TAG, e);
		}
		return usershowName;
	}

	@Override
	public String getKefuUrl() {
		String kefuUrl = null;
		try {
			Object object = doPluggingCommand(31, 1, 20023, null);
			if (object != null) {
				kefuUrl = (String)object;
			}
		} catch (Exception e) {
			SdkLogger.logError(TAG, e);
		}
		return kefuUrl;
	}

	@Override
	public String getBBSUrl() {
		String bbsUrl = null;
		try {
			Object object = doPluggingCommand(31, 1, 20022, null);
			if (object != null) {
				bbsUrl = (String)object;
			}
		} catch (Exception e) {
			SdkLogger.logError(TAG, e);
		}
		return bbsUrl;
	}

	@Override
	public String getCookie() {
		String cookie = null;
		try {
			Object object = doPluggingCommand(31, 1, 20003, null);
			if (object != null) {
				cookie = (String) object;
			}
		} catch (Exception e) {
			SdkLogger.logError(TAG, e);
		}
		return cookie;
	}

	private static void setCookieCommand(String cookie) {
		SdkLogger.logDebug("", "setCookieCommand");
		// Posted as 20062. saveCookiesCommand uses 20061 and clearAllUserCookie 20064, all
		// forwarded straight to the host callback.
		getInstance().sendCommandToHostHandler(31, 31, 20062, cookie);
	}

	@Override
	public void setCookie(String cookie) {
		setCookieCommand(cookie);
	}

	private static void saveCookiesCommand(String[] cookies) {
		SdkLogger.logDebug("", "saveCookiesCommand :" + cookies);
		getInstance().sendCommandToHostHandler(31, 31, 20061, cookies);
	}

	@Override
	public void saveCookies(String[] cookies) {
		saveCookiesCommand(cookies);
	}

	@Override
	public String getUsername() {
		String username = null;
		try {
			Object object = doPluggingCommand(31, 1, 20026, null);
			if (object != null) {
				username = (String)object;
			}
		} catch (Exception e) {
			SdkLogger.logError(TAG, e);
		}
		return username;
	}

	private static void clearAllUserCookie() {
		SdkLogger.logDebug("", "clearAllUserCookie");
		getInstance().sendCommandToHostHandler(31, 31, 20064, null);
	}

	@Override
	public void clearAll() {
		clearAllUserCookie();
	}

    public Object doPluginCommandFormHostToCurPlugin(Integer command, Object paramObj){
        // Sends to the source of the last catch-all host command, with 31 as the source. Before
        // any such command srcPluginId is 0, so the call takes the plugin branch, which loads
        // nothing for id 0 and returns null.
        return doPluggingCommand(mHostSdkCurCommand.srcPluginId, 31, command, paramObj);
    }

    public ArrayList<String> getHookWhiteList(){
		// Returns a new empty list when no config has loaded.
		if(mPluginNetConf==null){
			return new ArrayList<String>();
		}
    	return mPluginNetConf.getHookWhilteList();
	}

    //通知所有已加载的工作插件登录状态发生变化
    public void notifyAllWorkPluginLoginStatusChange(boolean isSucc){
    	if(mPluginInfo.mWorkPluginList==null || mPluginInfo.mWorkPluginList.size()<=0)
    	{
    		return;
    	}
    	SdkLogger.logDebug(TAG, "" + isSucc);
    	SdkLogger.logDebug("logout_from_apk", "" + isSucc);
    	for(int i=0;i<mPluginInfo.mWorkPluginList.size();i++)
    	{
    		ApkPluggingNameItem workItem = mPluginInfo.mWorkPluginList.get(i);
    		// Only items that are loaded, report isLoadOk and are not closed are told. Command 15
    		// is posted, so each plugin gets it later on the main thread.
    		if(workItem==null || workItem.mPluginItem==null || !workItem.mPluginItem.isLoadOk()
    				|| workItem.mErrPluginStatus==3)
    		{
    			continue;
    		}
    		sendCommandToHostHandler(workItem.mPluginId, 31, 15, isSucc);
    	}
    }

	/**
	 * Uninits every loaded item, then drops the plugin info, config, completion callback, context
	 * and host callback, so initApkPluggingManager can run again. Dex loaders, account info and
	 * the init error text are cleared as well.
	 */
	public void uninitPlugging(){
        if( mPluginInfo !=null ){
            if( mPluginInfo.mWorkPluginList!=null  ){
                for(int i=0;i<mPluginInfo.mWorkPluginList.size();i++){
                    ApkPluggingNameItem temp = mPluginInfo.mWorkPluginList.get(i);
                    if(temp!=null && temp.mPluginItem!=null){
                        temp.mPluginItem.uninit();
                    }
                }
            }
        }

        mPluginInfo = new PluggingInfo();
        mPluginNetConf = null;

        mInitEndCb = null;

        mContext=null;
        mHostPcb=null;

        //清理所有dexloader
        ApkPluggingBaseItem.clearAllDexLoader();
        AccountManager.getInstance().accountInfo = null;

        clearInitErrorInfo();
    }

    @Override
    public Boolean isDudai(){
		SdkLogger.logDebug("rita_dudai", "isDudai() start");
        Object object = null;
        try {
            // With no working plugins, 20082 gets a local answer from QhSdkToggle2. Otherwise it
            // reaches the host callback through the catch-all branch. Anything that is not a
            // Boolean ends up as null.
            object = doPluggingCommand(31, 1, 20082, null);

			SdkLogger.logDebug("rita_dudai", "isDudai() obj:"+object);
			if (object instanceof Boolean) {
                return (Boolean)object;
            }
        } catch (Exception e) {
            SdkLogger.logError(TAG, e);
        }

		SdkLogger.logDebug("rita_dudai", "isDudai() end null");
        return null;
    }

    public static boolean runInHaiMaYun(){
    	// Synchronous command 50009 to plugin 1 with the config's file name. A null answer, such
    	// as when plugins do not work, means false, and a non-Boolean answer throws
    	// ClassCastException.
    	Object obj = getInstance().doPluggingCommand(1, 31, 50009, getInstance().getHaiMaYunFileName());
    	if(obj==null){
    		SdkLogger.logDebug("haimayun","取得海马云运行环境错误，运行在非海马云环境");
    		return false;
    	}
    	boolean runInHmy = (Boolean)obj;
    	SdkLogger.logDebug("haimayun","海马云运行环境="+runInHmy);
    	return runInHmy;
    }

    public static boolean runIn758Emulator(){
    	// When plugin 1 gives no answer, the result comes from EmulatorUtils.isEmulator2 instead.
    	Object obj = getInstance().doPluggingCommand(1, 31, 50045,  null);
    	if(obj==null){
    		SdkLogger.logDebug("758_emulator","");
			return EmulatorUtils.isEmulator2();
    	}
    	boolean run758EmulatorEnv = (Boolean)obj;
    	SdkLogger.logDebug("758_emulator","模拟器运行环境="+run758EmulatorEnv);
    	return run758EmulatorEnv;
    }

	public static void initTrustAllCer(){
		// Synchronous command 50031 to plugin 1, with its result discarded.
		getInstance().doPluggingCommand(1, 31, 50031,  null);
	}

	public void doCpExcute_ErWeiMaPay(Context context, Intent intent, Object callback){
		SdkLogger.logDebug("start_pay_test","");
		// Posts a list of context, intent and the optional callback to plugin 1 as command 50010.
		// Nothing is sent when the context or intent is null.
		if(context!=null && intent!=null){
			ArrayList<Object> paysArry = new ArrayList<Object>();
			paysArry.add(context);
			paysArry.add(intent);
			if(callback!=null){
				paysArry.add(callback);
			}
			getInstance().sendCommandToHostHandler(1, 31, 50010 , paysArry);
		}
	}

    public static void openShiMingZhiUi(Intent intent){
		SdkLogger.logDebug("start_pay_test","登录后是否需要调起实名制 start");
		
		// Skipped after a guest payment login in isDanjiInHost mode, and also skipped when no
		// config has loaded. Otherwise mSmzConf is posted as 20037, which goes straight to the
		// host callback.
		if(isGuestPayLogin(intent)){
			SdkLogger.logDebug("start_pay_test","不需要调用，是单机且强制登录模式下的登录，不需要调用登录后实名制");
			return;
		}
    	
    	PluggingConfig pm = getInstance().mPluginNetConf;
    	if(pm==null){
			SdkLogger.logDebug(TAG,"不判断是不是关闭的，因为后续不管是否关闭都要进行防沉迷接口请求");
    		return;
    	}
    	
    	Integer sub_smz = pm.mSmzConf;
    	SdkLogger.logDebug(TAG,"读取认证开关的数值：" + sub_smz);
    	getInstance().sendCommandToHostHandler(31,31, 20037, sub_smz);
    }
    
    public void startPluginFullScreenWebview(Intent inIntent, Context context){
    	if(inIntent==null){
    		SdkLogger.logDebug(TAG, "can not open webview, intent is null.");
    		return;
    	}
    	// Opens plugin 1's view type 2 with the incoming page_url.
    	Intent intent = new Intent(context, HostProxyActivity.class);
    	intent.putExtra("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 1);
    	intent.putExtra("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", 2);
    	intent.putExtra(URL_PARAM, inIntent.getStringExtra("page_url"));
    	// A push launch copies its extras and opens with NEW_TASK and MULTIPLE_TASK. Other
    	// launches pass page_from as the source.
    	if("1".equals(inIntent.getStringExtra("fromPush"))){
    		intent.putExtra("pushid", inIntent.getStringExtra("pushid"));
    		intent.putExtra("", inIntent.getStringExtra(""));
    		intent.putExtra("pushType", inIntent.getStringExtra("pushType"));
    		intent.putExtra("fromPush", inIntent.getStringExtra("fromPush"));
    		intent.putExtra("plugin_extra_from", inIntent.getStringExtra("plugin_extra_from"));
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    	}else{
    		intent.putExtra("plugin_extra_from", inIntent.getStringExtra("page_from"));
    	}
    	if(context instanceof Activity == false){
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	}
    	context.startActivity(intent);
    }
    
    /**
     * Same launch as the overload above. In addition, a non-null callback is registered with
     * CallbackRegistry, and its id travels as callback_id.
     */
    public void startPluginFullScreenWebview(Intent inIntent, Context context, IDispatcherCallback callback){
    	if(inIntent==null){
    		SdkLogger.logDebug(TAG, "can not open webview, intent is null.");
    		return;
    	}
    	Intent intent = new Intent(context, HostProxyActivity.class);
    	intent.putExtra("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 1);
    	intent.putExtra("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", 2);
    	intent.putExtra(URL_PARAM, inIntent.getStringExtra("page_url"));
    	if("1".equals(inIntent.getStringExtra("fromPush"))){
    		intent.putExtra("pushid", inIntent.getStringExtra("pushid"));
    		intent.putExtra("", inIntent.getStringExtra(""));
    		intent.putExtra("pushType", inIntent.getStringExtra("pushType"));
    		intent.putExtra("fromPush", inIntent.getStringExtra("fromPush"));
    		intent.putExtra("plugin_extra_from", inIntent.getStringExtra("plugin_extra_from"));
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    	}else{
    		intent.putExtra("plugin_extra_from", inIntent.getStringExtra("page_from"));
    	}
    	if(context instanceof Activity == false){
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	}
    	if(callback!=null){
    		intent.putExtra("callback_id", CallbackRegistry.register(callback));
    	}
    	context.startActivity(intent);
    }
}
