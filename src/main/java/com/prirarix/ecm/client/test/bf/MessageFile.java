package com.prirarix.ecm.client.test.bf;

/**
 * One file-config entry: the action code and the ECM and WPS template file names. Configure keys
 * instances by actionType, so changing it with the setter does not rekey the map.
 */
public class MessageFile
{
	private int actionType;
	private String ecmFileName;
	private String wpsFileName;
	
	public MessageFile(int actionType, String ecmFileName, String wpsFileName)
	{
		this.actionType = actionType;
		this.ecmFileName = ecmFileName;
		this.wpsFileName = wpsFileName;
	}

	/**
	 * @return Returns the actionType.
	 */
	public int getActionType() {
		return actionType;
	}
	/**
	 * @param actionType The actionType to set.
	 */
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	/**
	 * @return Returns the ecmFileName.
	 */
	public String getEcmFileName() {
		return ecmFileName;
	}
	/**
	 * @param ecmFileName The ecmFileName to set.
	 */
	public void setEcmFileName(String ecmFileName) {
		this.ecmFileName = ecmFileName;
	}
	/**
	 * @return Returns the wpsFileName.
	 */
	public String getWpsFileName() {
		return wpsFileName;
	}
	/**
	 * @param wpsFileName The wpsFileName to set.
	 */
	public void setWpsFileName(String wpsFileName) {
		this.wpsFileName = wpsFileName;
	}
}
