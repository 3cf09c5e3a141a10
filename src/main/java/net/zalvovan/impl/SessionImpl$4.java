/*
 * Sends attribution data on a worker. It fills the data with the ad key and game code given at
 * construction, the device's Android ID, the advertising ID and the session's player ID. It then
 * sends the data to the URL configured under attributionUrl, with a listener that clears the
 * stored ad key on success.
 */
package net.zalvovan.impl;

import net.zalvovan.attribution.AttributionNetwork;
import net.zalvovan.util.Utils;

class SessionImpl$4 implements Runnable {
    final SessionImpl sessionImpl;
    private final int adKey;
    private final String gameCode;

    SessionImpl$4(SessionImpl sessionImpl, int adKey2, String gameCode2) {
        this.sessionImpl = sessionImpl;
        this.adKey = adKey2;
        this.gameCode = gameCode2;
    }

    public void run() {
        AttributionNetwork.AttributionData data = new AttributionNetwork.AttributionData();
        data.adKey = this.adKey;
        data.deviceKey = Utils.getAndroidID(this.sessionImpl.getApplicationContext());
        data.gameCode = this.gameCode;
        data.platformAdId = Utils.getAdvertisingId(this.sessionImpl.getApplicationContext());
        // The player ID is read when run executes, not when the task is built.
        data.channelUserId = this.sessionImpl.playerID;
        SessionImpl$4$1 listener = new SessionImpl$4$1(this);
        String url = this.sessionImpl.getUrl("attributionUrl");
        AttributionNetwork.launch(this.sessionImpl.getApplicationContext(), url, data, listener);
    }
}
