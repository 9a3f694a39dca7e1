/*
 * An ImageView that switches between a collapsed and an expanded icon, starting collapsed. Both
 * drawables are loaded in field initialisers, which run before the constructor body sets the first
 * image.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ExpanderButton extends ImageView
{
	public ExpanderButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setImageDrawable(m_collapse);
		setPadding(15, 2, 15, 2);
	}
	
	public void SetExpanded()
	{
		setImageDrawable(m_expand);
	}
	
	public void SetCollapsed()
	{
		setImageDrawable(m_collapse);
	}
	
	private Drawable m_expand = getResources().getDrawable(R.drawable.expander_btn_pressed);
	private Drawable m_collapse = getResources().getDrawable(R.drawable.expander_btn);
}
