// Stand-in for RNCameraPackage (npm react-native-camera): a package with no modules, see rnstub.EmptyReactPackage.
package org.reactnative.camera;

public class RNCameraPackage extends rnstub.EmptyReactPackage {
}
