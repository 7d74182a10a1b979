/*
 * Declares the queue record-count call that the presenter exposes.
 */
package net.quadavo.sfqueue;

public interface ISFQueuePresenter {
	public long getSFQRecordCount();
}
