/*
 * Bridges a TickListener to a TickTarget, dropping the tick value and calling target.onTick() on
 * each tick.
 */
package com.tencent.tp.a;

class TickAdapter implements TickListener
{
    final TickTarget target;

    TickAdapter(TickTarget target) {
        this.target = target;
    }

    @Override
    public void onTick(int value) {
        this.target.onTick();
    }
}
