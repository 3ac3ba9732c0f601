// Stand-in for the Tapjoy SDK (pay-per-action offers): not the real SDK; accepts calls and does nothing.
package com.tapjoy;

public class TapjoyConnect {
	private static final TapjoyConnect instance = new TapjoyConnect();

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void actionComplete(String actionId) {
	}
}
