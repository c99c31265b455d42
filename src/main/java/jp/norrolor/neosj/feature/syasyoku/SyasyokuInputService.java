/*
 * Drives a step-by-step screen for entering overlay text on a batch of order photos. Photos are
 * grouped by item size name, and within each size the cursor visits a landscape position and then
 * a portrait position, skipping any position that needs no input. The constructor builds the
 * groups and gives each group a SyasyokuData holding one detail initialized by the subclass. It
 * then moves to the first position needing input and prepares a center-cropped preview. The cursor
 * (size index, orientation, photo index) is shared by every getter, so display values always refer
 * to the current position. commitToOrder copies the current group's data into an Order, and the
 * guide-line methods place and style four lines around a node in a pane.
 */
package jp.norrolor.neosj.feature.syasyoku;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.geometry.Dimension2D;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;

import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.entity.config.BasicDefaultConfig;
import jp.norrolor.neosj.common.entity.config.SyasyokuConfig;
import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.ItemString;
import jp.norrolor.neosj.common.entity.order.HorizonAlignType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail3Lines;
import jp.norrolor.neosj.common.entity.order.VerticalAlignType;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuAreaSettings;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuInputInfo;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuItemSizeInputInfo;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuMode;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuPhotoInfo;
import jp.norrolor.neosj.common.entity.syasyoku.SyasyokuPhotoItemSettings;
import jp.norrolor.neosj.common.util.ScaleUtils;
import jp.norrolor.neosj.controller.parts.SyasyokuInputSideButtonsController;
import jp.norrolor.neosj.feature.itemInfo.ItemInfoService;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Subclasses choose the mode stamped on each SyasyokuData and build each group's first detail;
 * they can also hook postNextInputInfo.
 */
public abstract class SyasyokuInputService {

	//業務情報をサイズごとにグルーピングしたリスト
	private List<SyasyokuItemSizeInputInfo> itemSizeInputInfoList;
	//itemSizeInputInfoListのインデックス
	private int currentItemSizeIndex;
	//SyasyokuPhotoInfoのリストのインデックス
	private int currentPhotoIndex;

	//単一か複数かで表示するイメージ、、、
	private Image currentImage;
	//写真の向き
	private PhotoOrientation currentPhotoOrientation = PhotoOrientation.LANDSCAPE;
	/**
	 * Lower bounds of pane coordinates: guide lines start here, and a node edge below them hides
	 * its line.
	 */
	private final double minLayoutX = 0;
	private final double minLayoutY = 0;
	/**
	 * config comes from defaultConfig, so saving defaultConfig is what persists a change made
	 * through config.
	 */
	protected BasicDefaultConfig defaultConfig;
	protected SyasyokuConfig config;
	protected ItemInfoService itemInfoService;

	// コンストラクタ
	public SyasyokuInputService(List<OrderPhotoInfo> targetPhotoList) {

		// Must be created before createItemSizeInputInfoList runs, since that method looks items
		// up through it.
		this.itemInfoService = new ItemInfoService();
		this.defaultConfig = BasicDefaultConfig.load();
		this.config = defaultConfig.getSyasyokuConfig();
		//業務情報をサイズごとにグループ化
		this.itemSizeInputInfoList = createItemSizeInputInfoList(targetPhotoList);
		this.currentItemSizeIndex = 0;

		//プレビュー画像設定を初期化
		initSyasyokuData();

		//入力無しかチェック
		if (!getCurrentItemSizeInputInfo().needsInput(currentPhotoOrientation)) {
			// The start is size 0 landscape; if that needs nothing, the cursor moves on to the
			// first position that does.
			nextInputInfoIndex();
		}
		// Comes after the cursor is settled, because the preview is cut from the current photo at
		// photo index 0.
		setCurrentImage();
	}

	/**
	 * 写植データに設定する写植モードを返却する
	 */
	protected abstract SyasyokuMode getSyasyokuMode();

