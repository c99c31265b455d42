/*
 * Holds one photo order as a tree: photo type (大区分), then middle categories, then sub events, then
 * photo infos, and stores it with Java serialization in its own directory under orderFiles in the
 * app data directory. New orders build the tree through the constructor and fillNonNullFields, and
 * loadOrder runs the same method on each deserialized order. saveToFile writes the full order to
 * order.dat and an OrderSummary to summary.dat. The static loaders list, hide and delete orders by
 * their summaries, so listing does not deserialize full orders. The save directory is assigned by
 * mkSaveDirs, directly or through saveToFile, and getSaveDir, delete, the syasyoku file paths and
 * the Order log helper all need it set.
 */
package jp.norrolor.neosj.common.entity.order;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.entity.DatFileEntity;
import jp.norrolor.neosj.common.entity.EntityDeserializeException;
import jp.norrolor.neosj.common.entity.config.BasicConfig;
import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.info.shop.ShopInfo;
import jp.norrolor.neosj.common.entity.order.event.Event;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleSetting;
import jp.norrolor.neosj.common.entity.order.goods.GoodsSampleTypeSetting;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.util.DateUtils;
import jp.norrolor.neosj.common.util.FileUtils;
import jp.norrolor.neosj.common.util.InputStepUtils;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 注文情報
 */
@Data
public class Order implements DatFileEntity {

	private static Logger logger = LoggerFactory.getLogger(Order.class);

	/** 注文データファイル名 */
	private static final String DAT_FILENAME = "order.dat";

	/** 注文概要ファイル名 */
	private static final String SUMMARY_DAT_FILENAME = "summary.dat";

	/** クラスバージョン */
	private static final long serialVersionUID = 1L;

	/** 注文情報保存先ディレクトリのルート */
	private static final File ORDER_ROOT_DIR = Paths.get(AppDataInfo.load().getAppDataDir(), "orderFiles").toFile();
	static {
		// The root is resolved from AppDataInfo and created once when the class loads, so the
		// loaders and listFiles calls below work against an existing orderFiles directory.
		if(!ORDER_ROOT_DIR.exists()) {
			ORDER_ROOT_DIR.mkdirs();
		}
	}

	/** 注文名 */
	private String name;

	/** データ保存場所 */
	@Setter(AccessLevel.NONE)
	private File saveDir;

	/** メニュータイプ */
	@NonNull
	private final MenuType menuType;

	/** 注文開始日時 */
	@NonNull
	private LocalDateTime orderStartDateTime;

	/** 注文区分 */
	private OrderCategory orderCategory;

	/** 証明区分 */
	private ShomeiCategory shomeiCategory;

	/** イベント区分 */
	private Event event;

	/** 製品・サンプル設定 */
	private GoodsSampleSetting goodsSampleSetting;

	/** サンプル番号設定モード */
	@NonNull
	private SampleNoMode sampleNoMode;

	/** 入力画面の情報 */
	@NonNull
	private InputStep inputStep;

	/**
	 * 大区分と中区分の組み合わせ。<br>
	 * 中区分に所属するサブイベントのリストも、暗黙的に格納する。
	 * <ul>
	 *   <li>通常注文の場合、大区分：（スナップ・グループ）＊中区分1<br>
	 *       クイックアップロードの場合、大区分：（スナップ・グループ）＊中区分N</li>
	 *   <li>証明写真の場合、大区分：（証明）＊中区分1</li>
	 *   <li>デジカメプリントの場合、大区分：（デジカメ）＊中区分1</li>
	 *   <li>集合写真の場合、大区分：（集合）＊中区分1</li>
	 * </ul>
	 */
	@NonNull
	@Getter(AccessLevel.PRIVATE)
	@Setter(AccessLevel.PRIVATE)
	private Map<PhotoType, List<MiddleCategory>> middleCategoryListMap;

	/** 文字入りプリント画像リスト */
	private List<File> stringImageList = new ArrayList<>();

	/** 送信ID等の情報 */
	@NonNull
	private SendOrderInfo sendOrderInfo;

	/** サンプル番号が振られ済みかどうか */
	private boolean isSampleNoAssigned;

	/** 写植種類をキーとした、写植データの格納マップ */
	@Setter
	private Map<String, SyasyokuData> syasyokuDataMap = new HashMap<>();

	/** 注文情報を表示するかどうか */
	private boolean isDisplay;

	/** 注文がロックされているかどうか */
	@Setter
	private boolean isLocked;

	/**
	 * 新規注文を作成するコンストラクタ。
	 * @param menuType メニュー区分
	 */
	public Order(MenuType menuType) {
		logger.info(String.format("新規注文情報を作成します。 menuType=%s", menuType));

		this.menuType = menuType;
		// The first step of the menu's input-step list becomes the starting screen;
		// fillNonNullFields only replaces an inputStep that is null, so EVENT_SELECTION is not
		// used for new orders.
		this.inputStep = InputStepUtils.createInputStepList(menuType).get(0);
		this.isDisplay = true;

		// This runs after menuType is assigned because createMiddleCategoryListMap and
		// getPhotoTypeList both branch on it.
		fillNonNullFields();
	}

