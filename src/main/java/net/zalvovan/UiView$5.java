/*
 * Runnable that only calls the held listener's onFailed; a null listener throws when run.
 */
package net.zalvovan;

class UiView$5 implements Runnable
{
  private final UiView$ShowViewListener listener;
  
  UiView$5(UiView$ShowViewListener listener)
  {
    this.listener = listener;
  }
  
  public void run()
  {
    this.listener.onFailed();
  }
}
