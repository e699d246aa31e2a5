package com.caltetor.yb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's binding of services, as Android does it: Robolectric refuses an implicit service
 * intent at any target SDK, Android only from target 21 on; and bindService creates the service
 * and hands its binder to the connection.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {

	@Override
	@Implementation
	protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
		Application app = RuntimeEnvironment.getApplication();
		// Below target 21 Android accepted an implicit intent, so it is turned into an explicit
		// one here before super can refuse it. If nothing resolves, the intent stays implicit and
		// is refused.
		if (intent.getComponent() == null && intent.getPackage() == null
				&& app.getApplicationInfo().targetSdkVersion < 21) {
			ResolveInfo r = app.getPackageManager().resolveService(intent, 0);
			if (r != null) {
				intent = new Intent(intent).setClassName(r.serviceInfo.packageName, r.serviceInfo.name);
			}
		}
		if (intent.getComponent() != null) {
			try {
				// The service is created first so that its onBind binder can be registered for
				// this intent. super then hands that binder to the connection.
				Service s = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Service.class), intent).create().get();
				AppHost.BOUND.add(s);
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
						new ComponentName(app, s.getClass()), s.onBind(intent));
			} catch (ClassNotFoundException e) {
				// A component whose class is not on the classpath fails the bind instead of
				// throwing.
				return false;
			}
		}
		return super.bindService(intent, conn, flags);
	}
}
