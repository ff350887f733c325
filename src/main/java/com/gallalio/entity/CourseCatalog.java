/*
 * Catalog reply: a list of chapters, each with a name and its coursewares, which are given by name
 * and file address.
 */
package com.gallalio.entity;

import java.util.List;

//课程目录：章节及其课件
public class CourseCatalog {

	public String resultCode;
	public List<Chapter> result;

	public static class Chapter {
		public String chapterName;
		public List<Courseware> coursewareList;
	}

	public static class Courseware {
		public String coursewareName;
		//课件文件地址
		public String coursewareUrl;
	}
}
