// Stand-in for the Muneris SDK (ads, offers, analytics, billing, messages): not the real SDK; accepts calls, billing answers unpaid.
package muneris.android.core.messages;

public class CreditsMessage implements Message {
	private final int credits;
	private final String reason;

	public CreditsMessage(int credits, String reason) {
		this.credits = credits;
		this.reason = reason;
	}

	public MessageType getType() {
		return MessageType.Credits;
	}

	public int getCredits() {
		return credits;
	}

	public String getReason() {
		return reason;
	}
}
