// Stand-in for the NCG2 DRM SDK (com.privofen.ncg2): the exception its agent and local web server throw.
package com.privofen.ncg2;

public class Ncg2Exception extends Exception {
	public Ncg2Exception(String message) {
		super(message);
	}
}
