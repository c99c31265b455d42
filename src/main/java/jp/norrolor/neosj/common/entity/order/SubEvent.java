/*
 * Keeps one sub-event's ordered list of order photos under a parent middle category and reaches
 * the order, photo type and sample settings through that parent. Photos enter through addPhoto,
 * which creates the order's save directories before the first one, and leave through
 * removeOrderPhotoInfo. Readers get streams, a sorted stream driven by sortBy, or an unmodifiable
 * view, while moveOrderPhotoIndex reorders the list in place. fillNonNullFields must run after
 * construction or loading so that sortBy and photoList are non-null before any other method uses
 * them.
 */
package jp.norrolor.neosj.common.entity.order;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.util.DateUtils;
import jp.norrolor.neosj.common.util.ListUtils;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * 中分類配下のサブイベントクラスです。
 */
@Data
public class SubEvent implements DatFileEntity {
	
	/** Java用シリアルバージョンUID */
	private static final long serialVersionUID = 1L;
	
	/** 親の中分類クラス */
	@NonNull
	@ToString.Exclude
	private MiddleCategory middleCategory;
	
	/** 順序番号 */
	private int seq;
	
	/** サブイベントの名前 */
	@NonNull
	private String name;
	
	/** 
	 * 結びつけられたサンプル種別設定のID
	 * nullの場合は主分類区分種別の共通設定を使用する。
	 */
	private UUID goodsSampleTypeSettingId;
	
	/** 写真リスト */
	@NonNull
	@Getter(AccessLevel.NONE)
	@Setter(AccessLevel.PRIVATE)
	List<OrderPhotoInfo> photoList;
	
	/** 写真ソート種別 */
	@NonNull
	private SortBy sortBy;

	/** 
	 * コンストラクタ
	 * @param middleCategory 親の中分類クラス
	 */
	SubEvent(MiddleCategory middleCategory) {
		this.middleCategory = middleCategory;
		fillNonNullFields();
	}

	/**
	 * @NonNull 属性の項目がnullの場合に初期値をセットします。
	 */
	@Override
	public void fillNonNullFields(){
		// Defaults an unset sort type to NONE, so getSortedOrderPhotoInfoStream never dereferences
		// a null sortBy.
		this.setSortBy(nvl(sortBy, SortBy.NONE));
		// Goes through the private setter because the list has no public setter; then each photo
		// gets the same defaulting.
		this.setPhotoList(nvl(photoList, new ArrayList<>()));
		for(OrderPhotoInfo pi : this.photoList) {
			pi.fillNonNullFields();
		}
	}

	/** 
	 * 親の中分類クラスの注文を返します。
	 * @return 親の中分類クラスの注文
	 */
	public Order getOrder() {
		return this.getMiddleCategory().getOrder();
	}

	/** 
	 * 当該サブイベントに指定の画像ファイルの写真を追加します。
	 * <pre>
	 * 注文にまだ写真が1枚もない場合は、追加前に保存先ディレクトリ群を作成する。
	 * </pre>
	 * @param photoFile 追加される写真ファイル
	 * @return 追加された写真情報クラス
	 */
	public OrderPhotoInfo addPhoto(File photoFile) {
		// Counts photos across the whole order, not just this sub-event, so directories are made
		// only once per order.
		if(this.getMiddleCategory().getOrder().getAllPhotoInfoStream().count() == 0) {
			// 最初の写真の追加時に保存先ディレクトリを作成する
			this.middleCategory.getOrder().mkSaveDirs();
		}
		// The new photo gets this sub-event as its parent before it is appended to the end of the
		// list.
		OrderPhotoInfo pi = new OrderPhotoInfo(this, photoFile);
		photoList.add(pi);
		return pi;
	}

	/** 
	 * 当該クラスの配下の写真情報をストリームで返します。
	 * @return 当該クラスの配下の写真情報ストリーム
	 */
	public Stream<OrderPhotoInfo> getAllOrderPhotoInfoStream() {
		return photoList.stream();
	}

	/** 
	 * 当該クラスの配下の「欠席欄用」写真情報をストリームで返します。
	 * @return 当該クラスの配下の「欠席欄用」写真情報ストリーム
	 */
	public Stream<AbsenteePhotoInfo>  getAllAbsenteePhotoInfoStream() {
		// Absentee photos are read from each order photo in list order, so this sub-event's list
		// holds only order photos.
		return getAllOrderPhotoInfoStream()
				.flatMap(orderPhotoInfo -> orderPhotoInfo.getReadOnlyAbsenteePhotoList().stream());
	}

