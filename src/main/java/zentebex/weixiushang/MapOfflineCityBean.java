/*
 * Holds one offline-map city's name, code, download progress and status flag behind plain getters
 * and setters; flag starts as NO_STATUS.
 */
package zentebex.weixiushang;

/**
 * 离线地图城市：保存城市名、编号、下载进度和状态
 */
public class MapOfflineCityBean {

	/** 下载状态：等待下载、正在下载、已暂停、无状态 */
	public enum Flag {
		PAUSE, DOWNLOADING, CLICK_PAUSE, NO_STATUS
	}

	private String cityName;
	private int cityCode;
	private int progress; // 0-100，100为已下载
	private Flag flag = Flag.NO_STATUS;
	/**
	 * Public, and read or written directly rather than through accessors; nothing in this class
	 * ties it to flag.
	 */
	public boolean is_c_pause; // 已暂停，再点击则继续下载

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}
}
