package net.zalvovan.impl;

/**
 * Holder idiom: the single LogImpl is created when getInstance first touches this class.
 */
class LogImpl$LogImplHolder
{
    static final LogImpl instance;
    
    static {
        instance = new LogImpl();
    }

    private LogImpl$LogImplHolder() {}
}
