// Stand-in for RNAppTourPackage (npm react-native-app-tour): a package with no modules, see rnstub.EmptyReactPackage.
package ui.apptour;

public class RNAppTourPackage extends rnstub.EmptyReactPackage {
}