	/** 
	 * 当該クラスの配下の写真情報および「欠席欄用」写真情報をストリームで返します。
	 * @return 当該クラスの配下の全写真情報ストリーム
	 */
	public Stream<AbstractPhotoInfo>  getAllPhotoInfoStream() {
		return Stream.concat(getAllOrderPhotoInfoStream(), getAllAbsenteePhotoInfoStream());
	}

	/**
	 * 当該クラスの配下の写真情報をソート種別に従って並べたストリームで返します。
	 * <pre>
	 * 名前または日時で比較し、NONEの場合は並び替えない。
	 * 比較値がnullの写真は先頭になる。
	 * </pre>
	 * @return 当該クラスの配下の写真情報ストリーム（ソート種別に従った配列順）
	 */
	public Stream<OrderPhotoInfo>  getSortedOrderPhotoInfoStream() {
		// Sorts the read-only view, so the stored list order is never changed by sorting.
		return getReadOnlyPhotoList().stream().sorted((p1, p2)->{
			int sign = 1;
			String s1 = null;
			String s2 = null;
			// Descending only flips the sign of the final comparison; the null checks below ignore
			// it, so null keys sort first in both directions.
			if(sortBy.equals(SortBy.NAME_DESC) || sortBy.equals(SortBy.DATE_DESC)) {
				sign = -1;
			}
			if(sortBy.equals(SortBy.NAME_ASC) || sortBy.equals(SortBy.NAME_DESC)) {
				s1 = p1.getName();
				s2 = p2.getName();
			}else if(sortBy.equals(SortBy.DATE_ASC) || sortBy.equals(SortBy.DATE_DESC)) {
				
				// Dates are compared as formatted strings; the fixed-width digits keep this in
				// time order when both strings carry the same zone suffix.
				s1 = DateUtils.dateTimeToString(p1.getDate(), "yyyyMMddHHmmsszzz"); 
				s2 = DateUtils.dateTimeToString(p2.getDate(), "yyyyMMddHHmmsszzz");
			}else {
				// NONE compares every pair as equal, and since a list stream is ordered, the
				// stable sort keeps the stored order.
				return 0;
			}
			if(s1 == null && s2 == null) {
				return 0;
			}
			if(s1 == null) {
				return -1;
			}
			if(s2 == null) {
				return 1;
			}
			// Example with NAME_DESC: names "a" and "b" give -1 * -1 = 1, so "b" comes first.
			return s1.compareTo(s2) * sign;
		});
	}

	/**
	 * 写真リストの読み取り専用リストを返します。
	 * @return 当該クラスの配下の写真情報リストの読み取り専用リスト
	 */
	public List<OrderPhotoInfo> getReadOnlyPhotoList(){
		// Returns a view, so later adds or removes on the list show through it, but callers cannot
		// change the list with it.
		return Collections.unmodifiableList(this.photoList);
	}
	
	/**
	 * 引数の元画像ファイルに対応する写真情報を返します。
	 * @param file 元画像のファイル
	 * @return 引数の元画像ファイルに対応する写真情報、無い場合はnull
	 */
	public OrderPhotoInfo getOrderPhotoInfo(File file) {
		for(OrderPhotoInfo photoInfo : this.photoList) {
			// File.equals compares path names, so the same image reached by a different path does
			// not match.
			if(photoInfo.getOrigFile().equals(file)) {
				return photoInfo;
			}
		}
		return null;
	}
	
	/**
	 * 写真リストから指定の写真情報を削除します。
	 * @param orderPhotoInfo 削除する写真情報クラス
	 */
	public void removeOrderPhotoInfo(OrderPhotoInfo orderPhotoInfo) {
		// Removes only the first equal element and does nothing when the photo is absent.
		this.photoList.remove(orderPhotoInfo);
	}
	
	/**
	 * 写真ソート種別を設定します。
	 * @param sortBy 写真ソート種別
	 */
	public void setSortBy(SortBy sortBy) {
		this.sortBy = sortBy;
	}
	
	/**
	 * 写真リスト内の写真の位置を移動します。
	 * @param fromIndex 移動元の位置
	 * @param toIndex 移動先の位置
	 */
	public void moveOrderPhotoIndex(int fromIndex, int toIndex) {
		// Changes the stored list order, which is what the NONE sort type shows.
		ListUtils.moveIndex(this.photoList, fromIndex, toIndex);
	}

