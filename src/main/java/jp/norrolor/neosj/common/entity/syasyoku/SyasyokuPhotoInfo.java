/*
 * Wraps one ordered photo together with the Item it is placed in, and answers layout questions by
 * combining the two. Photo facts such as name, path, orientation, EXIF rotation and Syasyoku data
 * are read from the OrderPhotoInfo. Frame sizes, margin and Syasyoku frames come from the Item and
 * are picked by the photo's orientation. Nothing is cached, so each call reflects the current
 * state of both objects.
 */
package jp.norrolor.neosj.common.entity.syasyoku;

import java.awt.image.BufferedImage;
import java.nio.file.Paths;
import java.util.List;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import jp.norrolor.neosj.common.entity.info.item.Item;
import jp.norrolor.neosj.common.entity.info.item.ItemString;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.PhotoOrientation;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.util.JpegUtils;

/**
 * 写植可能な写真情報のクラス
 *
 */
public class SyasyokuPhotoInfo {

	protected OrderPhotoInfo orderPhotoInfo;
	protected Item item;

	public SyasyokuPhotoInfo(OrderPhotoInfo orderPhotoInfo, Item item) {

		this.orderPhotoInfo = orderPhotoInfo;
		this.item = item;
	}

	public String getSubEventName() {
		return orderPhotoInfo.getSubEvent().getName();
	}
	/**
	 * ファイル名を取得
	 * @return
	 */
	public String getFileName(){
		return orderPhotoInfo.getName();
	}
	/**
	 * ファイルパスを取得
	 * @return
	 */
	public String getOrigFilePath(){
		return orderPhotoInfo.getOrigFile().toString();
	}
	/**
	 * 縦・横向きを取得
	 * @return
	 */
	public PhotoOrientation getPhotoOrientation() {
		return orderPhotoInfo.getPhotoOrientation();
	}
	/**
	 * 写真イメージを取得
	 * @return
	 */
	public Image getImage(){
		// Loads the copied file rather than the original path, converting it to a file URI because
		// the JavaFX Image constructor expects a URL string.
		String url = Paths.get(orderPhotoInfo.getCopiedFile().getPath()).toUri().toString();
		Image image = new Image(url);
		// EXIF orientation 1 means the image is already upright, so only values above 1 are
		// rotated. The image goes through AWT because the rotation helper works on BufferedImage.
		if (hasExifOrientation() && 1 < orderPhotoInfo.getExifOrientation()) {
			BufferedImage bufferedImage = SwingFXUtils.fromFXImage(image, null);
			BufferedImage rotatedImage = JpegUtils.rotateImageByExifOrientation(bufferedImage, orderPhotoInfo.getExifOrientation());
			image = SwingFXUtils.toFXImage(rotatedImage, null);
		}
		return image;
	}
	/**
	 * EXIFの回転設定を取得
	 * @return
	 */
	public boolean hasExifOrientation() {
		return orderPhotoInfo.hasExifOrientation();
	}
	/**
	 * 枠パターン名取得
	 * @return
	 */
	public String getItemSizeName(){
		return item.getItemSizeName();
	}
	/**
	 * 枠幅取得
	 * @return
	 */
	public int getItemWidth(){
		// The frame sizes are stored without orientation. For example, with size1 300 and size2
		// 200, a landscape photo gets width 300 and height 200, and any other orientation gets 200
		// and 300.
		if (getPhotoOrientation().isLandscape()) {
			return item.getItemSize1();
		} else {
			return item.getItemSize2();
		}
	}
	/**
	 * 枠高さ取得
	 * @return
	 */
	public int getItemHeight(){
		if (getPhotoOrientation().isLandscape()) {
			return item.getItemSize2();
		} else {
			return item.getItemSize1();
		}
	}
	/**
	 * 枠パターンの枠幅を取得
	 * @return
	 */
	public int getItemFrameWidth(){
		// A null margin is treated as no border, so callers always get a number.
		if (item.getItemMrg() == null) {
			return 0;
		}
		return item.getItemMrg();
	}
	/**
	 * 対応する写植枠情報を取得
	 * @return
	 */
	public ItemString getItemString(){
		return getItemString(getPhotoOrientation());
	}
	/**
	 * 対応する写植枠情報を取得
	 * @return
	 */
	public ItemString getItemString(PhotoOrientation photoOrientation) {
		final List<ItemString> list = item.getItemStringList();
		// Returns the first matching frame in list order. Any orientation other than LANDSCAPE,
		// null included, looks for direction 1, and null is returned when no frame has the wanted
		// direction.
		for (ItemString itemString : list) {
			if (PhotoOrientation.LANDSCAPE.equals(photoOrientation)) {
				// 横向きは方向2、それ以外は方向1の写植枠
				if (itemString.getDirection().equals(2)) {
					return itemString;
				}
			} else {
				if (itemString.getDirection().equals(1)) {
					return itemString;
				}
			}
		}
		return null;
	}
	/**
	 * ダミー写真かの判定
	 * @return
	 */
	public boolean isDummy() {
		// Always false here. The method is public and non-final, so a subclass may report
		// otherwise.
		return false;
	}

	public void setSyasyokuInputGroup(String syasyokuInputGroup) {
		// Writes straight into the wrapped OrderPhotoInfo, so anyone else holding that object sees
		// the new group.
		orderPhotoInfo.setSyasyokuInputGroup(syasyokuInputGroup);
	}

	public SyasyokuData getSyasyokuData() {
		return orderPhotoInfo.getSyasyokuData();
	}

	public SyasyokuDataDetail getSyasyokuDataDetail() {
		return orderPhotoInfo.getSyasyokuDataDetail();
	}

	public boolean hasSyasyokuData() {
		return getSyasyokuData() != null;
	}

	public Item getItem() {
		return item;
	}
}
