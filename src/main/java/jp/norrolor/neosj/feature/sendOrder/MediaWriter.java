package jp.norrolor.neosj.feature.sendOrder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import jp.norrolor.neosj.common.entity.AppDataInfo;
import jp.norrolor.neosj.common.entity.media.contents.Image;
import jp.norrolor.neosj.common.entity.media.contents.ImageList;
import jp.norrolor.neosj.common.entity.media.contents.MediaContents;
import jp.norrolor.neosj.common.entity.media.importInfo.Contents;
import jp.norrolor.neosj.common.entity.media.importInfo.ContentsList;
import jp.norrolor.neosj.common.entity.media.importInfo.EventInfo;
import jp.norrolor.neosj.common.entity.media.importInfo.Media;
import jp.norrolor.neosj.common.entity.media.importInfo.MediaImport;
import jp.norrolor.neosj.common.entity.order.AbsenteePhotoInfo;
import jp.norrolor.neosj.common.entity.order.MenuType;
import jp.norrolor.neosj.common.entity.order.Order;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.common.entity.order.SampleNoMode;
import jp.norrolor.neosj.common.entity.order.SendOrderInfo;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.common.entity.order.SyasyokuData;
import jp.norrolor.neosj.common.entity.order.SyasyokuDataDetail;
import jp.norrolor.neosj.common.entity.order.SyasyokuItemImage;
import jp.norrolor.neosj.common.exception.NeosRuntimeException;
import jp.norrolor.neosj.common.util.DateUtils;

/**
 * メディア出力機能を提供するクラスです。
 * メディア出力処理の進行状況に応じてメディア番号の採番や、
 * 実際のファイルコピー処理を適切なタイミングで行います。
 */
public class MediaWriter {

	/**
	 * Safety margin of 10,000,000 bytes kept free on each media; both the oversize check and the
	 * media-switch check add it to the size being tested.
	 */
	private static final long BUFFER_SIZE = 10_000_000L;
	private static final String SYASYOKU_DIR_NAME = "string_image";
	private static final String IMAGES_DIR_NAME = "IMAGES";
	private static final String XML_FILENAME_NET_EVENT = "net_event.xml";
	private static final String XML_FILENAME_NET_ORDER = "net_order.xml";
	private static final String PDF_FILENAME_ORDER_SHEET = "order_sheet.pdf";
	/**
	 * Matches an attribute whose name starts with xmlns: or xsi:, together with its leading space
	 * and quoted value, so replaceAll removes namespace declarations from the marshalled XML.
	 */
	private static final String NILLABLE_ATTR = " xmlns:[^\"]*\"[^\"]*\"| xsi:[^\"]*\"[^\"]*\"";

	private SendOrderInfo sendOrderInfo;
	private Consumer<SendOrderInfo> eventNotifier;
	/**
	 * Capacity of one media in bytes; zero or less disables both size checks, so every file goes
	 * to a single media.
	 */
	private long mediaSize;
	private long currentWrittenSize;
	/**
	 * Stays 0 until the first copy; getOutputDir builds folders from it, so it must be fixed
	 * before any destination path is resolved.
	 */
	private int currentMediaNo;
	/**
	 * Shared by all media and never reset, so image numbering continues across media folders.
	 */
	private int imageSeq = 1;
	/**
	 * Entries for the open media's contents.xml; cleared after each full media's file is written.
	 */
	private List<Image> contentsImageList = new ArrayList<>();
	/**
	 * One entry per media opened, gathered for import.xml.
	 */
	private List<Contents> importContentsList = new ArrayList<>();
	private long startTime;

	/**
	 * コンストラクタです。
	 *
	 * @param sendOrderInfo 送信オーダー情報
	 * @param eventNotifier イベント通知を行う関数
	 */
	public MediaWriter(SendOrderInfo sendOrderInfo, Consumer<SendOrderInfo> eventNotifier) {
		this.sendOrderInfo = sendOrderInfo;
		this.mediaSize = sendOrderInfo.getMediaType().getMediaSize();
		this.eventNotifier = eventNotifier;
	}

