/*
 * Holds the typesetting settings as a Lombok @Data bean and fills each null field with a default
 * on construction and whenever fillNonNullFields is called again. The font colour is stored as an
 * AWT Color but is read and written as a JavaFX Color, converted by ColorUtil.
 */
package jp.norrolor.neosj.common.entity.config;

import java.awt.Color;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.HorizonAlignType;
import jp.norrolor.neosj.common.entity.order.VerticalAlignType;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode;
import jp.norrolor.neosj.common.util.ColorUtil;
import jp.norrolor.neosj.common.util.EnvUtils;

import lombok.Data;
import lombok.NonNull;

@Data
public class SyasyokuConfig implements DatFileEntity {

    private static final long serialVersionUID = 1L;

    /** 写植モード */
    @NonNull private SyasyokuMode syasyokuMode;
    /** 余白 */
    @NonNull private Integer marginTop;
    @NonNull private Integer marginLeft;
    @NonNull private Integer marginRight;
    @NonNull private Integer marginBottom;
    /** 行間（上側） */
    @NonNull private Integer lineSpaceUpper;
    /** 行間（下側） */
    @NonNull private Integer lineSpaceLower;
    /** 写植文字列の位置（水平方向） */
    @NonNull private HorizonAlignType hAlign;
    /** 写植文字列の位置（垂直方向） */
    @NonNull private VerticalAlignType vAlign;
    /** フォント */
    @NonNull private String fontName;
    /** フォント色 */
    @NonNull private Color fontColor; // AWTの色で保存する
    /** ガイドを表示するか */
    @NonNull private Boolean showGuide;

    public SyasyokuConfig() {
        fillNonNullFields();
    }

    @Override
    public void fillNonNullFields() {
        setSyasyokuMode(nvl(syasyokuMode, SyasyokuMode.THREE_LINES_MODE));
        setMarginTop(nvl(marginTop, 0));
        setMarginLeft(nvl(marginLeft, 0));
        setMarginRight(nvl(marginRight, 0));
        setMarginBottom(nvl(marginBottom, 0));
        setLineSpaceUpper(nvl(lineSpaceUpper, 0));
        setLineSpaceLower(nvl(lineSpaceLower, 0));
        setHAlign(nvl(hAlign, HorizonAlignType.CENTER));
        setVAlign(nvl(vAlign, VerticalAlignType.MIDDLE));
        // The default font depends on the operating system that EnvUtils reports.
        setFontName(nvl(fontName, EnvUtils.isWin() ? "メイリオ" : "Hiragino Kaku Gothic Pro"));
        // The stored AWT colour is converted to JavaFX so it can fall back to black, and the
        // JavaFX setter then converts it back, so the field stays an AWT Color.
        setFontColor(nvl(ColorUtil.awtToFx(fontColor), javafx.scene.paint.Color.BLACK));
        setShowGuide(nvl(showGuide, false));
    }

    // fontColorだけは処理をoverrideする
    public javafx.scene.paint.Color getFontColor() {
        return ColorUtil.awtToFx(fontColor);
    }
    public void setFontColor(javafx.scene.paint.Color fontColor) {
        this.fontColor = ColorUtil.fxToAwt(fontColor);
    }

}
