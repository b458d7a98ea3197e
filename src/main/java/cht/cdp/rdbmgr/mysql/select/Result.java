/*
 * Maps a result element that also carries rows. JAXB fills code, message and one Record per record
 * element, and each Record keeps its column texts in the order they appear.
 */
package cht.cdp.rdbmgr.mysql.select;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "result")
@XmlAccessorType(XmlAccessType.FIELD)
public class Result {

	private int code;
	private String message;
	/**
	 * Starts as an empty list, so a result with no record elements gives an empty list rather than
	 * null.
	 */
	private List<Record> record = new ArrayList<Record>();

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<Record> getRecord() {
		return record;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Record {

		private List<String> column = new ArrayList<String>();

		public List<String> getColumn() {
			return column;
		}
	}
}
