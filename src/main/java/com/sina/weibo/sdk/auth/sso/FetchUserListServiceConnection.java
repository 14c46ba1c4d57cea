/*
 * On connecting, reads the sign-on package and activity names from the RemoteSSO binder, unbinds,
 * and asks SsoHandler to start single sign-on with them. The SsoHandler's IUserInfoListener is
 * told of failure through onUserInfoRetrievedFailed, if one is set.
 */
package com.sina.weibo.sdk.auth.sso;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.sina.remotesso.RemoteSSO;

/**
 * 该类定义了向微博客户端获取当前微博帐号信息的绑定服务。
 *
 * 该服务首先会和remotesso服务进行绑定获取到微博客户端的包名和Activity名，然后跳转到微博客户端获取帐号信息。
 */
class FetchUserListServiceConnection extends BaseServiceConnection {

    public FetchUserListServiceConnection(Context context, SsoHandler ssoHandler) {
        super(context, ssoHandler);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        RemoteSSO mService = RemoteSSO.Stub.asInterface(iBinder);

        try {
            // 获取微博客户端的包名和Activity的名字
            String packageName = mService.getSsoPackageName();
            // Both names come from blocking binder calls, made on the thread running this
            // callback.
            String className = mService.getSsoActivityName();

            // 解除与当前service的绑定
            mContext.getApplicationContext().unbindService(this);

            // 开启微博客户端进行单点登录
            boolean startSuccessful = mSsoHandler.startSingleSignOn(packageName, className, mSsoHandler.getSSOAuthRequestCode());
            // The listener hears of a failed start. A RemoteException also unbinds and notifies
            // the listener of failure.
            if(!startSuccessful){

                IUserInfoListener listener =  mSsoHandler.getUserInfoListener();
                if(null != listener) listener.onUserInfoRetrievedFailed();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            // Unbinding here as well keeps the connection from lingering when the names could not
            // be read.
            mContext.getApplicationContext().unbindService(this);
            IUserInfoListener listener =  mSsoHandler.getUserInfoListener();
            if(null != listener) listener.onUserInfoRetrievedFailed();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Unbinding does not trigger this callback, so it reports only a binding that was lost
        // while still held.
        IUserInfoListener listener =  mSsoHandler.getUserInfoListener();
        if(null != listener) listener.onUserInfoRetrievedFailed();
    }
}
