package com.galdario.fungipedia.entities;

import com.google.android.gms.drive.DriveId;

/**
 * A local backup has a path and size; a Drive backup has a driveId.
 */
public class BackupFile {

	private Long date;
	private String path;
	private Long size;
	private DriveId driveId;

	/**
	 * Creation time in milliseconds.
	 */
	public Long getDate() {
		return date;
	}

	public void setDate(Long value) {
		this.date = value;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String value) {
		this.path = value;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long value) {
		this.size = value;
	}

	public DriveId getDriveId() {
		return driveId;
	}

	public void setDriveId(DriveId value) {
		this.driveId = value;
	}

}
