package com.prirarix.ecm.client;

import com.prirarix.ecm.client.asyn.Callback;
import com.prirarix.ecm.client.exp.ClientProxyException;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * ECM客户端代理接口。
 */
public interface ECMClientProxy {

    /**
     * <pre>
     * 通过远程ECM系统对指定的内容对象或元数据对象进行操作。其中包括:
     * 对象建立
     * 状态回写
     * 对象查询
     * 状态查询
     * 对象更新
     * 对象删除
     * 目录建立
     * 目录更新
     * 目录删除
     * 对象拓扑查询
     * </pre>
     * 
     * 
     * @param reqXml      请求报文XML串
     * @return map 返回码和返回报文XML串
     * @throws ClientProxyException 客户端代理异常
     */
    public Map executeECMOperation(String reqXml, Map objectList, boolean isFilePath) throws ClientProxyException;

    /**
     * <pre>
     * 通过ECM系统对指定的内容对象或元数据对象进行操作。其中包括:
     * 对象建立
     * 状态回写
     * 对象查询
     * 状态查询
     * 对象更新
     * 对象删除
     * 目录建立
     * 目录更新
     * 目录删除
     * 对象拓扑查询
     * </pre>
     * 
     * 
     * @param reqXml      请求报文XML串
     * @return 返回的处理结果
     * @throws ClientProxyException 客户端代理异常
     */
    public String executeECMOperation(String reqXml) throws ClientProxyException;

    /**
     * <pre>
     * 异步通过ECM系统对指定的内容对象或元数据对象进行操作。其中包括:
     * 对象建立
     * 状态回写
     * 对象查询
     * 状态查询
     * 对象更新
     * 对象删除
     * 目录建立
     * 目录更新
     * 目录删除
     * 对象拓扑查询
     * 对象索引调阅
     * </pre>
     * 
     * 
     * @param reqXml      请求报文XML串
     * @param cb          Callback实现
     */
    public void asynExecuteECMOperation(String reqXml, Callback cb);

    /**
     * <pre>
     * 上传采集的文档文件
     * </pre>
     * 
     * 
     * @param files 上传的文件列表
     * @param path  存放路径
     * @return 是否上传成功
     * @throws ClientProxyException 客户端代理异常
     */
    public boolean uploadFiles(List<File> files, String path) throws ClientProxyException;
}
