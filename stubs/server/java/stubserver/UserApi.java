/*
 * Part of the server stand-in (see StubServer): accounts, tokens, codes, the student's profile,
 * home page and messages.
 */
package stubserver;

import static stubserver.StubServer.BASE;
import static stubserver.StubServer.CODE_LIFE;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.failMsg;
import static stubserver.StubServer.find;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.pick;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class UserApi {

	private final StubServer server;
	private final JsonObject data;

	UserApi(StubServer server, JsonObject data) {
		this.server = server;
		this.data = data;
	}

	JsonObject handle(String route, StubServer.Req req) {
		JsonObject b = req.body;
		switch (route) {
		case "user/login/1":
			return login(b);
		case "client/doClientRegister/0":
			return clientRegister(req);
		case "sms/getPhoneCode":
			return phoneCode(b);
		case "user/register/1":
			return register(b);
		case "user/sendVerificationCode/0":
			return sendVerificationCode(b);
		case "user/checkVerificationCode/0":
			return checkCode(b);
		case "user/resetPwd/0":
			return resetPwd(b);
		case "user/updatePwd/0":
			return updatePwd(req);
		case "user/logout/0":
			req.me();
			tokens().remove(str(b, "userToken"));
			return ok("1");
		case "user/setAccStatus/0":
			return setAccStatus(req);
		case "student/info/getUserInfo/0":
			return userInfo(req.me());
		case "student/info/updateStudentInfo/0":
			return updateStudentInfo(req);
		case "student/info/update/0":
			return uploadHead(req);
		case "student/home/getHomePageInfo/0":
			return home(req.me());
		case "information/informationTypeList/0":
			return messageTypes(req.me());
		case "information/informationListByType/0":
			return messageList(req);
		case "information/informationDetail/0":
			return messageDetail(req);
		default:
			return null;
		}
	}

	private JsonArray accounts() {
		return data.getAsJsonArray("accounts");
	}

	private JsonObject tokens() {
		return data.getAsJsonObject("tokens");
	}

	/** The account named by its account name, bound phone or bound email. */
	private JsonObject account(String name) {
		if (name.isEmpty()) {
			return null;
		}
		for (JsonElement e : accounts()) {
			JsonObject a = e.getAsJsonObject();
			if (name.equals(str(a, "accountName")) || name.equals(str(a, "phone")) || name.equals(str(a, "email"))) {
				return a;
			}
		}
		return null;
	}

	private JsonObject classOf(JsonObject account) {
		return find(data.getAsJsonArray("classes"), "classId", str(account, "classId"));
	}

	private String newCode() {
		return String.format("%06d", server.random.nextInt(1000000));
	}

	private static JsonObject codeEntry(String code, String sentTo) {
		JsonObject entry = new JsonObject();
		entry.addProperty("code", code);
		entry.addProperty("sentTo", sentTo);
		entry.addProperty("expires", System.currentTimeMillis() + CODE_LIFE);
		return entry;
	}

	private JsonObject login(JsonObject b) {
		String password = str(b, "password");
		JsonObject a = account(str(b, "loginAccount"));
		if (a == null || password.isEmpty() || !password.equalsIgnoreCase(str(a, "password"))) {
			return failMsg("-1", "账号或密码错误");
		}
		if ("2".equals(str(a, "status"))) {
			return failMsg("-2", "该账号已停用");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		JsonObject t = new JsonObject();
		t.addProperty("accountName", str(a, "accountName"));
		t.addProperty("loginTime", System.currentTimeMillis());
		tokens().add(token, t);
		JsonObject result = new JsonObject();
		result.addProperty("userToken", token);
		result.addProperty("accountName", str(a, "accountName"));
		result.addProperty("type", str(a, "type"));
		return ok(result);
	}

	private JsonObject clientRegister(StubServer.Req req) {
		String token = str(req.body, "userToken");
		JsonObject a = req.me();
		String alias = str(a, "accountName") + "_" + token.substring(0, 8);
		tokens().getAsJsonObject(token).addProperty("alias", alias);
		return ok(alias);
	}

	private JsonObject phoneCode(JsonObject b) {
		String tel = str(b, "tel");
		if (tel.isEmpty()) {
			return failMsg("-1", "手机号不能为空");
		}
		String code = newCode();
		data.getAsJsonObject("phoneCodes").add(tel, codeEntry(code, tel));
		server.sendCode(tel, code);
		return ok("");
	}

	private JsonObject register(JsonObject b) {
		String tel = str(b, "tel");
		String name = str(b, "name");
		if (tel.isEmpty() || name.isEmpty() || str(b, "telCode").isEmpty()) {
			return failMsg("-1", "注册信息不完整");
		}
		if (account(tel) != null) {
			return failMsg("-1", "该手机号已注册");
		}
		JsonObject entry = data.getAsJsonObject("phoneCodes").getAsJsonObject(tel);
		if (entry == null || !str(entry, "code").equals(str(b, "telCode"))) {
			return failMsg("-1", "验证码错误");
		}
		if (entry.get("expires").getAsLong() < System.currentTimeMillis()) {
			return failMsg("-1", "验证码已过期");
		}
		data.getAsJsonObject("phoneCodes").remove(tel);
		String accountName;
		int n = accounts().size();
		do {
			accountName = "stu" + ++n;
		} while (account(accountName) != null);
		String password = String.format("%08d", server.random.nextInt(100000000));
		JsonObject a = new JsonObject();
		a.addProperty("accountName", accountName);
		a.addProperty("password", StubServer.md5(password));
		a.addProperty("type", "3");
		a.addProperty("status", "1");
		a.addProperty("name", name);
		a.addProperty("sex", "02".equals(str(b, "sex")) ? "女" : "男");
		a.addProperty("birthDate", "");
		a.addProperty("classId", "");
		a.addProperty("phone", tel);
		a.addProperty("email", "");
		a.addProperty("headPortrait", "");
		accounts().add(a);
		server.sendPassword(tel, accountName, password);
		JsonObject reply = ok(accountName);
		reply.addProperty("resultMsg", "注册成功，账号和初始密码已发送到您的手机");
		return reply;
	}

	private JsonObject sendVerificationCode(JsonObject b) {
		String name = str(b, "loginAccount");
		if (name.isEmpty()) {
			return failMsg("-13", "账户不能为空");
		}
		JsonObject a = account(name);
		if (a == null) {
			return failMsg("-11", "该账户不存在");
		}
		if ("2".equals(str(a, "status"))) {
			return failMsg("-12", "账户已停用不能重置密码");
		}
		boolean email = "2002".equals(str(b, "validateType"));
		String to = str(a, email ? "email" : "phone");
		if (to.isEmpty()) {
			return failMsg("-14", email ? "账户没有绑定邮箱" : "账户没有绑定手机号");
		}
		String code = newCode();
		data.getAsJsonObject("resetCodes").add(str(a, "accountName"), codeEntry(code, to));
		server.sendCode(to, code);
		return ok(to);
	}

	/** Checks the reset code sent to the account: null when right, else the refusal. */
	private JsonObject codeRefusal(JsonObject a, String code) {
		JsonObject entry = a == null ? null : data.getAsJsonObject("resetCodes").getAsJsonObject(str(a, "accountName"));
		if (entry == null) {
			return failMsg("-27", "操作已失效，请重新获取验证码");
		}
		if (entry.get("expires").getAsLong() < System.currentTimeMillis()) {
			return failMsg("-23", "验证码已过期");
		}
		if (!str(entry, "code").equals(code)) {
			return failMsg("-22", "验证码不正确");
		}
		return null;
	}

	private JsonObject checkCode(JsonObject b) {
		JsonObject refusal = codeRefusal(account(str(b, "loginAccount")), str(b, "verificationCode"));
		return refusal != null ? refusal : ok("");
	}

	private JsonObject resetPwd(JsonObject b) {
		JsonObject a = account(str(b, "loginAccount"));
		JsonObject refusal = codeRefusal(a, str(b, "verificationCode"));
		if (refusal != null) {
			return refusal;
		}
		String pwd = str(b, "newPwd");
		if (pwd.isEmpty()) {
			return failMsg("-34", "密码设置失败");
		}
		a.addProperty("password", pwd.toLowerCase());
		data.getAsJsonObject("resetCodes").remove(str(a, "accountName"));
		return ok("");
	}

	private JsonObject updatePwd(StubServer.Req req) {
		JsonObject a = req.me();
		if (!str(req.body, "theOldPwd").equalsIgnoreCase(str(a, "password"))) {
			return failMsg("-1", "原密码错误");
		}
		String pwd = str(req.body, "theNewPwd");
		if (pwd.isEmpty()) {
			return failMsg("-1", "新密码不能为空");
		}
		a.addProperty("password", pwd.toLowerCase());
		return ok("修改成功");
	}

	private JsonObject setAccStatus(StubServer.Req req) {
		JsonObject a = req.me();
		String status = str(req.body, "accStatus");
		if (!"1".equals(status) && !"2".equals(status)) {
			return failMsg("-1", "账号状态不正确");
		}
		a.addProperty("status", status);
		if ("2".equals(status)) {
			List<String> ended = new ArrayList<String>();
			for (Map.Entry<String, JsonElement> t : tokens().entrySet()) {
				if (str(t.getValue().getAsJsonObject(), "accountName").equals(str(a, "accountName"))) {
					ended.add(t.getKey());
				}
			}
			for (String t : ended) {
				tokens().remove(t);
			}
		}
		return ok("");
	}

	private JsonObject userInfo(JsonObject a) {
		JsonObject c = classOf(a);
		JsonObject result = pick(a, "name", "sex", "birthDate", "headPortrait", "email");
		result.addProperty("tel", str(a, "phone"));
		result.addProperty("className", str(c, "className"));
		result.addProperty("college", str(c, "college"));
		return ok(result);
	}

	private JsonObject updateStudentInfo(StubServer.Req req) {
		JsonObject a = req.me();
		JsonObject b = req.body;
		String field;
		String value;
		if (b.has("phone")) {
			field = "phone";
			value = str(b, "phone");
			if (!value.matches("1\\d{10}")) {
				return failMsg("-1", "手机号格式不正确");
			}
		} else if (b.has("email")) {
			field = "email";
			value = str(b, "email");
			if (!value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return failMsg("-1", "邮箱格式不正确");
			}
		} else {
			return failMsg("-1", "没有要修改的信息");
		}
		JsonObject owner = account(value);
		if (owner != null && owner != a) {
			return failMsg("-1", "已被其他账号绑定");
		}
		a.addProperty(field, value);
		return ok("修改成功");
	}

	private JsonObject uploadHead(StubServer.Req req) {
		JsonObject a = req.me();
		if (req.file == null || req.file.length == 0) {
			return fail("-1", "没有收到图片");
		}
		String name = req.fileName.toLowerCase();
		String ext = name.endsWith(".jpg") || name.endsWith(".jpeg") ? ".jpg" : ".png";
		String path = "/files/upload/" + str(a, "accountName") + "-" + (server.uploads.size() + 1) + ext;
		server.uploads.put(path, req.file);
		a.addProperty("headPortrait", BASE + path);
		JsonObject result = new JsonObject();
		result.addProperty("headPortrait", BASE + path);
		return ok(result);
	}

	private JsonObject home(JsonObject a) {
		String classId = str(a, "classId");
		int total = 0;
		int online = 0;
		for (JsonElement e : accounts()) {
			JsonObject mate = e.getAsJsonObject();
			if (classId.isEmpty() || !classId.equals(str(mate, "classId"))) {
				continue;
			}
			total++;
			for (Map.Entry<String, JsonElement> t : tokens().entrySet()) {
				if (str(t.getValue().getAsJsonObject(), "accountName").equals(str(mate, "accountName"))) {
					online++;
					break;
				}
			}
		}
		JsonObject student = pick(a, "name", "headPortrait");
		student.addProperty("className", str(classOf(a), "className"));
		JsonObject result = new JsonObject();
		result.add("studentVO", student);
		result.addProperty("onlineStudentNum", online);
		result.addProperty("totalStudentNum", total);
		return ok(result);
	}

	private static boolean unread(JsonObject message, String accountName) {
		for (JsonElement e : message.getAsJsonArray("readBy")) {
			if (e.getAsString().equals(accountName)) {
				return false;
			}
		}
		return true;
	}

	private JsonObject messageTypes(JsonObject a) {
		JsonArray result = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("messageTypes")) {
			JsonObject type = pick(e.getAsJsonObject(), "messageType", "messageTypeName");
			int n = 0;
			for (JsonElement m : data.getAsJsonArray("messages")) {
				if (str(m.getAsJsonObject(), "messageType").equals(str(type, "messageType"))
						&& unread(m.getAsJsonObject(), str(a, "accountName"))) {
					n++;
				}
			}
			type.addProperty("num", n == 0 ? "" : String.valueOf(n));
			result.add(type);
		}
		return ok(result);
	}

	private static JsonObject messageOut(JsonObject m) {
		return pick(m, "pid", "messageType", "title", "content", "sendBy", "sendTimeDate", "sendTimeTime");
	}

	private JsonObject messageList(StubServer.Req req) {
		req.me();
		String type = str(req.body, "messageType");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("messages")) {
			if (str(e.getAsJsonObject(), "messageType").equals(type)) {
				found.add(e.getAsJsonObject());
			}
		}
		// Newest first.
		found.sort((x, y) -> (str(y, "sendTimeDate") + str(y, "sendTimeTime")).compareTo(str(x, "sendTimeDate") + str(x, "sendTimeTime")));
		JsonArray all = new JsonArray();
		for (JsonObject m : found) {
			all.add(messageOut(m));
		}
		return ok(page(req.body, all, new JsonObject(), 10));
	}

	private JsonObject messageDetail(StubServer.Req req) {
		JsonObject a = req.me();
		JsonObject m = find(data.getAsJsonArray("messages"), "pid", str(req.body, "pid"));
		if (m == null) {
			return fail("-1", "消息不存在");
		}
		if (unread(m, str(a, "accountName"))) {
			m.getAsJsonArray("readBy").add(str(a, "accountName"));
		}
		return ok(messageOut(m));
	}
}
