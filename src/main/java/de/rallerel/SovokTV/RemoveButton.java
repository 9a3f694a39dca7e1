/*
 * An image view that shows the delete icon and holds one FavoriteProgram, which callers attach
 * with SetFavProgram and read back with GetFavProgram; it stays null until set.
 */
package de.rallerel.SovokTV;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RemoveButton extends ImageView
{
	private FavoriteProgram m_favProgram = null;
    /**
     * Runs after the superclass constructor returns, so getResources() already works here.
     */
    private Drawable removeImage = getResources().getDrawable(R.drawable.delete);
    
    public RemoveButton(Context _context, AttributeSet _attrs) 
    {
        super(_context, _attrs);
        
        setImageDrawable(removeImage);
        
        setPadding(10, 3, 10, 3);
        
        m_favProgram = null;
    }
    
    public void SetFavProgram(FavoriteProgram _val)
    {
    	m_favProgram = _val;
    }
    
    public FavoriteProgram GetFavProgram()
    {
    	return m_favProgram;
    }
    
    public void SetImage()
    {
    	setImageDrawable(removeImage);
    }
}
