/*
 * Setters for the labels, drawable and typeface that a pull-to-refresh loading layout shows while
 * pulling, on release, while refreshing and for its last update.
 */
package com.solvolia.twooranges.expert.view.pull;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setLoadingDrawable(Drawable drawable);
    
    public void setLastUpdatedLabel(CharSequence label);
    
    public void setTextTypeface(Typeface tf);
}
