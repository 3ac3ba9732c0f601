/*
 * Callbacks a QuestItem delegate supplies: evaluating condition strings into a finished flag or
 * per-condition states, and receiving quest completion and failure notifications.
 */
package com.velvovan.prettytemplate.QuestSystem;

import java.util.Vector;

public interface QuestItemProtocol {
	public abstract boolean questConditionFinished(String condition);
	public abstract Vector<QuestConditionState> questConditionState(
			String condition);
	public abstract void notifyQuestComplete(QuestItem quest);
	public abstract void notifyQuestFail(QuestItem quest);
	public abstract void markQuestComplete(QuestItem quest);
}
