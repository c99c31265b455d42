/*
 * Imports a list of JPEG files one file per call, for subclasses that supply the photo record each
 * file maps to. A caller runs start, then preProcess, then acceptNext while hasNext is true, and
 * finally end, and the shared AcceptProgress is updated along the way. For each file the Exif
 * metadata is read and the extension checked. The file is then copied, measured, dated and given a
 * thumbnail through its photo record. Failures are sorted into error types that getErrorMessage
 * turns into user messages, and subclasses hook in through preAccept, postAccept, acceptValidFile
 * and rejectInvalidFile.
 */
package jp.norrolor.neosj.feature.acceptJpeg;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifReader;
import com.drew.metadata.exif.ExifSubIFDDirectory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javafx.geometry.Dimension2D;

import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.util.JpegUtils;

public abstract class AbstractJpegAcceptor {
	protected final AcceptProgress progress;
	protected final List<File> targetFileList;
	/**
	 * A single iterator shared by hasNext and acceptNext walks targetFileList once and cannot be
	 * restarted.
	 */
	protected final Iterator<File> targetIterator;
	/**
	 * Per-acceptor tallies; only validCount is read back, by end.
	 */
	protected long validCount;
	protected long invalidCount;
	
	public AbstractJpegAcceptor(AcceptProgress progress, List<File> targetFileList){
		this.progress = progress;
		this.targetFileList = targetFileList;
		this.targetIterator = targetFileList.iterator();
	}
	
	/**
	 * Taskの開始処理
	 */
	public void start() {
		// Every target file is counted into the total up front; each rejected file later takes it
		// back down by one through progress.reject.
		progress.addTotal(targetFileList.size());
	}
	
	public void preProcess() {};

	/**
	 * メインの個別ファイル処理
	 */
	public void acceptNext() {
		// Like any Iterator, this throws NoSuchElementException if called after hasNext has
		// returned false.
		File file = targetIterator.next();
		preAccept(file);
		try {
			// Only the Exif reader is used. Both a file that fails to parse here and a parseable
			// file with the wrong extension raise JpegProcessingException and end up as
			// FORMAT_ERROR; getErrorMessage tells them apart by the name.
			Metadata meta = JpegMetadataReader.readMetadata(file, Collections.singletonList(new ExifReader()));
			checkExtension(file);
			
			// An IOException from copying, measuring or dating is reported as COPY, which
			// getErrorMessage turns into the save-failure message. Any other exception from these
			// steps escapes this inner try and is reported as OTHER.
			try {
				copyFile(file, meta);
				setPhotoInfos(file, meta);
				createThumbnail(file, meta);
				acceptValidFile(file, meta);
			}catch(IOException e) {
				rejectInvalidFile(file, "COPY", e);
			}
		}catch(JpegProcessingException e) {
			rejectInvalidFile(file, "FORMAT_ERROR", e);
		}catch(IOException e) {
			rejectInvalidFile(file, "IO_ERROR", e);
		}catch (Throwable t) {
			rejectInvalidFile(file, "OTHER", t);
		}
		// Runs for accepted and rejected files alike, since every throwable is caught above.
		postAccept(file);
	}
	
	public boolean hasNext() {
		return targetIterator.hasNext();
	}
	
	/**
	 * Any name ending in jpeg or jpg passes regardless of case; for example PHOTO.JPG passes and
	 * photo.png throws.
	 */
	protected void checkExtension(File file) throws JpegProcessingException{
		String fileName = file.getName();
		if(!fileName.toLowerCase().endsWith("jpeg") &&
		   !fileName.toLowerCase().endsWith("jpg")){
			throw new JpegProcessingException("JPEGファイルではありません");
		}
	}
	
	protected void copyFile(File file, Metadata meta) throws IOException{
		AbstractPhotoInfo pi = getPhotoInfo(file);
		pi.copy();
	}
	
	/**
	 * Fills in the record's size, truncated to int, and its shooting time. The Exif orientation is
	 * set only when IFD0 carries that tag; otherwise the record's orientation is left as it was.
	 */
	private void setPhotoInfos(File file, Metadata meta) throws IOException {
		AbstractPhotoInfo pi = getPhotoInfo(file);
		Dimension2D dimension = getFileDimension(file, meta);
		pi.setHeight((int)dimension.getHeight());
		pi.setWidth((int)dimension.getWidth());
		pi.setDate(getShootingLocalDateTime(file, meta));
		ExifIFD0Directory ifdDirectory = meta.getFirstDirectoryOfType(ExifIFD0Directory.class);
		if(ifdDirectory != null && ifdDirectory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
			pi.setExifOrientation(ifdDirectory.getInteger(ExifIFD0Directory.TAG_ORIENTATION));
		}
	}
	
