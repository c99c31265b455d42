/*
 * Holds the application's shared JavaFX Images, loaded eagerly from classpath resources when the
 * class is initialized. Most constants come through of from the images folder and the rest through
 * ofNew from images/new. The two syasyoku orientation getters instead build a fresh Image on every
 * call. Because every constant is created during initialization, a single missing file makes the
 * whole class fail to load.
 */
package jp.norrolor.neosj.common.resource;

import java.net.URI;

import javafx.scene.image.Image;

public final class Images {

    /**
     * new Image with a URL string loads synchronously by default, so each of these files is read
     * during class initialization.
     */
    public static final Image DONE_STEP_ICON = of("ico_checkbox-gr.png");

    public static final Image CURRENT_STEP_ICON = of("ico_flag-w.png");

    public static final Image CURRENT_CLOSE_ICON = of("ico_close-b_50.png");

    /**
     * Same file as SYASYOKU_DUMMY_LAND_JPG, but each field gets its own separately loaded Image
     * object.
     */
    public static final Image CURRENT_DUMMY_LAND_JPG = of("dummyLand.jpg");

    public static final Image OPEN_VIEW_ICON = of("ico_open-b.png");

    public static final Image CLOSE_REDCIRCLE_ICON = of("ico_close_redcircle.png");

    public static final Image RENAME_ICON = of("ico_rename_50_2.png");

    public static final Image CREATE_NEW_ICON = of("ico_blank-file-b_50.png");

    public static final Image SORT_NONE_ICON = ofNew("btn_arrow--2-down@2x.png");

    public static final Image SORT_ASC_ICON = ofNew("btn_arrow--2-actv-up@2x.png");

    public static final Image SORT_DESC_ICON = ofNew("btn_arrow--2-actv-down@2x.png");

    public static final Image ARROW_DOWN_WHITE_ICON = of("ico_arrow-down-w_50.png");

    public static final Image ARROW_UP_WHITE_ICON = of("ico_arrow-up-w_50.png");

    public static final Image REFRESH_ICON = of("ico_refresh-b_50.png");

    public static final Image FLAG_WHITE_ICON = of("ico_flag-w_50.png");

    public static final Image CHECKBOX_GREEN_ICON = of("ico_checkbox-gr_50.png");

    public static final Image SYASYOKU_LIST_DELETE_ICON = of("ico_close-sya.png");

    public static final Image SYASYOKU_ITEM_DELETE_ICON = of("ico_close-syasyoku.png");

    public static final Image SYASYOKU_ITEM_RESIZE_ICON = of("right_bottom_triangle.png");

    public static final Image SYASYOKU_DUMMY_LAND_JPG = of("dummyLand.jpg");

    public static final Image SYASYOKU_DUMMY_PORT_JPG = of("dummyPort.jpg");

    public static final Image SYASYOKU_DUMMY_INFO_LAND_JPG = of("dummyInfoLand.jpg");

    public static final Image SYASYOKU_DUMMY_INFO_PORT_JPG = of("dummyInfoPort.jpg");

    public static final Image HAS_ABSENTEE_ICON = ofNew("i_kesseki--1@2x.png");

    public static final Image DELETE_ICON = ofNew("i_del--1-default@2x.png");

    public static final Image DELETE_HOVER_ICON = ofNew("i_del--1-hover@2x.png");

    public static final Image ARROW_UP_ICON = ofNew("i_arrow--1-up@2x.png");

    public static final Image ARROW_DOWN_ICON = ofNew("i_arrow--1-down@2x.png");

    public static final Image MAG_GLASS_ICON = ofNew("i_mag-glass--1-default@2x.png");

    public static final Image MAG_GLASS_HOVER_ICON = ofNew("i_mag-glass--1-hover@2x.png");

    // X
    public static final Image TEXT_ALIGN_LEFT = ofNew("btn_textalign--1-left-default@2x.png");
    /**
     * Each alignment button has a default and an active image; the X group covers left, center and
     * right, and the Y group covers top, middle and bottom.
     */
    public static final Image TEXT_ALIGN_LEFT_ACTIVE = ofNew("btn_textalign--1-left-active@2x.png");
    public static final Image TEXT_ALIGN_CENTER = ofNew("btn_textalign--1-center-default@2x.png");
    public static final Image TEXT_ALIGN_CENTER_ACTIVE = ofNew("btn_textalign--1-center-active@2x.png");
    public static final Image TEXT_ALIGN_RIGHT = ofNew("btn_textalign--1-right-default@2x.png");
    public static final Image TEXT_ALIGN_RIGHT_ACTIVE = ofNew("btn_textalign--1-right-active@2x.png");
    // Y
    public static final Image TEXT_ALIGN_TOP = ofNew("btn_textalign--1-top-default@2x.png");
    public static final Image TEXT_ALIGN_TOP_ACTIVE = ofNew("btn_textalign--1-top-active@2x.png");
    public static final Image TEXT_ALIGN_MIDDLE = ofNew("btn_textalign--1-middle-default@2x.png");
    public static final Image TEXT_ALIGN_MIDDLE_ACTIVE = ofNew("btn_textalign--1-middle-active@2x.png");
    public static final Image TEXT_ALIGN_BOTTOM = ofNew("btn_textalign--1-bottom-default@2x.png");
    public static final Image TEXT_ALIGN_BOTTOM_ACTIVE = ofNew("btn_textalign--1-bottom-active@2x.png");

    /**
     * OFF and ON pair the default and active artwork of each import-order button.
     */
    public static final Image ORDER_NET_IMPORT_OFF = ofNew("btn_order-with-online--1-default@2x.png");

    public static final Image ORDER_NET_IMPORT_ON = ofNew("btn_order-with-online--1-active@2x.png");

    public static final Image ORDER_MEDIA_IMPORT_OFF = ofNew("btn_order-with-media--1-default@2x.png");

    public static final Image ORDER_MEDIA_IMPORT_ON = ofNew("btn_order-with-media--1-active@2x.png");

    /**
     * Unlike the constants, this loads a new Image from images/new on each call, so repeated calls
     * read the file again.
     */
    public static Image getSyasyokuOrientationLandIcon() {
        return ofNew("img_syasyoku_landscape.gif");
    }

    public static Image getSyasyokuOrientationPortIcon() {
        return ofNew("img_syasyoku_portlate.gif");
    }

    /**
     * Resolves against the images folder; ResourceRoot throws NeosRuntimeException if the file is
     * absent.
     */
    private static Image of(String fileName) {
        URI uri = ResourceRoot.getResource("images", fileName);
        return new Image(uri.toString());
    }

    // Loads from the images/new subdirectory
    private static Image ofNew(String fileName) {
        URI uri = ResourceRoot.getResource("images", "new", fileName);
        return new Image(uri.toString());
    }

}
