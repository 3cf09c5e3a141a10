// Stand-in for the Tencent MSDK com.tencent.msdk.remote.api.RelationRet.
package com.tencent.msdk.remote.api;

import java.util.Vector;

public class RelationRet {
    public int platform;
    public int flag;
    public String desc;
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();

    @Override
    public String toString() {
        return "RelationRet{platform=" + platform + ", flag=" + flag + ", desc=" + desc + ", persons=" + persons + "}";
    }
}
