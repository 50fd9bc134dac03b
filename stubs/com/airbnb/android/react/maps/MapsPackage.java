// Stand-in for MapsPackage (npm react-native-maps): a package with no modules, see rnstub.EmptyReactPackage.
package com.airbnb.android.react.maps;

public class MapsPackage extends rnstub.EmptyReactPackage {
}
