/*
 * Callback contract receiving a file's name, id and total size, size counts, and an end signal.
 */
package com.lorrilio.saas.servo.common.event;

public interface FileUploadEvent {

	void init(String fileName, String fileId, long totalSize);

	void count(long uploadedSize);

	void end();
}
