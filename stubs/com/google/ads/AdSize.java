/*
 * Stand-in for the old AdMob SDK's ad sizes (com.google.ads.AdSize): only the banner that
 * CamMain asks for, 320 x 50 dp.
 */
package com.google.ads;

public class AdSize
{
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height)
    {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public int getHeight()
    {
        return mHeight;
    }
}
