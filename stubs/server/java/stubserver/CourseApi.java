/*
 * Part of the server stand-in (see StubServer): courses, timetable, catalogs, arrangements,
 * courseware pages and the course total grade.
 */
package stubserver;

import static stubserver.StubServer.BASE;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.failMsg;
import static stubserver.StubServer.find;
import static stubserver.StubServer.num;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.pick;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;

final class CourseApi {

	private final JsonObject data;

	CourseApi(JsonObject data) {
		this.data = data;
	}

	JsonObject handle(String route, StubServer.Req req) {
		switch (route) {
		case "student/course/getCourseListInfo/0":
			return courseList(req);
		case "student/course/getCourseDetail/0":
			return courseDetail(req);
		case "student/course/getCourseCatalogByCourseId/0":
			return catalog(req);
		case "student/course/getCourseSchedule/0":
			return week(req);
		case "student/course/getCourseSchedule/1":
			return arrangement(req);
		case "student/course/previewCourseware/0":
			return preview(req);
		case "student/course/getCourseTotalGrade/0":
			return totalGrade(req);
		default:
			return null;
		}
	}

	/** The course of this id if it belongs to the student's class, else null. */
	static JsonObject course(JsonObject data, JsonObject me, String courseId) {
		JsonObject c = find(data.getAsJsonArray("courses"), "courseId", courseId);
		return c != null && !str(me, "classId").isEmpty() && str(c, "classId").equals(str(me, "classId")) ? c : null;
	}

