/*
 * A plain bean filled in through setters. userName starts as an empty string rather than null, the
 * counts start at 0, and both timestamps stay null until set.
 */
package jet.bean;

import java.sql.Timestamp;

/**
 * Facts about the last run of a report: the user it ran for, its page and record counts, and
 * when printing started and ended.
 */
public class RptInfo {

	private String userName = "";
	private int pageNum;
	private int recordNum;
	private Timestamp printStart;
	private Timestamp printEnd;

	/**
	 * Leaves every field at its default, so a fresh instance reads as a run with no user, pages,
	 * records or times.
	 */
	public RptInfo() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getRecordNum() {
		return recordNum;
	}

	public void setRecordNum(int recordNum) {
		this.recordNum = recordNum;
	}

	public Timestamp getPrintStart() {
		return printStart;
	}

	public void setPrintStart(Timestamp printStart) {
		this.printStart = printStart;
	}

	public Timestamp getPrintEnd() {
		return printEnd;
	}

	public void setPrintEnd(Timestamp printEnd) {
		this.printEnd = printEnd;
	}
}
