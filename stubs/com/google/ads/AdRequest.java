/*
 * Stand-in for the old AdMob SDK's ad request (com.google.ads.AdRequest): the stand-in AdView
 * fetches nothing, so the request keeps none of what CamMain sets.
 */
package com.google.ads;

public class AdRequest
{
    public static final String TEST_EMULATOR = "emulator";

    /**
     * Empty in this stub, while in the AdMob SDK this adds the device to those that are served
     * test ads.
     */
    public void addTestDevice(String device)
    {
    }

    public void setTesting(boolean testing)
    {
    }
}
