/*
 * Integer ids for the bottom menu and sub-menu entries. Main menus are spaced ten apart from 10 to
 * 60, and each sub-menu id adds 1 to 6 to its parent. For example, MENU_LESSON is 50, so its
 * sub-menus are 51 to 56.
 */
package com.lorralio.imba;

/*
상수값 모음
*/
public interface IGlobalConstants {

	// 하단 메뉴 상수
	public static final int MENU_HOME = 1;
	/**
	 * MENU_INTRODUCE is 1 + 9 = 10, and MENU_CURRICULUM is 10 + 10 = 20.
	 */
	public static final int MENU_INTRODUCE = MENU_HOME + 9;
	public static final int MENU_CURRICULUM = MENU_INTRODUCE + 10;
	/**
	 * Set directly to 30, which continues the tens after 20. SCHOOL, LESSON and HELPDESK follow as
	 * 40, 50 and 60.
	 */
	public static final int MENU_ADMISSION = 30;
	public static final int MENU_SCHOOL = MENU_ADMISSION + 10;
	public static final int MENU_LESSON = MENU_SCHOOL + 10;
	public static final int MENU_HELPDESK = MENU_LESSON + 10;
	/**
	 * 10 + 3 = 13, just after MENU_SUB_PROFESSOR at 12.
	 */
	public static final int MENU_CONTACTUS = MENU_INTRODUCE + 3;
	/**
	 * LOGIN (101) and LOGOUT (100) sit outside the 1–73 range used by the other menu ids.
	 */
	public static final int MENU_LOGIN = 101;
	public static final int MENU_LOGOUT = 100;

	// 서브 메뉴 상수
	public static final int MENU_SUB_INTRODUCE = MENU_INTRODUCE + 1;
	public static final int MENU_SUB_PROFESSOR = MENU_INTRODUCE + 2;
	public static final int MENU_SUB_CURRICULUM = MENU_CURRICULUM + 1;
	public static final int MENU_SUB_SUBJETS = MENU_CURRICULUM + 2;
	public static final int MENU_SUB_INTRODUCEMOVIE = MENU_CURRICULUM + 3;	
	public static final int MENU_SUB_SCHEDULE = MENU_SCHOOL + 1;
	public static final int MENU_SUB_RULE = MENU_SCHOOL + 2;
	public static final int MENU_SUB_GUIDELINE = MENU_ADMISSION + 1;
	public static final int MENU_SUB_QUES_ADMISSION = MENU_ADMISSION + 2;
	public static final int MENU_SUB_PROCESSING = MENU_LESSON + 1;
	public static final int MENU_SUB_COMPLETED = MENU_LESSON + 2;
	public static final int MENU_SUB_ADUITING = MENU_LESSON + 3;
	public static final int MENU_SUB_OFFLINE = MENU_LESSON + 4;
	public static final int MENU_SUB_VIDEO = MENU_LESSON + 5;
	public static final int MENU_SUB_LIVE = MENU_LESSON + 6;
	public static final int MENU_SUB_QA = MENU_HELPDESK + 1;
	public static final int MENU_SUB_FAQ = MENU_HELPDESK + 2;
	public static final int MENU_NOTICE = MENU_HELPDESK + 3;

	/**
	 * These resolve to 71, 72 and 73, just above MENU_VIEWMEMBER at 70.
	 */
	public static final int MENU_DIRECTOR = MENU_HOME + 70;
	public static final int MENU_NEWS = MENU_HOME + 71;
	public static final int MENU_STORY = MENU_HOME + 72;

	public static final int MENU_VIEWMEMBER = 70;

	// 메인 메뉴 상수
	public static final int NEW_MENU_HOME = 0;
	
}
