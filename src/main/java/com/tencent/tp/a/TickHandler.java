/*
 * An Android Handler that, for every message, calls the listener with the fixed value given at
 * construction. It ignores the message contents and runs on the Looper of the thread that created
 * it.
 */
package com.tencent.tp.a;

import android.os.Handler;
import android.os.Message;

class TickHandler extends Handler
{
    private int tickValue;
    private TickListener listener;

    public TickHandler(int tickValue, TickListener listener) {
        this.tickValue = tickValue;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message message) {
        this.listener.onTick(this.tickValue);
    }
}