	/**
	 * Groups follow the order in which each size name first appears; e.g. photos with sizes A, B,
	 * A give group A with two photos, then group B.
	 */
	private List<SyasyokuItemSizeInputInfo> createItemSizeInputInfoList(List<OrderPhotoInfo> targetPhotoList) {
		//業務情報(=画像の1ページ分の情報)を使用して、付属情報付きの業務情報を生成
		List<SyasyokuPhotoInfo> photoList = new ArrayList<>();
		for (OrderPhotoInfo orderPhotoInfo : targetPhotoList) {
			// ここで処理層がクロスするので使いたくないけど、、、
			Item item = itemInfoService.getItemForSyasyoku(orderPhotoInfo.getOrder().getMenuType(), orderPhotoInfo.getItemId());
			photoList.add(new SyasyokuPhotoInfo(orderPhotoInfo, item));
		}
		List<SyasyokuItemSizeInputInfo> itemSizeInputInfoList = new ArrayList<>();
		List<String> itemSizeNameList = photoList.stream().map(p -> p.getItemSizeName()).distinct().collect(Collectors.toList());
		for (String itemSizeName : itemSizeNameList) {
			SyasyokuItemSizeInputInfo sizeInfo = new SyasyokuItemSizeInputInfo(itemSizeName);
			photoList.stream()
					.filter(p -> itemSizeName.equals(p.getItemSizeName()))
					.forEach(p -> sizeInfo.addPhotoInfo(p));
			// The dummy is added after the group's real photos.
			sizeInfo.addDummyPhotoInfo();
			itemSizeInputInfoList.add(sizeInfo);
		}
		return itemSizeInputInfoList;
	}

	//プレビュー画像設定を初期化
	private void initSyasyokuData() {
		for (SyasyokuItemSizeInputInfo sizeInfo : itemSizeInputInfoList) {
			SyasyokuData syasyokuData = new SyasyokuData();
			syasyokuData.setItemSizeName(sizeInfo.getSizeName());
			syasyokuData.setSyasyokuMode(this.getSyasyokuMode());

			// The same photos in the same order give the same hash; any change of membership or
			// order changes the joined string and so the hash.
			String group = sizeInfo.getAllPhotoInfoList().stream().map(p -> p.getOrigFilePath()).collect(Collectors.joining());
			// 同一判定用に元ファイルパスを連結した文字列をmd5にする
			syasyokuData.setSyasyokuInputGroup(DigestUtils.md5Hex(group));

			// TODO 本来は個別の写真ごとに縦横を判定するのが正しいけどなんか面倒なので…
			PhotoOrientation photoOrientation;
			// Only one orientation gets an initial detail: landscape when landscape needs input,
			// otherwise portrait. The other is derived later by nextInputInfo or commitToOrder.
			if (sizeInfo.needsInput(PhotoOrientation.LANDSCAPE)) {
				photoOrientation = PhotoOrientation.LANDSCAPE;
			} else {
				photoOrientation = PhotoOrientation.PORTRAIT;
			}
			SyasyokuDataDetail syasyokuDataDetail = getInitializedSyasyokuDataDetail(sizeInfo, photoOrientation);
			syasyokuData.setDetail(photoOrientation, syasyokuDataDetail);
			sizeInfo.setSyasyokuData(syasyokuData);
		}
	}

	/**
	 * The returned detail is stored as-is for the given orientation of that group.
	 */
	protected abstract SyasyokuDataDetail getInitializedSyasyokuDataDetail(SyasyokuItemSizeInputInfo sizeInfo, PhotoOrientation photoOrientation);

	// 保存値がnullの場合はデフォルト値を返す
	protected <T> T getNonNullValue(T savedValue, T defaultValue) {
		return savedValue == null ? defaultValue : savedValue;
	}

	protected HorizonAlignType itemValueToHorizonAlignType(Integer horizonPosition) {
		// Code 1 maps to LEFT, 2 to RIGHT, and any other value to CENTER. The argument is unboxed
		// for the comparison, so null throws NullPointerException.
		if (horizonPosition == 1) {
			return HorizonAlignType.LEFT;
		} else if (horizonPosition == 2) {
			return HorizonAlignType.RIGHT;
		}
		return HorizonAlignType.CENTER;
	}

	protected VerticalAlignType itemValueToVerticalAlignType(Integer verticalPosition) {
		// Code 1 maps to TOP, 2 to BOTTOM, and any other value to MIDDLE; null fails on unboxing,
		// as above.
		if (verticalPosition == 1) {
			return VerticalAlignType.TOP;
		} else if (verticalPosition == 2) {
			return VerticalAlignType.BOTTOM;
		}
		return VerticalAlignType.MIDDLE;
	}

