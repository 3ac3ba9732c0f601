/*
 * Name-based publish and subscribe. Each registration stores an observer, a method name and an
 * optional sender filter under a notification name. postNotification calls each matching
 * observer's method by reflection on the caller's thread. One shared instance comes from
 * defaultCenter. The per-name Vectors are locked while being changed or dispatched.
 */
package com.velvovan.iPhoneToAndroid;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class NSNotificationCenter {
	private static NSNotificationCenter defaultctr = null;
	
	/**
	 * Maps each notification name to its registrations in the order added. Duplicates are kept, so
	 * an observer registered twice is called twice.
	 */
	private HashMap<String, Vector<ObserverStore>> datastore ;
	
	public static NSNotificationCenter defaultCenter() {
		if (defaultctr == null) 
			defaultctr = new NSNotificationCenter();
		return defaultctr;
	}
	
	private NSNotificationCenter() {
	  datastore = new HashMap<String, Vector<ObserverStore>>();
	}
	
	private class ObserverStore
	{
	    private Object mTarget;
	    private Object mObserver;
	    private String mSelector;
	    
	    
	    public ObserverStore(Object observer, String selector, Object target) { 
	        mTarget = target;
	        mObserver = observer;
	        mSelector = selector;
	    }
	    
	    public Object observer(){return mObserver;}
	    
	    /**
	     * A null target accepts any sender, and otherwise the sender must be the same object by
	     * reference. getMethod finds only public methods, including inherited ones. Exceptions
	     * thrown inside an observer arrive wrapped in InvocationTargetException and are printed,
	     * so later observers still run.
	     */
	    public void dispatch (String name, Object obj, Object userinfo) {
	      Class[] param = new Class[1];
	      param[0] = NSNotification.class;
	    
	      if ((mTarget == null) || (mTarget == obj)) {
	          try {
	        	Method method = mObserver.getClass().getMethod(mSelector, param);
	        	method.setAccessible(true);
				method.invoke(mObserver, new NSNotification(name, obj,userinfo));
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				// Fall back to a selector without parameters
				try {
					// Tried only when no public method takes an NSNotification, so the observer
					// method may also have no parameters.
					Method method = mObserver.getClass().getMethod(mSelector, (Class[]) null);
					method.setAccessible(true);
					method.invoke(mObserver);
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					Log.w("NSNotificationCentre", "NoSuchMethod:"+mSelector);
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
	      }
	    }
	    
	    
	}
	
	public void addObserver(Object observer, String name, String selector, Object sender) {
	    // The list for a name is created on its first registration.
	    if (datastore.get(name) == null)
	      synchronized(datastore) {
	        datastore.put(name, new Vector<ObserverStore>());
	      }
	    synchronized (datastore.get(name)) {	      
	      datastore.get(name).add(new ObserverStore(observer, selector, sender));
	    }	    
	}
	
	
	/**
	 * Removes the observer from every notification name at once, matching with equals.
	 */
	public void removeObserver(Object observer) {	 
	    Iterator<Vector<ObserverStore>> hm_iterator = datastore.values().iterator();
	    while(hm_iterator.hasNext())
	    {
	    	Vector<ObserverStore> objlist = hm_iterator.next();
	    	synchronized (objlist) {
	    		Iterator<ObserverStore> iterator = objlist.iterator();
	    		while (iterator.hasNext()) {
					ObserverStore entry = iterator.next();
					if (entry.observer().equals(observer))
						iterator.remove();					
				}
	    	}
	    }
	}
	
	
	public void  postNotification(String name, Object sender, Object userinfo) {
		// A name with no registrations posts nothing.
		Vector<ObserverStore> v = datastore.get(name);
		if (v != null) {
			// Observers run over a copy of the list, so an observer may remove itself during
			// dispatch.
			synchronized (v) {
				// Locks are reentrant, so an observer can call addObserver for this same name
				// while being dispatched. The new registration is not in the copy and is first
				// called on the next post.
				Iterator<ObserverStore> iter = new Vector<ObserverStore>(v).iterator();
			    while (iter.hasNext()) {
			      iter.next().dispatch(name, sender, userinfo);
			    }
			}
		}
	}
}
