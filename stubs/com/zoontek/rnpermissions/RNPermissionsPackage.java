// Stand-in for RNPermissionsPackage (npm react-native-permissions): a package with no modules, see rnstub.EmptyReactPackage.
package com.zoontek.rnpermissions;

public class RNPermissionsPackage extends rnstub.EmptyReactPackage {
}
