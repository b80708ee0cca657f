/*
 * Plain holder of a gift reply: a success flag and gift types with id and name.
 */
package com.fenletro.sdk.domain;

public class GiftDetail {
	public boolean success;
	public GiftType[] giftTypeList;

	public static class GiftType {
		public String id;
		public String name;
	}
}
