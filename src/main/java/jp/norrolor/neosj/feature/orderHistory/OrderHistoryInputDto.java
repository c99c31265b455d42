/*
 * Carries the order history search text and an externally chosen order folder, or the folder that
 * holds order folders.
 */
package jp.norrolor.neosj.feature.orderHistory;

import java.io.File;

import lombok.Data;

@Data
public class OrderHistoryInputDto {
	/** 現在の検索テキスト */
	private String searchText;
	/**
	 * 外部指定の注文フォルダもしくは注文フォルダを格納するフォルダ
	 */
	private File selectedOrderSaveDir;
}
