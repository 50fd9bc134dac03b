// Stand-in for SvgPackage (npm react-native-svg): a package with no modules, see rnstub.EmptyReactPackage.
package com.horcrux.svg;

public class SvgPackage extends rnstub.EmptyReactPackage {
}