	private void createThumbnail(File file, Metadata meta) {
		AbstractPhotoInfo pi = getPhotoInfo(file);
		pi.createThumbnailInMultiThread();
	}
	
	/**
	 * Looked up anew in copyFile, setPhotoInfos and createThumbnail, so each of them works on
	 * whatever record this returns for the file.
	 */
	abstract protected AbstractPhotoInfo getPhotoInfo(File file);
	
	protected void acceptValidFile(File file, Metadata meta) {
		validCount += 1;
		progress.accept();
	}
	
	/**
	 * Prefers the Exif image width and height from the SubIFD. It falls back to reading the file
	 * through JpegUtils when that directory is missing or either value is absent or zero; for
	 * example, width 4000 with no height tag falls back.
	 */
	protected Dimension2D getFileDimension(File file, Metadata meta) throws IOException{
		ExifSubIFDDirectory subDir = meta.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
		Integer width = 0;
		int height = 0;
		if(subDir!=null) {
			if(subDir.getString(ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH)!=null)
				width = subDir.getInteger(ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH);
			if(subDir.getString(ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT)!=null)
				height = subDir.getInteger(ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT);
		}
		if(width==0 || height==0) {
			return JpegUtils.getDimension(file);
		}else{
			return new Dimension2D(width, height);
		}
	}
	
	/**
	 * Shrinks only the total, so a rejected file leaves processed untouched and drops out of the
	 * rate's denominator.
	 */
	protected void rejectInvalidFile(File file, String errorType, Throwable exception) {
		invalidCount += 1;
		progress.reject();
	}
	
	/**
	 * IO_ERROR means a broken file if it still exists and a missing file otherwise. FORMAT_ERROR
	 * means a non-JPEG name or a bad JPEG structure, and COPY, OTHER and any other type give the
	 * save-failure message.
	 */
	protected String getErrorMessage(File file, String errorType) {
		final String fileName = file.getName();
		String message;
		if(errorType.equals("IO_ERROR")) {
			if(file.exists()) {
				message = fileName + "の、ファイルが破損しています";
			}else {
				message = fileName + "の、ファイルが見つかりません";
			}
		}else if(errorType.equals("FORMAT_ERROR")){
			if(!fileName.toLowerCase().endsWith("jpeg") &&
			   !fileName.toLowerCase().endsWith("jpg")){
				message = fileName + "は、JPEGファイルではありません";
			}else {
				message = fileName + "の、JPEG構造が正しくありません";
			}
		}else {
			message = fileName + "の、保存処理に失敗しました";
		}
		return message;
	}
	
	protected void preAccept(File file) {};
	
	protected void postAccept(File file) {};
	
	/**
	 * Task終了処理
	 */
	public void end() {
		// Removes this batch's accepted files from both total and processed. For example, with 10
		// files, 7 accepted and 3 rejected, start gives total 10, the rejects bring it to 7,
		// processed reaches 7, and end leaves 0 and 0.
		progress.subtractTotal(validCount);
	}
	
	/**
	 * Tries the SubIFD original time, then the IFD0 date-time, then the file's creation time. It
	 * returns null only when reading the file attributes fails, and converts the chosen Date to a
	 * LocalDateTime in GMT.
	 */
	protected LocalDateTime getShootingLocalDateTime(File file, Metadata meta) {
		Date date = null;
		ExifIFD0Directory ifdDir = meta.getFirstDirectoryOfType(ExifIFD0Directory.class);
		ExifSubIFDDirectory subDir = meta.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
		if(subDir!=null && subDir.getDate(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL)!=null) {
			date = subDir.getDate(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL);
		}else if(ifdDir!=null && ifdDir.getDate(ExifIFD0Directory.TAG_DATETIME)!=null) {
			date = ifdDir.getDate(ExifIFD0Directory.TAG_DATETIME);
		}else{
			try {
				date = new Date(Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis());
			} catch (IOException e) {
				return null;
			}
		}
		Instant instant = date.toInstant();
		return LocalDateTime.ofInstant(instant, ZoneId.of("GMT"));
	}
}
