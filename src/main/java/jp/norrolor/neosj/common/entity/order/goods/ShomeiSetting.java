/*
 * Holds one goods item's order settings: processing flags, trimming targets, the folder output
 * type, the downloadable-days value and a list of per-size settings. The constructor calls
 * fillNonNullFields so the list, both trimming types and the days value start non-null. clone
 * makes a shallow field copy and then rebuilds the list from cloned size settings, so the copy and
 * the original never share a list.
 */
package jp.norrolor.neosj.common.entity.order.goods;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.config.MarginTrimmingType;
import jp.norrolor.neosj.common.entity.config.SchoolBadgeTrimmingType;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class ShomeiSetting implements DatFileEntity, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * サイズ別設定
	 */
	List<ShomeiSizeSetting> sizeSettingList;

	/**
	 * データディスクを作成するか
	 */
	private boolean isCreateDataDisc = false;

	/**
	 * シール貼りの有無
	 */
	private boolean isSealPasting = true;

	/**
	 * 穴あけの有無
	 */
	private boolean isPunching = true;

	/**
	 * PCダウンロードの場合、ファイル名印字の有無
	 */
	private boolean isFileNamePrint = false;

	/**
	 * クラス毎に整理
	 */
	private boolean isClassCardPrint = false;

	/**
	 * 台紙組み込み時にもトリミングをする
	 */
	private boolean isAssembleTrimming = true;

	/*
	 * マージントリミング対象
	 */
	private MarginTrimmingType marginTrimmingType;

	/**
	 * 校章トリミング対象
	 */
	private SchoolBadgeTrimmingType schoolBadgeTrimmingType;

	/**
	 * ダウンロード時フォルダ出力タイプ<br/>
	 * 0:PC・SD共通<br/>
	 * 1:学年別<br/>
	 * 2:クラス別
	 */
	private int printFolderFileName = 0;

	/**
	 * 写命ダウンロード可能な日数
	 */
	@NonNull
	private ShomeiDownloadableDays shomeiDownloadableDays;

	/**
	 * Field initializers run before this body, so only the fields without one are filled here.
	 */
	public ShomeiSetting() {
		// 未設定の項目に既定値を設定
		fillNonNullFields();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fillNonNullFields() {
		// Only null fields are replaced and values already set are kept; the supplier builds a new
		// list only when one is needed.
		this.sizeSettingList = nvlGet(this.sizeSettingList, () -> new ArrayList<>());
		this.marginTrimmingType = nvl(this.marginTrimmingType, MarginTrimmingType.NO_MARGIN);
		this.schoolBadgeTrimmingType = nvl(this.schoolBadgeTrimmingType, SchoolBadgeTrimmingType.FACE_SIZE);
		this.shomeiDownloadableDays = nvl(this.shomeiDownloadableDays, ShomeiDownloadableDays.DAYS_120);
	}

	/**
	 * 商品・見本データの複製
	 *
	 * @return 複製した商品・見本データ
	 */
	@Override
	public ShomeiSetting clone() {
		// Any failure is rethrown as NeosRuntimeException, including a NullPointerException when
		// sizeSettingList is null.
		try {
			// フィールドの浅いコピー
			ShomeiSetting clone = (ShomeiSetting) super.clone();

			//サイズ別設定のクローン
			clone.sizeSettingList = sizeSettingList
					.stream()
					.map(s -> s.clone())
					.collect(Collectors.toList());

			return clone;
		} catch (Exception e) {
			throw new NeosRuntimeException("商品・見本データの複製に失敗しました。", e);
		}
	}
}
