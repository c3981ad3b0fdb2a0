// Stand-in for the Baidu location SDK's BDLocationListener (obfuscated as b_2; a(...) is
// onReceiveLocation).
package com.baidu.location;

public interface b_2 {
    void a(BDLocation location);
}
