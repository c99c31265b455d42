/*
 * Thread that builds one photo record's thumbnail by calling its createThumbnail when started.
 */
package jp.norrolor.neosj.feature.acceptJpeg;

import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;

public class ThumbnailCreatorThread extends Thread {
	private AbstractPhotoInfo photoInfo;
	
	public ThumbnailCreatorThread(AbstractPhotoInfo photoInfo) {
		this.photoInfo = photoInfo;
	}

	@Override
	public void run() {
	    photoInfo.createThumbnail();
	}
}
