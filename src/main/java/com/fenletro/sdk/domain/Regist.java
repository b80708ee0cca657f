/*
 * Holds an account code and its password; LoginView pre-fills its fields from one.
 */
package com.fenletro.sdk.domain;

public class Regist {
	public String code;
	public String password;
}
