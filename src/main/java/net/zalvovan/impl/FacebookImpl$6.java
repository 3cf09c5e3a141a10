/*
 * Runnable that passes a ready-made Result and list to a RequestFriendsListener when run, so the
 * caller can deliver the finished outcome on whichever thread executes it.
 */
package net.zalvovan.impl;

import java.util.List;

import net.zalvovan.Facebook$RequestFriendsListener;
import net.zalvovan.Result;

class FacebookImpl$6
  implements Runnable
{
  final FacebookImpl facebookImpl;
  private final List facebookProfileList;
  private final Result result;
  private final Facebook$RequestFriendsListener listener;

  FacebookImpl$6(FacebookImpl facebookImpl, Facebook$RequestFriendsListener requestFriendsListener, Result result, List list)
  {
    this.facebookImpl = facebookImpl;
    this.listener = requestFriendsListener;
    this.result = result;
    this.facebookProfileList = list;
  }

  public void run()
  {
    this.listener.onReceived(this.result, this.facebookProfileList);
  }
}