	//{{{ 現写真情報ロジック処理
	//現業務単位にセットされている写真から、プレビュー用にトリムした画像を作成しプロパティに保持
	private void setCurrentImage() {
		// The frame lies on both sides, so it is subtracted twice; e.g. an item 100 wide with
		// frame 5 gives a preview width of 90. Only the ratio of the results matters to
		// trimPhotoImage, so their unit does not.
		double itemFrameWidth = getItemFrameWidth() * 2;
		double previewWidth = getItemWidth() - itemFrameWidth;
		double previewHeight = getItemHeight() - itemFrameWidth;
		currentImage = trimPhotoImage(getCurrentPhotoInfo().getImage(), previewWidth, previewHeight);
	}

	//{{{ ボタン処理
	// 次へ
	public void nextInputInfo() {
		//現状の元画像情報を保持しておく
		SyasyokuDataDetail beforeDetail = getSyasyokuDataDetail();
		// Saved before the move, because the move changes the orientation and may change the size
		// group.
		PhotoOrientation beforeOrientation = getCurrentPhotoOrientation();
		int beforeIndex = currentItemSizeIndex;

		//インデックスを進めて、写真リスト(横・縦)のインデックスを0にした後、同じサイズ内なら入力内容を別の向きに引き継ぐ
		nextInputInfoIndex();
		// Every new position starts at its first photo.
		currentPhotoIndex = 0;
		// An unchanged size index means the move went from landscape to portrait in one group. The
		// landscape detail is then copied to portrait, replacing any portrait detail already
		// there. A new group keeps the data initSyasyokuData gave it.
		if (beforeIndex == currentItemSizeIndex) {
			SyasyokuDataDetail detail = createSyasyokuDetailForOtherOrientation(beforeDetail, beforeOrientation);
			getSyasyokuData().setDetail(currentPhotoOrientation, detail);
		}
		// Needs an in-range position: past the last one, getCurrentInputInfo returns null, so
		// hasNextInputInfo must be true before calling nextInputInfo.
		setCurrentImage();
		postNextInputInfo();
	}

	protected SyasyokuDataDetail createSyasyokuDetailForOtherOrientation(SyasyokuDataDetail beforeDetail, PhotoOrientation beforeOrientation) {

		// Only width and height are set on the clone. They come from the text area of the opposite
		// of beforeOrientation, read from the current photo, so the result depends on where the
		// cursor is.
		SyasyokuDataDetail detail = beforeDetail.clone();
		PhotoOrientation orientation = beforeOrientation.isPortrait() ? PhotoOrientation.LANDSCAPE : PhotoOrientation.PORTRAIT;
		ItemString item = getCurrentPhotoInfo().getItemString(orientation);
		detail.setWidth(item.getWidth());
		detail.setHeight(item.getHeight());
		return detail;
	}

	//次へボタンを押した後の処理
	protected void postNextInputInfo() {}

	public boolean hasNextInputInfo() {
		// Probes by stepping forward and back. This restores the cursor because both steps skip
		// the same positions; e.g. from size 0 landscape with no portrait needed, forward lands on
		// size 1 landscape (or past the end), and back skips size 0 portrait to return to size 0
		// landscape.
		nextInputInfoIndex();
		boolean ret = !isInputInfoIndexOutOfBounds();
		reviewInputInfoIndex();
		return ret;
	}

	/**
	 * Goes from landscape to portrait within a size, or from portrait to the next size's
	 * landscape. It recurses until it reaches a position needing input or passes the last size,
	 * where the index equals the list size. The size index only grows, so the recursion ends.
	 */
	private void nextInputInfoIndex() {
		//写真が横の場合、縦へ
		if (currentPhotoOrientation.isLandscape()) {
			currentPhotoOrientation = PhotoOrientation.PORTRAIT;
		}
		//写真が縦の場合、次のサイズの横へ
		else {
			currentItemSizeIndex++;
			currentPhotoOrientation = PhotoOrientation.LANDSCAPE;
		}
		//範囲チェック
		if (isInputInfoIndexOutOfBounds()) {
			return;
		}
		//現在のサイズ写真情報に対して、現在の向きの入力が必要か
		SyasyokuItemSizeInputInfo itemSizeInputInfo = getCurrentItemSizeInputInfo();
		if (itemSizeInputInfo.needsInput(currentPhotoOrientation)) {
			return;
		}
		//入力が不要な場合、1つ進める
		nextInputInfoIndex();
	}

