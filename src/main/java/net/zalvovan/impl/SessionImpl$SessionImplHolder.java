/*
 * Holds the single SessionImpl, which is created when this class is first initialized on access to
 * instance.
 */
package net.zalvovan.impl;

class SessionImpl$SessionImplHolder
{
  static final SessionImpl instance = new SessionImpl();
  
  private SessionImpl$SessionImplHolder() {}
}
