/*
 * Tracks device connectivity through Android's connectivity broadcast and passes a classified
 * NetworkState to registered listeners. The constructor looks up the ConnectivityManager and
 * registers the receiver at once, so broadcasts can arrive right after construction. Each
 * broadcast recomputes the state and calls every listener in registration order.
 */
package com.naver.kaleido;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

class NetworkStateManager {
  private final String tag = getClass().getSimpleName();

  private Context context;
  private ConnectivityManager manager;

  private List<NetworkStateChangeListener> listeners = new LinkedList<>();

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The state is read once and shared by all listeners; the log line below queries it again,
      // so the logged value can differ.
      NetworkState state = getCurrentNetworkState();
      for (NetworkStateChangeListener listener : listeners) {
        listener.onNetworkStateChanged(state);
      }
      Log.d(tag, "NetworkState has changed. CurrentState is " + getCurrentNetworkState().name());
    }
  };

  public NetworkStateManager(Context context) {
    this.context = context;
    manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    this.context.registerReceiver(this.receiver,
                                  new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  private NetworkState getCurrentNetworkState() {
    NetworkInfo info = manager.getActiveNetworkInfo();
    // A null or disconnected active network, and any connected type other than Wi-Fi or mobile,
    // falls through to NO_CONNECTION.
    if (info != null && info.isConnected()) {
      if (info.getType() == ConnectivityManager.TYPE_WIFI) {
        return NetworkState.WIFI;
      } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
        return NetworkState.DATA;
      }
    }
    return NetworkState.NO_CONNECTION;
  }

  public void register(NetworkStateChangeListener listener) {
    listeners.add(listener);
  }

  public void unregister(NetworkStateChangeListener listener) {
    listeners.remove(listener);
  }
}