	//前へ
	public void reviewInputInfo() {
		// Needs hasReviewInputInfo to be true; before the first position the size index becomes
		// -1.
		reviewInputInfoIndex();
		currentPhotoIndex = 0;
		setCurrentImage();
	}

	public boolean hasReviewInputInfo() {
		// Mirror of hasNextInputInfo: steps back, checks the bounds, then steps forward to restore
		// the cursor.
		reviewInputInfoIndex();
		boolean ret = !isInputInfoIndexOutOfBounds();
		nextInputInfoIndex();
		return ret;
	}

	/**
	 * Mirror of nextInputInfoIndex: goes from portrait to landscape within a size, or from
	 * landscape to the previous size's portrait. It skips positions needing no input and stops at
	 * -1 below the first size.
	 */
	private void reviewInputInfoIndex() {
		//写真が縦の場合、横へ
		if (currentPhotoOrientation.isPortrait()) {
			currentPhotoOrientation = PhotoOrientation.LANDSCAPE;
		}
		//写真が横の場合、前のサイズの縦へ
		else {
			currentItemSizeIndex--;
			currentPhotoOrientation = PhotoOrientation.PORTRAIT;
		}
		//範囲チェック
		if (isInputInfoIndexOutOfBounds()) {
			return;
		}
		//現在のサイズ写真情報に対して、現在の向きの入力が必要か
		SyasyokuItemSizeInputInfo itemSizeInputInfo = getCurrentItemSizeInputInfo();
		if (itemSizeInputInfo.needsInput(currentPhotoOrientation)) {
			return;
		}
		//入力が不要な場合、1つ戻す
		reviewInputInfoIndex();
	}

	private boolean isInputInfoIndexOutOfBounds() {
		// Both -1 and the list size count as out of range; with an empty list every index does.
		return currentItemSizeIndex < 0 || itemSizeInputInfoList.size() <= currentItemSizeIndex;
	}

	//次の画像へローテーション
	public void nextPhotoInfo() {
		// Wraps after the last photo of the current orientation; e.g. with three photos the index
		// runs 0, 1, 2, 0.
		currentPhotoIndex++;
		if (getCurrentInputInfo().getPhotoInfoListSize() <= currentPhotoIndex) {
			currentPhotoIndex = 0;
		}
		setCurrentImage();
	}

	//{{{ 現写真情報入力チェック
	//縦横入力が必要か
	public boolean needsNextOrientationInput() {
		//横を入力中の場合、現サイズで縦の入力が必要か
		if (currentPhotoOrientation.isLandscape()) {
			// True only on landscape when the same size also needs portrait input; portrait is the
			// last position of a size.
			return getCurrentItemSizeInputInfo().needsInput(PhotoOrientation.PORTRAIT);
		}
		return false;
	}

	//写植文字を現状の写真向きで入力できるか
	public boolean isPossibleInputText() {
		// Text is entered on the first position a size needs: always on landscape, and on portrait
		// only when the size needs no landscape input. Otherwise the portrait detail is the one
		// copied by nextInputInfo.
		if (currentPhotoOrientation.isLandscape()) {
			return true;
		}
		return !getCurrentItemSizeInputInfo().needsInput(PhotoOrientation.LANDSCAPE);
	}

	//{{{ 現写真情報取得
	//現サイズの業務情報を返す
	protected SyasyokuItemSizeInputInfo getCurrentItemSizeInputInfo() {
		// Unlike getCurrentInputInfo there is no bounds check, so an out-of-range cursor throws
		// IndexOutOfBoundsException from List.get.
		return itemSizeInputInfoList.get(currentItemSizeIndex);
	}

	//現写真情報を取得
	private SyasyokuPhotoInfo getCurrentPhotoInfo() {
		// Photo index 0 is set on every position change, so the index stays within the current
		// orientation's list.
		return getCurrentInputInfo().getPhotoInfo(currentPhotoIndex);
	}

