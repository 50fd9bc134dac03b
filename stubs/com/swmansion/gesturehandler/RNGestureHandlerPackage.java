// Stand-in for RNGestureHandlerPackage (npm react-native-gesture-handler): a package with no modules, see rnstub.EmptyReactPackage.
package com.swmansion.gesturehandler;

public class RNGestureHandlerPackage extends rnstub.EmptyReactPackage {
}
