/*
 * Wraps one background in a single-layer LayerDrawable and darkens it with a 90-alpha black filter
 * while the pressed state is set. A null background becomes a transparent layer, so there is
 * always a layer for the filter.
 */
package it.misanor;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

// sfondo dei bottoni nelle liste: disegna lo sfondo dato e lo scurisce finche' e' premuto
public class EvidenziaTocco extends LayerDrawable {

    public EvidenziaTocco(Drawable sfondo) {
        super(new Drawable[] { sfondo != null ? sfondo : new ColorDrawable(Color.TRANSPARENT) });
    }

    @Override
    protected boolean onStateChange(int[] stati) {
        boolean premuto = false;
        for (int stato : stati) {
            if (stato == android.R.attr.state_pressed) premuto = true;
        }
        if (premuto) setColorFilter(Color.argb(90, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        else clearColorFilter();
        invalidateSelf();
        return super.onStateChange(stati);
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
