/*
 * Reads clientproxy.log from the working directory line by line in the platform charset and prints
 * how many lines contain the whole StatusInfo success fragment.
 */
package com.prirarix.ecm.client.test;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class AnalysisLog {

	/**
	 * Counts the log lines that contain a success status.
	 */
	public static void main(String[] args) throws Exception{
		String temp="<StatusInfo><MsgType>N</MsgType><MsgCode>0</MsgCode><MsgInfo>success</MsgInfo></StatusInfo>";
		int count=0;
		BufferedReader r=new BufferedReader(new InputStreamReader(new FileInputStream("clientproxy.log")));
		String line=null;
		while((line=r.readLine())!=null){
			if(line.contains(temp)){
				count++;
			}
		}
		r.close();
		System.out.println(count);
	}

}
