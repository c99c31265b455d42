/*
 * Shared import counters with Lombok-generated accessors. total grows by each batch's size and
 * shrinks on each reject, processed grows on each accept, and end removes a batch's accepted files
 * from both.
 */
package jp.norrolor.neosj.feature.acceptJpeg;

import lombok.Data;

@Data
public class AcceptProgress {
	long total;
	long processed;
	long endTimeMillis = 0;
	
	public synchronized void addTotal(long num) {
		total = total + num;
	}
	
	public synchronized void subtractTotal(long num) {
		total = total - num;
		processed = processed - num;
	}
	
	public synchronized void accept() {
		processed++;
	}
	
	public synchronized void reject() {
		total--;
	}
	
	public double getProgressRate() {
		// An empty total reports 100 percent.
		if(total == 0) {
			return 100;
		}else {
			return (double)processed/total*100;
		}
	}
	
	@Override
	public String toString() {
		return String.format("%5d / %5d (%6.2f%%)", processed, total, (double)processed/total*100);
	}
}
