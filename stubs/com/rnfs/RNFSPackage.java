// Stand-in for RNFSPackage (npm react-native-fs): a package with no modules, see rnstub.EmptyReactPackage.
package com.rnfs;

public class RNFSPackage extends rnstub.EmptyReactPackage {
}
