/*
 * Plain mutable holder for one video file's details: displayName, path and date can only be set
 * here, while camerName, videoName and size can also be read back.
 */
package galrania.smart.bean;

import java.util.Date;

/**
 * One recorded video file, named "<did>!<video name>.avi".
 */
public class MovieInfo {
	private String displayName;
	private String path;
	private Date date;
	private String camerName;
	private String videoName;
	/**
	 * size is text, so whatever string the caller passes is kept as is; no byte count is held to
	 * compute it from.
	 */
	private String size;
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getCamerName() {
		return camerName;
	}
	public void setCamerName(String camerName) {
		this.camerName = camerName;
	}
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
}
