// Stand-in for CustomTabsPackage (the app's own custom-tabs package, not in the tree): a package with no modules, see rnstub.EmptyReactPackage.
package com.mega.customtabs;

public class CustomTabsPackage extends rnstub.EmptyReactPackage {
}
