/*
 * A single eager instance registers one receiver for connectivity broadcasts on the application
 * context; each broadcast re-checks the active network and passes the result, with the failover
 * flag, to every listener. start and stop bracket that registration, and isNetworkAvailable can be
 * asked at any time once the application has been created.
 */
package application.brent.com.rentbike.netwrok;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import application.brent.com.rentbike.app.RentBikeApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the host's connectivity: tells the listeners of each change and answers HttpNetwork
 * whether a request can go out.
 */
public class MyConnectivityManager implements NetworkAvailableProvider {
	private static MyConnectivityManager instance = new MyConnectivityManager();

	private List<MyConnectivityListener> listeners = new ArrayList<MyConnectivityListener>();
	private Context registeredContext;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
			boolean hasConnectivity = isNetworkAvailable();
			// Iterates over a copy, so a listener that adds listeners during the callback does not
			// break the loop.
			for (MyConnectivityListener listener : new ArrayList<MyConnectivityListener>(listeners)) {
				listener.updateConnectivityStatus(hasConnectivity, isFailover);
			}
		}
	};

	public static MyConnectivityManager getInstance() {
		return instance;
	}

	private MyConnectivityManager() {
	}

	public void addListener(MyConnectivityListener listener) {
		listeners.add(listener);
	}

	public void start() {
		// Comparing with the registered context makes repeated start calls register the receiver
		// only once.
		if (registeredContext != getContext()) {
			registeredContext = getContext();
			registeredContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	/**
	 * Stops watching and forgets the listeners added since the last start.
	 */
	public void stop() {
		if (registeredContext != null) {
			registeredContext.unregisterReceiver(receiver);
			registeredContext = null;
		}
		// Listeners are cleared even when nothing was registered.
		listeners.clear();
	}

	@Override
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one still connecting, counts as unavailable.
		return info != null && info.isConnected();
	}

	private Context getContext() {
		return RentBikeApplication.getInstance().getContext();
	}
}
