/*
 * Part of the maps SDK stand-in: the plain view that the map and Street View fragments show in
 * place of a rendered map. Like a map view it takes the whole width and height it is offered.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

class PlainView extends TextView {

    PlainView(Context context, String word, int colour) {
        super(context);
        setText(word);
        setGravity(Gravity.CENTER);
        setBackgroundColor(colour);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }
}
