/*
 * Part of the server stand-in (see StubServer): tasks, papers, answers, grading and results.
 * A task's state for a student: no submission "01", submitted and not marked "02", marked "03".
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.find;
import static stubserver.StubServer.num;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.pick;
import static stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

final class TaskApi {

	static final String OBJECTIVE = "10130001";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final String[] OPTIONS = { "optionA", "optionB", "optionC", "optionD", "optionE", "optionF", "optionG", "optionH" };

	private final JsonObject data;

	TaskApi(JsonObject data) {
		this.data = data;
	}

	JsonObject handle(String route, StubServer.Req req) {
		switch (route) {
		case "student/task/getTaskListInfo/0":
			return taskList(req, "");
		case "student/task/getExamTaskListInfo/0":
			return taskList(req, "03");
		case "student/task/getTaskDetail/0":
			return paper(req, true);
		case "student/task/getSubjectiveTaskDetail/0":
			return paper(req, false);
		case "student/task/submitTextPaper/0":
			return submit(req, true);
		case "student/task/submitSubjectiveTextPaper/0":
			return submit(req, false);
		case "student/task/querySubjectiveTask/0":
			return subjectiveResult(req);
		case "student/task/queryCompletedCommonTask/0":
			return objectiveResult(req);
		case "student/task/queryQuestionDetail/0":
			return questionDetail(req);
		default:
			return null;
		}
	}

	static JsonObject submission(JsonObject data, JsonObject me, JsonObject task) {
		for (JsonElement e : data.getAsJsonArray("submissions")) {
			JsonObject s = e.getAsJsonObject();
			if (str(s, "accountName").equals(str(me, "accountName")) && str(s, "taskId").equals(str(task, "taskId"))) {
				return s;
			}
		}
		return null;
	}

	private static String status(JsonObject sub) {
		return sub == null ? "01" : str(sub, "status");
	}

	private static JsonObject paperOf(JsonObject data, JsonObject task) {
		return find(data.getAsJsonArray("papers"), "textPaperId", str(task, "textPaperId"));
	}

	private static JsonObject answerTo(JsonObject sub, JsonObject question) {
		return find(sub.getAsJsonArray("answers"), "questionId", str(question, "questionId"));
	}

	/** The letters of an answer in order, so "CA", "A,C" and "AC" compare equal. */
	private static String letters(String answer) {
		char[] c = answer.toUpperCase().replaceAll("[^A-H]", "").toCharArray();
		Arrays.sort(c);
		return new String(c);
	}

	private static boolean right(JsonObject question, JsonObject answer) {
		String given = answer == null ? "" : letters(str(answer, "answer"));
		return !given.isEmpty() && given.equals(letters(str(question, "correctOption")));
	}

	/**
	 * {points got, points possible, questions answered right} of a submission: objective answers
	 * graded against the correct options, subjective ones by the scores the marking gave.
	 */
	static int[] score(JsonObject data, JsonObject task, JsonObject sub) {
		int[] s = new int[3];
		for (JsonElement e : paperOf(data, task).getAsJsonArray("questions")) {
			JsonObject q = e.getAsJsonObject();
			JsonObject answer = answerTo(sub, q);
			s[1] += num(q, "score", 0);
			if (OBJECTIVE.equals(str(task, "taskTypeId"))) {
				if (right(q, answer)) {
					s[0] += num(q, "score", 0);
					s[2]++;
				}
			} else {
				s[0] += num(answer, "score", 0);
			}
		}
		return s;
	}

	/** The task by taskId if its course is the student's, else null. */
	private JsonObject task(JsonObject me, String taskId) {
		JsonObject task = find(data.getAsJsonArray("tasks"), "taskId", taskId);
		return task != null && CourseApi.course(data, me, str(task, "courseId")) != null ? task : null;
	}

	private static long millis(String time) {
		return LocalDateTime.parse(time, TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private JsonObject taskList(StubServer.Req req, String defaultStatus) {
		JsonObject me = req.me();
		String courseId = str(req.body, "courseId");
		if (CourseApi.course(data, me, courseId) == null) {
			return fail("-1", "课程不存在");
		}
		String wanted = str(req.body, "taskStatus").isEmpty() ? defaultStatus : str(req.body, "taskStatus");
		JsonArray all = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("tasks")) {
			JsonObject task = e.getAsJsonObject();
			JsonObject sub = submission(data, me, task);
			if (!str(task, "courseId").equals(courseId) || !wanted.isEmpty() && !wanted.equals(status(sub))) {
				continue;
			}
			JsonObject info = pick(task, "taskId", "taskName", "taskTypeId", "examType", "endTime", "examEndTime", "textPaperId");
			info.addProperty("taskTypeName", OBJECTIVE.equals(str(task, "taskTypeId")) ? "客观题" : "主观题");
			info.addProperty("textPaperNum", paperOf(data, task).getAsJsonArray("questions").size());
			info.addProperty("taskStatus", status(sub));
			info.addProperty("grades", "03".equals(status(sub)) ? String.valueOf(score(data, task, sub)[0]) : "");
			all.add(info);
		}
		JsonObject result = new JsonObject();
		result.add("taskInfoList", page(req.body, all, result, 1000));
		return ok(result);
	}

	/**
	 * The paper of a task (by taskId, or by textPaperId for an objective one). An exam not yet
	 * submitted starts its clock at the first request: remainTime is what is left of examMinutes,
	 * up to examEndTime, in ms; "-88" once that time is over.
	 */
	private JsonObject paper(StubServer.Req req, boolean objective) {
		JsonObject me = req.me();
		JsonObject task = task(me, str(req.body, "taskId"));
		JsonObject paper = task != null ? paperOf(data, task)
				: objective ? find(data.getAsJsonArray("papers"), "textPaperId", str(req.body, "textPaperId")) : null;
		if (paper == null) {
			return fail("-1", "试卷不存在");
		}
		String remain = "";
		if (task != null && !str(task, "examType").isEmpty() && "01".equals(status(submission(data, me, task)))) {
			long now = System.currentTimeMillis();
			String key = str(me, "accountName") + ":" + str(task, "taskId");
			JsonObject starts = data.getAsJsonObject("examStarts");
			if (!starts.has(key)) {
				starts.addProperty(key, now);
			}
			long end = Math.min(starts.get(key).getAsLong() + num(task, "examMinutes", 0) * 60000L, millis(str(task, "examEndTime")));
			if (end <= now) {
				return fail("-88", "考试时间已结束");
			}
			remain = String.valueOf(end - now);
		}
		JsonArray questions = new JsonArray();
		for (JsonElement e : paper.getAsJsonArray("questions")) {
			JsonObject q = e.getAsJsonObject();
			JsonObject out = pick(q, "questionId", "serialNumber", "content");
			if (objective) {
				out.addProperty("type", str(q, "type"));
				for (String option : OPTIONS) {
					if (q.has(option)) {
						out.addProperty(option, str(q, option));
					}
				}
			}
			questions.add(out);
		}
		JsonObject result = pick(paper, "textPaperId", "paperName");
		result.addProperty("remainTime", remain);
		result.addProperty("questionNum", questions.size());
		result.add("questionVOList", questions);
		return ok(result);
	}

	/**
	 * Stores the answers of a task not yet submitted. Objective ones are graded at once and the
	 * task is marked; subjective ones wait for marking and must answer every question.
	 */
	private JsonObject submit(StubServer.Req req, boolean objective) {
		JsonObject me = req.me();
		JsonObject task = task(me, str(req.body, "taskId"));
		if (task == null || objective != OBJECTIVE.equals(str(task, "taskTypeId"))) {
			return fail("-1", "任务不存在");
		}
		if (!"01".equals(status(submission(data, me, task)))) {
			return fail("-88", "该任务已提交，不能重复提交");
		}
		if (!str(task, "examType").isEmpty() && millis(str(task, "examEndTime")) <= System.currentTimeMillis()) {
			return fail("-88", "考试时间已结束");
		}
		JsonArray given = req.body.has("questionDetailList") && req.body.get("questionDetailList").isJsonArray()
				? req.body.getAsJsonArray("questionDetailList") : new JsonArray();
		JsonArray answers = new JsonArray();
		for (JsonElement e : paperOf(data, task).getAsJsonArray("questions")) {
			JsonObject q = e.getAsJsonObject();
			JsonObject a = find(given, "questionId", str(q, "questionId"));
			if (!objective && (a == null || str(a, "answer").isEmpty())) {
				return fail("-1", "还有未作答的试题");
			}
			JsonObject answer = pick(q, "questionId", "serialNumber");
			answer.addProperty("answer", a == null || str(a, "answer").isEmpty() ? "--" : str(a, "answer"));
			answers.add(answer);
		}
		JsonElement started = data.getAsJsonObject("examStarts").get(str(me, "accountName") + ":" + str(task, "taskId"));
		LocalDateTime start = started == null ? LocalDateTime.now()
				: LocalDateTime.ofInstant(Instant.ofEpochMilli(started.getAsLong()), ZoneId.systemDefault());
		JsonObject sub = new JsonObject();
		sub.addProperty("accountName", str(me, "accountName"));
		sub.addProperty("taskId", num(task, "taskId", 0));
		sub.addProperty("status", objective ? "03" : "02");
		sub.addProperty("startTime", TIME.format(start));
		sub.addProperty("submitTime", TIME.format(LocalDateTime.now()));
		sub.add("answers", answers);
		data.getAsJsonArray("submissions").add(sub);
		if (!objective) {
			return ok("");
		}
		int[] s = score(data, task, sub);
		JsonObject result = new JsonObject();
		result.addProperty("textPaperScore", String.valueOf(s[0]));
		result.addProperty("totalScore", String.valueOf(s[1]));
		result.addProperty("totalNum", answers.size());
		result.addProperty("correctNum", s[2]);
		return ok(result);
	}

	private JsonObject subjectiveResult(StubServer.Req req) {
		JsonObject me = req.me();
		JsonObject task = task(me, str(req.body, "taskId"));
		JsonObject sub = task == null ? null : submission(data, me, task);
		if (sub == null) {
			return fail("-88", "该作业还没有提交");
		}
		JsonObject paper = paperOf(data, task);
		JsonArray list = new JsonArray();
		for (JsonElement e : paper.getAsJsonArray("questions")) {
			JsonObject q = e.getAsJsonObject();
			JsonObject answer = answerTo(sub, q);
			JsonObject out = pick(q, "questionId", "serialNumber", "content");
			out.addProperty("answer", str(answer, "answer"));
			out.addProperty("score", "03".equals(status(sub)) ? str(answer, "score") : "");
			list.add(out);
		}
		JsonObject result = pick(paper, "textPaperId", "paperName");
		result.addProperty("questionNum", list.size());
		result.add("subjectiveQuestionDetailVOList", list);
		return ok(result);
	}

	private JsonObject objectiveResult(StubServer.Req req) {
		JsonObject me = req.me();
		JsonObject task = task(me, str(req.body, "taskId"));
		JsonObject sub = task == null ? null : submission(data, me, task);
		if (sub == null || !"03".equals(status(sub)) || !OBJECTIVE.equals(str(task, "taskTypeId"))) {
			return fail("-88", "该任务还没有批阅");
		}
		JsonObject paper = paperOf(data, task);
		JsonArray list = new JsonArray();
		for (JsonElement e : paper.getAsJsonArray("questions")) {
			JsonObject q = e.getAsJsonObject();
			JsonObject answer = answerTo(sub, q);
			JsonObject out = pick(q, "questionId", "serialNumber");
			out.addProperty("choosedAnswer", answer == null ? "--" : str(answer, "answer"));
			out.addProperty("correctAnswer", str(q, "correctOption"));
			out.addProperty("questionResult", right(q, answer) ? "对" : "错");
			list.add(out);
		}
		int[] s = score(data, task, sub);
		JsonObject result = new JsonObject();
		result.add("questionResultList", list);
		result.addProperty("totalScore", String.valueOf(s[1]));
		result.addProperty("textPaperScore", String.valueOf(s[0]));
		result.addProperty("totalNum", list.size());
		result.addProperty("correctNum", s[2]);
		result.addProperty("startTime", str(sub, "startTime"));
		result.addProperty("endTime", str(sub, "submitTime"));
		result.addProperty("textPaperName", str(paper, "paperName"));
		return ok(result);
	}

	private JsonObject questionDetail(StubServer.Req req) {
		req.me();
		for (JsonElement p : data.getAsJsonArray("papers")) {
			JsonObject q = find(p.getAsJsonObject().getAsJsonArray("questions"), "questionId", str(req.body, "questionId"));
			if (q != null) {
				JsonObject result = pick(q, "questionId", "serialNumber", "type", "content", "correctOption", "questionAnalyze");
				for (String option : OPTIONS) {
					if (q.has(option)) {
						result.addProperty(option, str(q, option));
					}
				}
				return ok(result);
			}
		}
		return fail("-1", "试题不存在");
	}
}
