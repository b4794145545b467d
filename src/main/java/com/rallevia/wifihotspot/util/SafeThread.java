package com.rallevia.wifihotspot.util;

/**
 * Stops cooperatively: safeStop sets needStop and interrupts the thread, so blocked calls wake up
 * and can see the flag.
 */
public class SafeThread extends Thread
{
    public boolean needStop = false;

    public void safeStop()
    {
        synchronized (this)
        {
            needStop = true;
            interrupt();
        }
    }

}
