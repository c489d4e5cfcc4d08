/*
 * Holds the server host and the endpoint paths of the app's remote interface as string constants,
 * with no behaviour of its own. Paths are grouped by resource, such as users, areas, follows,
 * posts, chat, orders, patients, medical records, family members, comments, messages and the
 * lawyer case archives. Each path has the form resource/operation.action, and several resources
 * repeat the same operation set of create, update, delete, get and list. The number in each
 * Chinese comment is a label from the interface list and is not used by the code.
 */
package apps.constants;

/**
 * 接口URI地址的列表;
 */

public class AppsAPIConstants {
	
	/**
	 * The host has no trailing slash, and every path below has no leading slash. Whatever joins
	 * them must therefore insert the "/" separator itself, or the resulting address runs host and
	 * path together.
	 */
	public static final String SERVER_HOST = "http://app.sample.example";

	//上传图片地址
	public static final String API_UPLOAD_ACTION = "file/updateimg.action";
	/**
	 * 12、市级列表
	 */
	public static final String API_DOCTOR_CITY_LIST = "area/mcitylist.action";
	
	/**
	 * 4、用户注册
	 */
	public static final String API_DOCTOR_REGISTER = "user/mcreate.action";
	
	/**
	 * 5、用户登录
	 */
	public static final String API_DOCTOR_LOGIN = "user/mlogin.action";
	
	/**
	 * 6、获取验证码
	 */
	public static final String API_DOCTOR_REQUEST_CODE = "user/msendVailCode.action";
	
	/**
	 * 7、修改用户信息
	 */
	public static final String API_DOCTOR_UPDATE = "user/mupdate.action";
	
	/**
	 * 8、查询我的粉丝列表
	 */
	
	public static final String API_DOCTOR_FOCUS_LIST = "fonuson/mlist.action";
	
	/**
	 * 9、用户详情
	 */
	public static final String API_DOCTOR_DETAIL = "user/mget.action";
	
	/**
	 * 10、取消关注某个用户
	 */
	public static final String API_DOCTOR_FOCUS_CANCEL = "fonuson/mdelete.action";
	
	/**
	 * 11、关注某个用户
	 */
	
	public static final String API_DOCTOR_FOCUS_CREATE = "fonuson/mcreate.action";
	
	/**
	 * 11、查询所有省级列表
	 */
	public static final String API_DOCTOR_PROVINCE_LIST = "area/mprovincelist.action";
	
	/**
	 * 20、查询动态列表
	 */
	public static final String API_DOCTOR_POST_LIST = "post/mlist.action";
	
	/**
	 * 21、查询动态详情
	 */
	public static final String API_DOCTOR_POST_GET = "post/mget.action";
	
	/**
	 * 22、查询医生列表
	 */
	public static final String API_DOCTOR_LIST = "user/mlist.action";
	
	/**
	 * 23、修改用户密码
	 */
	public static final String API_DOCTOR_UPDATE_PWD = "user/mupdatepwd.action";
	
	/**
	 * 24、找回用户密码
	 */
	public static final String API_DOCTOR_FIND_PWD = "user/mfindPwd.action";
	
	/**
	 * 检测版本号
	 */
	public static final String API_DOCTOR_CHECK_VERSION = "base/mcheckversion.action";
	
	/**
	 * 检测最新消息
	 */
	public static final String API_DOCTOR_CHECK_NEW = "consult/mcheck.action";
	
	/**
	 * 检测聊天消息
	 */
	public static final String API_DOCTOR_CHECK_CHAT = "consult/mcheckChat.action";
	
	/**
	 * 31、一对一聊天列表接口
	 */
	public static final String API_DOCTOR_CHAT_LIST = "chat/list.action";
	
	/**
	 * 32、一对一发送聊天信息
	 */
	public static final String API_DOCTOR_CHAT_SEND = "chat/send.action";
	
	/**
	 * 33、签到
	 */
	public static final String API_DOCTOR_SIGN = "signin/msignin.action";
	
	/**
	 * 34、积分列表
	 */
	public static final String API_DOCTOR_SCORE_LIST = "score/mlist.action";
	
	/**
	 * 35、优惠券兑换列表
	 */
	public static final String API_DOCTOR_COUPON_CHANGE_LIST = "gift/mlist.action";
	
	/**
	 * 36、优惠券兑换
	 */
	public static final String API_DOCTOR_COUPON_CHANGE_SUBMIT = "exchange/mcreate.action";
	
	/**
	 * 37、我的优惠券列表
	 */
	public static final String API_DOCTOR_COUPON_LIST = "exvouchers/mlist.action";
	
	/**
	 * 38、创建订单
	 */
	public static final String API_DOCTOR_CREATE_ORDER = "order/mcreate.action";
	
	/**
	 * 39、我的预约订单列表
	 */
	public static final String API_DOCTOR_ORDER_LIST = "order/mlist.action";
			
	/**
	 * 40、创建患者
	 */
	public static final String API_DOCTOR_PATIENT_CREATE = "patients/mcreate.action";
	
	/**
	 * 41、删除患者
	 */
	public static final String API_DOCTOR_PATIENT_DELETE = "patients/mdelete.action";
	
	/**
	 * 42、获取患者详情
	 */
	public static final String API_DOCTOR_PATIENT_GET = "patients/mget.action";
	