	private JsonObject courseList(StubServer.Req req) {
		JsonObject me = req.me();
		String status = str(req.body, "courseStatus");
		String name = str(req.body, "courseName");
		JsonArray all = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("courses")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "classId").equals(str(me, "classId")) && str(c, "status").equals(status.isEmpty() ? "NEW" : status)
					&& str(c, "courseName").contains(name)) {
				all.add(pick(c, "courseId", "courseName", "pic1", "pic3", "teacherName"));
			}
		}
		JsonObject result = new JsonObject();
		result.add("courseInfoList", page(req.body, all, result, 20));
		return ok(result);
	}

	private JsonObject courseDetail(StubServer.Req req) {
		JsonObject c = course(data, req.me(), str(req.body, "courseId"));
		if (c == null) {
			return fail("-1", "课程不存在");
		}
		JsonObject result = pick(c, "courseId", "courseName", "examType", "courseDesc", "pic1", "pic3");
		result.addProperty("courseTeacher", str(c, "teacherName"));
		int lessons = 0;
		for (JsonElement e : data.getAsJsonArray("arrangements")) {
			if (str(e.getAsJsonObject(), "courseId").equals(str(c, "courseId"))) {
				lessons++;
			}
		}
		result.addProperty("courseNum", lessons);
		return ok(result);
	}

	private JsonObject catalog(StubServer.Req req) {
		JsonObject c = course(data, req.me(), str(req.body, "courseId"));
		if (c == null) {
			return fail("-1", "课程不存在");
		}
		JsonArray chapters = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("catalogs")) {
			JsonObject chapter = e.getAsJsonObject();
			if (!str(chapter, "courseId").equals(str(c, "courseId"))) {
				continue;
			}
			JsonArray wares = new JsonArray();
			for (JsonElement w : chapter.getAsJsonArray("coursewares")) {
				JsonObject ware = pick(w.getAsJsonObject(), "coursewareName");
				ware.addProperty("coursewareUrl", BASE + "/files/" + str(w.getAsJsonObject(), "file"));
				wares.add(ware);
			}
			JsonObject out = pick(chapter, "chapterName");
			out.add("coursewareList", wares);
			chapters.add(out);
		}
		return ok(chapters);
	}

	/** weekState 1: this week, 2: next week; a to g are Monday to Sunday. */
	private JsonObject week(StubServer.Req req) {
		JsonObject me = req.me();
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks("2".equals(str(req.body, "weekState")) ? 1 : 0);
		LocalDate termStart = LocalDate.parse(str(data, "termStart"));
		JsonObject result = new JsonObject();
		for (int d = 0; d < 7; d++) {
			LocalDate date = monday.plusDays(d);
			JsonArray list = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("slots")) {
				JsonObject slot = e.getAsJsonObject();
				JsonObject c = course(data, me, str(slot, "courseId"));
				if (num(slot, "weekday", 0) != d + 1 || c == null || !"NEW".equals(str(c, "status"))) {
					continue;
				}
				JsonObject item = pick(slot, "courseId", "courseTime", "courseAddress");
				item.addProperty("courseName", str(c, "courseName"));
				item.addProperty("teacherName", str(c, "teacherName"));
				item.addProperty("courseNum", lessonNumber(slot, date, termStart));
				list.add(item);
			}
			JsonObject day = new JsonObject();
			day.addProperty("date", date.toString());
			day.add("courseScheduleVOList", list);
			result.add(String.valueOf((char) ('a' + d)), day);
		}
		return ok(result);
	}

	/** Which lesson of the term this slot's course has on this date: its slots since termStart. */
	private int lessonNumber(JsonObject slot, LocalDate date, LocalDate termStart) {
		int n = 0;
		for (LocalDate d = termStart; !d.isAfter(date); d = d.plusDays(1)) {
			for (JsonElement e : data.getAsJsonArray("slots")) {
				JsonObject s = e.getAsJsonObject();
				if (str(s, "courseId").equals(str(slot, "courseId")) && num(s, "weekday", 0) == d.getDayOfWeek().getValue()
						&& (d.isBefore(date) || str(s, "courseTime").compareTo(str(slot, "courseTime")) <= 0)) {
					n++;
				}
			}
		}
		return n;
	}

	private JsonObject arrangement(StubServer.Req req) {
		JsonObject c = course(data, req.me(), str(req.body, "courseId"));
		if (c == null) {
			return fail("-1", "课程不存在");
		}
		JsonArray all = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("arrangements")) {
			JsonObject a = e.getAsJsonObject();
			if (str(a, "courseId").equals(str(c, "courseId"))) {
				JsonObject item = pick(a, "courseNumCode", "courseTime", "courseAddress", "pid");
				JsonObject ware = find(data.getAsJsonArray("coursewares"), "pid", str(a, "pid"));
				item.addProperty("pageCount", ware == null ? 0 : ware.getAsJsonArray("pages").size());
				all.add(item);
			}
		}
		JsonObject result = new JsonObject();
		result.addProperty("courseName", str(c, "courseName"));
		result.add("hashMapList", page(req.body, all, result, 20));
		return ok(result);
	}

	/** The URL of page imgNum (from 1) of courseware pid. */
	private JsonObject preview(StubServer.Req req) {
		req.me();
		JsonObject ware = find(data.getAsJsonArray("coursewares"), "pid", str(req.body, "pid"));
		if (ware == null) {
			return failMsg("-1", "课件不存在");
		}
		JsonArray pages = ware.getAsJsonArray("pages");
		int n = num(req.body, "imgNum", 0);
		if (n < 1 || n > pages.size()) {
			return failMsg("-1", "该课件没有第" + str(req.body, "imgNum") + "页");
		}
		return ok(BASE + "/files/" + pages.get(n - 1).getAsString());
	}

	/** The course's total grade: points got over points possible of its marked tasks, out of 100. */
	private JsonObject totalGrade(StubServer.Req req) {
		JsonObject me = req.me();
		JsonObject c = course(data, me, str(req.body, "courseId"));
		if (c == null) {
			return failMsg("-1", "课程不存在");
		}
		int got = 0;
		int full = 0;
		for (JsonElement e : data.getAsJsonArray("tasks")) {
			JsonObject task = e.getAsJsonObject();
			JsonObject sub = TaskApi.submission(data, me, task);
			if (str(task, "courseId").equals(str(c, "courseId")) && sub != null && "03".equals(str(sub, "status"))) {
				int[] score = TaskApi.score(data, task, sub);
				got += score[0];
				full += score[1];
			}
		}
		return ok(full == 0 ? "0" : String.valueOf(Math.round(got * 100.0 / full)));
	}
}