	/**
	 * Called from the constructor and again by loadOrder after each deserialization, so existing
	 * values must survive and only missing ones are supplied.
	 */
	@Override
	public void fillNonNullFields() {
		setOrderStartDateTime(nvl(orderStartDateTime, LocalDateTime.now()));
		setInputStep(nvl(inputStep, InputStep.EVENT_SELECTION));
		setMiddleCategoryListMap(nvlGet(middleCategoryListMap, () -> createMiddleCategoryListMap()));
		setSendOrderInfo(nvlGet(sendOrderInfo, () -> new SendOrderInfo(this)));

		// The loop looks up keys from getPhotoTypeList, so it relies on the map holding a list for
		// every photo type of this menu; a missing key would give a null list here.
		List<PhotoType> photoTypeList = getPhotoTypeList();
		for(PhotoType type : photoTypeList) {
			List<MiddleCategory> middleCategoryList = middleCategoryListMap.get(type);
			for(MiddleCategory mc : middleCategoryList) {
				mc.fillNonNullFields();
			}
		}

		setSyasyokuDataMap(nvlGet(syasyokuDataMap, () -> new HashMap<>()));

		// sendOrderInfo is filled last, after setSendOrderInfo above has made sure it exists.
		sendOrderInfo.fillNonNullFields();
	}

	/**
	 * 中区分リストの初期状態のMapを生成する。<br>
	 * 通常とクイックアップロードで初期状態が異なる。
	 * @return 中区分リストのMap
	 */
	@NonNull
	private Map<PhotoType, List<MiddleCategory>> createMiddleCategoryListMap() {
		// LinkedHashMap keeps the keys in getPhotoTypeList order, so every map.values() stream in
		// this class visits SNAP before GROUP.
		Map<PhotoType, List<MiddleCategory>> map = new LinkedHashMap<>();

		List<PhotoType> photoTypeList = getPhotoTypeList();
		for(PhotoType type : photoTypeList) {
			List<MiddleCategory> middleCategoryList = new ArrayList<>();
			map.put(type, middleCategoryList);

			// クイックアップロードでは中区分を事前に作らない
			if(menuType != MenuType.QUICK_UPLOAD) {
				// Every menu other than quick upload starts with exactly one middle category per
				// photo type; for example a snap order starts with SNAP holding one category and
				// GROUP holding one. A quick upload order starts with two empty lists, which
				// addMiddleCategory fills.
				middleCategoryList.add(new MiddleCategory(this, type));
			}
		}

		return map;
	}

	/**
	 * 選択されたメニュー区分に対応するPhotoTypeリストを生成する。
	 * @return メニューに対応するPhotoTypeを含むリスト。NonNull
	 */
	@NonNull
	public List<PhotoType> getPhotoTypeList() {
		// A new list is built on each call from menuType. Any menu other than SHOMEI,
		// DIGICAME_PRINT and GROUP_PHOTO, including quick upload, yields SNAP and GROUP, in that
		// order.
		List<PhotoType> photoTypeList = new ArrayList<>();
		if(MenuType.SHOMEI.equals(menuType)) {
			photoTypeList.add(PhotoType.SHOMEI);
		}
		else if(MenuType.DIGICAME_PRINT.equals(menuType)) {
			photoTypeList.add(PhotoType.DIGICAME);
		}
		else if(MenuType.GROUP_PHOTO.equals(menuType)) {
			photoTypeList.add(PhotoType.GROUP_PHOTO);
		}
		else {
			photoTypeList.add(PhotoType.SNAP);
			photoTypeList.add(PhotoType.GROUP);
		}

		return photoTypeList;
	}

	/**
	 * 選択された大区分に対応する中区分リストを取得する
	 * @param type 大区分
	 * @return 中区分リスト
	 */
	public List<MiddleCategory> getMiddleCategoryList(PhotoType type) {
		// Returns the live list held in the map, so adding to or removing from it changes this
		// order. A photo type that is not in this menu returns null.
		return middleCategoryListMap.get(type);
	}

	/**
	 * クイックアップロードのみが使用できる、中区分の追加機能。<br>
	 * @param type 大区分
	 * @param name 中区分に設定する名称
	 * @return 新たに作成された中区分
	 * @throw クイックアップロード以外の場合、例外
	 */
	public MiddleCategory addMiddleCategory(PhotoType type, String name) {
		if( ! isMiddleCategoryUsed()) {
			throw new NeosRuntimeException("クイックアップロード以外では中区分の追加は行えません。");
		}

		// Unlike getMiddleCategoryList, this check ties adding categories to
		// menuType.isQuickUpload(), so the one-category shape of every other menu is kept.
		return addMiddleCategoryPrivate(type, name);
	}

	/**
	 * 中区分を追加する。
	 * <ul>
	 * <li>通常の注文では、1イベント→1大区分→1中区分となっているのを維持する</li>
	 * <li>クイックアップロードの注文は、1イベント→1大区分→N中区分</li>
	 * </ul>
	 * @param type
	 * @param name
	 * @return 新たに作成された中区分
	 */
	private MiddleCategory addMiddleCategoryPrivate(PhotoType type, String name) {
		MiddleCategory mc = new MiddleCategory(this, type);
		mc.setName(name);
		// type must be a key of the map for this menu. Names are not checked for clashes here;
		// duplicateMiddleCategor reports them later.
		middleCategoryListMap.get(type).add(mc);

		return mc;
	}

	/**
	 * 注文中で持っている全てのOrderPhotoInfoオブジェクトを列挙するストリームを生成する
	 * @return OrderPhotoInfoのストリーム
	 */
	public Stream<OrderPhotoInfo> getAllOrderPhotoInfoStream() {
		// Walks photo type, then middle category, then sub event, then photo, in map order,
		// reading each sub event's photoList field directly.
		return middleCategoryListMap.values().stream()
				.flatMap(middleCategoryList -> middleCategoryList.stream())
				.flatMap(middleCategory -> middleCategory.getSubEventList().stream())
				.flatMap(subEvent -> subEvent.photoList.stream());
	}