	//現サイズの業務情報から、現在の向きに合わせた写真情報を取得
	private SyasyokuInputInfo getCurrentInputInfo() {
		//インデックスの範囲チェック
		if (isInputInfoIndexOutOfBounds()) {
			// Returns null rather than throwing; callers dereference the result without a check,
			// so they need an in-range cursor.
			return null;
		}
		return getCurrentItemSizeInputInfo().getInputInfo(currentPhotoOrientation);
	}

	//{{{ サイズ情報取得
	//サイズ横
	private int getItemWidth() {
		// Item sizes are millimetres, as getPhotoItemSettings converts them with mmToPx.
		return getCurrentPhotoInfo().getItemWidth();
	}

	//サイズ縦
	private int getItemHeight() {
		return getCurrentPhotoInfo().getItemHeight();
	}

	//サイズフレーム幅
	private int getItemFrameWidth() {
		return getCurrentPhotoInfo().getItemFrameWidth();
	}
	//}}}

	//{{{ トリム/リサイズ処理
	//プレビュー用に画像をトリムする
	private Image trimPhotoImage(Image image, double width, double height) {
		double photoWidth = image.getWidth();
		double photoHeight = image.getHeight();

		double trimWidth;
		double trimHeight;

		// Compares aspect ratios. If the photo scaled to the target width is shorter than the
		// target, the photo is relatively wider and is cut at left and right; otherwise it is cut
		// at top and bottom. E.g. a 3000x2000 photo for a 90x90 target: 90/3000*2000 = 60 < 90, so
		// trimWidth = 3000 - 1*2000 = 1000.
		if ((width / photoWidth) * photoHeight < height) {
			trimWidth = photoWidth - (width / height) * photoHeight;
			trimHeight = 0;
		} else {
			trimWidth = 0;
			trimHeight = photoHeight - (height / width) * photoWidth;
		}
		// Half the trim comes off each side to keep the crop centered; in the example the crop
		// starts at x 500 and is 2000x2000. The int casts drop fractions.
		WritableImage resizedImage = new WritableImage(
				image.getPixelReader(),
				(int) (trimWidth / 2),
				(int) (trimHeight / 2),
				(int) (image.getWidth() - trimWidth),
				(int) (image.getHeight() - trimHeight));
		return resizedImage;
	}

	private Dimension2D calcImageMaxSizeDimension() {
		// TODO この辺の大きさも画面に合わせる
		double width = NeosApp.stage.getWidth() * 0.4;
		double height = (NeosApp.stage.getHeight() - 350) * 0.8;
		return new Dimension2D(width, height);
	}
	//}}}

	//{{{ 画面表示処理
	//画像取得
	public Image getImage() {
		return currentImage;
	}

	//対象ファイル表示文取得
	public String getTargetFileLabelString() {
		// ダミーデータは除外する
		List<SyasyokuPhotoInfo> photoInfoList = getCurrentItemSizeInputInfo().getAllPhotoInfoList().stream()
				.filter(p -> !p.isDummy()).collect(Collectors.toList());
		// Takes the first non-dummy photo across both orientations; a group with no real photo
		// would make get(0) throw IndexOutOfBoundsException.
		SyasyokuPhotoInfo photoInfo = photoInfoList.get(0);
		String subEventName = photoInfo.getSubEventName();
		String fileName = photoInfo.getFileName();
		int targetNum = photoInfoList.size();
		String totalNumber = "";
		// The total suffix appears only with two or more real photos, and its count includes the
		// photo named in the label.
		if (1 < targetNum) {
			totalNumber = String.format("他、全%s枚", targetNum);
		}
		return String.format("「%s」%s%sに入力中", subEventName, fileName, totalNumber);
	}

	public boolean isCurrentPhotoInfoDummy() {
		return getCurrentPhotoInfo().isDummy();
	}

	//画面タイトル
	public String getScreenTitle() {
		String sizeName = getCurrentItemSizeInputInfo().getSizeName();

		String orientation;
		if (currentPhotoOrientation.isLandscape()) {
			orientation = "ヨコ";
		} else {
			orientation = "タテ";
		}

		return String.format("%s：%s写真用として写植する文字を入力", sizeName, orientation);
	}

	//写真が2枚以上か
	public boolean hasMultiplePhotos() {
		return 1 < getCurrentInputInfo().getPhotoInfoListSize();
	}
	//}}}

