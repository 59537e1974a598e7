package com.prirarix.ecm.client.asyn;

/**
 * ECM客户端代理异步返回接口。
 */
public interface Callback {
	/**
	 * 异步返回。当ECM系统处理结束后，返回操作结果。
	 * 
	 * @param reqXml
	 *            请求报文XML串
	 * @param rspXml
	 *            返回报文XML串
	 */
	public void invoke(String reqXml, String rspXml);
}
