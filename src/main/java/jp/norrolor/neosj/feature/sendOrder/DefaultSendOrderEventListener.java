/*
 * No-op implementation of SendOrderEventListener in which every callback ignores its
 * SendOrderInfo. Subclasses override only the events they need. Because caughtThrowable is empty
 * here, an error reported to it is dropped unless a subclass overrides it.
 */
package jp.norrolor.neosj.feature.sendOrder;

import jp.norrolor.neosj.common.entity.order.SendOrderInfo;

/**
 * SendOrderイベントに対するリスナークラス(デフォルト実装) です。
 * <ul>
 *   <li>このリスナーの何もしないだけの実装を核として、
 *       ユースケースに応じてこのクラスを継承させています。</li>
 *   <li>当クラスを継承し、動作確認を行いたいイベントのメソッドのみをオーバーライドしてください。</li>
 * </ul>
 */
public class DefaultSendOrderEventListener implements SendOrderEventListener {

	@Override
	public void updateSendState(SendOrderInfo sendOrderInfo) {
	}

	@Override
	public void updateSendTargetFilesSize(SendOrderInfo sendOrderInfo) {
	}

	@Override
	public void updateSentFileSize(SendOrderInfo sendOrderInfo) {
	}

	@Override
	public void caughtThrowable(SendOrderInfo sendOrderInfo, Throwable t) {
	}

	@Override
	public void end(SendOrderInfo sendOrderInfo) {
	}

}
