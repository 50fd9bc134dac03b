// Stand-in for RNScreensPackage (npm react-native-screens): a package with no modules, see rnstub.EmptyReactPackage.
package com.swmansion.rnscreens;

public class RNScreensPackage extends rnstub.EmptyReactPackage {
}