	/**
	 * 注文中で持っている全てのAbsenteePhotoInfoオブジェクトを列挙するストリームを生成する
	 * @return AbsenteePhotoInfoのストリーム
	 */
	public Stream<AbsenteePhotoInfo> getAllAbsenteePhotoInfoStream() {
		// Absentee photos hang off order photos, so only those attached to photos reachable from
		// the map are visited.
		return getAllOrderPhotoInfoStream()
				.flatMap(orderPhotoInfo -> orderPhotoInfo.getReadOnlyAbsenteePhotoList().stream());
	}

	/**
	 * 注文中で持っている全ての写真オブジェクトを列挙するストリームを生成する
	 * @return 写真オブジェクトのストリーム
	 */
	public Stream<AbstractPhotoInfo> getAllPhotoInfoStream() {
		// Order photos come first, then absentee photos. The stream is lazy, so anyMatch callers
		// stop at the first hit.
		return Stream.concat(getAllOrderPhotoInfoStream(),
				getAllAbsenteePhotoInfoStream());
	}

	/**
	 * 注文中に指定の写真と同じ取込元を持つか判定する。
	 * AbsenteePhotoInfoも含めて判定する。
	 * @param photoFile
	 * @return 確認結果
	 */
	public boolean hasSameOrigFileInAll(File photoFile) {
		// File.equals compares abstract paths, so the same file reached through a differently
		// spelled path does not match. getOrigFile must be non-null for every photo.
		return getAllPhotoInfoStream()
				.anyMatch(pi -> pi.getOrigFile().equals(photoFile));
	}

	/**
	 * 注文中に指定の写真と同じ取込元を持つか判定する。
	 * AbsenteePhotoInfoは判定しない。
	 * @param photoFile
	 * @return 確認結果
	 */
	public boolean hasSameOrigFileInOrderPhoto(File photoFile) {
		return getAllOrderPhotoInfoStream()
				.anyMatch(pi -> pi.getOrigFile().equals(photoFile));
	}

	/**
	 * 指定の大区分の全てのOrderPhotoInfoオブジェクトをリストで返す
	 * @return OrderPhotoInfoのList
	 */
	public List<OrderPhotoInfo> getOrderPhotoInfoList(PhotoType photoType) {
		// getSubEventList returns null for a photo type that is not in this menu, and stream()
		// would then throw here.
		return getSubEventList(photoType).stream()
				.flatMap(s -> s.getAllOrderPhotoInfoStream())
				.collect(Collectors.toList());
	}

	/**
	 * 注文データ保存先ディレクトリを作成する。<br>
	 * 保存先ディレクトリは、orderFiles/#OrderId#/となる。<br>
	 * OrderIdは、店舗コード・注文開始日時・乱数より生成したMD5ハッシュ。
	 */
	void mkSaveDirs() {
		// A second call keeps the existing directory, which is why getCopyOrder sets saveDir to
		// null before calling it.
		if(null != saveDir) {
			return;
		}

		String shopCode = ShopInfo.load().getShop().getId();
		String time = DateUtils.dateTimeToString(orderStartDateTime, "yyyyMMddHHmmss");
		// preOrderId is the shop code followed by the 14-digit start time. Appending Math.random()
		// on each attempt gives a different hash every pass.
		String preOrderId = shopCode + time;
		// 時刻だけではID生成に不安があるので、ランダム値を組み合わせる
		for(int i = 0; i < 100; i++) {
			// The 32-character upper-cased MD5 hex becomes both the directory name and the ID
			// printed in log messages.
			String orderId = DigestUtils.md5Hex(preOrderId + Math.random()).toUpperCase();
			File dir = new File(ORDER_ROOT_DIR, orderId);
			// A directory that already exists means the ID is taken. At most 100 attempts are made
			// before the exception after the loop.
			if(dir.exists()) {
				continue;
			}

			// saveDir is assigned before mkdirs so the Order log helper, which reads
			// getSaveDir().getName(), can print the new ID.
			saveDir = dir;

			logger.info(generateOrderMessage("注文データの保存ディレクトリを作成します。", this));
			if(dir.mkdirs()) {
				logger.info(generateOrderMessage("注文データの保存ディレクトリを作成しました。", this));
				return;
			}
			else {
				throw new NeosRuntimeException(generateOrderMessage("注文ディレクトリの作成に失敗しました。", this));
			}
		}

		// 100回試しても未使用のディレクトリ名が得られなかった場合
		throw new NeosRuntimeException("注文ディレクトリ名称の生成に失敗しました。");
	}

