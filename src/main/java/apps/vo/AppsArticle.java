package apps.vo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通用数据对象：接口返回的每个 JSON 对象按字段名填入同名属性
 */
public class AppsArticle implements Serializable {
	private static final long serialVersionUID = 1L;

	private static Map<String, Field> fieldMap = null;

	private String aboutUserInfo;
	private String academicDetail;
	private String access_token;
	private String accountBank;
	private String address;
	private String advertCount;
	private String age;
	private String allCount;
	private String bankCardNo;
	private String bankType;
	private String bankUserName;
	private String birthday;
	private String bloodType;
	private String busType1;
	private String busType2;
	private String caseNo;
	private String certCard;
	private String certCardNum;
	private String certification;
	private String chargeContractDate;
	private String chatCount;
	private String cityId;
	private String cityName;
	private String clockJsonStr;
	private String clockTime;
	private List<AppsArticle> clusterList;
	private String commentCount;
	private String consultCount;
	private String content;
	private String content2;
	private String contractDate;
	private String contractDetail;
	private String conventionTime;
	private String costType;
	private String costType1;
	private String costType2;
	private String costType3;
	private String costType4;
	private String costType5;
	private String costType6;
	private String costType7;
	private String createDate;
	private String currentMobile1;
	private String date;
	private String ddMoney;
	private String decisionDate;
	private String departmentId;
	private String detail;
	private String doctorDepartmentId;
	private String doctorHospitaName;
	private String doctorId;
	private String doctorJob;
	private String doctorName;
	private String doctorPic;
	private String edDetail;
	private String endDate;
	private String familyId;
	private String feedbackCount;
	private String fonusOnUserId;
	private String goodAtDetail;
	private int headerType;
	private String hight;
	private String history;
	private String hospitaName;
	private String idCard;
	private String idCardNum;
	private String inviteCode;
	private String isDoctorReply;
	private String isFinish;
	private String isFocus;
	private String isPackage;
	private String isUsed;
	private String job;
	private String lat;
	private String log;
	private String marriage;
	private String memberImg;
	private String memberName;
	private String miniContent;
	private String name;
	private String national;
	private String noReply;
	private String note;
	private String old;
	private String openTime;
	private String openid;
	private String orderId;
	private String orderNo;
	private String orderPayMoney;
	private String packageMonth;
	private String packageMonthPrice;
	private String packageOverTime;
	private String packageSeason;
	private String packageSeasonPrice;
	private String packageType;
	private String packageUseCount;
	private String packageYear;
	private String packageYearPrice;
	private String partiesPic;
	private String partiesUserDetail;
	private String partiesUserInfo;
	private String pc;
	private String phone;
	private String phone2;
	private String phonePrice;
	private String pic;
	private String plantMember;
	private String price;
	private String prizeDetail;
	private String provinceName;
	private String publishDate;
	private String readCount;
	private String regType;
	private String saveOverDate;
	private String saveStartDate;
	private String score;
	private String sendUserId;
	private String sendUserPic;
	private String serverType;
	private String serviceDate;
	private String serviceOverDate;
	private String sex;
	private String shareAndroidUrl;
	private String shareImage;
	private String signDate;
	private String star;
	private String status;
	private String talkPrice;
	private String tc;
	private String theClerk;
	private String time;
	private String title;
	private String tm;
	private String total;
	private String totalCount;
	private String totalDdMoney;
	private String totalMoney;
	private String totalNotSolved;
	private String totalOrder;
	private String totalPhoneMoney;
	private String totalPhoneNotSolved;
	private String totalPhoneResolve;
	private String totalResolved;
	private String totalTalkMoney;
	private String totalTalkNotSolved;
	private String totalTalkResolve;
	private String txt;
	private String type;
	private String url;
	private String useType;
	private String userId;
	private String userName;
	private String userPic;
	private String version;
	private String video;
	private String videoPlayTime;
	private String weight;
	private String workAddres;
	private String workDate;
	private String id;

	public AppsArticle() {
	}

	/**
	 * 解析接口返回为 Map：
	 * "article" = 本层字段组成的 AppsArticle；对象值（如 "obj"、"list"）按同样规则转为 Map；
	 * 数组值（如 "pageList"、"commentList"）转为 List&lt;AppsArticle&gt;；其余值（如 totalRecord、pageNum、pageSize）原样保留。
	 * 例：{obj:{...}, list:{pageList:[...], totalRecord, pageNum, pageSize}} 得到
	 * map.get("obj").get("article")、map.get("list").get("pageList") 等
	 */
	public static Map<String, Object> toPageList(String json) {
		JSONObject root = parseObject(json);
		if (root == null) {
			return null;
		}
		return toMap(root);
	}