	/**
	 * 43 获取患者列表
	 */
	public static final String API_DOCTOR_PATIENT_LIST = "patients/mlist.action";
	
	/**
	 * 44、修改某个患者信息
	 */
	public static final String API_DOCTOR_PATIENT_UPDATE = "patients/mupdate.action";
	
	/**
	 * 45、提现
	 */
	public static final String API_DOCTOR_WITHDRAW = "withdrawal/mcreate.action";
	/**
	 * 46、反馈列表
	 */
	public static final String API_DOCTOR_FEEDBACK_LIST = "feedback/mlist.action";
	
	/**
	 * 47、反馈提交
	 */
	public static final String API_DOCTOR_FEEDBACK_SUBMIT = "feedback/mcreate.action";
	
	/**
	 * 48、获取病历详情
	 */
	public static final String API_DOCTOR_FLOG_GET = "flog/mget.action";
	
	/**
	 * 49、获取病历列表
	 */
	public static final String API_DOCTOR_FLOG_LIST = "flog/mlist.action";
	
	/**
	 * 54、 创建某个病历
	 */
	public static final String API_DOCTOR_FLOG_CREATE = "flog/mcreate.action";
	
	/**
	 * 55、删除某个病历
	 */
	public static final String API_DOCTOR_FLOG_DELETE = "flog/mdelete.action";
	
	/**
	 * 56、修改某个病历
	 */
	public static final String API_DOCTOR_FLOG_UPDATE = "flog/mupdate.action";
	
	/**
	 * 57、广告列表
	 */
	
	public static final String API_DOCTOR_ADV_LIST = "advertis/mlist.action";
	
	/**
	 * 60、消息详情
	 */
	public static final String API_DOCTOR_MESSAGE_GET = "message/mget.action";
	
	/**
	 * 消息列表
	 */
	public static final String API_DOCTOR_MESSAGE_LIST = "message/mlist.action";
	
	/**
	 * 61、创建家庭圈成员
	 */
	public static final String API_DOCTOR_FAMILY_CREATE = "family/mcreate.action";
	
	/**
	 * 62、删除家庭圈成员
	 */
	public static final String API_DOCTOR_FAMILY_DELETE = "family/mdelete.action";
	
	//63、家庭成员信息详情
	public static final String API_DOCTOR_FAMILY_GET = "family/mget.action";
	
	//64、家庭成员列表
	public static final String API_DOCTOR_FAMILY_LIST = "family/mlist.action";
	
	//65、修改家庭成员信息
	public static final String API_DOCTOR_FAMILY_UPDATE = "family/mupdate.action";
	
	//66、上传录音
	public static final String API_DOCTOR_UPLOAD_VOICE = "file/uploadvideo.action";
	
	//67、工作台计算方法
	public static final String API_DOCTOR_WORK_BENCH = "order/calculate.action";
	
	//68评论列表
	public static final String API_DOCTOR_COMMENT_LIST = "comment/mlist.action";
	
	//69发表评论
	public static final String API_DOCTOR_COMMENT_CREATE = "comment/mcreate.action";
	
	//打赏
	public static final String API_DOCTOR_GIVE_MONEY = "order/exceptional.action";
	
	//打赏-总金额
	public static final String API_GIVE_TOTAL_MONEY_LIST = "order/getExceptional.action";
			
	
	//律师端案件接口
	
	
		//添加律师服务信息接口
		public static final String API_LAWER_SERVICE_CREATE_ACTION = "archives/mcreateLawyerServer.action";
		//查询律师服务列表接口
		public static final String API_LAWER_SERVICE_GET_ACTION = "archives/getLawyerService.action";
		//删除律师服务接口
		public static final String API_LAWER_SERVICE_DELETE_ACTION = "archives/mdeleteLawyerServiceByArchivesId.action";
		
		 //新增案件log志接口
		 public static final String API_LAWER_LOG_ADD_ACTION = "archives/createNote.action";
		 //更新案件log志接口
		 public static final String API_LAWER_LOG_UPDATE_ACTION = "archives/updateNote.action";
		 //删除案件log志接口
		 public static final String API_LAWER_LOG_DELETE_ACTION = "archives/deleteNote.action";
		 //查询案件log志列表接口
		 public static final String API_LAWER_LOG_LIST_ACTION = "archives/notelist.action";
		
	
		 //添加专业服务案件接口
		 public static final String API_LAWER_CASE_CREATE_ACTION = "archives/mcreate.action";
		 //删除专业服务案件接口
		 public static final String API_LAWER_CASE_DELETE_ACTION = "archives/delete.action";
		 //修改专业服务案件接口
		 public static final String API_LAWER_CASE_UPDATE_ACTION = "archives/mupdate.action";
		 //查询专业服务案件列表接口
		 public static final String API_LAWER_CASE_LIST_ACTION = "archives/mlist.action";
		 //查询专业服务案件详情接口
		 public static final String API_LAWER_CASE_GET_ACTION = "archives/mget.action";
		 //删除收费记录接口
		 public static final String API_LAWER_CASE_RECORD_DELETE_ACTION = "archives/mdeleteCost.action";
		 
		 /**
		  * 系统通知
		  */
		 public static final String API_NOTIFICTION = "base/msgBox.action";
}
