/*
 * Receives the integer value delivered on each timer tick.
 */
package com.tencent.tp.a;

public interface TickListener
{
    void onTick(int value);
}
