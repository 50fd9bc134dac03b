// Stand-in for NTPPackage (the app's own NTP package, not in the tree): a package with no modules, see rnstub.EmptyReactPackage.
package com.ntpmodule.rn;

public class NTPPackage extends rnstub.EmptyReactPackage {
}