	/**
	 * メディアフォルダのパスを取得します。
	 * @param info 送信オーダー情報
	 * @param mediaNo メディア番号
	 * @return メディアフォルダのファイルオブジェクト
	 */
	public static File getMediaDir(SendOrderInfo info, int mediaNo) {
		// Builds outputDir/okyakusamaBango/MEDIA_nn with a zero-padded number, so mediaNo 3 gives
		// MEDIA_03, and creates the folder if it is missing.
		String topDirName = String.valueOf(info.getOkyakusamaBango());
		String mediaNoDirName = String.format("MEDIA_%02d", mediaNo);
		File mediaOutputDir = info.getOutputDir().toPath().resolve(topDirName).resolve(mediaNoDirName).toFile();
		if (!mediaOutputDir.exists()) {
			mediaOutputDir.mkdirs();
		}
		return mediaOutputDir;
	}


	/**
	 * メディアへの書き込みを実行するメソッドです。
	 * <p>
	 * 写真ファイルのコピーとXMLの出力を行い、進行状況をイベント通知していきます。
	 *
	 * @throws IOException IO例外
	 */
	public void write() throws IOException {
		// The steps must run in this order because import.xml is built last, and its media list is
		// complete only after every copy has fixed its media. The final contents.xml covers only
		// the media still open.
		startTime = System.currentTimeMillis();
		// Charges the net_event.xml, net_order.xml and order_sheet.pdf already in media 1 to the
		// first media's budget before any photo is placed.
		currentWrittenSize += getPreFilesSize();
		// 被写体単位で処理を実行する
		for (SubEvent subEvent : sendOrderInfo.getOrder().getAllSubEvent().collect(Collectors.toList())) {
			writeSubEvent(subEvent);
		}
		// 写植画像を出力する
		for (String inputGroup : sendOrderInfo.getOrder().getSyasyokuInputGroupList()) {
			writeSyasyoku(sendOrderInfo.getOrder().getSyasyokuData(inputGroup));
		}

		// コンテンツXMLを出力する
		writeContentsXml();
		// インポートXMLを出力する
		writeImportXml();
	}

	/**
	 * 被写体単位の書き込み編処理を行います。
	 *
	 * @param subEvent 被写体単位情報
	 * @throws IOException IO例外
	 */
	private void writeSubEvent(SubEvent subEvent) throws IOException {
		// 写真フォルダパスを作成する
		String typeDirName = subEvent.getPhotoType().getDisplayName();
		String subDirName = getSubDirName(subEvent);
		// This path is relative to a media folder, IMAGES/type/subfolder; copyFile chooses which
		// media folder it is resolved against.
		Path path = Paths.get(IMAGES_DIR_NAME, typeDirName, subDirName);

		// 注文写真分出力
		for (OrderPhotoInfo photoInfo : subEvent.getAllOrderPhotoInfoStream().collect(Collectors.toList())) {
			writeOrderPhoto(photoInfo, path);
		}
	}

	/**
	 * 注文写真情報の書き込み編処理を行います。
	 *
	 * @param photoInfo 注文写真情報
	 * @param path パス
	 * @throws IOException IO例外
	 */
	private void writeOrderPhoto(OrderPhotoInfo photoInfo, Path path) throws IOException {
		// 欠席者がある場合はディレクトリを分ける
		if (photoInfo.hasAbsentee()) {
			// A photo with absentees gets its own folder named after the file name without its
			// last extension, so A001.jpg goes into A001. The name must contain a dot, since a
			// lastIndexOf of -1 would make substring throw.
			path = path.resolve(photoInfo.getName().substring(0, photoInfo.getName().lastIndexOf(".")));
		}

		// 写真出力
		copyFile(photoInfo.getCopiedFile(), path, photoInfo.getName());
		// contents.xml出力用情報として保持
		addContentsImageList(photoInfo, path.resolve(photoInfo.getName()));

		// 欠席者処理
		if (photoInfo.hasAbsentee()) {
			// 欠席者ディレクトリ作成
			path = path.resolve("欠席者");

			// Absentee photos are copied after their order photo, into a 欠席者 folder under that
			// photo's folder.
			for (AbsenteePhotoInfo absenteePhotoInfo : photoInfo.getReadOnlyAbsenteePhotoList()) {
				writeAbsenteePhoto(absenteePhotoInfo, path);
			}
		}

	}

