package com.alroto.android.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * <p>
 * The BaseControl class is an abstract class that serves as the basis
 * for all controls in this application. It contains abstract methods that defines the behaviour
 * needed for all controls to follow.
 * </p>
 * 
 */
public abstract class BaseControl extends LinearLayout {

	/** The STATE_DEFAULT int constant. */
	public static final int STATE_DEFAULT = 100;

	/** The STATE_SELECTED int constant. */
	public static final int STATE_SELECTED = 101;

	/** The layoutInflater used to manage inflation of the control. */
	private LayoutInflater layoutInflater;

	/**
	 * Instantiates a new control.
	 * 
	 * @param context
	 *            the context
	 */
	public BaseControl(Context context) {
		// Neither constructor sets the layout inflater or lays out the view; subclasses do both.
		super(context);
	}

	/**
	 * Instantiates a new control.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set used to create control using xml.
	 */
	public BaseControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the data provider for this control.
	 * 
	 * @param dataProvider
	 *            the data provider.
	 */
	public abstract void setDataProvider(Object dataProvider);

	/**
	 * Gets the data provider.
	 * 
	 * @return the data provider
	 */
	public abstract Object getDataProvider();

	/**
	 * abstract method called by implementing classes to add the toggle listener
	 */
	protected abstract void addToggleListener();

	/**
	 * abstract method that must be overriden to layout the view
	 */
	protected abstract void layoutView();

	/**
	 * abstract method called by implementing classes to refresh the view
	 */
	protected abstract void refresh();

	/**
	 * Gets the layout inflater used to manage the inflation of the control.
	 * 
	 * @return the layout inflater used for inflating the view.
	 */
	public LayoutInflater getLayoutInflater() {
		// This class never assigns the field, so this returns null until setLayoutInflater has
		// been called.
		return layoutInflater;
	}

	/**
	 * Sets the layout inflater used to manage the inflation of the control.
	 * 
	 * @param layoutInflater
	 *            the layoutInflater to set for the control.
	 */
	public void setLayoutInflater(LayoutInflater layoutInflater) {
		this.layoutInflater = layoutInflater;
	}

	/**
	 * Sets the state of the control
	 * 
	 * @param state
	 *            the state to set.
	 */
	public abstract void setState(int state);

	/**
	 * Gets the state of the control.
	 * 
	 * @return the state of the control.
	 */
	public abstract int getState();
}
