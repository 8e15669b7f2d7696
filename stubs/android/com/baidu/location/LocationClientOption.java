// Stand-in for Baidu location SDK's LocationClientOption: how LocationClient reports.
package com.baidu.location;

public class LocationClientOption {

	private int scanSpan;
	private boolean needAddress;

	public void setOpenGps(boolean openGps) {
	}

	/** The stand-in reports Android's own coordinates unconverted. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between reports; below 1000 LocationClient reports once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setProdName(String prodName) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public boolean isNeedAddress() {
		return needAddress;
	}
}