	/**
	 * 欠席者写真情報の書き込み編処理を行います。
	 *
	 * @param photoInfo 欠席者写真情報
	 * @param path パス
	 * @throws IOException IO例外
	 */
	private void writeAbsenteePhoto(AbsenteePhotoInfo photoInfo, Path path) throws IOException {
		// 欠席者写真出力
		copyFile(photoInfo.getCopiedFile(), path, photoInfo.getName());
		// 欠席者写真のcontents.xmlに出力する情報を保持
		addContentsImageList(photoInfo, path.resolve(photoInfo.getName()));
	}

	/**
	 * 写植単位の書き込み編処理を行います。
	 *
	 * @param syasyokuData 写植情報
	 * @throws IOException IO例外
	 */
	private void writeSyasyoku(SyasyokuData syasyokuData) throws IOException {
		// 出力先
		Path path = Paths.get(IMAGES_DIR_NAME, SYASYOKU_DIR_NAME, String.valueOf(syasyokuData.getSeq()));

		// 縦写植を出力する
		writeSyasyokuPortrait(syasyokuData, path);
		// 横写植を出力する
		writeSyasyokuLandscape(syasyokuData, path);
	}

	/**
	 * 横フォーマットの写植の書き込み編処理を行います。
	 *
	 * @param syasyokuData 写植情報
	 * @param path 出力先
	 * @throws IOException IO例外
	 */
	private void writeSyasyokuLandscape(SyasyokuData syasyokuData, Path path) throws IOException {
		// Landscape images go under seq/H/detail id; here the copy path and the contents.xml path
		// are the same.
		SyasyokuDataDetail detail = syasyokuData.getLandscapeDetail();
		// 出力先サブフォルダ
		path = path.resolve("H").resolve(detail.getId());
		// 出力先サブフォルダ(メディア内)
		Path destPath = path;

		// 出力参照元ファイル取得
		File srcFile = sendOrderInfo.getOrder().getSyasyokuLandscapeFile(syasyokuData.getSyasyokuInputGroup());

		writeSyasyokuDetail(detail, srcFile, path, destPath);
	}


	/**
	 * 縦フォーマットの写植の書き込み編処理を行います。
	 *
	 * @param syasyokuData 写植情報
	 * @param path 出力先
	 * @throws IOException IO例外
	 */
	private void writeSyasyokuPortrait(SyasyokuData syasyokuData, Path path) throws IOException {
		// Portrait images go under IMAGES/string_image/seq/V/detail id and are written before the
		// landscape image.
		SyasyokuDataDetail detail = syasyokuData.getPortraitDetail();
		// 出力先サブフォルダ
		path = path.resolve("V").resolve(detail.getId());

		// 出力参照元ファイル取得
		File srcFile = sendOrderInfo.getOrder().getSyasyokuPortraitFile(syasyokuData.getSyasyokuInputGroup());

		writeSyasyokuDetail(detail, srcFile, path, path);
	}

	/**
	 * 縦横共通の写植書き込み編細部処理
	 *
	 * @param detail 写植詳細情報
	 * @param srcFile コピー元ファイル
	 * @param copyPath 出力先
	 * @param destPath コンテンツXML内記載用パス
	 * @throws IOException IO例外
	 */
	private void writeSyasyokuDetail(SyasyokuDataDetail detail, File srcFile, Path copyPath, Path destPath) throws IOException {
		// 写植ファイル出力
		String fileName = String.format("%s.jpg", detail.getId());
		// The copied file is named from the detail id plus .jpg, not from the source file's name.
		copyFile(srcFile, copyPath, fileName);
		// contents.xmlに出力するため、情報を保持
		addContentsImageList(detail, destPath.resolve(fileName));

		// ロゴデータがある場合は出力
		SyasyokuItemImage logoItem = detail.getLogoItem();
		// The logo is optional; when present it goes into a logo subfolder beside the typeset
		// image, named by its own id.
		if (logoItem != null) {
			// ロゴサブフォルダ
			Path logoCopyPath = copyPath.resolve("logo");
			Path logoDestPath = destPath.resolve("logo");

			String logoFileName = String.format("%s.jpg", logoItem.getId());
			copyFile(logoItem.getCopiedFile(), logoCopyPath, logoFileName);

			// contents.xmlに出力するため、情報を保持
			addContentsImageList(logoItem, logoDestPath.resolve(logoFileName));
		}
	}

