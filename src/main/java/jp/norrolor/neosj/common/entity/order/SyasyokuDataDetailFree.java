/*
 * Free-layout detail: any number of text items plus an optional logo image, with a default text
 * item kept alongside. drawItems draws every text item in list order and then the logo.
 * getTextItems and getLogoItem hand out these fields directly. getInputtedText returns a fixed
 * label instead of the text content.
 */
package jp.norrolor.neosj.common.entity.order;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import lombok.Getter;
import lombok.Setter;

/**
 * フリー入力型のペイロード
 */
public class SyasyokuDataDetailFree extends SyasyokuDataDetail {

    private static final long serialVersionUID = 1L;

    @Getter @Setter
    private List<SyasyokuItemText> itemTextList = new ArrayList<SyasyokuItemText>();

    @Getter @Setter
    private SyasyokuItemImage logoImage;

    // フリー入力時のデフォルト要素情報
    @Getter @Setter
    private SyasyokuItemText itemTextDefault;

    @Override
    public SyasyokuDataDetailFree clone() {
        try {
            SyasyokuDataDetailFree ret = (SyasyokuDataDetailFree)super.clone();

            // A fresh list of cloned items keeps the copy's texts independent of the original's.
            ret.itemTextList = new ArrayList<>();
            for (SyasyokuItemText itemText : this.itemTextList) {
                ret.itemTextList.add(itemText.clone());
            }
            if (this.logoImage != null) ret.logoImage = null;
            // itemTextDefault must be non-null here, because clone is called on it directly.
            ret.itemTextDefault = this.itemTextDefault.clone();

            return ret;
        } catch (Exception e) {
            throw new NeosRuntimeException("写植データの複製に失敗しました。", e);
        }
    }

    @Override
    public void drawItems(GraphicsContext context) {
        for (SyasyokuItemText itemText : itemTextList) {
            drawItemText(context, itemText);
        }
        // ロゴ画像があれば描画
        if (logoImage != null) {
            // Drawn after all texts, so the logo appears on top of any text it overlaps.
            drawItemImage(context, logoImage);
        }
    }

    /**
     * 写植データ内の要素内テキストを追加(入力)するメソッド。
     *
     * @param itemText 写植データ内の要素内テキスト情報
     */
    public void addItemText(SyasyokuItemText itemText) {
        this.itemTextList.add(itemText);
    }

    /**
     * 写植データ内のロゴ画像を保存するメソッド。
     *
     * @param saveDir 画像保存フォルダ
     * @param image 保存する画像
     * @param format 画像フォーマット
     */
    public void saveLogoImage(File saveDir, Image image, String format) throws IOException {
        // Delegates to the current logoImage, so a logo item must be set before this is called.
        this.logoImage.saveImageUseOrig(saveDir, image, format);
    }

    @Override
    public String getInputtedText() {
        // フリー明細選択時は固定の文言を返す。
        return "自由写植入力済み";
    }

    @Override
    public List<SyasyokuItemText> getTextItems() {
        // Returns the live list rather than a copy.
        return itemTextList;
    }

    @Override
    public SyasyokuItemImage getLogoItem() {
        return logoImage;
    }
}
