// Stand-in for OrientationPackage (npm react-native-orientation): a package with no modules, see rnstub.EmptyReactPackage.
package com.github.yamill.orientation;

public class OrientationPackage extends rnstub.EmptyReactPackage {
}
