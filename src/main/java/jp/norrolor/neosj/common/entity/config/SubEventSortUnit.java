/*
 * Sort units for sub-events: by file name, or registration order.
 */
package jp.norrolor.neosj.common.entity.config;

public enum SubEventSortUnit {
	/** ファイル名 */
	FILE_NAME,
	/** 登録順 */
	NONE
}
