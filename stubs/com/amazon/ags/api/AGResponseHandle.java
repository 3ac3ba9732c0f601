// Stand-in for the Amazon GameCircle SDK: not the real SDK; the service is never ready and every request answers with an error.
package com.amazon.ags.api;

public class AGResponseHandle<T> {
	private final T response;

	public AGResponseHandle(T response) {
		this.response = response;
	}

	/** Calls the callback at once with the (error) response. */
	public void setCallback(AGResponseCallback<T> callback) {
		callback.onComplete(response);
	}
}
