/*
 * Connects to the Weibo client's RemoteSSO service for quick authorization. A worker thread reads
 * the sign-on package and activity names, and registers this app with the client when that client
 * is recent enough. It then posts to the main looper, which unbinds and starts single sign-on.
 * Failures reach the WeiboAuthListener as a WeiboException. A disconnect that comes before the
 * posted work runs stops that work, because the listener has already been told.
 */
package com.sina.weibo.sdk.auth.sso;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.sina.remotesso.RemoteSSO;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

class SsoQuickAuthServiceConnection extends BaseServiceConnection {
	/**
	 * Set by onServiceDisconnected; once it is true, the posted runnable neither unbinds nor
	 * starts sign-on, so the listener hears of failure only once.
	 */
	private boolean mHasServiceDisconnected = false;
	private Handler mHandler;
	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            应用的上下文
	 * @param ssoHandler
	 *            SSO处理器
	 */
	public SsoQuickAuthServiceConnection(Context context, SsoHandler ssoHandler) {
		super(context, ssoHandler);
		// Lets the work done after the binder calls leave the worker thread and run on the main
		// thread.
		mHandler = new Handler(context.getMainLooper());
	}

	@Override
	public void onServiceConnected(ComponentName name, final IBinder service) {

		final RemoteSSO remoteSSOservice = RemoteSSO.Stub.asInterface(service);
		
		/**
		 * 定义成一个线程，防止线程阻塞
		 */
		new Thread(new Runnable() {
			// Written on the worker thread before the post, and read by the posted runnable.
			boolean hasRemoteException = false;
			String ssoPackageName;
			String ssoActivityName;
			
			@Override
			public void run() {
				try {
					ssoPackageName = remoteSSOservice.getSsoPackageName();
					ssoActivityName = remoteSSOservice.getSsoActivityName();
					
					WeiboAppManager.WeiboInfo weiboInfo =  mSsoHandler.getWeiboInfo();
					// Registration happens only when the installed client reports itself legal
					// with supportApi of at least 10355. Its boolean result is ignored, but a
					// RemoteException from it still counts as failure.
					if(weiboInfo != null && weiboInfo.isLegal() && weiboInfo.getSupportApi() >= 10355){
						
						String pkgName = mContext.getPackageName();
						String sign = Utility.getSign(mContext, pkgName);
						remoteSSOservice.registerApp(pkgName, sign);
					}
				} catch (RemoteException e) {
					hasRemoteException = true;
				}
				
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						WeiboAuthListener listener = mSsoHandler.getWeiboAuthListener();
						// After a disconnect, this runnable does nothing.
						if (!mHasServiceDisconnected) {
							if(hasRemoteException){
								mContext.getApplicationContext().unbindService(SsoQuickAuthServiceConnection.this);
								if(listener != null){
									listener.onWeiboException(new WeiboException("auth failed!!!!!"));
								}
							}else{
								mContext.getApplicationContext().unbindService(SsoQuickAuthServiceConnection.this);
								boolean startSuccessful = mSsoHandler.startSingleSignOn(ssoPackageName, ssoActivityName,
										mSsoHandler.getSSOAuthRequestCode());
								if (!startSuccessful && listener != null) {
									listener.onWeiboException(new WeiboException("auth failed!!!!!"));
								}
							}
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Marked first, so that a runnable posted later skips its work.
		mHasServiceDisconnected = true;
		WeiboAuthListener listener = mSsoHandler.getWeiboAuthListener();
		if (listener != null) {
			listener.onWeiboException(new WeiboException("auth failed!!!!!"));
		}
	}
}