	/**
	 * 1枚目のメディアのディレクトリにあるxml・pdfファイルのサイズ合計を取得します。
	 *
	 * @return 1枚目のメディアに出力されるファイルのサイズ合計
	 */
	private long getPreFilesSize() {
		// net_event.xml
		File eventXml = new File(getMediaDir(sendOrderInfo, 1), XML_FILENAME_NET_EVENT);

		// net_order.xml
		File orderXml = new File(getMediaDir(sendOrderInfo, 1), XML_FILENAME_NET_ORDER);

		// order_sheet.pdf
		File orderSheetPdf = new File(getMediaDir(sendOrderInfo, 1), PDF_FILENAME_ORDER_SHEET);

		// File.length returns 0 for a missing file, so an absent file adds nothing. Each
		// getMediaDir call here also creates the media 1 folder if needed.
		return eventXml.length() + orderXml.length() + orderSheetPdf.length();

	}

	/**
	 * ファイル出力前に出力先のメディア番号を確定します。
	 * <p>
	 * 中断要求があれば例外をスローします。
	 * 出力対象ファイルが現在のメディアに収まらない場合は、現在のメディアのcontents.xmlを出力し、
	 * 次のメディアへ切り替えます。
	 *
	 * @param file 出力対象ファイル
	 * @throws IOException IO例外
	 */
	private void fixMediaNo(File file) throws IOException {
		// Thread.interrupted clears the interrupt flag; a pending interrupt stops the run before
		// the next copy.
		if (Thread.interrupted()) {
			throw new UserInterruptedException(sendOrderInfo);
		}

		long fileSize = file.length();

		// メディアサイズ-10MBよりも処理対象ファイルサイズが大きい場合はエラー
		if (0 < mediaSize && mediaSize < fileSize + BUFFER_SIZE) {
			// A file that cannot fit even on an empty media aborts the whole write: 695,000,000
			// bytes on a 700,000,000-byte media gives 695M + 10M > 700M.
			throw new NeosRuntimeException("出力対象メディアに対してサイズが大きい画像があるため出力できません。");
		}

		// A media opens on the first copy or on overflow. With mediaSize 700,000,000,
		// currentWrittenSize 650,000,000 and a 45,000,000-byte file, 650M + 45M + 10M = 705M
		// exceeds 700M, so the next media is used.
		if (currentMediaNo == 0
				|| (0 < mediaSize && mediaSize < currentWrittenSize + fileSize + BUFFER_SIZE)) {
			// Only a media that was already open has a contents.xml to finish. It is written
			// before the increment, while getOutputDir still points at the old folder.
			if (currentMediaNo != 0) {
				// contents.xml出力
				writeContentsXml();
				// 現在のcontentsの情報をクリアする
				contentsImageList.clear();
				// The budget restarts for the new media; the pre-file size counted in write()
				// applies only to media 1.
				currentWrittenSize = 0;
			}
			currentMediaNo++;
			Contents importContents = new Contents();
			// Each opened media is recorded with identifier and seq equal to its number.
			importContents.setIdentifier(String.valueOf(currentMediaNo));
			importContents.setSeq(String.valueOf(currentMediaNo));
			importContentsList.add(importContents);
		}
	}

	/**
	 * contents.xml用の情報を保持する
	 * @param photoInfo 注文写真情報
	 * @param path 出力先
	 */
	private void addContentsImageList(OrderPhotoInfo photoInfo, Path path) {
		// Order photo entry: type 0, its own sample number, parent 0, and a source path relative
		// to the app data folder.
		Image image = new Image();
		image.setSeq(String.valueOf(imageSeq++));
		image.setSampleNo(String.valueOf(photoInfo.getSampleNo()));
		image.setType("0");
		image.setParentSampleNo("0");
		image.setSrcPath(getRelativePathFromAppDir(photoInfo.getCopiedFile()));
		image.setDestPath(path.toString());
		contentsImageList.add(image);
	}

