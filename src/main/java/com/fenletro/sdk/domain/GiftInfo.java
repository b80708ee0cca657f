/*
 * Plain holder of one gift's name, type, time and picture, all as strings.
 */
package com.fenletro.sdk.domain;

public class GiftInfo {
	public String giftName;
	public String giftType;
	public String giftTime;
	public String giftPic;
}
