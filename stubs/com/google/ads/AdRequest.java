/*
 * Stand-in for the old AdMob SDK's ad request (com.google.ads.AdRequest): it only records what
 * CamMain sets; the stand-in AdView fetches nothing.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest
{
    public static final String TEST_EMULATOR = "emulator";

    private final Set<String> mTestDevices = new HashSet<String>();
    private boolean mTesting = false;

    public void addTestDevice(String device)
    {
        mTestDevices.add(device);
    }

    public void setTesting(boolean testing)
    {
        mTesting = testing;
    }
}
