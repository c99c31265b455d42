/*
 * Loads the macOS-style application icon sizes from the icons resource folder into shared JavaFX
 * Images when the class is first used; a missing file makes ResourceRoot throw and fails class
 * initialization.
 */
package jp.norrolor.neosj.common.resource;

import java.net.URI;

import javafx.scene.image.Image;

public final class Icons {
    public static final Image ICON001 = of("Icon-MacOS-16x16@1x.png");
    public static final Image ICON002 = of("Icon-MacOS-16x16@2x.png");
    public static final Image ICON003 = of("Icon-MacOS-32x32@2x.png");
    public static final Image ICON004 = of("Icon-MacOS-128x128@2x.png");
    public static final Image ICON005 = of("Icon-MacOS-256x256@2x.png");
    public static final Image ICON006 = of("Icon-MacOS-512x512@2x.png");

    private static Image of(String fileName) {
        URI uri = ResourceRoot.getResource("icons", fileName);
        return new Image(uri.toString());
    }
}