	/** 
	 * 親の中分類クラスの主分類区分種別を返します（利便性メソッド）。
	 * @return 当該サブイベントの主分類区分種別
	 */
	public PhotoType getPhotoType() {
		return this.getMiddleCategory().getPhotoType();
	}
	
	/** 
	 * サンプル番号が設定された写真のうち、最小のサンプル番号を返します。
	 * @return 当該サブイベントのサンプル写真の最小番号（ない場合は0）
	 */
	public int getMinSampleNumber() {
		// Zero means no value yet, so the first sample number found replaces it.
		int minSampleNo = 0;
		List<OrderPhotoInfo> list = getAllOrderPhotoInfoStream()
		.filter(p -> p.getSampleNo() != null)
		.collect(Collectors.toList());
		for(OrderPhotoInfo photoInfo : list) {
			// Unboxing is safe here because nulls were filtered out above.
			int sampleNo = photoInfo.getSampleNo();
			// Example: sample numbers 4, 2, 7 become 4, then 2, then stay 2.
			if((minSampleNo == 0 || sampleNo < minSampleNo)) {
				minSampleNo = sampleNo;
			}
		}
		return minSampleNo;
	}

	/** 
	 * サンプル番号が設定された写真のうち、最大のサンプル番号を返します。
	 * @return 当該サブイベントのサンプル写真の最大番号（ない場合は0）
	 */
	public int getMaxSampleNumber() {
		// Starting at zero means the result is 0 when no photo has a sample number.
		int maxSampleNo = 0;
		List<OrderPhotoInfo> list = getAllOrderPhotoInfoStream()
		.filter(p -> p.getSampleNo() != null)
		.collect(Collectors.toList());
		for(OrderPhotoInfo photoInfo : list) {
			int sampleNo = photoInfo.getSampleNo();
			if((maxSampleNo < sampleNo)) {
				maxSampleNo = sampleNo;
			}
		}
		return maxSampleNo;
	}
	
	/**
	 * 当該サブイベントに関連付けられたGoodsSampleTypeSettingインスタンスを返します。
	 * <pre>
	 * 設定IDが未指定の場合は、主分類区分種別の共通設定を返す。
	 * </pre>
	 * @return 当該クラスに関連付けられたGoodsSampleTypeSettingインスタンス（注文にサンプル設定がない場合はnull）
	 */
	public GoodsSampleTypeSetting getGoodsSampleTypeSetting() {
		// The order's sample setting is checked first, so a missing setting gives null even when
		// an ID is set.
		GoodsSampleSetting setting = this.getMiddleCategory().getOrder().getGoodsSampleSetting();
		if(setting == null) {
			return null;
		}
		if(this.goodsSampleTypeSettingId == null) {
			return setting.getCommonTypeSetting(this.getMiddleCategory().getPhotoType());
		}
		return setting.getTypeSettingByUuid(this.goodsSampleTypeSettingId);
	}
	
	/**
	 * 写真リストに指定のファイルと同じ元画像ファイルの写真が含まれている場合はtrueを返します。
	 * @param photoFile 元画像ファイル
	 * @return 写真リストに指定のファイルと同じ元画像ファイルの写真が含まれている場合はtrue
	 */
	public boolean hasSameOrigFile(File photoFile) {
		return this.photoList.stream().anyMatch(pi -> pi.getOrigFile().equals(photoFile));
	}

	/**
	 * 写真リストに指定のファイルと同名の元画像ファイルの写真が含まれている場合はtrueを返します。
	 * @param photoFile 元画像ファイル
	 * @return 写真リストに指定のファイルと同名の元画像ファイルの写真が含まれている場合はtrue
	 */
	public boolean hasSameOrigFileName(File photoFile) {
		// Only the file names are compared, so files of the same name in different directories
		// count as a match.
		return this.photoList.stream().anyMatch(pi -> pi.getOrigFile().getName().equals(photoFile.getName()));
	}
	
	/**
	 * 写真リストに「欠席欄用」写真が含まれていれば trueを返します。
	 * @return 写真リストに「欠席欄用」写真が含まれていれば true
	 */
	public boolean hasAbsenteePhoto() {
		return 0 < getAllAbsenteePhotoInfoStream().count();
	}

}
