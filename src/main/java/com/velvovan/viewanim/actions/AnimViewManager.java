/*
 * Keeps one ActionQueue per View in a process-wide singleton. addAnimView appends to a view's
 * queue while that queue runs. Otherwise it creates a fresh queue, starts it, and subscribes
 * onActionQueueFinished to its finished signal so the map entry is removed once the queue empties.
 * stopAllAnimationForView stops a view's queue and forgets it.
 */
package com.velvovan.viewanim.actions;

import android.view.View;

import com.velvovan.viewanim.ActionQueue;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

public class AnimViewManager
{
	private static AnimViewManager avm = null; 
	protected HashMap<View, ActionQueue>  mActionQueueStore = new HashMap<View, ActionQueue>();
	
	public static AnimViewManager sharedManager() {
		
		if (avm == null) {
			avm = new AnimViewManager();
		}
		
		return avm;
	}
	
	protected AnimViewManager() {
		
	}
	
	public synchronized void addAnimView( View v , ViewAction... actions)
	{
		// A stored queue that is no longer running is replaced by a new queue rather than
		// restarted.
		if ( mActionQueueStore.containsKey(v) && mActionQueueStore.get(v).getIsQueueRunning() )
		{
			ActionQueue queue = mActionQueueStore.get(v);
			
			for ( int i = 0; i < actions.length; ++i )
			{
				queue.addAction( actions[i] );
				if ( !queue.getIsQueueRunning() )
					queue.runNext();
			}
		}
		else
		{
			ActionQueue queue = new ActionQueue();
			mActionQueueStore.put(v, queue);
			queue.runActionOnView(v, actions);
			try
			{
				// The listener is looked up reflectively with a single Object parameter, matching
				// the sender that ActionQueue passes to dispatchWithSender.
				Method selector = AnimViewManager.class.getDeclaredMethod("onActionQueueFinished", ((Class[])(new Class<?>[]{Object.class})) );
				queue.getQueueFinishedSignal().addListener(this, selector);
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public synchronized void stopAllAnimationForView( View v )
	{
		if (mActionQueueStore.containsKey(v))
		{
			ActionQueue queue = mActionQueueStore.get(v);
			queue.stop();
			mActionQueueStore.remove(v);
		}
	}
	
	/**
	 * Removes the entry whose value is this exact queue instance, compared by identity; nothing
	 * happens if the view was already stopped and removed.
	 */
	public void onActionQueueFinished( Object sender )
	{
		if (mActionQueueStore.containsValue(sender))
		{
			for (Iterator<ActionQueue> iterator = mActionQueueStore.values().iterator(); iterator.hasNext();)
			{
				ActionQueue queue = iterator.next();
				if (queue == sender)
				{
					iterator.remove();
					break;
				}
			}
		}
	}
}
