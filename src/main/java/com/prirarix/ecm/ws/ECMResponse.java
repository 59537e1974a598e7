package com.prirarix.ecm.ws;

/**
 * Response of metaReceiveObj: the response XML and the objects returned with it. filenames and
 * bytes are parallel arrays, entry i of one pairs with entry i of the other.
 */
public class ECMResponse {

	private byte[][] bytes;
	private String[] filenames;
	private String responseXml;

	public ECMResponse() {
	}

	public byte[][] getBytes() {
		return bytes;
	}

	public void setBytes(byte[][] bytes) {
		this.bytes = bytes;
	}

	public String[] getFilenames() {
		return filenames;
	}

	public void setFilenames(String[] filenames) {
		this.filenames = filenames;
	}

	public String getResponseXml() {
		return responseXml;
	}

	public void setResponseXml(String responseXml) {
		this.responseXml = responseXml;
	}
}
