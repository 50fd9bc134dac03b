// Stand-in for RNCWebViewPackage (npm react-native-webview): a package with no modules, see rnstub.EmptyReactPackage.
package com.reactnativecommunity.webview;

public class RNCWebViewPackage extends rnstub.EmptyReactPackage {
}
