/*
 * Imports JPEG files as absentee photos, mapping each file to its absentee record in the given
 * OrderPhotoInfo. Every controller call is queued through Platform.runLater, so the controller is
 * touched only on the JavaFX application thread. An accepted file refreshes its row and a rejected
 * one is removed from the table. Each file refreshes the progress label, and end tells the
 * controller the import is over.
 */
package jp.norrolor.neosj.feature.acceptJpeg;

import com.drew.metadata.Metadata;

import java.io.File;
import java.util.List;

import javafx.application.Platform;

import jp.norrolor.neosj.common.entity.order.AbsenteePhotoInfo;
import jp.norrolor.neosj.common.entity.order.OrderPhotoInfo;
import jp.norrolor.neosj.controller.SubEventController;

public class SubEventAbsenteeJpegAcceptor extends AbstractJpegAcceptor{
	
	private final SubEventController  controller;
	private final OrderPhotoInfo orderPhotoInfo;
	
	public SubEventAbsenteeJpegAcceptor(
			AcceptProgress progress,
			List<File> targetFileList,
			SubEventController subEventController,
			OrderPhotoInfo orderPhotoInfo){
		super(progress, targetFileList);
		this.controller = subEventController;
		this.orderPhotoInfo = orderPhotoInfo;
	}

	@Override
	protected AbsenteePhotoInfo getPhotoInfo(File file) {
		return orderPhotoInfo.getAbsenteePhotoInfo(file);
	}
	
	@Override
	protected void acceptValidFile(File file, Metadata meta) {
		super.acceptValidFile(file, meta);
		// The refresh is queued only after the base class has counted the file.
		Platform.runLater(() -> controller.refreshAbsenteePhotoInfo(orderPhotoInfo, file));
	}
	
	@Override
	public void rejectInvalidFile(File file, String errorType, Throwable exception) {
		// No error message is built; the rejected file's row is simply removed.
		super.rejectInvalidFile(file, errorType, exception);
		// 無効なファイルを表から削除する
		Platform.runLater(() -> controller.removeAbsenteePhotoInfo(orderPhotoInfo, file));
	}

	@Override
	protected void postAccept(File file) {
		Platform.runLater(() -> controller.refreshProgressRateLabel());
	}
	
	@Override
	public void end() {
		// Progress counts are settled before endAcceptJpeg is queued.
		super.end();
		Platform.runLater(() -> controller.endAcceptJpeg());
	}
}
