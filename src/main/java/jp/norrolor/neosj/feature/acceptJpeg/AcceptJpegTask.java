/*
 * Runs an AbstractJpegAcceptor as a JavaFX Task: running calls start, call runs preProcess and
 * then acceptNext until the files run out, and succeeded or failed both call end.
 */
package jp.norrolor.neosj.feature.acceptJpeg;

import javafx.concurrent.Task;

public class AcceptJpegTask extends Task<Boolean>{
	
	private final AbstractJpegAcceptor acceptor;
	
	public AcceptJpegTask(AbstractJpegAcceptor acceptor) {
		this.acceptor = acceptor;
	}
	
	@Override
	protected Boolean call() throws Exception {
		acceptor.preProcess();
		while(acceptor.hasNext()) {
			acceptor.acceptNext();
			// Thread.interrupted also clears the flag, and it is checked only between files, so an
			// interrupt stops the loop after the current file and makes the task return false.
			if(Thread.interrupted()) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected void running() {
		acceptor.start();
	}
	
	@Override
	protected void succeeded() {
		acceptor.end();
	}
	
	@Override
	protected void failed() {
		acceptor.end();
	}
}
