// Stand-in for RNViewShotPackage (npm react-native-view-shot): a package with no modules, see rnstub.EmptyReactPackage.
package fr.greweb.reactnativeviewshot;

public class RNViewShotPackage extends rnstub.EmptyReactPackage {
}
