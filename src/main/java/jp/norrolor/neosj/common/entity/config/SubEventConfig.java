/*
 * Holds how sub-events are ordered: the sort unit and whether the order is ascending. The
 * constructor calls fillNonNullFields, whose defaults give file-name order, ascending.
 */
package jp.norrolor.neosj.common.entity.config;

import jp.norrolor.neosj.common.entity.DatFileEntity;

import lombok.Data;

@Data
public class SubEventConfig implements DatFileEntity {

	//==================================================
	// serialVersionUID
	//==================================================
	private static final long serialVersionUID = 1L;

	//==================================================
	// フィールド
	//==================================================
	
	/**
	 * ソート単位
	 */
	private SubEventSortUnit sortUnit;
	
	/**
	 * 昇順か否か
	 */
	private Boolean isAsc;
	
	//==================================================
	// コンストラクタ
	//==================================================
	public SubEventConfig() {
		fillNonNullFields();
	}

	//==================================================
	// メソッド
	//==================================================
	@Override
	public void fillNonNullFields() {
		// Defaults to ordering by file name; NONE keeps registration order instead.
		sortUnit = nvl(sortUnit, SubEventSortUnit.FILE_NAME);
		// Ascending is the default direction.
		isAsc = nvl(isAsc, true);
	}
}
