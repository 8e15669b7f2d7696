// Stand-in for Baidu location SDK's LocationClientOption: how LocationClient reports.
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;
	private String coorType = "gcj02";
	private int scanSpan;
	private String prodName;
	private boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	/** Kept only: the stand-in reports Android's own coordinates unconverted. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public String getCoorType() {
		return coorType;
	}

	/** Milliseconds between reports; below 1000 LocationClient reports once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public String getProdName() {
		return prodName;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public boolean isNeedAddress() {
		return needAddress;
	}
}
