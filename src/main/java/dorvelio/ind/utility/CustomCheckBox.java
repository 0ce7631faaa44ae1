package dorvelio.ind.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;

/**
 * A CheckBox that hides the platform button and draws its own selector drawable inside the view,
 * placed by the view's gravity. The constructor reserves padding on the side where the drawable
 * goes. onDraw copies the view's state to the drawable and positions it one drawable-width in from
 * the left or right edge. Gravities other than left or right get no custom padding and no drawable
 * bounds.
 */
public class CustomCheckBox extends CheckBox {
    private final Drawable buttonDrawable;
    private int horizontalGravity;

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // check drawable taken from the app resources and drawn in onDraw
        buttonDrawable = getResources().getDrawable(R.drawable.selector_check);
        // A transparent button hides the default check box; any failure here is ignored and the
        // default button stays.
        try{
        	setButtonDrawable(android.R.color.transparent);
        }catch(Exception e){}
        // get horizontal gravity
        horizontalGravity = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Gravity is masked to its horizontal part, so only pure LEFT or RIGHT values match these
        // cases.
        switch (horizontalGravity) {
        case Gravity.LEFT:
        	// Phones reserve the share-list image width plus 20 on the right; other devices
        	// reserve a fixed 180.
        	if(BeViewCache.getApplication(context).getIsPhone()){
            	int tamImg = (int)getResources().getDimension(R.dimen.widht_item_lista_compartilhar_img);
    			tamImg = tamImg + 20;
            	// Left padding is two drawable widths plus 20, so a 32 px drawable gives 84.
            	// getHeight() is still 0 in the constructor, so the top padding is 0.
            	setPadding(buttonDrawable.getIntrinsicWidth()*2 + 20, (getHeight()/2), tamImg, 0);
        	}else{
        		setPadding(buttonDrawable.getIntrinsicWidth()*2 + 20, (getHeight()/2), 300 - 120, 0);
        	}
        	break;
        case Gravity.RIGHT:
            // Mirrors the left case: a fixed 100 on the left and room for the drawable on the
            // right.
            setPadding(100, (getHeight()/2), buttonDrawable.getIntrinsicWidth()*2 + 20, 0);
            break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Copying the view's state lets the selector switch between its checked and unchecked
        // images.
        buttonDrawable.setState(getDrawableState());

        // get horizontal and vertical gravity
        horizontalGravity = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;

        final int height = buttonDrawable.getIntrinsicHeight();
        if (buttonDrawable != null) {
            int y = 0;

            // Top or unspecified vertical gravity keeps y at 0.
            switch (verticalGravity) {
            case Gravity.BOTTOM:
                // With a 100 px tall view and a 32 px drawable, bottom gives y = 68 and center
                // gives y = 34.
                y = getHeight() - height;
                break;
            case Gravity.CENTER_VERTICAL:
                y = (getHeight() - height) / 2;
                break;
            }
            int width = buttonDrawable.getIntrinsicWidth();
            switch (horizontalGravity) {
            case Gravity.LEFT:
            	// The drawable spans from one to two widths from the left edge, inside the padding
            	// the constructor reserved.
            	buttonDrawable.setBounds(
            			width ,
            			y,
            			width*2,
            			y + height);            	
                break;
            case Gravity.RIGHT:
            	// Mirrored: the right edge of the drawable sits one drawable width in from the
            	// view's right edge.
            	buttonDrawable.setBounds(
            			getWidth() - width * 2,
                        y,
                        getWidth() - width,
                        y + height);
                break;
            }
            buttonDrawable.draw(canvas);
        }
    }
}
