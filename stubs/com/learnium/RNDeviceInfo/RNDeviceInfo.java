// Stand-in for RNDeviceInfo (npm react-native-device-info): a package with no modules, see rnstub.EmptyReactPackage.
package com.learnium.RNDeviceInfo;

public class RNDeviceInfo extends rnstub.EmptyReactPackage {
}
