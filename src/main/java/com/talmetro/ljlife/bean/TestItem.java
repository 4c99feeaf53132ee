/*
 * Holds an int id and a name string for one entry.
 */
package com.talmetro.ljlife.bean;

public class TestItem {
	public int id;
	public String name;
}
