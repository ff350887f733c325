/*
 * Holds the app's shared constants: request paths that callers join to head, a few full URLs,
 * preference and request-body key names, paging defaults and fixed sample course and password
 * values. As interface fields they are implicitly public static final, and classes implementing
 * Constant read them unqualified, as the activities here do with head, aboutUs, updateStudentInfo
 * and the token keys.
 */
package com.gallalio.Interface;

public interface Constant {

	//登录接口
	String login = "/service/user/login/1";
	//修改密码接口
	String updatePwd = "/service/user/updatePwd/0";
	//消息中心
	String messageCenter = "/service/message/getUserMessageInfo/0";
	//注册时获取验证码接口
	String getPhoneCode = "https://m.cloudclass.example/service/sms/getPhoneCode";
	//帐号注销
	String logoutAcc = "https://m.cloudclass.example/service/user/setAccStatus/0";
	//客户端注册
	String REGESTER_ALIS = "https://m.cloudclass.example/service/client/doClientRegister/0";
	//退出登录
	String logout = "/service/user/logout/0";
	//注册
	String register = "https://m.cloudclass.example/service/user/register/1";
	//重置密码接口
	String resetPwd = "/service/user/resetPwd/0";
	//服务器地址
	String head = "https://m.cloudclass.example";
	//获取学生基本信息接口
	String  getUserInfo= "/service/student/info/getUserInfo/0";
	//修改用户基本信息接口
	String updateInfo = "/service/student/info/update/0";
	//修改用户基本信息接口
	String updateStudentInfo = "/service/student/info/updateStudentInfo/0";
	//上传视频接口
	String video = "/service/student/task/uploadVideo/0";
	//提交接口
	String lianxi = "/service/student/task/submitPracticeTextPaper/0";
	//消息接口
	String msg = "/service/message/getUserMessageInfo/0";
	//协作学习课程详情
	String courseDetail = "/service/student/course/getCourseDetail/0 ";
	//协作学习课程目录
	String courseCatalog = "/service/student/course/getCourseCatalogByCourseId/0 ";
	//课程预览
	String previewCourseware = "/service/student/course/previewCourseware/0";
	//经典习题、段落练习选择题提交接口
	String textPaper = "/service/student/task/submitTextPaper/0 ";
	/**
	 * Path for submitting a training task; like most entries it is relative and only usable once
	 * joined to head.
	 */
	String tijiao1 = "/service/student/task/submitTrainTask/0";
	//主观题试题预览
	String subjectList = "/service/student/task/getSubjectiveTaskDetail/0";
	//主观题提交
	String subjectSend = "/service/student/task/submitSubjectiveTextPaper/0";
	//经典习题、段落练习提交
	String url_submit = "/service/student/task/submitTextPaper/0";
	//经典习题、段落练习试题
	String url_timu = "/service/student/task/getTaskDetail/0";
	//总评分
	String url_CourseTotalGrade = "/service/student/course/getCourseTotalGrade/0";
	//首页接口
	String home="/service/student/home/getHomePageInfo/0";
	//我的课程
	String MyCourse = "/service/student/course/getCourseListInfo/0 ";
	//我的课程详情
	String MyCourse_Details = "/service/student/course/getCourseDetail/0 ";
	//课程表
	String Arrangement = "/service/student/course/getCourseSchedule/0";
	//考试界面
	String ExamTaskListInfo = "/service/student/task/getExamTaskListInfo/0";
	//任务列表
	String TaskListInfo = "/service/student/task/getTaskListInfo/0";
	//老师名称
	String teacherName="李华";
	//课程名称
	String courseName="发动机的维修与保养";
	//上课时间
	String courseTime="10：00-12：00";
	//上课地址
	String courseAddress="5号楼7301教室";
	//课程节次
	int courseNum=3;
	//测试
	int courseId1 = 1;
	//测试接口课课程id
	String courseId = "1";
	//更改密码测试数据
	String theOldPwd = "";
	//更改密码测试数据
	String theNewPwd = "999888";
	/**
	 * Same paths as Arrangement and url_CourseTotalGrade except that these end in /1 rather than
	 * /0.
	 */
	String classSchedule = "/service/student/course/getCourseSchedule/1";
	String courseGrade = "/service/student/course/getCourseTotalGrade/1";
	int RESULT_ERROR = 8999;
	/**
	 * These paths are relative, unlike getPhoneCode, logoutAcc, REGESTER_ALIS and register above,
	 * which already carry the host and must not be joined to head.
	 */
	String checkVerificationCode = "/service/user/checkVerificationCode/0";
	String sendVerificationCode = "/service/user/sendVerificationCode/0";
	String submitFileRequest = "/service/student/task/submitFileRequest/0";
	String callbackUploadInfo = "/service/student/task/callbackUploadInfo/0";
	String upload = "/service/localfile/upload/0";
	String queryQuestionDetail = "/service/student/task/queryQuestionDetail/0";
	String querySubjectiveTask = "/service/student/task/querySubjectiveTask/0";
	String queryCompletedTrainTask = "/service/student/task/queryCompletedTrainTask/0";
	String queryCompletedCommonTask = "/service/student/task/queryCompletedCommonTask/0";
	//设置帐号访问模式
	String setUserAccessMode = "/service/user/setUserAccessMode/0";
	//查询帐号访问模式
	String queryUserAccessMode = "/service/user/queryUserAccessMode/0";
	//接口层账号来源
	String ACCOUNT_SOURSE = "2";
	/**
	 * LOGIN_ACCOUNT is both the preference key for the stored account and the body key it is sent
	 * under, so changing it changes both.
	 */
	String LOGIN_ACCOUNT = "loginAccount";
	/**
	 * Preference key for the token; it matches the literal "token" that MyInterfaceIml blanks
	 * before opening the login screen, so the two must stay in step.
	 */
	String USER_TOKEN = "token";
	/**
	 * Request-body key under which the stored token is sent.
	 */
	String USER_TOKEN1 = "userToken";

	String MAIN_INFO = "mainInfo";
	String DEFUL_USERNAME = "";
	String DEFUL_PASSWORD = "";
	/**
	 * Page index is an int while page size is a string, so a request map built from them sends a
	 * number and a string.
	 */
	int DEFUL_PAGE_INDEX = 1;
	String DEFUL_PAGE_SIZE = "10";

	String informationListByType = "/service/information/informationListByType/0";
	/**
	 * An HTML page rather than a service call; AboutActivity loads head plus this path in a
	 * WebView.
	 */
	String aboutUs = "/html/student/about.html";
	String userMessageInfo = "/service/information/informationTypeList/0";
	String informationDetail = "/service/information/informationDetail/0";

}
