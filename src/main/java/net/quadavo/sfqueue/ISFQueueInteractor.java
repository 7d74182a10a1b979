/*
 * Declares the one call that returns the queue's record count.
 */
package net.quadavo.sfqueue;

public interface ISFQueueInteractor {
	public long getSFQRecordCount();
}
