// Stand-in for VectorIconsPackage (npm react-native-vector-icons): a package with no modules, see rnstub.EmptyReactPackage.
package com.oblador.vectoricons;

public class VectorIconsPackage extends rnstub.EmptyReactPackage {
}
