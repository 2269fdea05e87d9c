/*
 * Holds one named block of binary data; both fields are public and are set by the two-argument
 * constructor or directly.
 */
package com.dornenor.client.supplychain.remote;

public class BinaryItem {
	public String name; // form name with which a bin-data item has been put
	public byte[] data;
	
	public BinaryItem() {
		
	}
	
	public BinaryItem(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}
}
