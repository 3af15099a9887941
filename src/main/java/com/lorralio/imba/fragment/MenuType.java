/*
 * Row kinds that MenuAdapter styles; MAIN, EXT and SUB each get their own look, and LOGOUT takes
 * the default.
 */
package com.lorralio.imba.fragment;

public enum MenuType {
	  EXT,MAIN,SUB,LOGOUT
	}