	//写真の表示設定を取得
	public SyasyokuPhotoItemSettings getPhotoItemSettings() {
		SyasyokuPhotoItemSettings settings = new SyasyokuPhotoItemSettings();
		// Sizes are converted from millimetres to pixels; the scale rate is returned alongside and
		// not applied to them here.
		settings.setItemWidth(ScaleUtils.mmToPx(getItemWidth()));
		settings.setItemHeight(ScaleUtils.mmToPx(getItemHeight()));
		settings.setFrameWidth(ScaleUtils.mmToPx(getItemFrameWidth()));
		settings.setScaleRate(calcScaleRate());
		return settings;
	}

	public SyasyokuAreaSettings getSyasyokuAreaSetting() {
		// All six values are the current photo's text-area dimensions, converted from millimetres
		// to pixels.
		ItemString itemString = getCurrentPhotoInfo().getItemString();
		SyasyokuAreaSettings settings = new SyasyokuAreaSettings();
		settings.setWidth(ScaleUtils.mmToPx(itemString.getWidth()));
		settings.setHeight(ScaleUtils.mmToPx(itemString.getHeight()));
		settings.setMarginTop(ScaleUtils.mmToPx(itemString.getMarginTop()));
		settings.setMarginBottom(ScaleUtils.mmToPx(itemString.getMarginBottom()));
		settings.setMarginRight(ScaleUtils.mmToPx(itemString.getMarginRight()));
		settings.setMarginLeft(ScaleUtils.mmToPx(itemString.getMarginLeft()));
		return settings;
	}

	//プレビュー画像のスケール率を計算(=画像よりペインの方が大きい場合、拡大する)
	private double calcScaleRate() {
		Dimension2D imageMaxSizePaneDimension = calcImageMaxSizeDimension();
		double maxWidth = imageMaxSizePaneDimension.getWidth();
		double maxHeight = imageMaxSizePaneDimension.getHeight();

		//写真の大きさを計算
		double itemWidth = ScaleUtils.mmToPx(this.getItemWidth());
		double itemHeight = ScaleUtils.mmToPx(this.getItemHeight());

		// Picks the smaller of the two fit factors so the whole item fits, enlarging when the area
		// is larger. E.g. area 400x300 and item 200x200 px: 400/200*200 = 400 is not below 300, so
		// the rate is 300/200 = 1.5.
		if ((maxWidth / itemWidth) * itemHeight < maxHeight) {
			return maxWidth / itemWidth;
		}
		return maxHeight / itemHeight;
	}

	// グループごとのSyasyokuDataを取得
	private SyasyokuData getSyasyokuData() {
		return getCurrentItemSizeInputInfo().getSyasyokuData();
	}

	public SyasyokuDataDetail getSyasyokuDataDetail() {
		// Null for an orientation with no detail yet, since initSyasyokuData sets only one.
		return getSyasyokuData().getDetail(currentPhotoOrientation);
	}

	public void setSyasyokuDataDetail(SyasyokuDataDetail3Lines dataDetail) {
		// Replaces only the current orientation's detail.
		getSyasyokuData().setDetail(currentPhotoOrientation, dataDetail);
	}

	public Image getSyasyokuImage() {
		return getSyasyokuImage(this.currentPhotoOrientation);
	}

	public Image getSyasyokuImage(PhotoOrientation photoOrientation) {
		SyasyokuDataDetail detail = getSyasyokuData().getDetail(photoOrientation);
		if (detail == null) {
			return null;
		}
		return detail.getImage();
	}

	// ヨコ写真に対するタテ写真の写植幅の比率を取得
	public double getOrientationRate() {
		List<SyasyokuPhotoInfo> landscapePhotoList = this.getCurrentItemSizeInputInfo().getPhotoInfoList(PhotoOrientation.LANDSCAPE);
		List<SyasyokuPhotoInfo> portraitPhotoList = this.getCurrentItemSizeInputInfo().getPhotoInfoList(PhotoOrientation.PORTRAIT);

		// With either list empty there is nothing to compare, so the rate is 1.0.
		if (landscapePhotoList.isEmpty() || portraitPhotoList.isEmpty()) {
			return 1.0;
		}
		// Only each list's first photo is used; e.g. landscape width 100 and portrait width 80
		// give 0.8.
		double landscapeWidth = (double) landscapePhotoList.get(0).getItemString().getWidth();
		double portraitWidth = (double) portraitPhotoList.get(0).getItemString().getWidth();
		return portraitWidth / landscapeWidth;
	}

