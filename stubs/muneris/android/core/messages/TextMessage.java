// Stand-in for the Muneris SDK (ads, offers, analytics, billing, messages): not the real SDK; accepts calls, billing answers unpaid.
package muneris.android.core.messages;

import org.json.JSONObject;

public class TextMessage implements Message {
	private final String text;
	private final JSONObject body;

	public TextMessage(String text, JSONObject body) {
		this.text = text;
		this.body = body != null ? body : new JSONObject();
	}

	public MessageType getType() {
		return MessageType.Text;
	}

	public String getText() {
		return text;
	}

	public JSONObject getBody() {
		return body;
	}
}
