package com.ce.android.base.app;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** Android's side of bindService: the bound service is created and its binder handed over, as BIND_AUTO_CREATE does. */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContext extends ShadowContextImpl {

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		AppHost.bind(intent);
		return super.bindService(intent, connection, flags);
	}
}
