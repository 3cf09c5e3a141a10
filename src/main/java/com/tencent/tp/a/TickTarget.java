package com.tencent.tp.a;

public interface TickTarget
{
    void onTick();
}
