// Stand-in for the Muneris SDK (ads, offers, analytics, billing, messages): not the real SDK; accepts calls, billing answers unpaid.
package muneris.android.core.plugin;

import android.view.View;

import java.util.List;

import muneris.android.core.messages.Message;

public final class Listeners {
	public interface TakeoverListener {
		void didFailedToLoadTakeover();
		void didFinishedLoadingTakeover();
		void onDismissTakeover();
		boolean shouldShowTakeover();
	}

	public interface MessagesListener {
		void onMessagesReceived(List<Message> messages);
	}

	public interface BannerAdListener {
		void onBannerLoaded(View banner);
	}
}
