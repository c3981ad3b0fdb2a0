// Stand-in for the Baidu location SDK's LocationClientOption: b(boolean)=setOpenGps,
// b(String)=setAddrType, a(String)=setCoorType, a(int)=setScanSpan, d(boolean)=setIsNeedAddress.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String addrType;
    String coorType;
    int scanSpan;
    boolean needAddress;

    public void b(boolean openGps) {
        this.openGps = openGps;
    }

    public void b(String addrType) {
        this.addrType = addrType;
    }

    public void a(String coorType) {
        this.coorType = coorType;
    }

    public void a(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void d(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
