/*
 * Binds activities to the converter service and keeps the connected IConverterService proxy in the
 * static service field for other code to use. bind starts the service and binds with a
 * DelegatingConnection, which stores the proxy and forwards callbacks to the caller's connection,
 * then returns a BindToken. unbind takes that token, removes and unbinds the recorded connection,
 * and clears service once no bindings remain. Each successful bind needs its own matching unbind.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zennerix.coddyconverter.service.serviceconverter;

import java.util.HashMap;

public final class ServiceBinder {
	public static IConverterService service = null;
	private static HashMap bindings = new HashMap(); //ContextWrapper, DelegatingConnection

	static final class DelegatingConnection implements ServiceConnection {
		ServiceConnection delegate;

		DelegatingConnection(ServiceConnection connection) {
			delegate = connection;
		}

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			Log.v("OK!!!!", "onServiceConnected");
			ServiceBinder.service = IConverterService.Stub.asInterface(service);
			if (delegate != null)
				delegate.onServiceConnected(name, service);
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			Log.v("OK!!!!", "onServiceDisconnected");
            if (delegate != null)
				delegate.onServiceDisconnected(name);
            ServiceBinder.service = null;
		}
	}

	public static final class BindToken {
		ContextWrapper context;

		BindToken(ContextWrapper newContext) {
			context = newContext;
		}
	}

	public static BindToken bind(Activity realActivity, ServiceConnection callback) {
		// A child activity binds through its parent.
		Activity activity = realActivity.getParent();
		if (activity == null)
			activity = realActivity;
        ContextWrapper contextWrapper = new ContextWrapper(activity);
		// The service is started before binding because bindService is called with flags 0, which
		// does not create the service by itself.
		contextWrapper.startService(new Intent(contextWrapper, serviceconverter.class));
        DelegatingConnection connection = new DelegatingConnection(callback);
		BindToken token;
	
		Intent intent = new Intent().setClass(contextWrapper, serviceconverter.class);
		boolean bound = contextWrapper.bindService(intent, connection, 0);
		
		if (bound) {
            // The key is the new ContextWrapper, so each bind gets its own entry even for the same
            // activity.
            bindings.put(contextWrapper, connection);
			token = new BindToken(contextWrapper);
		} else {
			Log.e("elementutils", "Failed to bind to service");
			token = null;
		}
		return token;
	}

	public static void unbind(BindToken token) {
		if (token == null) {
			Log.e("elementutils", "Trying to unbind with null token");
		} else {
			ContextWrapper context = token.context;
			
			DelegatingConnection conn = (DelegatingConnection)ServiceBinder.bindings.remove(context);
			if (conn == null) {
				Log.e("elementutils", "Trying to unbind for unknown Context");
			} else {
				context.unbindService(conn);
                if (bindings.isEmpty()) {
					service = null;
                }
			}
		}
	}
}
