// Stand-in for LottiePackage (npm lottie-react-native): a package with no modules, see rnstub.EmptyReactPackage.
package com.airbnb.android.react.lottie;

public class LottiePackage extends rnstub.EmptyReactPackage {
}
