// Stand-in for the Bugtags SDK's ShakeListener: told when the device is shaken.
package com.bugtags.library.utils;

public interface ShakeListener {

    void hearShake();
}
