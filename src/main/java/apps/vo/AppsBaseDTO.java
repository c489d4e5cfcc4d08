package apps.vo;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口返回的状态解析（status、message、uploadPath）
 */
public class AppsBaseDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	public static Map<String, Object> filterStatusResponse(String json) {
		JSONObject root = AppsArticle.parseObject(json);
		if (root == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status", AppsArticle.value(root, "status"));
		map.put("message", AppsArticle.value(root, "message"));
		Object uploadPath = AppsArticle.value(root, "uploadPath");
		JSONObject obj = root.optJSONObject("obj");
		if (uploadPath == null && obj != null) {
			uploadPath = AppsArticle.value(obj, "uploadPath");
		}
		map.put("uploadPath", uploadPath);
		return map;
	}
}
