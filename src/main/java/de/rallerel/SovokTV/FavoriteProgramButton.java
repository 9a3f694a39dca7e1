/*
 * An image view that carries a SovokTvProgram and switches between the two system big-star
 * drawables; it starts out showing the drawable held in favoriteImageOn.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FavoriteProgramButton extends ImageView {
	private SovokTvProgram m_program = null;
	/**
	 * Field initializers run after the ImageView constructor returns, so getResources() already
	 * works here.
	 */
	private Drawable favoriteImageOff		= getResources().getDrawable(android.R.drawable.btn_star_big_on);
	private Drawable favoriteImageOn		= getResources().getDrawable(android.R.drawable.btn_star_big_off);	

	public FavoriteProgramButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageDrawable(favoriteImageOn);
		setPadding(6,2,12,2);
		
		m_program = null;
	}
		
	public void SetProgram(SovokTvProgram program)
	{
		m_program = program;
	}
	
	public SovokTvProgram GetProgram()
	{
		return m_program;
	}
	
	/**
	 * Shows btn_star_big_off; ResetFavoriteImage shows btn_star_big_on.
	 */
	public void SetFavoriteImage()
	{
		setImageDrawable(favoriteImageOn);
	}
	
	public void ResetFavoriteImage()
	{
		setImageDrawable(favoriteImageOff);
	}
}