	/**
	 * contents.xml用の情報を保持する
	 * @param photoInfo 欠席者写真情報
	 * @param path 出力先
	 */
	private void addContentsImageList(AbsenteePhotoInfo photoInfo, Path path) {
		Image image = new Image();
		image.setSeq(String.valueOf(imageSeq++));
		image.setSampleNo("0");
		image.setType("1");
		// Type 1 with sample 0; the parent sample number ties the absentee image to its order
		// photo.
		image.setParentSampleNo(String.valueOf(photoInfo.getOrderPhotoInfo().getSampleNo()));
		image.setSrcPath(getRelativePathFromAppDir(photoInfo.getCopiedFile()));
		image.setDestPath(path.toString());
		contentsImageList.add(image);
	}

	/**
	 * 指定したファイルのアプリケーションディレクトリからの相対パスを取得します。
	 *
	 * @param file ファイル
	 * @return アプリケーションディレクトリからの相対パス
	 */
	private String getRelativePathFromAppDir(File file) {
		// URI.relativize returns the file's URI unchanged when the file is not under the app data
		// folder. The result uses forward slashes and percent-encoded characters.
		return new File(AppDataInfo.load().getAppDataDir()).toURI().relativize(file.toURI()).toString();
	}

	/**
	 * contents.xml用の情報を保持する
	 * @param detail 写植詳細情報
	 * @param path 出力先
	 */
	private void addContentsImageList(SyasyokuDataDetail detail, Path path) {
		Image image = new Image();
		image.setSeq(String.valueOf(imageSeq++));
		image.setSampleNo("0");
		// Typeset entry: type 2, with no source path set.
		image.setType("2");
		image.setParentSampleNo("0");
		image.setDestPath(path.toString());
		contentsImageList.add(image);
	}

	/**
	 * contents.xml用の情報を保持する
	 * @param logoItem ロゴ情報
	 * @param path 出力先
	 */
	private void addContentsImageList(SyasyokuItemImage logoItem, Path path) {
		Image image = new Image();
		image.setSeq(String.valueOf(imageSeq++));
		image.setSampleNo("0");
		// Logo entry: type 3, with no source path, like the typeset entry.
		image.setType("3");
		image.setParentSampleNo("0");
		image.setDestPath(path.toString());
		contentsImageList.add(image);
	}

	/**
	 * インポートXMLを出力します。
	 *
	 * @throws IOException IO例外
	 */
	private void writeImportXml() throws IOException {
		Media media = new Media();
		media.setContentsList(new ContentsList());
		media.getContentsList().setContentsList(importContentsList);
		// Quantity equals the number of media opened.
		media.setQuantity(String.valueOf(importContentsList.size()));

		MediaImport xml = new MediaImport();
		xml.setIdentifier(sendOrderInfo.getNetOrderId());
		xml.setMedia(media);
		xml.setImportDate(DateUtils.getNowString("yyyy-MM-dd'T'HH:mm:ss.SSSxxx"));
		// getImportMode chooses the mode from the order's menu type and sample number mode.
		xml.setImportMode(getImportMode(sendOrderInfo.getOrder()));
		xml.setEventInfo(new EventInfo());
		xml.getEventInfo().setOkyakusamaNo(String.valueOf(sendOrderInfo.getOkyakusamaBango()));

		// 1枚目に出力
		File file = new File(getMediaDir(sendOrderInfo, 1), "import.xml");
		// import.xml goes into media 1 whichever media was used last.
		jaxbMarshalWithoutXmlDeclaration(xml, file);
	}

	/**
	 * contents.xmlを出力します。
	 *
	 * @throws IOException IO例外
	 */
	private void writeContentsXml() throws IOException {
		MediaContents xml = new MediaContents();
		// Describes the media currently open, using the entries gathered since that media opened.
		xml.setIdentifier(String.valueOf(currentMediaNo));
		xml.setImportIdentifier(sendOrderInfo.getNetOrderId());
		xml.setImageList(new ImageList());
		xml.getImageList().setImageList(contentsImageList);

		// メディアの直下に出力
		File file = new File(getOutputDir(null), "contents.xml");
		// Written at the root of the current media folder, since getOutputDir(null) adds no
		// subpath.
		jaxbMarshalWithoutXmlDeclaration(xml, file);
	}

