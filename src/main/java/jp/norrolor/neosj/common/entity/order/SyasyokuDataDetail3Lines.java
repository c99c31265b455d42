/*
 * Detail made of three fixed text lines, each a SyasyokuItemText, plus margin and spacing values.
 * drawItems draws all three lines through the base drawItemText. getInputtedText and getTextItems
 * both skip lines that are null or blank. clone gives the copy its own line objects.
 */
package jp.norrolor.neosj.common.entity.order;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.canvas.GraphicsContext;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import lombok.Getter;
import lombok.Setter;

/**
 * 3行テキスト型のペイロード
 */
public class SyasyokuDataDetail3Lines extends SyasyokuDataDetail {

    private static final long serialVersionUID = 1L;

    @Getter @Setter
    private Integer marginTop;
    @Getter @Setter
    private Integer marginLeft;
    @Getter @Setter
    private Integer marginRight;
    @Getter @Setter
    private Integer marginBottom;
    @Getter @Setter
    private Integer spacing1;
    @Getter @Setter
    private Integer spacing2;
    @Getter @Setter
    private SyasyokuItemText line1 = new SyasyokuItemText();
    @Getter @Setter
    private SyasyokuItemText line2 = new SyasyokuItemText();
    @Getter @Setter
    private SyasyokuItemText line3 = new SyasyokuItemText();

    @Override
    public SyasyokuDataDetail3Lines clone() {
        try {
            SyasyokuDataDetail3Lines ret = (SyasyokuDataDetail3Lines)super.clone();

            // Without these clones the copy would share the same line objects as the original, and
            // editing one would change the other.
            ret.line1 = this.line1.clone();
            ret.line2 = this.line2.clone();
            ret.line3 = this.line3.clone();

            return ret;
        } catch (Exception e) {
            throw new NeosRuntimeException("写植データの複製に失敗しました。", e);
        }
    }

    @Override
    public void drawItems(GraphicsContext context) {
        // 1～3行の入力テキストを描画
        drawItemText(context, line1);
        // Lines are drawn in order, so where they overlap a later line paints over an earlier one.
        drawItemText(context, line2);
        drawItemText(context, line3);
    }

    @Override
    public String getInputtedText() {

        StringBuilder sb = new StringBuilder();

        // Each non-blank line is followed by one space, e.g. "A", blank, "C" builds "A C ".
        if ( line1.getText() != null && !line1.getText().isBlank() ) {
            sb.append( line1.getText() ).append( " " );
        }

        if ( line2.getText() != null && !line2.getText().isBlank() ) {
            sb.append( line2.getText() ).append( " " );
        }

        if ( line3.getText() != null && !line3.getText().isBlank() ) {
            sb.append( line3.getText() ).append( " " );
        }

        // 末尾の区切りスペースは不要なので削除
        if (sb.length() > 0) {
            // Removes the trailing space, turning "A C " into "A C"; when every line is blank the
            // builder is empty and nothing is removed.
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    @Override
    public List<SyasyokuItemText> getTextItems() {
        // 入力された行のみリストに追加して返却
        List<SyasyokuItemText> list = new ArrayList<>();
        // A new list holds only lines with visible text, so with line2 blank the list is [line1,
        // line3].
        if ( line1.getText() != null && !line1.getText().isBlank() ) {
            list.add(line1);
        }
        if ( line2.getText() != null && !line2.getText().isBlank() ) {
            list.add(line2);
        }
        if ( line3.getText() != null && !line3.getText().isBlank() ) {
            list.add(line3);
        }
        return list;
    }
}
