package jp.norrolor.neosj.common.entity.order;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode;

import lombok.Data;

/**
 * 写植データクラスです。
 * <pre>
 * 横長写真用と縦長写真用の明細を保持する。
 * </pre>
 */
@Data
public class SyasyokuData implements DatFileEntity {
	
	/** Java用シリアルバージョンUID */
	private static final long serialVersionUID = 1L;
	
	/** 写植モード */
	private SyasyokuMode syasyokuMode;

	/** 写植入力グループ */
	private String syasyokuInputGroup;
	
	/** サイズ名 */
	private String itemSizeName;

	/** 順序番号 */
	private Integer seq;

	/** 横長写真用の明細 */
	private SyasyokuDataDetail landscapeDetail;

	/** 縦長写真用の明細 */
	private SyasyokuDataDetail portraitDetail;

	/**
	 * @NonNull 属性の項目がないため、何もしません。
	 */
	@Override
	public void fillNonNullFields() {}

	/**
	 * 横長または縦長を示すPhotoOrientationを指定して、以下のいずれかの明細を取得します。
	 *  横長写真用の明細
	 *  縦長写真用の明細
	 * @param photoOrientation PhotoOrientation
	 * @return 横長または縦長を示すPhotoOrientationを指定して、以下のいずれかの明細を取得します。
	 *  横長写真用の明細
	 *  縦長写真用の明細
	 */
	public SyasyokuDataDetail getDetail(PhotoOrientation photoOrientation) {
		// photoOrientation must not be null. Every orientation that is not landscape reads the
		// portrait detail, and either detail may be null.
		if(photoOrientation.isLandscape()) {
			return this.landscapeDetail;
		}else {
			return this.portraitDetail;
		}
	}

	/**
	 * 横長または縦長を示すPhotoOrientationを指定して、
	 *  横長写真用の明細
	 *  縦長写真用の明細
	 * のいずれかを指定します。
	 * @param photoOrientation PhotoOrientation
	 * @param detail 明細
	 */
	public void setDetail(PhotoOrientation photoOrientation, SyasyokuDataDetail detail) {
		// This uses the same split as getDetail, so a value set here is read back with the same
		// orientation.
		if(photoOrientation.isLandscape()) {
			this.landscapeDetail = detail;
		}else {
			this.portraitDetail = detail;
		}
	}
}
