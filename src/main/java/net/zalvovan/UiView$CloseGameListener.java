package net.zalvovan;

/**
 * This interface has a single abstract method, so callers can supply a lambda or method reference.
 */
public abstract interface UiView$CloseGameListener
{
  public abstract void onGameClosed();
}
