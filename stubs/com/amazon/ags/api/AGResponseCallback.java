// Stand-in for the Amazon GameCircle SDK: not the real SDK; the service is never ready and every request answers with an error.
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
	void onComplete(T result);
}
