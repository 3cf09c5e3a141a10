package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Facebook;
import net.zalvovan.Result;

/**
 * Delivers the built profile with code 0 on the UI thread, recording the profile fetch in
 * ZalvovanLog just before the listener runs.
 */
class FacebookImpl$4$2
  implements Runnable
{
  final FacebookImpl$4 parent;
  private final Facebook.FacebookProfile facebookProfile;
  private final Facebook.RequestMyProfileListener requestMyProfileListener;

  FacebookImpl$4$2(FacebookImpl$4 parent, Facebook.RequestMyProfileListener requestMyProfileListener, Facebook.FacebookProfile facebookProfile)
  {
    this.parent = parent;
    this.requestMyProfileListener = requestMyProfileListener;
    this.facebookProfile = facebookProfile;
  }

  public void run()
  {
    ZalvovanLog.getMyProfile(Channel.Facebook);
    Result result = new Result(0, "Success");
    this.requestMyProfileListener.onReceived(result, this.facebookProfile);
  }
}
