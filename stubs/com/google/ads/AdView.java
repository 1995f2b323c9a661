/*
 * Stand-in for the old AdMob SDK's banner view (com.google.ads.AdView), which no registry serves.
 * It is a plain view of banner height that shows no ad: loadAd leaves it blank.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View
{
    private final AdSize mAdSize;

    /**
     * The ad unit id is dropped in this stub, whereas the AdMob AdView keeps it to ask for ads.
     */
    public AdView(Activity activity, AdSize adSize, String adUnitId)
    {
        super(activity);
        mAdSize = adSize;
    }

    public void loadAd(AdRequest request)
    {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int)(mAdSize.getWidth() * density), (int)(mAdSize.getHeight() * density));
    }
}
