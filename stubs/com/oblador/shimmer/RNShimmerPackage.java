// Stand-in for RNShimmerPackage (npm react-native-shimmer): a package with no modules, see rnstub.EmptyReactPackage.
package com.oblador.shimmer;

public class RNShimmerPackage extends rnstub.EmptyReactPackage {
}
