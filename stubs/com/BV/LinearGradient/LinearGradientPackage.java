// Stand-in for LinearGradientPackage (npm react-native-linear-gradient): a package with no modules, see rnstub.EmptyReactPackage.
package com.BV.LinearGradient;

public class LinearGradientPackage extends rnstub.EmptyReactPackage {
}
