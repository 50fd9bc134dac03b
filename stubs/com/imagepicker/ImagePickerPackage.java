// Stand-in for ImagePickerPackage (npm react-native-image-picker): a package with no modules, see rnstub.EmptyReactPackage.
package com.imagepicker;

public class ImagePickerPackage extends rnstub.EmptyReactPackage {
}