	/**
	 * 編集したSyasyokuDataをOrderオブジェクトに移す
	 * @param order
	 */
	public void commitToOrder(Order order) {
		// このエンティティを使い一連のデータを管理する
		SyasyokuData syasyokudata = this.getCurrentItemSizeInputInfo().getSyasyokuData();

		// 片方入力されたらもう片方を自動生成する
		if (syasyokudata.getLandscapeDetail() == null) {
			// Only the current size group is committed. Its one initialized detail is the source,
			// and the missing side takes its width and height from the current photo's text area
			// for the other orientation.
			SyasyokuDataDetail detail = this.createSyasyokuDetailForOtherOrientation(syasyokudata.getPortraitDetail(), PhotoOrientation.PORTRAIT);
			syasyokudata.setLandscapeDetail(detail);
		}
		if (syasyokudata.getPortraitDetail() == null) {
			// Runs after the landscape fill, so when landscape was derived just above, portrait is
			// already present and this is skipped.
			SyasyokuDataDetail detail = this.createSyasyokuDetailForOtherOrientation(syasyokudata.getLandscapeDetail(), PhotoOrientation.LANDSCAPE);
			syasyokudata.setPortraitDetail(detail);
		}
		order.addSyasyokuData(syasyokudata);

		// 各PhotoInfoにSyasyokuInputGroup値をセットする
		String syasyokuInputGroup = this.getCurrentItemSizeInputInfo().getSyasyokuData().getSyasyokuInputGroup();
		// Every photo info of the group is stamped with the hash set in initSyasyokuData.
		this.getCurrentItemSizeInputInfo().getAllPhotoInfoList().stream().forEach(p -> {
			p.setSyasyokuInputGroup(syasyokuInputGroup);
		});
	}

	public void setInitialGuideLineVisiblity(SyasyokuInputSideButtonsController sideButtonsController) {
		sideButtonsController.toggleGuideLines(this.config.getShowGuide());
	}

	public void saveGuideLineVisibility(boolean showGuide) {
		// Only free mode persists the choice; saving writes the whole default config to file.
		if (this.getSyasyokuMode() == SyasyokuMode.FREEDOM_MODE) {
			this.config.setShowGuide(showGuide);
			this.defaultConfig.saveToFile();
		}
	}

	public SyasyokuInputGuideLineDto createGuideLine(boolean isTextLabel, boolean isVisible) {

		ArrayList<Line> lineList = new ArrayList<>();
		// Four lines, matched to LinePosition values by list index in setLinePositions and
		// setLineVisibility.
		IntStream.range(0, 4).forEach(i -> {
			lineList.add(new Line());
		});
		SyasyokuInputGuideLineDto dto = new SyasyokuInputGuideLineDto(lineList, isTextLabel);
		LineType type = isVisible ? LineType.DOTTED_LINE : LineType.HIDDEN;
		this.changeLineProperties(type, dto);
		return dto;
	}

	public void changeLineProperties(LineType type, SyasyokuInputGuideLineDto dto) {
		dto.getLineList().forEach(l -> {
			// Solid and logo styles clear the dash array, set width 1 and bring the line to front.
			// The dotted style sets neither width nor front order. HIDDEN changes only visibility,
			// so the previous stroke stays.
			switch (type) {
				// 赤色・実線にする
				case SOLID_LINE:
					l.setStroke(Color.RED);
					l.setStrokeWidth(1);
					l.getStrokeDashArray().clear();
					l.toFront();
					l.setVisible(true);
					break;
				// ガイドラインのスタイル（青色・破線）にする
				case DOTTED_LINE:
					l.setStroke(Color.BLUE);
					l.getStrokeDashArray().addAll(10d, 5d);
					l.setVisible(true);
					break;
				// ロゴ
				case LOGO:
					l.setStroke(Color.GREEN);
					l.setStrokeWidth(1);
					l.getStrokeDashArray().clear();
					l.toFront();
					l.setVisible(true);
					break;
				// 非表示にする
				case HIDDEN:
					l.setVisible(false);
					break;
				default:
					break;
			}
		});
	}

