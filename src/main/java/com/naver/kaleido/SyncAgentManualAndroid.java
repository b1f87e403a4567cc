/*
 * Logs application foreground and background changes and each network-state change, showing the
 * old and new state. The new state is stored only after it is logged, and connections are closed
 * when the state reports itself unavailable.
 */
package com.naver.kaleido;

class SyncAgentManualAndroid extends SyncAgentManual 
    implements ApplicationStateChangeListener, NetworkStateChangeListener {
    
	private NetworkState networkState;

	public SyncAgentManualAndroid() {
		super();
	}

	@Override
	public void onForeground() {
		log.info("Application comes up to the foreground");
	}

	@Override
	public void onBackground() {
		log.info("Application goes into the background");
	}
	
	private void handleNetworkStateChange(NetworkState newState){
		if(networkState == null){
			log.info("Network state has set to {}",newState.name());
		}else{
			log.info("Network state has changed from {} to {}", networkState.name(), newState.name());
		}
	}

	@Override
	public void onNetworkStateChanged(NetworkState newState) {
		handleNetworkStateChange(newState);
		networkState = newState;
		// A null state is recorded but does not close the connections.
		if(newState != null && newState.available() == false)
			closeConnections();
	}
}
