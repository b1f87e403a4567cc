/*
 * Callback that NetworkStateManager invokes with the state computed on each connectivity
 * broadcast.
 */
package com.naver.kaleido;

interface NetworkStateChangeListener {
  void onNetworkStateChanged(NetworkState state);
}
