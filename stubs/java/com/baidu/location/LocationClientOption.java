// Stand-in for the Baidu location SDK's LocationClientOption. The stand-in device has one fixed
// position, so only the scan span (how often a fix is reported) and the coordinate type are kept;
// the GPS, cache, address and POI settings have nothing to act on.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan = 0;
	String coorType = "gcj02";

	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void setPoiDistance(float poiDistance) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}
}
