/*
 * Registers fonts with JavaFX and builds a lookup from display name to JavaFX family name for font
 * selection. init must run first: on macOS it loads each regular file in the system font folder,
 * then loads the bundled M+ fonts, then keeps each AWT font family whose Japanese or English name
 * JavaFX lists. getFontNames and getFxFontName read the resulting map and throw
 * NullPointerException if init has not run.
 */
package jp.norrolor.neosj.common.resource;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.text.Font;

import jp.norrolor.neosj.common.util.EnvUtils;

public class Fonts {
    /**
     * Keyed by Japanese family name in sorted order, and replaced by an unmodifiable view once
     * init completes.
     */
    private static SortedMap<String, String> fontMap;

    public static void init() throws IOException {
        if (EnvUtils.isMac()) {
            Path dir = Path.of("/System/Library/Fonts/");
            if (dir.toFile().exists()) {
                Stream<Path> paths = Files.list(dir);
                List<File> files = paths.map(Path::toFile).filter(File::isFile).collect(Collectors.toList());
                for (File file : files) {
                    // The size 12 only applies to the returned Font; loading registers the family
                    // for use at any size.
                    Font.loadFont(new FileInputStream(file), 12);
                }
                paths.close();
            }
        }

        List<String> fonts = List.of(
                "mplus-1c-black.otf",
                "mplus-1c-bold.otf",
                "mplus-1c-heavy.otf",
                "mplus-1c-light.otf",
                "mplus-1c-medium.otf",
                "mplus-1c-regular.otf",
                "mplus-1c-thin.otf",
                "mplus-1m-bold.otf",
                "mplus-1m-light.otf",
                "mplus-1m-medium.otf",
                "mplus-1mn-bold.otf",
                "mplus-1mn-light.otf",
                "mplus-1mn-medium.otf",
                "mplus-1mn-regular.otf",
                "mplus-1mn-thin.otf",
                "mplus-1m-regular.otf",
                "mplus-1m-thin.otf",
                "mplus-1p-black.otf",
                "mplus-1p-bold.otf",
                "mplus-1p-heavy.otf",
                "mplus-1p-light.otf",
                "mplus-1p-medium.otf",
                "mplus-1p-regular.otf",
                "mplus-1p-thin.otf",
                "mplus-2c-black.otf",
                "mplus-2c-bold.otf",
                "mplus-2c-heavy.otf",
                "mplus-2c-light.otf",
                "mplus-2c-medium.otf",
                "mplus-2c-regular.otf",
                "mplus-2c-thin.otf",
                "mplus-2m-bold.otf",
                "mplus-2m-light.otf",
                "mplus-2m-medium.otf",
                "mplus-2m-regular.otf",
                "mplus-2m-thin.otf",
                "mplus-2p-black.otf",
                "mplus-2p-bold.otf",
                "mplus-2p-heavy.otf",
                "mplus-2p-light.otf",
                "mplus-2p-medium.otf",
                "mplus-2p-regular.otf",
                "mplus-2p-thin.otf"
        );

        for (String font : fonts) {
            URI resource = ResourceRoot.getResource("fonts", "mplus", font);
            // Bundled fonts are loaded by URL string from the fonts/mplus classpath folder.
            Font.loadFont(resource.toURL().toExternalForm(), 12);
        }

        List<String> fxFontFamilyList = Font.getFamilies();
        TreeMap<String, String> map = new TreeMap<>();
        java.awt.Font[] fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        for (java.awt.Font awtFont : fontList) {
            // Keys are always the Japanese family name, so the list shows localized names, and the
            // value is whichever name JavaFX knows, preferring the Japanese one. For example, if
            // JavaFX lists only the English name, the Japanese key maps to that English name.
            if (fxFontFamilyList.contains(awtFont.getFamily(Locale.JAPANESE))) {
                // Several AWT faces of one family yield the same key, so later puts overwrite
                // earlier ones and one entry per family remains.
                map.put(awtFont.getFamily(Locale.JAPANESE), awtFont.getFamily(Locale.JAPANESE));
            } else if (fxFontFamilyList.contains(awtFont.getFamily(Locale.ENGLISH))) {
                map.put(awtFont.getFamily(Locale.JAPANESE), awtFont.getFamily(Locale.ENGLISH));
            }
        }
        fontMap = Collections.unmodifiableSortedMap(map);
    }


    public static String[] getFontNames() {
        return fontMap.keySet().toArray(new String[0]);
    }

    /**
     * Names not in the map fall back to the name of JavaFX's default font.
     */
    public static String getFxFontName(String fontName) {
        if (fontMap.containsKey(fontName)) {
            return fontMap.get(fontName);
        }
        return Font.getDefault().getName();
    }

}