	/**
	 * 注文データと注文概要を保存する。
	 * 保存先ディレクトリが未作成の場合は作成する。
	 */
	public void saveToFile() {
		// The first save assigns the directory, so later saves overwrite the same two files.
		if(null == saveDir) {
			mkSaveDirs();
		}

		logger.info(generateOrderMessage("注文データを保存します。", this));
		// The whole object graph reachable from this order is serialized, so every field type in
		// it must be Serializable. order.dat is written first, and a failure there throws before
		// summary.dat is touched.
		try(ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(saveDir, DAT_FILENAME)))) {
			oos.writeObject(this);
		}
		catch(IOException e) {
			throw new NeosRuntimeException(generateOrderMessage("注文データの保存に失敗しました。", this), e);
		}
		try(ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(saveDir, SUMMARY_DAT_FILENAME)))) {
			// The summary is built from the current state, so isDisplay, name and send state in
			// summary.dat match order.dat after each save.
			oos.writeObject(new OrderSummary(this));
		}
		catch(IOException e) {
			throw new NeosRuntimeException(generateOrderMessage("注文データサマリの保存に失敗しました。", this), e);
		}
		logger.info(generateOrderMessage("注文データを保存しました。", this));
	}

	/**
	 * 注文中の全写真のサンプル番号を列挙したリストを返す。
	 * @return サンプル番号が設定された場合はそのリスト、されない場合は空のリスト
	 */
	public List<Integer> getSampleNoList() {
		// Same walk as getAllOrderPhotoInfoStream. Photos without a sample number are dropped, so
		// an unnumbered order gives an empty list; duplicate numbers are kept.
		return middleCategoryListMap.values().stream()
				.flatMap(middleCategoryList -> middleCategoryList.stream())
				.flatMap(middleCategory -> middleCategory.getSubEventList().stream())
				.flatMap(subEvent -> subEvent.photoList.stream())
				.map(orderPhotoInfo -> orderPhotoInfo.getSampleNo())
				.filter(sampleNo -> sampleNo != null)
				.collect(Collectors.toList());
	}

	/**
	 * 指定の名前を持つSubEventを返す。<br>
	 * 同名のものが複数ある場合は、最初に見つかったものを返す。
	 * @param subEventName
	 * @return 該当するSubEvent
	 */
	public SubEvent getSubEvent(String subEventName) {
		// Map order decides which of several same-named sub events is returned. Each sub event's
		// getName must be non-null, since equals is called on it.
		return middleCategoryListMap.values().stream()
				.flatMap(middleCategoryList -> middleCategoryList.stream())
				.flatMap(middleCategory -> middleCategory.getSubEventList().stream())
				.filter(subEvent -> subEvent.getName().equals(subEventName))
				.findFirst()
				.orElse(null);
	}

	/**
	 * このオーダーが指定のサブイベントを持つかどうかを判定する。
	 * @param subEventName
	 * @return 確認結果
	 */
	public boolean existsSubEvent(String subEventName) {
		return getSubEvent(subEventName) != null;
	}

	/**
	 * 指定のサブイベントを削除する。未取込で写真リストが空であっても削除可能にする。
	 * @param subEvent
	 */
	public void removeSubEvent(SubEvent subEvent) {
		//大区分・中区分自体は削除されても残す。
		subEvent.getMiddleCategory().getSubEventList().remove(subEvent);

		// イベント個別の設定の場合、製品・サンプル設定から削除する
		GoodsSampleTypeSetting typeSetting = subEvent.getGoodsSampleTypeSetting();
		// A common setting is shared with other sub events, so only a sub-event-specific setting
		// is removed; getGoodsSampleSetting must be non-null whenever such a setting exists.
		if(typeSetting != null && ! typeSetting.isCommonSetting()) {
			getGoodsSampleSetting().getTypeSettingList().remove(typeSetting);
		}
	}

	/**
	 * 注文中で持っている全てのMiddleCategoryオブジェクトを列挙するストリームを生成する
	 * @return MiddleCategoryのストリーム
	 */
	public Stream<MiddleCategory> getAllMiddleCategoryStream() {
		return middleCategoryListMap.values().stream()
				.flatMap(middleCategoryList -> middleCategoryList.stream());
	}

	/**
	 * 注文中で持っている全てのSubEventオブジェクトを列挙するストリームを生成する
	 * @return SubEventのストリーム
	 */
	public Stream<SubEvent> getAllSubEvent() {
		return middleCategoryListMap.values().stream()
				.flatMap(middleCategoryList -> middleCategoryList.stream())
				.flatMap(middleCategory -> middleCategory.getSubEventList().stream());
	}

	/**
	 * このオーダーで使用されている大区分のリストを取得する。
	 * @return 写真種別リスト
	 */
	public List<PhotoType> getAllPhotoType() {
		// A type is added once per middle category that has sub events, so a quick upload order
		// with two filled SNAP categories lists SNAP twice; empty categories add nothing.
		return middleCategoryListMap.values().stream()
				.flatMap(middleCategoryList -> middleCategoryList.stream())
				.filter(middleCategory -> ! middleCategory.getSubEventList().isEmpty())
				.map(middleCategory -> middleCategory.getPhotoType())
				.collect(Collectors.toList());
	}

	/**
	 * 全ての保存先ディレクトリのファイルを削除する。
	 */
	public void delete() {
		logger.info(generateOrderMessage("保存ファイルを削除します。", this));
		// Both the log message and the deletion use saveDir, so the order must have been saved at
		// least once.
		File dir = getSaveDir();
		FileUtils.deleteRecursive(dir);
		logger.info(generateOrderMessage("保存ファイルを削除しました。", this));
	}

	/**
	 * 引数で指定された注文データオブジェクトを指定のディレクトリより読み込み、返す。<br>
	 * 注文データオブジェクトが保存されたファイル（order.dat）のみ読み込む。概要(summary.dat)は読み込まない。
	 * @param saveDir 注文保存ディレクトリ
	 * @return 読み込んだ注文オブジェクト
	 * @throws EntityDeserializeException 注文データの読み込みに失敗した場合
	 */
	@NonNull
	public static Order loadOrder(@NonNull File saveDir) throws EntityDeserializeException {
		// Only the directory name is kept and re-resolved under ORDER_ROOT_DIR, so whatever parent
		// the caller passes, the file read is ORDER_ROOT_DIR/name/order.dat.
		saveDir = new File(ORDER_ROOT_DIR, saveDir.getName());

		logger.info(generateOrderMessage("注文データをロードします。", saveDir.getName()));
		try(ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File(saveDir, DAT_FILENAME)))) {
			Order order = (Order)ois.readObject();
			// Defaults are filled before any other use of the loaded object; the log line after it
			// still reads the deserialized saveDir field.
			order.fillNonNullFields();
			logger.info(generateOrderMessage("注文データをロードしました。", order));
			// Replaces the serialized directory with the one the file was actually read from.
			order.saveDir = saveDir;
			return order;
		}
		catch(IOException | ClassNotFoundException e) {
			throw new EntityDeserializeException(generateOrderMessage("注文データの読み込みに失敗しました。", saveDir.getName()), e);
		}
	}

	/**
	 * アプリデータディレクトリのorderFilesディレクトリに存在する全注文データの概要を取得する。
	 * @return 注文概要のList
	 */
	public static List<OrderSummary> loadSummaries() {
		List<OrderSummary> list = new ArrayList<>();

		// listFiles returns null when the root cannot be listed, and that case is turned into an
		// exception rather than an empty list.
		File[] dirs = ORDER_ROOT_DIR.listFiles(f -> f.isDirectory());
		if(dirs == null) {
			throw new NeosRuntimeException("オーダー保存先のパスの指定が間違っている可能性があります。");
		}
		for(File dir : dirs) {
			File sumFile = new File(dir, SUMMARY_DAT_FILENAME);
			// Directories without summary.dat are skipped, and unreadable summaries are logged and
			// left out, so one broken order does not stop the listing.
			if(sumFile.exists()) {
				try {
					list.add(loadSummary(dir));
				}
				catch(EntityDeserializeException e) {
					logger.error(generateOrderMessage("指定ディレクトリの注文概要データのロードに失敗しました。", dir.getName()), e);
				}
			}
		}

		return list.stream()
				.sorted((s1, s2) -> {
					// A summary with no start time compares equal to any other; the rest sort
					// ascending, oldest first.
					if(s1.getOrderStartDateTime() == null || s2.getOrderStartDateTime() == null) {
						return 0;
					}
					return s1.getOrderStartDateTime().compareTo(s2.getOrderStartDateTime());
				})
				.collect(Collectors.toList());
	}

	/**
	 * 注文概要データオブジェクトを読み込み、返す。<br>
	 * @param saveDir 注文保存ディレクトリ
	 * @return 読み込んだ注文概要オブジェクト
	 * @throws EntityDeserializeException 注文概要データの読み込みに失敗した場合
	 */
	@NonNull
	public static OrderSummary loadSummary(@NonNull File saveDir) throws EntityDeserializeException {
		// Same re-resolution as loadOrder, so only the directory name of the argument matters.
		saveDir = new File(ORDER_ROOT_DIR, saveDir.getName());
		try(ObjectInputStream ois = new ObjectInputStream(new FileInputStream(new File(saveDir, SUMMARY_DAT_FILENAME)))) {
			OrderSummary summary = (OrderSummary)ois.readObject();
			return summary;
		}
		catch(IOException | ClassNotFoundException e) {
			throw new EntityDeserializeException("注文概要データのロードに失敗しました。", e);
		}
	}

	/**
	 * 指定の注文概要に対応する注文を非表示にして保存する。
	 * @param orderSummary
	 */
	public static void logicalDeleteOrderDatas(OrderSummary orderSummary) {
		logger.info(generateOrderMessage("注文情報を非表示にします。", orderSummary));

		try {
			// The full order is reloaded because saveToFile rewrites both order.dat and
			// summary.dat, so both carry the hidden flag. Only load failures are swallowed; a
			// failure in saveToFile still throws.
			Order order = loadOrder(orderSummary.getSaveDir());
			order.setDisplay(false);
			order.saveToFile();
		}
		catch(EntityDeserializeException e) {
			// 出来なくてもエラー扱いにはしない
		}

		logger.info(generateOrderMessage("注文情報を非表示にしました。", orderSummary));
	}

	/**
	 * 指定の注文概要に対応する注文のフォルダと中身を削除する。
	 * @param orderSummary
	 */
	public static void deleteOrderDatas(OrderSummary orderSummary) {
		logger.info(generateOrderMessage("保存ファイルを削除します。", orderSummary));
		// Uses the summary's stored saveDir as it is, without re-resolving it under ORDER_ROOT_DIR
		// as the loaders do.
		File dir = orderSummary.getSaveDir();
		FileUtils.deleteRecursive(dir);
		logger.info(generateOrderMessage("保存ファイルを削除しました。", orderSummary));
	}

	/**
	 * オーダーフォルダを洗い直し、破棄して良いオーダーを削除する。<br>
	 * 破棄して良いオーダーとは、下記を同時に満たす注文とする。
	 * <ol>
	 * <li>非表示になっている、または送信完了している</li>
	 * <li>送信状態更新日が、保持日数より前である</li>
	 * </ol>
	 */
	public static void cleanOutOfDateOrderDatas() {
		BasicDefaultConfig defaultConf = BasicDefaultConfig.load();
		BasicConfig conf = defaultConf.getBasicConfig();
		// This value sets the limit date below; zero or a negative number turns the cleanup off.
		int retentionDays = conf.getHistoryRetentionDays();

		// 0以下の場合は削除しない
		if(0 < retentionDays) {
			// 現在日付から保持日数を引いた日付より前に更新された注文を削除対象とする
			LocalDate limitDate = LocalDate.now().minusDays(retentionDays);
			// Example: with 30 retention days the limit is today minus 30. An order updated 31
			// days ago is before it and is deleted; one updated exactly 30 days ago is kept,
			// because isBefore is strict.
			loadSummaries().stream()
				.filter(summary -> {
					// 表示中で送信未完了の注文は対象としない
					if(summary.isDisplay() && ! SendState.COMPLETE.equals(summary.getSendState())) {
						return false;
					}
					// 送信状態更新日時が無い注文は対象としない
					if(summary.getSendStateUpdateDateTime() == null) {
						return false;
					}
					// Only the date part counts, so the time of day of the last update is ignored.
					LocalDate sendStateUpdateDate = summary.getSendStateUpdateDateTime().toLocalDate();

					return sendStateUpdateDate.isBefore(limitDate);
				})
				.forEach(s -> deleteOrderDatas(s));
		}
	}

	/**
	 * AppData/orderFilesディレクトリを洗い直し、破棄して良い一時データを削除する。<br>
	 * 削除して良い一時データとは、注文概要を読み込めない注文フォルダ全体である。
	 */
	public static void cleanTempOrderDatas() {
		// If the root cannot be listed, loadSummaries on the next line throws before dirs is used.
		File[] dirs = ORDER_ROOT_DIR.listFiles(f -> f.isDirectory());
		// A directory is kept only when its summary loaded, so a folder with just order.dat or a
		// broken summary.dat is removed. contains uses File.equals, so each summary's saveDir must
		// have the same path form as the entries listFiles returns.
		List<File> availableOrdersDirList = Order.loadSummaries().stream()
				.map(s -> s.getSaveDir())
				.collect(Collectors.toList());

		//注文データを突き合わせ、保持すべきでない注文フォルダは削除する
		for(File dir : dirs) {
			if(!availableOrdersDirList.contains(dir)) {
				FileUtils.deleteRecursive(dir);
			}
		}
	}

	/**
	 * 写植種類に対応する写植データを取得する
	 * @param syasyokuInputGroup
	 * @return 写植データ。存在しない場合はnull
	 */
	public SyasyokuData getSyasyokuData(String syasyokuInputGroup) {
		// Returns null for a group with no entry.
		return syasyokuDataMap.get(syasyokuInputGroup);
	}

	/**
	 * 写植データを更新する
	 * @param syasyokuData
	 */
	public void addSyasyokuData(SyasyokuData syasyokuData) {
		// A second entry with the same group replaces the first.
		syasyokuDataMap.put(syasyokuData.getSyasyokuInputGroup(), syasyokuData);
	}

	/**
	 * 中区分リストのMapを初期状態に戻す
	 */
	public void clearMiddleCategoryListMap() {
		// Drops every middle category, sub event and photo and rebuilds the initial shape for this
		// menu.
		setMiddleCategoryListMap(createMiddleCategoryListMap());
	}

	/**
	 * この注文における、指定の大区分に属するサブイベントのリストを取得する
	 * @param photoType 大区分
	 * @return サブイベントのリスト。存在しない場合はnull
	 */
	public List<SubEvent> getSubEventList(PhotoType photoType) {
		// A photo type that is not in this menu gives null rather than an empty list.
		List<MiddleCategory> middleCategoryList = getMiddleCategoryList(photoType);
		if(middleCategoryList == null) {
			return null;
		}
		return middleCategoryList.stream()
				.flatMap(middleCategory -> middleCategory.getSubEventList().stream())
				.collect(Collectors.toList());
	}

	/**
	 * 写真に紐づいて参照可能な写植種類のリストを取得する。<br>
	 * 重複を排除する。null値や未入力（空文字）もリストアップしない。
	 * @return 写植種類リスト
	 */
	public List<String> getSyasyokuInputGroupList() {
		// Only order photos supply groups, not absentee photos. distinct keeps the order of first
		// appearance.
		return getAllOrderPhotoInfoStream()
				.filter(p -> p.getSyasyokuInputGroup() != null &&
						! p.getSyasyokuInputGroup().isEmpty())
				.map(p -> p.getSyasyokuInputGroup())
				.distinct()
				.collect(Collectors.toList());
	}

	/**
	 * 写植画像の格納先ディレクトリを取得する。
	 * @return 写植画像の格納先ディレクトリ
	 */
	public File getSyasyokuImageDir() {
		// photos sits under the save directory, so the order must have been saved first.
		return new File(getSaveDir(), "photos");
	}

	/**
	 * 指定の写植種類に対応する、横写植のJPGファイルを取得する。<br>
	 * ファイルが存在するかまでは判定せず、ファイルオブジェクトだけ生成して返す。<br>
	 * ファイル名の生成ロジックは{写植種類}_H.jpgの固定。
	 * @param syasyokuInputGroup 写植種類
	 * @return ファイルオブジェクト。JPGファイルがまだ無い場合もある
	 */
	public File getSyasyokuLandscapeFile(String syasyokuInputGroup) {
		// Example: group A maps to photos/A_H.jpg inside the save directory.
		String fileName = String.format("%s_H.jpg", syasyokuInputGroup);
		return new File(getSyasyokuImageDir(), fileName);
	}

	/**
	 * 指定の写植種類に対応する、縦写植のJPGファイルを取得する。<br>
	 * ファイルが存在するかまでは判定せず、ファイルオブジェクトだけ生成して返す。<br>
	 * ファイル名の生成ロジックは{写植種類}_V.jpgの固定。
	 * @param syasyokuInputGroup 写植種類
	 * @return ファイルオブジェクト。JPGファイルがまだ無い場合もある
	 */
	public File getSyasyokuPortraitFile(String syasyokuInputGroup) {
		// Same rule as the landscape file with _V, so group A maps to photos/A_V.jpg.
		String fileName = String.format("%s_V.jpg", syasyokuInputGroup);
		return new File(getSyasyokuImageDir(), fileName);
	}

	public boolean hasSnapAssembleSyasyoku() {
		// Checks the SNAP type only.
		return hasAssembleSyasyoku(PhotoType.SNAP);
	}

	public boolean hasGroupAssembleSyasyoku() {
		// Group settings come from two types: GROUP in snap and group menus, and GROUP_PHOTO in
		// the group photo menu.
		return hasAssembleSyasyoku(PhotoType.GROUP) ||
				hasAssembleSyasyoku(PhotoType.GROUP_PHOTO);
	}

	/**
	 * この注文がコマ写植単位の設定を含むかどうかを取得する。
	 * @param photoType 写真種別
	 * @return コマ写植単位
	 */
	public boolean hasAssembleSyasyoku(PhotoType photoType) {
		// Only the existence of the overall setting is checked here. The answer comes from each
		// sub event's own type setting, and sub events with none are skipped.
		if(getGoodsSampleSetting() == null) {
			return false;// 製品・サンプル設定が無い
		}
		// 一つでもtrueが存在すればtrueとする。
		return getAllSubEvent()
				.map(s -> s.getGoodsSampleTypeSetting())
				.filter(g -> g != null)
				.anyMatch(g -> photoType.equals(g.getPhotoType()) &&
						g.isAssembleSyasyoku() );
	}

	/**
	 * この注文がトリミング単位の設定を含むかどうかを取得する。
	 * @return トリミング単位
	 */
	public boolean hasAssembleTrimming() {
		// Unlike hasAssembleSyasyoku, this takes no photo type and looks only at group and
		// group-photo settings.
		if(getGoodsSampleSetting() == null) {
			return false;// 製品・サンプル設定が無い
		}
		// 一つでもtrueが存在すればtrueとする。
		return getAllSubEvent()
				.map(s -> s.getGoodsSampleTypeSetting())
				.filter(g -> g != null)
				.anyMatch(g -> (g.getPhotoType().isGroup() || g.getPhotoType().isGroupPhoto()) &&
						g.isAssembleTrimming() );
	}

	/**
	 * 指定の大区分に、共通設定と異なる製品・サンプル設定を持つサブイベントがあるか判定する。
	 * @param photoType
	 * @return 確認結果
	 */
	public boolean hasSubEventGoodsSetting(PhotoType photoType) {
		// getGoodsSampleSetting and getSubEventList(photoType) must both be non-null here. One sub
		// event whose setting isSameSetting rejects makes the result true.
		final GoodsSampleTypeSetting commonSetting = getGoodsSampleSetting().getCommonTypeSetting(photoType);
		return getSubEventList(photoType).stream()
				.anyMatch(s -> ! commonSetting.isSameSetting(s.getGoodsSampleTypeSetting()));
	}

	/**
	 * このオーダーがクイックアップロードのような、中区分を使用するモードかどうか判定する。
	 * @return 確認結果
	 */
	public boolean isMiddleCategoryUsed() {
		// Quick upload is the only menu whose middle categories are added by the user.
		return menuType.isQuickUpload();
	}

	/**
	 * 保存済みの本注文を読み込み直して、オブジェクトを複製する。
	 * InputStepは画面フローに従って設定し、写真・写植画像は新しい保存先フォルダにコピーする。
	 * 保存フォルダ先に関わるmkSaveDirsメソッド内のフィールドのみ、nullを差し込む必要がある
	 * @return 新しいオーダー
	 */
	public Order getCopyOrder() {
		logger.info(generateOrderMessage("注文情報を複製します。", this));

		Order order;
		try {
			// 本オーダーをもう一度ロードして複製する。そのとき同一参照にならないようにする
			order = loadOrder(this.saveDir);
			// The input step is taken from the copy flow for this menu, not from the saved step.
			order.setInputStep(InputStepUtils.getCopyTransitionStep(order.getMenuType()));
			// 送信情報は新しく作り直す
			order.sendOrderInfo = new SendOrderInfo(order);
			order.setDisplay(true);
			// mkSaveDirsは、saveDirに値があったら即返す。よって手動でnullを入れて新しい保存先ディレクトリ名を発番させる
			order.saveDir = null;
			// The new directory name still hashes the original start time, because
			// orderStartDateTime is reset only on the next line.
			order.mkSaveDirs();
			order.setOrderStartDateTime(LocalDateTime.now());
			// Photos copy their files into the now-current save directory, which is why mkSaveDirs
			// runs first. An IOException is wrapped here and wrapped again by the outer catch.
			order.getAllPhotoInfoStream()
					.forEach(photoInfo -> {
						try {
							photoInfo.copyToNowSaveDir();
						}
						catch(IOException e) {
							throw new NeosRuntimeException("画像の複製に失敗しました。", e);
						}
					});

			// Only groups referenced by photos are copied. getSyasyokuData must return an entry
			// for each, with both the portrait and the landscape detail present.
			order.getSyasyokuInputGroupList()
					.stream()
					.forEach(inputGroup -> {
						SyasyokuData syasyokuData = order.getSyasyokuData(inputGroup);
						try {
							if(syasyokuData.getPortraitDetail().getLogoItem() != null) {
								syasyokuData.getPortraitDetail().getLogoItem().copyToNowSaveDir(order.getSaveDir());
							}
							if(syasyokuData.getPortraitDetail().getImageItem() != null) {
								syasyokuData.getPortraitDetail().getImageItem().copyToNowSaveDir(order.getSaveDir());
							}
							if(syasyokuData.getLandscapeDetail().getLogoItem() != null) {
								syasyokuData.getLandscapeDetail().getLogoItem().copyToNowSaveDir(order.getSaveDir());
							}
							if(syasyokuData.getLandscapeDetail().getImageItem() != null) {
								syasyokuData.getLandscapeDetail().getImageItem().copyToNowSaveDir(order.getSaveDir());
							}
						}
						catch(IOException e) {
							throw new NeosRuntimeException("写植用画像の複製に失敗しました。", e);
						}
					});
		}
		catch(Exception e) {
			// Any failure, including those wrapped inside the lambdas, is reported as one copy
			// failure.
			throw new NeosRuntimeException("注文情報の複製に失敗しました。", e);
		}
		logger.info(generateOrderMessage("注文情報を複製しました。", order));
		return order;
	}

	public Event getEvent() {
		// A missing event yields a new empty Event on each call, and it is not stored; hasEvent
		// tells the two cases apart.
		if(event == null) {
			return new Event();
		}
		else {
			return event;
		}
	}

	public boolean hasEvent() {
		return event != null;
	}

	private static String generateOrderMessage(String message, String orderId) {
		// Used where only a directory name is known, before or without a loaded Order.
		return String.format("%s ID=%s", message, orderId);
	}

	private static String generateOrderMessage(String message, Order order) {
		// Reads getSaveDir().getName(), so it is only called once saveDir is set.
		return String.format("%s メニュータイプ=%s オーダー名=%s ID=%s", message,
				order.getMenuType(), order.getName(), order.getSaveDir().getName());
	}

	private static String generateOrderMessage(String message, OrderSummary summary) {
		return String.format("%s メニュータイプ=%s オーダー名=%s ID=%s", message,
				summary.getMenuType(), summary.getOrderName(), summary.getSaveDir().getName());
	}

	/**
	 * 指定の中区分と同じ大区分・名称を持つ中区分を取得する<br>
	 * @param middleC
	 */
	public MiddleCategory getMiddleCategory(MiddleCategory middleC) {

		// Matches on photo type and name only, so the result can be middleC itself or an earlier
		// category with the same name. Each candidate's getName must be non-null.
		return middleCategoryListMap.get(middleC.getPhotoType()).stream()
				.filter(middleCategory -> middleCategory.getName().equals(middleC.getName()))
				.findFirst()
				.orElse(null);
	}

	/**
	 * クイックアップロード注文時にイベント名や中区分名が重複しないようにするメソッド<br>
	 * @return 重複した名称を示すメッセージ。重複が無い場合はnull
	 */
	public String duplicateMiddleCategor() {
		// For quick upload, names are checked per photo type: middle category names must be unique
		// within a type, and sub event names within each middle category. The first clash found
		// ends the search.
		String message = null;
		//クイックアップロード以外はサブイベント名のみチェックする
		if(menuType != MenuType.QUICK_UPLOAD) {
			return duplicateSubEvent();
		}

		List<PhotoType> photoTypeList = getPhotoTypeList();
		for(PhotoType type : photoTypeList) {

			Set<String> checkHash = new HashSet<>();
			for(MiddleCategory middleC : middleCategoryListMap.get(type)) {
				String mcName = middleC.getName();
				//中区分チェック
				if(checkHash.contains(mcName)) {
					// Example: SNAP categories named A, B, A stop at the second A, and the message
					// names A.
					message = "中区分の名称（" + mcName + "）";
					break;
				}
				checkHash.add(mcName);

				//子イベントチェック
				message = duplicateSubEvent(middleC);
				if(message != null) {
					break;
				}
			}
			if(message != null) {
				break;
			}
		}
		return message;
	}

	/**
	 * クイックアップロード注文時中区分下にて子イベントが重複しないようにするメソッド<br>
	 * @param middleC
	 * @return 重複した名称を示すメッセージ。重複が無い場合はnull
	 */
	public String duplicateSubEvent(MiddleCategory middleC) {
		String message = null;

		// Null names are dropped before the check, so several unnamed sub events are not reported.
		List<String> seList = getMiddleCategory(middleC).getSubEventList().stream()
					.map(subEvent -> subEvent.getName())
					.filter(name -> name != null)
					.collect(Collectors.toList());

		Set<String> checkHash = new HashSet<>();
		for(String seName : seList) {
			if(checkHash.contains(seName)) {
				message = "サブイベントの名称（" + seName + "）";
				break;
			}
			checkHash.add(seName);
		}
		return message;
	}

	/**
	 * 注文時に子イベントが重複しないようにするメソッド<br>
	 * @return 重複した名称を示すメッセージ。重複が無い場合はnull
	 */
	public String duplicateSubEvent() {
		String message = null;

		// One set spans all photo types and categories, so the same name under SNAP and GROUP
		// counts as a duplicate. A HashSet accepts null, so two unnamed sub events also clash
		// here, unlike in the per-category check.
		Set<String> checkHash = new HashSet<>();
		List<PhotoType> photoTypeList = getPhotoTypeList();
		for(PhotoType type : photoTypeList) {
			for(MiddleCategory middleC : middleCategoryListMap.get(type)) {
				for(SubEvent subEvent : middleC.getSubEventList()) {
					String seName = subEvent.getName();
					if(checkHash.contains(seName)) {
						message = "サブイベントの名称（" + seName + "）";
						break;
					}
					checkHash.add(seName);
				}
			}
		}
		return message;
	}

	/**
	 * サブイベント名をキーとした、写真名リストのMapを取得する
	 */
	public Map<String, List<String>> getSubEventPhotoNameMap(){
		Map<String, List<String>> retMap = new LinkedHashMap<>();
		List<PhotoType> photoTypeList = getPhotoTypeList();
		for(PhotoType type : photoTypeList) {
			for(MiddleCategory middleC : middleCategoryListMap.get(type)) {
				for(SubEvent subEvent : middleC.getSubEventList()) {
					String evtName = subEvent.getName();
					List<String> photoNameList = subEvent.getReadOnlyPhotoList().stream()
							.map(i -> i.getName())
							.collect(Collectors.toList());
					// Keys are sub event names in traversal order. A later sub event with the same
					// name replaces the earlier list, and the key keeps its first position.
					retMap.put(evtName, photoNameList);
				}
			}
		}
		return retMap;
	}

}
