/*
 * Holds the single FacebookImpl, created when this holder class is first initialised.
 */
package net.zalvovan.impl;

class FacebookImpl$FacebookImplHolder
{
    static final FacebookImpl instance;
    
    static {
        instance = new FacebookImpl();
    }

    private FacebookImpl$FacebookImplHolder() {}
}
