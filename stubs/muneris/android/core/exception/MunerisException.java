// Stand-in for the Muneris SDK (ads, offers, analytics, billing, messages): not the real SDK; accepts calls, billing answers unpaid.
package muneris.android.core.exception;

public class MunerisException extends Exception {
	public MunerisException(String message) {
		super(message);
	}
}
