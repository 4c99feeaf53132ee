/*
 * Holds an RSA public key as exponent and modulus strings.
 */
package com.talmetro.ljlife.bean;

public class RSABean {
	public String exponent;
	public String modulus;
}
