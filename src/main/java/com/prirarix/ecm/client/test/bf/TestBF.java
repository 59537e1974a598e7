package com.prirarix.ecm.client.test.bf;

public class TestBF
{

	public static void main(String[] args)
	{
		ECMAndWPS tester = new ECMAndWPS();
		
		try {
			String strs[] = new String[2];
			strs[0]="123";
			// With ecm false, only the WPS message goes out, with "123" as TellerID.
			tester.messageProcess(Constant.TP_SCAN, false, strs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
