/*
 * Load-tests paged queries. Settings come from test.od.cfg.xml, and the request template gets
 * PageSize once. The page range is then walked ration by ration, and each ration's pages are
 * resent a number of times scaled by its ratio. getConfigInfo packs the settings into a map keyed
 * by the constants below, and main unpacks them with casts that must match the boxed types stored
 * there. Any failed request stops the run.
 */
package com.prirarix.ecm.client.test;

import com.prirarix.ecm.client.ECMClientProxy;
import com.prirarix.ecm.client.ctl.ECMClientProxyFactory;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.xml.inf.DataElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class ODQueryTest extends AppTest {
	public final static String XML_FILE="xmlFile";
	public final static String MAX_PAGES="maxPages";
	public final static String PAGE_SIZE="pageSize";
	public final static String CYCLE_TIMES="cycleTimes";
	public final static String RATION_LIST="rationList";
	
	public final static String TAG_BEGIN_PAGE="BeginPage";
	public final static String TAG_PAGE_SIZE="PageSize";
	public final static String TAG_DOC_ID_VAL="Value";

	public static void main(String[] args) {
		//获取测试用配置信息
		Map config = getConfigInfo("test.od.cfg.xml");
		if(config==null) return;
		//从配置信息中获取数据
		String fileName=(String) config.get(XML_FILE);
		String xml=null;
		try {
			xml=readFile(fileName);
		} catch (IOException exception) {
			exception.printStackTrace();
			return;
		}
		// These casts rely on getConfigInfo storing a Long for MAX_PAGES and Integers for
		// PAGE_SIZE and CYCLE_TIMES.
		long maxPages=(Long)config.get(MAX_PAGES);
		int pageSize=(Integer)config.get(PAGE_SIZE);
		//获取查询压力
		int cycleTimes=(Integer)config.get(CYCLE_TIMES);
		Iterator rations=((List)config.get(RATION_LIST)).iterator();
		// Rations are used in list order, and the first one is taken before the loop starts.
		Ration ration=(Ration)rations.next();
		xml=setAttribute(xml, TAG_PAGE_SIZE, String.valueOf(pageSize));
		//获取EPS
		ECMClientProxyFactory.getFactory();
		ECMClientProxy ep = ECMClientProxyFactory.createProxy();
		// page advances only inside the loops below, and each ration leaves it at or past that
		// ration's end page.
		for(long page=1;page<maxPages;) {
			//获取请求压力
			if(page>=ration.getEnd())
				ration=(Ration)rations.next();			
			// The ratio scales cycleTimes and the result is truncated. For example, 100 * 0.25
			// gives 25 passes and 10 * 0.15 gives 1; a ration with no pass is skipped.
			int times=(int)(cycleTimes*ration.getRatio());
			if(times==0)
				page=ration.getEnd();
			//请求
			for(int i=0;i<times;i++) {
				// Each pass restarts at the ration's begin page and steps by pageSize. For
				// example, begin 1, end 10 and pageSize 4 send BeginPage 1, 5 and 9 and leave page
				// at 13, which the outer loop then compares with maxPages and the ration's end.
				page=ration.getBegin();
				while(page<ration.getEnd()) {
					xml=setAttribute(xml, TAG_BEGIN_PAGE, String.valueOf(page));
					try {
						ep.executeECMOperation(xml, null, false);
						page+=pageSize;
					} catch (ClientProxyException exception) {
						exception.printStackTrace();
						return;
					}
				}
			}
		}
	}
	
	/**
	 * 测试配置
	 * @param configFile
	 */
	private static Map getConfigInfo(String configFile) {
		String xmlFile=null;
		Long  maxPage=null;
		Integer pageSize = null;
		Integer cycleTimes=null;
		List rationList=new ArrayList();
		// A missing element or an unparsable number lands in the catch below, which prints the
		// error and returns null, so main exits.
		try {
			DataElement config = XmlManager.parse(readFile(configFile));
			xmlFile=config.getElement("xml-file").getStringValue();
			maxPage= Long.valueOf(config.getElement("max-pages").getStringValue());
			pageSize = Integer.valueOf(config.getElement("page-size").getStringValue());
			DataElement cycleInfo = config.getElement("cycle-info");
			cycleTimes= Integer.valueOf(cycleInfo.getElement("cycle-times").getStringValue());
			// Each child of rations becomes one Ration built from begin-page, end-page and ratio,
			// kept in document order.
			Iterator rations = cycleInfo.getElement("rations").getElements().iterator();
			while (rations.hasNext()) {
				DataElement de = (DataElement) rations.next();
				Ration ration=new Ration();
				ration.setBegin(de.getElement("begin-page").getLongValue());
				ration.setEnd(de.getElement("end-page").getLongValue());
				ration.setRatio(Float.parseFloat(de.getElement("ratio").getStringValue()));
				rationList.add(ration);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
		
		Map result=new HashMap();
		result.put(XML_FILE, xmlFile);
		result.put(MAX_PAGES, maxPage);
		result.put(PAGE_SIZE, pageSize);
		result.put(CYCLE_TIMES, cycleTimes);
		result.put(RATION_LIST, rationList);
		return result; 
	}
	
	/**
	 * Sends queryAnnotation.xml, with its Value tag set to docId, through a new proxy and returns
	 * the response map.
	 */
	public Map query(String docId) throws Exception {
		String xml=readFile("queryAnnotation.xml");
		xml=setAttribute(xml, TAG_DOC_ID_VAL, docId);
		
		ECMClientProxyFactory.getFactory();
		ECMClientProxy ep= ECMClientProxyFactory.createProxy();
		return ep.executeECMOperation(xml, null, false);
	}
}
