/*
 * String constants naming a SegmentInfo element and its child elements in XML messages.
 */
package com.prirarix.ecm.client.mp.jm;

public interface SegmentConstant {
	String SegmentInfo="SegmentInfo";
	
	/*child*/
	String EventID="EventID";
	String TotalFile="TotalFile";
	String FileName="FileName";
	String TotalPackage="TotalPackage";
	String Offset="Offset";
	String Data="Data";

}
