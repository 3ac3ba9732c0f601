/*
 * Wraps an Android AbsoluteLayout as a container view that keeps its own list of child UIView
 * objects alongside the native child views. Adding or removing a child updates that list and the
 * child's superview link directly. The native add or remove goes through methods that first build
 * an invocation of themselves with their arguments, and they act only when uiThreadCheck returns
 * true for it. Size changes of the layout are passed on to an overridable hook.
 */
package com.velvovan.iPhoneToAndroid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

import org.cocos2d.types.CGRect;

public class UIViewGroup extends UIView {

	/**
	 * Kept in step with the native children only by addSubview and removeSubview; addView and
	 * removeView change the native layout without touching this list.
	 */
	public ArrayList<UIView> _subViews;
	
	public UIViewGroup( CGRect frame )
	{
		super( frame );
		

		_subViews = new ArrayList<UIView>();
		
		createView();
	}	
	
	public UIViewGroup()
	{
		// Passes a fixed frame with zero origin and a width and height of -1.
		this( CGRect.make( 0, 0, -1, -1 ) );
	}
	
	public void createView()
	{
	      NSInvocationOperation inv = new NSInvocationOperation( this, "createView", new Class[]{  }, new Object[]{ } );
	      
		// Because of the null check, repeated calls keep the layout that already exists instead of
		// building a new one.
		if( uiThreadCheck( inv ) && this._view == null )
		{
			this._view = new AbsoluteLayout( sharedActivity )
			{
	    		 protected void onSizeChanged (int w, int h, int oldw, int oldh)
				 {
					 super.onSizeChanged( w, h, oldw, oldh );
					 
					 onSizeUpdated( w, h, oldw, oldh );	
				 }
			};
			
			((AbsoluteLayout)this._view).setClickable( true );
		}
	}
		
 	protected void onSizeUpdated (int w, int h, int oldw, int oldh){};

	
	private ViewGroup getView()
	{
		return (ViewGroup)this._view;
	}
	
	public void addSubview( UIView view )
	{
		// Detaches the view from any earlier parent first, so it is listed under one group at a
		// time.
		view.removeFromSuperview();
		
		_subViews.add( view );
		
		performAddSubview( view );
		
		view.superview = this;
	}

	protected void removeSubview( UIView view )
	{
		_subViews.remove(view);
		
		performRemoveView( view );
		
		view.superview = null;
	}

	public void performAddSubview( UIView view )
	{
	      NSInvocationOperation inv = new NSInvocationOperation( this, "performAddSubview", new Class[]{ UIView.class }, new Object[]{ view } );
	      
		if( uiThreadCheck( inv ) )
		{
			this.getView().addView(view._view, view.layoutParams );
		}
	}

	public void performRemoveView( UIView view )
	{
	      NSInvocationOperation inv = new NSInvocationOperation( this, "performRemoveView", new Class[]{ UIView.class }, new Object[]{ view } );
	      
		if( uiThreadCheck( inv ) )
		{
			this.getView().removeView( view._view );
		}
	}
	
	@Override
	public void addView( View view )
	{
		NSInvocationOperation inv = new NSInvocationOperation( this, "addView", new Class[]{ android.view.View.class }, new Object[]{ view } );
		
		if( uiThreadCheck( inv ) )
		{
			this.getView().addView( view );
		}
	}
	
	@Override
	public void removeView( android.view.View view )
	{
		NSInvocationOperation inv = new NSInvocationOperation( this, "removeView", new Class[]{ android.view.View.class }, new Object[]{ view } );
		
		if( uiThreadCheck( inv ) )
		{
			this.getView().removeView( view );
		}
	}
	
}
