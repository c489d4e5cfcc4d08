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
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			JSONObject root = new JSONObject(json.trim());
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("status", value(root, "status"));
			map.put("message", value(root, "message"));
			Object uploadPath = value(root, "uploadPath");
			JSONObject obj = root.optJSONObject("obj");
			if (uploadPath == null && obj != null) {
				uploadPath = value(obj, "uploadPath");
			}
			map.put("uploadPath", uploadPath);
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Object value(JSONObject object, String key) {
		Object value = object.opt(key);
		return value == JSONObject.NULL ? null : value;
	}
}
