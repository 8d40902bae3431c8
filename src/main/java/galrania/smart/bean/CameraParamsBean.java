/*
 * Plain mutable holder for one doorbell's fields; each field starts at its Java default (false,
 * null or 0) until a setter runs. Every field has a setter and every field except imgTag also has
 * a getter.
 */
package galrania.smart.bean;

import android.graphics.Bitmap;

/**
 * One doorbell in SystemValue.devList: its stored name, id and login, and what the service and
 * the local store learn of it (status, connection mode, thumbnail and counts).
 */
public class CameraParamsBean {
	private boolean authority;
	private String name;
	private String did;
	private String user;
	private String pwd;
	private int status;
	private int mode;
	private int imgTag;
	/**
	 * getBmp returns this same Bitmap object and setBmp stores the reference it is given, so a
	 * caller that changes or recycles the bitmap changes what every later getBmp call sees.
	 */
	private Bitmap bmp;
	private int index1;
	private int sum_pic;
	private int sum;
	public boolean isAuthority() {
		return authority;
	}
	public void setAuthority(boolean authority) {
		this.authority = authority;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public void setImgTag(int imgTag) {
		this.imgTag = imgTag;
	}
	public Bitmap getBmp() {
		return bmp;
	}
	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}
	public int getIndex1() {
		return index1;
	}
	public void setIndex1(int index1) {
		this.index1 = index1;
	}
	public int getSum_pic() {
		return sum_pic;
	}
	public void setSum_pic(int sum_pic) {
		this.sum_pic = sum_pic;
	}
	public int getSum() {
		return sum;
	}
	public void setSum(int sum) {
		this.sum = sum;
	}
}
