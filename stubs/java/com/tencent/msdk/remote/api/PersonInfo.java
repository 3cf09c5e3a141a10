// Stand-in for the Tencent MSDK com.tencent.msdk.remote.api.PersonInfo.
package com.tencent.msdk.remote.api;

public class PersonInfo {
    public String openId;
    public String nickName;
    public String pictureLarge;
    public String pictureSmall;
    public String province;
    public String gender;
    public String city;
    public String gpsCity;
    public String lang;
    public String country;
    public float distance;
    public boolean isFriend;
    public long timestamp;

    @Override
    public String toString() {
        return "PersonInfo{openId=" + openId + ", nickName=" + nickName + "}";
    }
}
