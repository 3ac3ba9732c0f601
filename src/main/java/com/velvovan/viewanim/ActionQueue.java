/*
 * Runs ViewActions on one view one after another. runActionOnView appends actions and, if the
 * queue is idle, starts the front one. Each action reflectively invokes runFinished when its
 * effect ends. runFinished drops the front entry and starts the next, or, when none remain, clears
 * the running flag and dispatches the finished signal with the queue as sender. While the queue
 * runs, the front of mActionQueue is the action in progress.
 */
package com.velvovan.viewanim;

import android.view.View;
import android.view.animation.Animation;

import com.velvovan.signal.Signal;
import com.velvovan.viewanim.actions.ViewAction;

import java.lang.reflect.Method;
import java.util.Vector;

public class ActionQueue
{
	protected Vector<ViewAction> 	mActionQueue 		= new Vector<ViewAction>();
	protected View 					mTargetView;
	protected Signal 				mSigQueueFinished;
	protected Animation 			mPrevAnim;
	protected boolean 				mIsQueueRunning		= false;
	
	public void runActionOnView(View v, ViewAction... actions)
	{
		for (int i = 0; i < actions.length; ++i)
			mActionQueue.add(actions[i]);
		
		// The target view is fixed only when an idle queue starts; actions appended while it runs
		// play on the view captured earlier, and v is ignored.
		if (!mIsQueueRunning)
		{
			mTargetView = v;
			mIsQueueRunning = true;
			runNext();
		}
	}
	
	public void addAction( ViewAction action )
	{
		mActionQueue.add( action );
	}
	
	public boolean getIsQueueRunning()
	{
		return mIsQueueRunning;
	}
	
	public Signal getQueueFinishedSignal()
	{
		if (mSigQueueFinished == null)
		{
			mSigQueueFinished = new Signal();
		}
		return mSigQueueFinished;
	}
	
	public void runNext()
	{
		try
		{
			// runFinished is found by name with no parameters and handed to the action, which
			// invokes it on this queue when its effect ends.
			Method finishedMethod = ActionQueue.class.getDeclaredMethod("runFinished", ((Class[])null));
			finishedMethod.setAccessible(true);
			
			// Requires a non-empty queue, since Vector.firstElement throws NoSuchElementException
			// when the queue is empty.
			mActionQueue.firstElement().applyOnView(mTargetView, this, finishedMethod);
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
	
	public void stop()
	{
		for (ViewAction action : mActionQueue)
		{
			action.stop();
		}
		
		// The queue is cleared without going through runFinished, so mIsQueueRunning keeps its
		// value and the finished signal is not dispatched.
		mActionQueue.clear();
	}
	
	public void runFinished()
	{
		// Handles a completion callback that arrives when the queue is already empty, such as
		// after stop cleared it.
		if (mActionQueue.isEmpty() ==  true)
		{
			mIsQueueRunning = false;
		}
		else
		{
			//--- remove finished action item ---//
			mActionQueue.removeElementAt(0);
			
			if (mActionQueue.size() == 0)
			{
				mIsQueueRunning = false;
				// Skipped if getQueueFinishedSignal was never called, because the signal is created
				// lazily.
				if (mSigQueueFinished != null)
					mSigQueueFinished.dispatchWithSender(this);
			}
			else 
			{
				runNext();
			}
		}
	}
}
