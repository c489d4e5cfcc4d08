/*
 * Translates between the numeric string codes the app stores and sends and the Chinese labels
 * shown to users. Each filter method maps a code to its label, and each inverse method maps the
 * label back to the code. Null or unmatched input falls back to the empty string. The two
 * department methods do this through a pair of parallel arrays rather than if-chains. The picture
 * helpers split a comma-joined string into a list and join a list back, so a value with no empty
 * pieces survives filterPic followed by unfilterPic unchanged.
 */
package apps.common;

import apps.utility.AppsCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class AppsFilter {

	/**
	 * Parallel to departmentIds: the label at index i belongs to the id at the same index, so both
	 * arrays must keep the same length and order. Index 0 pairs the empty string with itself, so
	 * an empty id yields an empty label and an empty label yields an empty id.
	 */
	static String[] departments = { "", "民事类", "经济类", "刑事行政法类", "涉外法律类", "公司专项法律类", "其他非讼法律类" };
	static String[] departmentIds = { "", "1", "2", "3", "4", "5", "6" };

	/**
	 * Scans for the first id equal to departmentId according to AppsCommonUtil.isEqual and returns
	 * the label at that index; e.g. "3" matches index 3 and returns the third non-empty label.
	 * With no match the result stays the empty string.
	 */
	public static String filterDepartmentByDepartmentId(String departmentId) {
		String result = "";
		for (int i = 0; i < departmentIds.length; i++) {
			if (AppsCommonUtil.isEqual(departmentId, departmentIds[i])) {
				result = departments[i];
				break;
			}
		}
		return result;
	}

	/**
	 * Reverse of filterDepartmentByDepartmentId: scans the labels and returns the id at the
	 * matching index, or the empty string when no label matches.
	 */
	public static String filterDepartmentIdByDepartment(String department) {
		String result = "";
		for (int i = 0; i < departments.length; i++) {
			if (AppsCommonUtil.isEqual(department, departments[i])) {
				result = departmentIds[i];
				break;
			}
		}
		return result;
	}

	/**
	 * Only "1" maps to the first label; any other non-null value, including "0", the empty string
	 * or garbage, maps to the second, while null yields the empty string. unfilterSex inverts
	 * this, so "1" and "0" survive a round trip.
	 */
	public static String filterSex(String sex) {
		String result = "";
		if (sex != null) {

			if (sex.equals("1"))
				result = "女";
			else
				result = "男";
		}
		return result;
	}

	/**
	 * Codes "0", "1" and "2" select the three package labels in that order; any other value, or
	 * null, gives the empty string.
	 */
	public static String filterPackageType(String paccktage_level) {
		String result = "";
		if (paccktage_level != null) {

			if (paccktage_level.equals("0"))
				result = "包月";
			else if (paccktage_level.equals("1"))
				result = "包季";
			else if (paccktage_level.equals("2"))
				result = "包年";
			else
				result = "";
		}
		return result;
	}

	/**
	 * Inverse of filterSex: only the label that filterSex produces for "1" returns "1"; every
	 * other non-null string returns "0", and null returns the empty string.
	 */
	public static String unfilterSex(String sex) {
		String result = "";
		if (sex != null) {

			if (sex.equals("女"))
				result = "1";
			else
				result = "0";
		}
		return result;
	}

	/**
	 * Same two-way scheme as filterSex: "1" gives the first label, any other non-null code the
	 * second, and null the empty string. unfilterMarriage maps the labels back to "1" or "0".
	 */
	public static String filterMarriage(String marriageStatus) {
		String result = "";
		if (marriageStatus != null) {

			if (marriageStatus.equals("1"))
				result = "已婚";
			else
				result = "未婚";
		}
		return result;
	}

	public static String unfilterMarriage(String marriageStatus) {
		String result = "";
		if (marriageStatus != null) {

			if (marriageStatus.equals("已婚"))
				result = "1";
			else
				result = "0";
		}
		return result;
	}

	/**
	 * Codes "1" to "5" map to the service labels. Unknown codes and null leave the empty result,
	 * and unfilterServerType must keep the same pairs for a round trip to work.
	 */
	public static String filterServerType(String servicetype) {
		String result = "";
		if (servicetype != null) {

			if (servicetype.equals("1"))
				result = "一般咨询";
			else if (servicetype.equals("2"))
				result = "诉讼代理";
			else if (servicetype.equals("3"))
				result = "非诉服务";
			else if (servicetype.equals("4"))
				result = "综合业务";
			else if (servicetype.equals("5"))
				result = "其他";
		}
		return result;
	}

	/**
	 * Matching uses exact equals, so a label with extra whitespace or any different text returns
	 * the empty string.
	 */
	public static String unfilterServerType(String servicetype) {
		String result = "";
		if (servicetype != null) {

			if (servicetype.equals("一般咨询"))
				result = "1";
			else if (servicetype.equals("诉讼代理"))
				result = "2";
			else if (servicetype.equals("非诉服务"))
				result = "3";
			else if (servicetype.equals("综合业务"))
				result = "4";
			else if (servicetype.equals("其他"))
				result = "5";
		}
		return result;
	}

	/**
	 * Codes "1" to "4" map to category labels, and anything else returns the empty string.
	 * unfilterBusType1 matches these exact labels.
	 */
	public static String filterBusType1(String busType1) {
		String result = "";
		if (busType1 != null) {

			if (busType1.equals("1"))
				result = "民事类";
			else if (busType1.equals("2"))
				result = "经济类";
			else if (busType1.equals("3"))
				result = "刑事行政类";
			else if (busType1.equals("4"))
				result = "综合类";
		}
		return result;
	}

	public static String unfilterBusType1(String busType1) {
		String result = "";
		if (busType1 != null) {

			if (busType1.equals("民事类"))
				result = "1";
			else if (busType1.equals("经济类"))
				result = "2";
			else if (busType1.equals("刑事行政类"))
				result = "3";
			else if (busType1.equals("综合类"))
				result = "4";
		}
		return result;
	}

	/**
	 * Codes "1" to "19" are compared as exact strings, so a padded code such as "01" finds no
	 * match and returns the empty string.
	 */
	public static String filterBusType2(String busType2) {
		String result = "";
		if (busType2 != null) {

			if (busType2.equals("1"))
				result = "合同纠纷";
			else if (busType2.equals("2"))
				result = "婚姻家庭";
			else if (busType2.equals("3"))
				result = "医疗纠纷";
			else if (busType2.equals("4"))
				result = "劳动纠纷";
			else if (busType2.equals("5"))
				result = "侵权损害";
			else if (busType2.equals("6"))
				result = "交通事故";

			else if (busType2.equals("7"))
				result = "工程建筑";
			else if (busType2.equals("8"))
				result = "债权债务";
			else if (busType2.equals("9"))
				result = "金融证券";
			else if (busType2.equals("10"))
				result = "知识产权";
			else if (busType2.equals("11"))
				result = "房产纠纷";
			else if (busType2.equals("12"))
				result = "公司法务";
			else if (busType2.equals("13"))
				result = "刑事犯罪";
			else if (busType2.equals("14"))
				result = "行政纠纷";
			else if (busType2.equals("15"))
				result = "工商查询";

			else if (busType2.equals("16"))
				result = "海事海商";
			else if (busType2.equals("17"))
				result = "代写文书";
			else if (busType2.equals("18"))
				result = "涉外法务";
			else if (busType2.equals("19"))
				result = "其他";
		}
		return result;
	}

	/**
	 * Inverse of filterBusType2; any change to a label or code must be made in both methods or the
	 * round trip breaks.
	 */
	public static String unfilterBusType2(String busType2) {
		String result = "";
		if (busType2 != null) {

			if (busType2.equals("合同纠纷"))
				result = "1";
			else if (busType2.equals("婚姻家庭"))
				result = "2";
			else if (busType2.equals("医疗纠纷"))
				result = "3";
			else if (busType2.equals("劳动纠纷"))
				result = "4";
			else if (busType2.equals("侵权损害"))
				result = "5";
			else if (busType2.equals("交通事故"))
				result = "6";

			else if (busType2.equals("工程建筑"))
				result = "7";
			else if (busType2.equals("债权债务"))
				result = "8";
			else if (busType2.equals("金融证券"))
				result = "9";
			else if (busType2.equals("知识产权"))
				result = "10";
			else if (busType2.equals("房产纠纷"))
				result = "11";
			else if (busType2.equals("公司法务"))
				result = "12";
			else if (busType2.equals("刑事犯罪"))
				result = "13";
			else if (busType2.equals("行政纠纷"))
				result = "14";
			else if (busType2.equals("工商查询"))
				result = "15";

			else if (busType2.equals("海事海商"))
				result = "16";
			else if (busType2.equals("代写文书"))
				result = "17";
			else if (busType2.equals("涉外法务"))
				result = "18";
			else if (busType2.equals("其他"))
				result = "19";
		}
		return result;
	}
	

	/**
	 * Codes "1" to "3" map to the non-litigation service labels; unfeisuType holds the matching
	 * inverse.
	 */
	public static String filterFeisuType(String feisuType) {
		String result = "";
		if (feisuType != null) {

			if (feisuType.equals("1"))
				result = "咨询及文书服务";
			else if (feisuType.equals("2"))
				result = "专项法律服务";
			else if (feisuType.equals("3"))
				result = "其他非诉讼法律业务";
		}
		return result;
	}
	
	public static String unfeisuType(String feisuType) {
		String result = "";
		if (feisuType != null) {

			if (feisuType.equals("咨询及文书服务"))
				result = "1";
			else if (feisuType.equals("专项法律服务"))
				result = "2";
			else if (feisuType.equals("其他非诉讼法律业务"))
				result = "3";
		}
		return result;
	}

	/**
	 * Unlike most mappings here, cost codes start at "0": "0", "1" and "2" map to the three
	 * payment labels, and anything else maps to the empty string.
	 */
	public static String filterCostType(String costType) {
		String result = "";
		if (costType != null) {

			if (costType.equals("0"))
				result = "现金";
			else if (costType.equals("1"))
				result = "转帐";
			else if (costType.equals("2"))
				result = "其他";
		}
		return result;
	}
	
	public static String unfilterCostType(String costType) {
		String result = "";
		if (costType != null) {

			if (costType.equals("现金"))
				result = "0";
			else if (costType.equals("转帐"))
				result = "1";
			else if (costType.equals("其他"))
				result = "2";
		}
		return result;
	}
	

	/**
	 * The pattern "[,]" is a character class matching one literal comma. String.split drops
	 * trailing empty strings but keeps inner ones, so "a,,b" gives [a, "", b] and "a,b," gives [a,
	 * b]. Input that stringIsEmpty treats as empty returns an empty list, never null.
	 */
	public static List<String> filterPic(String reportImg) {
		List<String> pics = new ArrayList<String>();
		if (!AppsCommonUtil.stringIsEmpty(reportImg)) {
			String[] p = reportImg.split("[,]");
			if (p != null && p.length > 0) {
				for (int i = 0; i < p.length; i++) {
					pics.add(p[i]);
				}
			} else {
				return pics;
			}
		}
		return pics;
	}

	/**
	 * Joins with commas but starts the result at the first element that leaves it non-empty rather
	 * than at index 0, so leading empty entries are dropped: ["", "a", "b"] gives "a,b", while an
	 * inner empty entry in ["a", "", "b"] still gives "a,,b". A null or empty list returns the
	 * empty string.
	 */
	public static String unfilterPic(List<String> pics) {
		String pic = "";
		if (pics != null && pics.size() > 0) {
			for (int i = 0; i < pics.size(); i++) {
				if (AppsCommonUtil.stringIsEmpty(pic)) {
					pic = pics.get(i);
				} else {
					pic += "," + pics.get(i);
				}
			}
		} else {
			return pic;
		}
		return pic;
	}

	/**
	 * Role codes 1, 5, 4 and 2 are the same member types that AppsSenderQueue.checkIfHaveNewChat
	 * branches on; any other code gives the empty string.
	 */
	public static String filterRoleName(int role_type) {
		return role_type == 1 ? "律师" : role_type == 5 ? "侦探" : role_type == 4 ? "代理" : role_type == 2 ? "问者" : "";
	}
}
