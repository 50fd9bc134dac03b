// Stand-in for GeolocationPackage (npm @react-native-community/geolocation): a package with no modules, see rnstub.EmptyReactPackage.
package com.reactnativecommunity.geolocation;

public class GeolocationPackage extends rnstub.EmptyReactPackage {
}
