/*
 * Download permission flags, each pairing a two-digit code with a Japanese display name, both
 * exposed by Lombok getters.
 */
package jp.norrolor.neosj.common.entity.order;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * ダウンロードフラグ
 */
@Getter
@RequiredArgsConstructor
public enum IdcardDlflg {

    DL_NG       ("10", "ダウンロード不可"),
    DL_OK       ("20", "ダウンロード可能"),
    DL_ONLY     ("30", "ダウンロード専用"),

    ;

    private final String code;
    private final String name;
}