	private static Map<String, Object> toMap(JSONObject object) {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = value(object, key);
			if (value instanceof JSONObject) {
				map.put(key, toMap((JSONObject) value));
			} else if (value instanceof JSONArray) {
				map.put(key, fromJSONArray((JSONArray) value));
			} else {
				map.put(key, value);
			}
		}
		map.put("article", fromJSONObject(object));
		return map;
	}

	/**
	 * 解析单个 JSON 对象
	 */
	public static AppsArticle toAppsArticle(String json) {
		JSONObject root = parseObject(json);
		if (root == null) {
			return null;
		}
		return fromJSONObject(root);
	}

	/**
	 * 解析 JSON 数组
	 */
	public static List<AppsArticle> toArray(String json) {
		List<AppsArticle> list = new ArrayList<AppsArticle>();
		if (json == null || json.trim().length() == 0) {
			return list;
		}
		try {
			list = fromJSONArray(new JSONArray(json.trim()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	static JSONObject parseObject(String json) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return new JSONObject(json.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static List<AppsArticle> fromJSONArray(JSONArray array) {
		List<AppsArticle> list = new ArrayList<AppsArticle>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add(fromJSONObject(item));
			}
		}
		return list;
	}

	private static synchronized Map<String, Field> getFieldMap() {
		if (fieldMap == null) {
			fieldMap = new HashMap<String, Field>();
			for (Field field : AppsArticle.class.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) {
					continue;
				}
				field.setAccessible(true);
				fieldMap.put(field.getName(), field);
			}
		}
		return fieldMap;
	}

	private static AppsArticle fromJSONObject(JSONObject object) {
		AppsArticle article = new AppsArticle();
		Map<String, Field> fields = getFieldMap();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Field field = fields.get(key);
			Object value = object.opt(key);
			if (field == null || value == null || value == JSONObject.NULL) {
				continue;
			}
			try {
				Class<?> type = field.getType();
				if (type == String.class) {
					field.set(article, value instanceof String ? value : String.valueOf(value));
				} else if (type == int.class) {
					field.setInt(article, value instanceof Number ? ((Number) value).intValue()
							: (int) Double.parseDouble(String.valueOf(value).trim()));
				} else if (List.class.isAssignableFrom(type) && value instanceof JSONArray) {
					field.set(article, fromJSONArray((JSONArray) value));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return article;
	}

	static Object value(JSONObject object, String key) {
		Object value = object.opt(key);
		return value == JSONObject.NULL ? null : value;
	}

	public String getAboutUserInfo() {
		return aboutUserInfo;
	}

	public void setAboutUserInfo(String aboutUserInfo) {
		this.aboutUserInfo = aboutUserInfo;
	}

	public String getAcademicDetail() {
		return academicDetail;
	}

	public void setAcademicDetail(String academicDetail) {
		this.academicDetail = academicDetail;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getAccountBank() {
		return accountBank;
	}

	public void setAccountBank(String accountBank) {
		this.accountBank = accountBank;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAdvertCount() {
		return advertCount;
	}

	public void setAdvertCount(String advertCount) {
		this.advertCount = advertCount;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getAllCount() {
		return allCount;
	}

	public void setAllCount(String allCount) {
		this.allCount = allCount;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public String getBankType() {
		return bankType;
	}

	public void setBankType(String bankType) {
		this.bankType = bankType;
	}

	public String getBankUserName() {
		return bankUserName;
	}

	public void setBankUserName(String bankUserName) {
		this.bankUserName = bankUserName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBloodType() {
		return bloodType;
	}

	public void setBloodType(String bloodType) {
		this.bloodType = bloodType;
	}

	public String getBusType1() {
		return busType1;
	}

	public void setBusType1(String busType1) {
		this.busType1 = busType1;
	}

	public String getBusType2() {
		return busType2;
	}

	public void setBusType2(String busType2) {
		this.busType2 = busType2;
	}

	public String getCaseNo() {
		return caseNo;
	}

	public void setCaseNo(String caseNo) {
		this.caseNo = caseNo;
	}

	public String getCertCard() {
		return certCard;
	}

	public void setCertCard(String certCard) {
		this.certCard = certCard;
	}

	public String getCertCardNum() {
		return certCardNum;
	}

	public void setCertCardNum(String certCardNum) {
		this.certCardNum = certCardNum;
	}

	public String getCertification() {
		return certification;
	}

	public void setCertification(String certification) {
		this.certification = certification;
	}

	public String getChargeContractDate() {
		return chargeContractDate;
	}

	public void setChargeContractDate(String chargeContractDate) {
		this.chargeContractDate = chargeContractDate;
	}

	public String getChatCount() {
		return chatCount;
	}

	public void setChatCount(String chatCount) {
		this.chatCount = chatCount;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getClockJsonStr() {
		return clockJsonStr;
	}

	public void setClockJsonStr(String clockJsonStr) {
		this.clockJsonStr = clockJsonStr;
	}

	public String getClockTime() {
		return clockTime;
	}

	public void setClockTime(String clockTime) {
		this.clockTime = clockTime;
	}

	public List<AppsArticle> getClusterList() {
		return clusterList;
	}

	public void setClusterList(List<AppsArticle> clusterList) {
		this.clusterList = clusterList;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getConsultCount() {
		return consultCount;
	}

	public void setConsultCount(String consultCount) {
		this.consultCount = consultCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	public String getContractDate() {
		return contractDate;
	}

	public void setContractDate(String contractDate) {
		this.contractDate = contractDate;
	}

	public String getContractDetail() {
		return contractDetail;
	}

	public void setContractDetail(String contractDetail) {
		this.contractDetail = contractDetail;
	}

	public String getConventionTime() {
		return conventionTime;
	}

	public void setConventionTime(String conventionTime) {
		this.conventionTime = conventionTime;
	}

	public String getCostType() {
		return costType;
	}

	public void setCostType(String costType) {
		this.costType = costType;
	}

	public String getCostType1() {
		return costType1;
	}

	public void setCostType1(String costType1) {
		this.costType1 = costType1;
	}

	public String getCostType2() {
		return costType2;
	}

	public void setCostType2(String costType2) {
		this.costType2 = costType2;
	}

	public String getCostType3() {
		return costType3;
	}

	public void setCostType3(String costType3) {
		this.costType3 = costType3;
	}

	public String getCostType4() {
		return costType4;
	}

	public void setCostType4(String costType4) {
		this.costType4 = costType4;
	}

	public String getCostType5() {
		return costType5;
	}

	public void setCostType5(String costType5) {
		this.costType5 = costType5;
	}

	public String getCostType6() {
		return costType6;
	}

	public void setCostType6(String costType6) {
		this.costType6 = costType6;
	}

	public String getCostType7() {
		return costType7;
	}

	public void setCostType7(String costType7) {
		this.costType7 = costType7;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getCurrentMobile1() {
		return currentMobile1;
	}

	public void setCurrentMobile1(String currentMobile1) {
		this.currentMobile1 = currentMobile1;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDdMoney() {
		return ddMoney;
	}

	public void setDdMoney(String ddMoney) {
		this.ddMoney = ddMoney;
	}

	public String getDecisionDate() {
		return decisionDate;
	}

	public void setDecisionDate(String decisionDate) {
		this.decisionDate = decisionDate;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDoctorDepartmentId() {
		return doctorDepartmentId;
	}

	public void setDoctorDepartmentId(String doctorDepartmentId) {
		this.doctorDepartmentId = doctorDepartmentId;
	}

	public String getDoctorHospitaName() {
		return doctorHospitaName;
	}

	public void setDoctorHospitaName(String doctorHospitaName) {
		this.doctorHospitaName = doctorHospitaName;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorJob() {
		return doctorJob;
	}

	public void setDoctorJob(String doctorJob) {
		this.doctorJob = doctorJob;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorPic() {
		return doctorPic;
	}

	public void setDoctorPic(String doctorPic) {
		this.doctorPic = doctorPic;
	}

	public String getEdDetail() {
		return edDetail;
	}

	public void setEdDetail(String edDetail) {
		this.edDetail = edDetail;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public String getFeedbackCount() {
		return feedbackCount;
	}

	public void setFeedbackCount(String feedbackCount) {
		this.feedbackCount = feedbackCount;
	}

	public String getFonusOnUserId() {
		return fonusOnUserId;
	}

	public void setFonusOnUserId(String fonusOnUserId) {
		this.fonusOnUserId = fonusOnUserId;
	}

	public String getGoodAtDetail() {
		return goodAtDetail;
	}

	public void setGoodAtDetail(String goodAtDetail) {
		this.goodAtDetail = goodAtDetail;
	}

	public int getHeaderType() {
		return headerType;
	}

	public void setHeaderType(int headerType) {
		this.headerType = headerType;
	}

	public String getHight() {
		return hight;
	}

	public void setHight(String hight) {
		this.hight = hight;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	public String getHospitaName() {
		return hospitaName;
	}

	public void setHospitaName(String hospitaName) {
		this.hospitaName = hospitaName;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getIdCardNum() {
		return idCardNum;
	}

	public void setIdCardNum(String idCardNum) {
		this.idCardNum = idCardNum;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public String getIsDoctorReply() {
		return isDoctorReply;
	}

	public void setIsDoctorReply(String isDoctorReply) {
		this.isDoctorReply = isDoctorReply;
	}

	public String getIsFinish() {
		return isFinish;
	}

	public void setIsFinish(String isFinish) {
		this.isFinish = isFinish;
	}

	public String getIsFocus() {
		return isFocus;
	}

	public void setIsFocus(String isFocus) {
		this.isFocus = isFocus;
	}

	public String getIsPackage() {
		return isPackage;
	}

	public void setIsPackage(String isPackage) {
		this.isPackage = isPackage;
	}

	public String getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(String isUsed) {
		this.isUsed = isUsed;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getMarriage() {
		return marriage;
	}

	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}

	public String getMemberImg() {
		return memberImg;
	}

	public void setMemberImg(String memberImg) {
		this.memberImg = memberImg;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMiniContent() {
		return miniContent;
	}

	public void setMiniContent(String miniContent) {
		this.miniContent = miniContent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNational() {
		return national;
	}

	public void setNational(String national) {
		this.national = national;
	}

	public String getNoReply() {
		return noReply;
	}

	public void setNoReply(String noReply) {
		this.noReply = noReply;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getOld() {
		return old;
	}

	public void setOld(String old) {
		this.old = old;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderPayMoney() {
		return orderPayMoney;
	}

	public void setOrderPayMoney(String orderPayMoney) {
		this.orderPayMoney = orderPayMoney;
	}

	public String getPackageMonth() {
		return packageMonth;
	}

	public void setPackageMonth(String packageMonth) {
		this.packageMonth = packageMonth;
	}

	public String getPackageMonthPrice() {
		return packageMonthPrice;
	}

	public void setPackageMonthPrice(String packageMonthPrice) {
		this.packageMonthPrice = packageMonthPrice;
	}

	public String getPackageOverTime() {
		return packageOverTime;
	}

	public void setPackageOverTime(String packageOverTime) {
		this.packageOverTime = packageOverTime;
	}

	public String getPackageSeason() {
		return packageSeason;
	}

	public void setPackageSeason(String packageSeason) {
		this.packageSeason = packageSeason;
	}

	public String getPackageSeasonPrice() {
		return packageSeasonPrice;
	}

	public void setPackageSeasonPrice(String packageSeasonPrice) {
		this.packageSeasonPrice = packageSeasonPrice;
	}

	public String getPackageType() {
		return packageType;
	}

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}

	public String getPackageUseCount() {
		return packageUseCount;
	}

	public void setPackageUseCount(String packageUseCount) {
		this.packageUseCount = packageUseCount;
	}

	public String getPackageYear() {
		return packageYear;
	}

	public void setPackageYear(String packageYear) {
		this.packageYear = packageYear;
	}

	public String getPackageYearPrice() {
		return packageYearPrice;
	}

	public void setPackageYearPrice(String packageYearPrice) {
		this.packageYearPrice = packageYearPrice;
	}

	public String getPartiesPic() {
		return partiesPic;
	}

	public void setPartiesPic(String partiesPic) {
		this.partiesPic = partiesPic;
	}

	public String getPartiesUserDetail() {
		return partiesUserDetail;
	}

	public void setPartiesUserDetail(String partiesUserDetail) {
		this.partiesUserDetail = partiesUserDetail;
	}

	public String getPartiesUserInfo() {
		return partiesUserInfo;
	}

	public void setPartiesUserInfo(String partiesUserInfo) {
		this.partiesUserInfo = partiesUserInfo;
	}

	public String getPc() {
		return pc;
	}

	public void setPc(String pc) {
		this.pc = pc;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getPhonePrice() {
		return phonePrice;
	}

	public void setPhonePrice(String phonePrice) {
		this.phonePrice = phonePrice;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPlantMember() {
		return plantMember;
	}

	public void setPlantMember(String plantMember) {
		this.plantMember = plantMember;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrizeDetail() {
		return prizeDetail;
	}

	public void setPrizeDetail(String prizeDetail) {
		this.prizeDetail = prizeDetail;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getReadCount() {
		return readCount;
	}

	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}

	public String getRegType() {
		return regType;
	}

	public void setRegType(String regType) {
		this.regType = regType;
	}

	public String getSaveOverDate() {
		return saveOverDate;
	}

	public void setSaveOverDate(String saveOverDate) {
		this.saveOverDate = saveOverDate;
	}

	public String getSaveStartDate() {
		return saveStartDate;
	}

	public void setSaveStartDate(String saveStartDate) {
		this.saveStartDate = saveStartDate;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	public String getSendUserPic() {
		return sendUserPic;
	}

	public void setSendUserPic(String sendUserPic) {
		this.sendUserPic = sendUserPic;
	}

	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public String getServiceDate() {
		return serviceDate;
	}

	public void setServiceDate(String serviceDate) {
		this.serviceDate = serviceDate;
	}

	public String getServiceOverDate() {
		return serviceOverDate;
	}

	public void setServiceOverDate(String serviceOverDate) {
		this.serviceOverDate = serviceOverDate;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getShareAndroidUrl() {
		return shareAndroidUrl;
	}

	public void setShareAndroidUrl(String shareAndroidUrl) {
		this.shareAndroidUrl = shareAndroidUrl;
	}

	public String getShareImage() {
		return shareImage;
	}

	public void setShareImage(String shareImage) {
		this.shareImage = shareImage;
	}

	public String getSignDate() {
		return signDate;
	}

	public void setSignDate(String signDate) {
		this.signDate = signDate;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTalkPrice() {
		return talkPrice;
	}

	public void setTalkPrice(String talkPrice) {
		this.talkPrice = talkPrice;
	}

	public String getTc() {
		return tc;
	}

	public void setTc(String tc) {
		this.tc = tc;
	}

	public String getTheClerk() {
		return theClerk;
	}

	public void setTheClerk(String theClerk) {
		this.theClerk = theClerk;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getTotalDdMoney() {
		return totalDdMoney;
	}

	public void setTotalDdMoney(String totalDdMoney) {
		this.totalDdMoney = totalDdMoney;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getTotalNotSolved() {
		return totalNotSolved;
	}

	public void setTotalNotSolved(String totalNotSolved) {
		this.totalNotSolved = totalNotSolved;
	}

	public String getTotalOrder() {
		return totalOrder;
	}

	public void setTotalOrder(String totalOrder) {
		this.totalOrder = totalOrder;
	}

	public String getTotalPhoneMoney() {
		return totalPhoneMoney;
	}

	public void setTotalPhoneMoney(String totalPhoneMoney) {
		this.totalPhoneMoney = totalPhoneMoney;
	}

	public String getTotalPhoneNotSolved() {
		return totalPhoneNotSolved;
	}

	public void setTotalPhoneNotSolved(String totalPhoneNotSolved) {
		this.totalPhoneNotSolved = totalPhoneNotSolved;
	}

	public String getTotalPhoneResolve() {
		return totalPhoneResolve;
	}

	public void setTotalPhoneResolve(String totalPhoneResolve) {
		this.totalPhoneResolve = totalPhoneResolve;
	}

	public String getTotalResolved() {
		return totalResolved;
	}

	public void setTotalResolved(String totalResolved) {
		this.totalResolved = totalResolved;
	}

	public String getTotalTalkMoney() {
		return totalTalkMoney;
	}

	public void setTotalTalkMoney(String totalTalkMoney) {
		this.totalTalkMoney = totalTalkMoney;
	}

	public String getTotalTalkNotSolved() {
		return totalTalkNotSolved;
	}

	public void setTotalTalkNotSolved(String totalTalkNotSolved) {
		this.totalTalkNotSolved = totalTalkNotSolved;
	}

	public String getTotalTalkResolve() {
		return totalTalkResolve;
	}

	public void setTotalTalkResolve(String totalTalkResolve) {
		this.totalTalkResolve = totalTalkResolve;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUseType() {
		return useType;
	}

	public void setUseType(String useType) {
		this.useType = useType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getVideoPlayTime() {
		return videoPlayTime;
	}

	public void setVideoPlayTime(String videoPlayTime) {
		this.videoPlayTime = videoPlayTime;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getWorkAddres() {
		return workAddres;
	}

	public void setWorkAddres(String workAddres) {
		this.workAddres = workAddres;
	}

	public String getWorkDate() {
		return workDate;
	}

	public void setWorkDate(String workDate) {
		this.workDate = workDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
