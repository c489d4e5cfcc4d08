/*
 * Groups articles into clusters of nearby map points by greedy seeding, using DistanceUtil from
 * the Baidu map SDK for distances in metres. setDataSource copies the input into its own list, and
 * getCluster walks that list in order. Each article not yet assigned becomes a seed and gathers
 * the later unassigned articles within 100 m of it into its group. The returned list is the
 * object's own list, cleared and refilled on every call.
 */
package apps.utility;

import apps.vo.AppsArticle;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度地图聚点
 *
 */
public class AppsMarkerCluster {
	// 每多少米内的点进行合并
	private final int CLUSTER_DISTANCE = 100;
	
	// 合并后的列表
	private List<List<AppsArticle>> clusterList;
	
	// 源列表
	private List<AppsArticle> dataSource;
	
	public AppsMarkerCluster(){
		clusterList = new ArrayList<List<AppsArticle>>();
		dataSource = new ArrayList<AppsArticle>();
	}
	
	/**
	 * 设置数据源
	 * @param articles
	 */
	public void setDataSource(List<AppsArticle> articles){
		this.dataSource.clear();
		this.dataSource.addAll(articles);
	}
	
	/**
	 * 获取合并后的列表
	 * @return
	 */
	public List<List<AppsArticle>> getCluster(){
		clusterList.clear();
		
		List<AppsArticle> existList = new ArrayList<AppsArticle>();
		for(int j=0;j<dataSource.size();j++){
			List<AppsArticle> firstMarker = new ArrayList<AppsArticle>();
			// 获取第一个
			AppsArticle article = dataSource.get(j);
			String id = article.getId();
			LatLng ll = new LatLng(AppsCommonUtil.objToDouble(article.getLat()), AppsCommonUtil.objToDouble(article.getLog()));
			// 开始和剩下的比较 if < 则合并
			for(int i=j;i<dataSource.size();i++){
				AppsArticle a = dataSource.get(i);
				String aId = a.getId();
				if(AppsCommonUtil.isEqual(id, aId)){
					continue;
				}
				// An article already taken by an earlier seed neither collects neighbours nor
				// forms a group; membership uses contains, so it relies on AppsArticle's equals.
				if(existList.contains(a)||existList.contains(article)){
					continue;
				}
				
				String lat = a.getLat();
				String log = a.getLog();
				LatLng llA = new LatLng(AppsCommonUtil.objToDouble(lat), AppsCommonUtil.objToDouble(log));
				double distance = DistanceUtil.getDistance(ll, llA);
				AppsLog.e("distance", distance + " | " + id + " == " + aId);
				// Distance is measured from the seed only: if B is 50 m from A, and C is 80 m from
				// B but 130 m from A, then A's pass gives [B, A] and C later forms [C].
				if(distance<CLUSTER_DISTANCE){
					// 可以合点
					firstMarker.add(a);
					// add to exist list
					existList.add(a);
				}
			}
			if(!existList.contains(article)){
				// add to exist list
				existList.add(article);
				firstMarker.add(article);
			}
			
			if(!firstMarker.isEmpty()){
				clusterList.add(firstMarker);
			}
		}
		
		AppsLog.e("---", clusterList+" |");
		return clusterList;
	}
}
