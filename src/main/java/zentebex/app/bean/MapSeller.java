package zentebex.app.bean;

/**
 * 派单用的师傅（技术员），字段由派单列表的调用方填写
 */
public class MapSeller {
	public String id; // 技术员id
	public String lianxiren; // 联系人
	public String distance; // 距离（公里）
}
