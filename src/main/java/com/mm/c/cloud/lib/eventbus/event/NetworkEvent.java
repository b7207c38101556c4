/*
 * Carries one network state value, set by the constructor and returned by its getter; the nested
 * enum lists the connection and disconnection states.
 */
package com.mm.c.cloud.lib.eventbus.event;

/**
 * 网络状态改变事件
 * 
 */
public class NetworkEvent {

	public enum ENetworkState {
		WIFI_CONNECTED, ETHERNET_CONNECTED, WIFI_DISCONNECTED, ETHERNET_DISCONNECTED, SERVER_DISCONNECTED

	}

	private String message;
	private Object eventObject;

	private ENetworkState state;

	public NetworkEvent(ENetworkState state) {
		this.state = state;
	}

	public ENetworkState getENetworkState() {

		return state;
	}
}