	/**
	 * 所定のフォルダ構成・ファイル名でファイルのコピーを実行します。
	 * <p>
	 * ファイルコピーの直前処理として、{@code fixMediaNo}処理を行っています。
	 *
	 * @param srcFile コピー元ファイル
	 * @param path 出力先
	 * @param fileName 命名するファイル名
	 * @return コピーしたファイルオブジェクト
	 * @throws IOException IO例外
	 */
	private File copyFile(File srcFile, Path path, String fileName) throws IOException {

		// The media number is fixed before the destination is built because getOutputDir reads
		// currentMediaNo. A switch here also writes the previous media's contents.xml.
		fixMediaNo(srcFile);

		// getOutputDir creates missing folders so Files.copy has a parent directory;
		// REPLACE_EXISTING overwrites a file with the same name.
		File destFile = new File(getOutputDir(path), fileName);
		// ファイルコピーの直接の書き込み処理
		Files.copy(srcFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING).toFile();

		// 書き込みに使用したファイルサイズを累積
		currentWrittenSize += srcFile.length();

		// 現在の出力サイズを通知
		sendOrderInfo.addSentFilesSize(srcFile.length());
		// Size and elapsed time are both updated before notifying, so the listener sees one
		// consistent state per copy.
		sendOrderInfo.setSendingTime(System.currentTimeMillis() - startTime);
		eventNotifier.accept(sendOrderInfo);
		return destFile;
	}

	/**
	 * サブフォルダの名称を作成します。
	 *
	 * @param subEvent 被写体単位情報
	 * @return サブフォルダパス
	 */
	private String getSubDirName(SubEvent subEvent) {
		// For example, seq 2, minimum sample number 101 and name A give S2_M101_A.
		return String.format("S%s_M%s_%s", subEvent.getSeq(), subEvent.getMinSampleNumber(), subEvent.getName());
	}

	/**
	 * メディア出力先ディレクトリを取得します。ディレクトリが存在しない場合はディレクトリも作成します。
	 * relativePathが指定された場合はメディア出力ディレクトリから見た相対パスで返却します。
	 * relativePathがnullの場合はそのまま出力先ディレクトリを返却します。
	 *
	 * @param relativePath メディア出力ディレクトリからの相対パス
	 * @return ディレクトリ
	 */
	private File getOutputDir(Path relativePath) {
		// The same relative path resolves into a different media folder each time currentMediaNo
		// advances.
		File outputDir = getMediaDir(sendOrderInfo, currentMediaNo);
		if (relativePath != null) {
			outputDir = outputDir.toPath().resolve(relativePath).toFile();
		}
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		return outputDir;
	}

	/**
	 * XML宣言を持たないXMLファイルを出力します。
	 *
	 * @param jaxbObject JAXBオブジェクト
	 * @param file 出力ファイル
	 * @throws IOException IO例外
	 */
	private void jaxbMarshalWithoutXmlDeclaration(Object jaxbObject, File file) throws IOException {
		// The XML is marshalled into memory first so the namespace attributes can be stripped
		// before the UTF-8 text reaches the file. The file stream is opened before marshalling
		// starts.
		try (
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			// A new JAXBContext is built on each call from the object's runtime class.
			JAXBContext context = JAXBContext.newInstance(jaxbObject.getClass());
			Marshaller marshaller = context.createMarshaller();
			// XML宣言を出さないようにする
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			// 改行を出力する
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(jaxbObject, os);
			// xmlns・xsi属性を削除する
			writer.write(os.toString(StandardCharsets.UTF_8.name()).replaceAll(NILLABLE_ATTR, ""));
			// 書き込んだXMLファイルサイズを累積
			currentWrittenSize += file.length();
		} catch (JAXBException e) {
			// JAXB failures are rethrown as NeosRuntimeException, while IO failures still
			// propagate as IOException.
			throw new NeosRuntimeException("xmlファイルの出力に失敗しました。", e);
		}
	}

	/**
	 * インポートモードを取得します。
	 *
	 * @return インポートモード
	 */
	static String getImportMode(Order order) {
		// 証明写真メニューの場合
		if (MenuType.SHOMEI.equals(order.getMenuType())) {
			// The menu check comes first, so an ID photo order gets this mode even when sample
			// numbers come from file names.
			return "iimSSSealShomei";
		}
		// ファイル名をサンプル番号とする場合
		if (SampleNoMode.FILE.equals(order.getSampleNoMode())) {
			return "iimFileNameAsSampleNo";
		}
		// デフォルトインポートモード
		return "iimDefault";
	}
}
