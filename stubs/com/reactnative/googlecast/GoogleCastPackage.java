// Stand-in for GoogleCastPackage (npm react-native-google-cast): a package with no modules, see rnstub.EmptyReactPackage.
package com.reactnative.googlecast;

public class GoogleCastPackage extends rnstub.EmptyReactPackage {
}
