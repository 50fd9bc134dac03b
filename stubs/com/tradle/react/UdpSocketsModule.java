// Stand-in for UdpSocketsModule (npm react-native-udp): a package with no modules, see rnstub.EmptyReactPackage.
package com.tradle.react;

public class UdpSocketsModule extends rnstub.EmptyReactPackage {
}
