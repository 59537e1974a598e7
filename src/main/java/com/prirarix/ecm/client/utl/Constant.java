package com.prirarix.ecm.client.utl;

/**
 * TransProperty.xml中OperationList的operationType取值。
 */
public final class Constant {
	/** 仅发送元数据 */
	public static final String SEND_META = "sendMeta";

	/** 发送元数据并接收对象数据 */
	public static final String SEND_META_RECV_OBJECT = "sendMetaRecvObject";

	/** 发送元数据和对象数据 */
	public static final String SEND_META_AND_OBJECT = "sendMetaAndObject";
}
