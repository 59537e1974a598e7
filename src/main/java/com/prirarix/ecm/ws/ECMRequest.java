package com.prirarix.ecm.ws;

/**
 * Request of metaSendObj: the request XML and the objects sent with it. filenames and bytes are
 * parallel arrays, entry i of one pairs with entry i of the other.
 */
public class ECMRequest {

	private byte[][] bytes;
	private String[] filenames;
	private String requestXml;

	public ECMRequest() {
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

	public String getRequestXml() {
		return requestXml;
	}

	public void setRequestXml(String requestXml) {
		this.requestXml = requestXml;
	}
}
