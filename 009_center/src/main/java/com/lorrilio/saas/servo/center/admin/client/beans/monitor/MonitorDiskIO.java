/*
 * Carries one disk throughput sample: read and write speeds, plus separate I/O read and write
 * speeds, as Long values. Only setters are declared.
 */
package com.lorrilio.saas.servo.center.admin.client.beans.monitor;

public class MonitorDiskIO {

	private Long diskReadSpeed;
	private Long diskWriteSpeed;
	private Long diskIoReadSpeed;
	private Long diskIoWriteSpeed;

	public void setDiskReadSpeed(Long diskReadSpeed) {
		this.diskReadSpeed = diskReadSpeed;
	}

	public void setDiskWriteSpeed(Long diskWriteSpeed) {
		this.diskWriteSpeed = diskWriteSpeed;
	}

	public void setDiskIoReadSpeed(Long diskIoReadSpeed) {
		this.diskIoReadSpeed = diskIoReadSpeed;
	}

	public void setDiskIoWriteSpeed(Long diskIoWriteSpeed) {
		this.diskIoWriteSpeed = diskIoWriteSpeed;
	}
}
