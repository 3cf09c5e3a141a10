package net.zalvovan.impl;

/**
 * Session lifecycle stages, ordered by value so stages can be compared.
 */
public enum SessionImpl$SessionStatus
{
  NONE(0),
  INITIALIZING(1),
  INITIALIZED(2),
  SIGNIN_COMPLETE(3);
  
  int value;
  
  private SessionImpl$SessionStatus(int paramInt)
  {
    this.value = paramInt;
  }
  
  /**
   * Returns 1, -1 or 0 according to the stage values, e.g. INITIALIZED against INITIALIZING gives
   * 1.
   */
  public int compare(SessionImpl$SessionStatus paramSessionStatus)
  {
    if (this.value > paramSessionStatus.getValue()) {
      return 1;
    }
    if (this.value < paramSessionStatus.getValue()) {
      return -1;
    }
    return 0;
  }
  
  public int getValue()
  {
    return this.value;
  }
}
