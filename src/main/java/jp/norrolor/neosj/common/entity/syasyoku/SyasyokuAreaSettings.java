package jp.norrolor.neosj.common.entity.syasyoku;

import lombok.Data;

/**
 * 写植レイアウト設定.<br>
 * 写植のレイアウトエリアについて設定する。<br>
 *
 */
@Data
public class SyasyokuAreaSettings {

    /**
     * 写植の横幅を指定.<br>
     */
    double width;

    /**
     * 写植の高さを指定.<br>
     */
    double height;

    /**
     * 写植エリアの上部余白.<br>
     */
    double marginTop;

    /**
     * 写植エリアの下部余白.<br>
     */
    double marginBottom;

    /**
     * 写植エリアの右側余白.<br>
     */
    double marginRight;

    /**
     * 写植エリアの左側余白.<br>
     */
    double marginLeft;
}
