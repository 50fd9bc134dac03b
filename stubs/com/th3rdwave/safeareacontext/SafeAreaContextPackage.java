// Stand-in for SafeAreaContextPackage (npm react-native-safe-area-context): a package with no modules, see rnstub.EmptyReactPackage.
package com.th3rdwave.safeareacontext;

public class SafeAreaContextPackage extends rnstub.EmptyReactPackage {
}
