package apps.views;

/**
 * 地图覆盖物管理（找律师/找侦探页面声明了该字段，目前未使用；覆盖物直接通过 BaiduMap.addOverlay 添加）
 */
public class LiOverlayManager {

}
