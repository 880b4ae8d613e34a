/*
 * Holds one daily message record: its id, text, start and end dates, default and active flags, and
 * user id, all through plain getters and setters. The dates are kept as strings exactly as set and
 * are not parsed or compared here. InitData carries one instance of it.
 */
package com.ixbetor.music;

public class DailyAppMessage {

	private long DailyMessageId;
	private String MessageContent;
	private String StartDate;
	private String EndDate;
	private boolean IsDefault;
	private boolean IsActive;
	private long UserId;
	public long getDailyMessageId() {
		return DailyMessageId;
	}
	public void setDailyMessageId(long dailyMessageId) {
		DailyMessageId = dailyMessageId;
	}
	public String getMessageContent() {
		return MessageContent;
	}
	public void setMessageContent(String messageContent) {
		MessageContent = messageContent;
	}
	public String getStartDate() {
		return StartDate;
	}
	public void setStartDate(String startDate) {
		StartDate = startDate;
	}
	public String getEndDate() {
		return EndDate;
	}
	public void setEndDate(String endDate) {
		EndDate = endDate;
	}
	public boolean isIsDefault() {
		return IsDefault;
	}
	public void setIsDefault(boolean isDefault) {
		IsDefault = isDefault;
	}
	public boolean isIsActive() {
		return IsActive;
	}
	public void setIsActive(boolean isActive) {
		IsActive = isActive;
	}
	public long getUserId() {
		return UserId;
	}
	public void setUserId(long userId) {
		UserId = userId;
	}
}
