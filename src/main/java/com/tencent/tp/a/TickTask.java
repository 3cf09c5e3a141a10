package com.tencent.tp.a;

import java.util.TimerTask;

/** On the timer's thread: hands each tick to the handler's thread. */
class TickTask extends TimerTask
{
    private TickHandler handler;

    TickTask(TickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        this.handler.sendEmptyMessage(0);
    }
}
