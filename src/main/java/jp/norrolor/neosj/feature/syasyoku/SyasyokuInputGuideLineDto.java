package jp.norrolor.neosj.feature.syasyoku;

import java.util.ArrayList;

import javafx.scene.shape.Line;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * プレビュー領域に表示するマージンGuide作成用DTO
 */
@Data
@AllArgsConstructor
public class SyasyokuInputGuideLineDto {
    /**
     * マージンGuideを表すLineインスタンス
     */
    ArrayList<Line> lineList;

    /**
     * テキスト枠を表すかどうかの判定
     */
    boolean isTextLabel;
}
