/*
 * Button for use inside list rows: it does not take focus, ignores a press while its parent view
 * is pressed, and wraps any background drawable in EvidenziaTocco before setting it.
 */
package it.misanor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class ListButton extends Button 
{
	
    public ListButton (Context context, AttributeSet attrs)    
    {
 
        super(context, attrs);
        setFocusable(false);         
    }
 
    @Override
    public void setPressed (boolean pressed)
    {
        if (!pressed || !((View)getParent()).isPressed()) {
            super.setPressed(pressed);
        }
       
    }
    
    @Override
    public void setBackgroundDrawable (Drawable d)
    {
         	
    	EvidenziaTocco stateDrawable = new EvidenziaTocco (d);

        super.setBackgroundDrawable (stateDrawable);
    }
 
}