	public void setLinePositions(Node node, SyasyokuInputGuideLineDto dto, AnchorPane syasyokuPane) {
		ArrayList<Line> lineList = dto.getLineList();

		for (int i = 0; i < lineList.size(); i++) {
			Line line = lineList.get(i);
			// Each line sits one pixel outside its node edge and spans the pane; e.g. a node at x
			// 20 with width 100 gets vertical lines at x 19 and 121.
			switch (LinePosition.toEnum(i)) {
				case LEFT:
					line.setStartX(node.getLayoutX() - 1);
					line.setEndX(node.getLayoutX() - 1);
					line.setStartY(minLayoutY);
					line.setEndY(syasyokuPane.getHeight());
					break;
				case RIGHT:
					double x = node.getLayoutX() + getWidthOfNode(node);
					line.setStartX(x + 1);
					line.setEndX(x + 1);
					line.setStartY(minLayoutY);
					line.setEndY(syasyokuPane.getHeight());
					break;
				case UP:
					line.setStartX(minLayoutX);
					line.setEndX(syasyokuPane.getWidth());
					line.setStartY(node.getLayoutY() - 1);
					line.setEndY(node.getLayoutY() - 1);
					break;
				case DOWN:
					double y = node.getLayoutY() + getHeightOfNode(node);
					line.setStartX(minLayoutX);
					line.setEndX(syasyokuPane.getWidth());
					line.setStartY(y + 1);
					line.setEndY(y + 1);
					break;
				default:
					break;
			}
		}
	}

	public void setLineVisibility(Node node, SyasyokuInputGuideLineDto dto, AnchorPane pane) {
		ArrayList<Line> lineList = dto.getLineList();

		for (int i = 0; i < lineList.size(); i++) {
			Line line = lineList.get(i);
			LinePosition pos = LinePosition.toEnum(i);
			switch (pos) {
				case LEFT:
					// A line shows only while its node edge lies in the pane: left and top edges
					// at or above 0, right and bottom edges at most the pane size minus 1. Every
					// call here passes offset 0.
					line.setVisible(isWithinRange(pos, node, 0, 0));
					break;
				case RIGHT:
					line.setVisible(isWithinRange(pos, node, pane.getWidth(), 0));
					break;
				case UP:
					line.setVisible(isWithinRange(pos, node, 0, 0));
					break;
				case DOWN:
					line.setVisible(isWithinRange(pos, node, pane.getHeight(), 0));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * paneLength is used only for RIGHT and DOWN, and offset shifts the edge before comparing.
	 * E.g. pane width 500 and a node at x 400 with width 100: right edge 500 > 499, so the right
	 * line is hidden.
	 */
	public boolean isWithinRange(LinePosition pos, Node node, double paneLength, double offset) {
		boolean ret = false;
		switch (pos) {
			case LEFT:
				ret = node.getLayoutX() + offset >= minLayoutX;
				break;
			case RIGHT:
				double x = node.getLayoutX() + getWidthOfNode(node);
				ret = x + offset <= (paneLength - 1);
				break;
			case UP:
				ret = node.getLayoutY() + offset >= minLayoutY;
				break;
			case DOWN:
				double y = node.getLayoutY() + getHeightOfNode(node);
				ret = y + offset <= (paneLength - 1);
				break;
			default:
				break;
		}
		return ret;
	}

	private Double getWidthOfNode(Node node) {
		// ImageViewは画像の縦横比を保った表示幅を計算する
		if (node instanceof Region) {
			return ((Region) node).getWidth();
		} else if (node instanceof ImageView) {
			ImageView imageView = (ImageView) node;
			Image image = imageView.getImage();
			double ratio = image.getWidth() / image.getHeight();
			return Math.min(imageView.getFitWidth(), imageView.getFitHeight() * ratio);
		}
		return null;
	}

	private Double getHeightOfNode(Node node) {
		// ImageViewは画像の縦横比を保った表示高さを計算する
		if (node instanceof Region) {
			return ((Region) node).getHeight();
		} else if (node instanceof ImageView) {
			ImageView imageView = (ImageView) node;
			Image image = imageView.getImage();
			double ratio = image.getWidth() / image.getHeight();
			return Math.min(imageView.getFitHeight(), imageView.getFitWidth() / ratio);
		}
		return null;
	}

	public PhotoOrientation getCurrentPhotoOrientation() {
		return currentPhotoOrientation;
	}

}
