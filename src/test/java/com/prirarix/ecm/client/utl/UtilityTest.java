/*
 * Unit tests of Utility and XmlManager on the create.xml template. They check that trade codes are
 * classified into separate, case-sensitive groups, and that the object list maps short names to
 * full names. For ANNOTATE, that list comes from the annotation entries. An element changed on a
 * parsed tree survives construct and a second parse.
 */
package com.prirarix.ecm.client.utl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prirarix.ecm.client.Requests;
import com.prirarix.ecm.client.cfg.XMLPath;
import com.prirarix.ecm.client.exp.XmlException;
import com.nk.tool.xml.inf.DataElement;

import java.util.Map;

import org.junit.Test;

/**
 * Trade classification, the object list of a request and the XML parse/construct round trip.
 */
public class UtilityTest {

	@Test
	public void tradeCodesAreClassifiedByOperationList() {
		assertTrue(Utility.isSendMetaAndObject("CREATE"));
		assertTrue(Utility.isSendMetaAndRecvObject("QUERY2"));
		assertTrue(Utility.isSendMeta("DELETE"));
		// The groups are distinct: QUERY2 is send-meta-and-receive, not plain send-meta.
		assertFalse(Utility.isSendMeta("QUERY2"));
		// The match is case-sensitive, so the lowercase code belongs to no group.
		assertFalse(Utility.isSendMetaAndObject("create"));
	}

	@Test
	public void objectListMapsShortNamesToFullNames() throws Exception {
		// Keys are the ResourceObjectName short names and values the ResourceObjectFullName paths
		// from the template.
		Map files = Utility.parserObjectList(Requests.read("create.xml"));
		assertEquals(2, files.size());
		assertEquals("in/page1.jpg", files.get("page1.jpg"));
		assertEquals("in/page2.jpg", files.get("page2.jpg"));
	}

	@Test
	public void annotateTakesTheAnnotationNames() throws Exception {
		// The first object's full name becomes an annotation list holding a1.xml and the second
		// becomes an empty list. An ANNOTATE request therefore yields exactly one entry, taken
		// from the annotations.
		String xml = Requests.read("create.xml").replace(">CREATE<", ">ANNOTATE<").replace(
				"<ResourceObjectFullName>in/page1.jpg</ResourceObjectFullName>",
				"<AnnotationList><Annotation><AnnotationName>a1.xml</AnnotationName>"
						+ "<AnnotationFullName>in/a1.xml</AnnotationFullName></Annotation></AnnotationList>")
				.replace("<ResourceObjectFullName>in/page2.jpg</ResourceObjectFullName>", "<AnnotationList/>");
		Map files = Utility.parserObjectList(xml);
		assertEquals(1, files.size());
		assertEquals("in/a1.xml", files.get("a1.xml"));
	}

	@Test
	public void parseWalksPathsAndConstructKeepsValues() throws Exception {
		DataElement root = XmlManager.parse(Requests.read("create.xml"));
		assertEquals("CREATE", root.getElement(XMLPath.TRADE_CODE_FULL).getStringValue());
		// A path with no element gives null, not an exception.
		assertNull(root.getElement("ESBBody.NoSuchElement"));
		root.getElement(XMLPath.EVENT_ID_FULL).setValue("EV9");

		// Constructing the tree and parsing it again shows the value set on the parsed tree is
		// kept, and both resource objects remain.
		DataElement again = XmlManager.parse(XmlManager.construct(root));
		assertEquals("EV9", again.getElement(XMLPath.EVENT_ID_FULL).getStringValue());
		assertEquals(2, again.getElements(XMLPath.RESOURCE_OBJECT_LIST_FULL).size());
	}

	@Test
	public void malformedXmlIsAnXmlException() {
		try {
			// Unclosed elements must raise XmlException; an answer with no exception fails.
			XmlManager.parse("<Transaction><ESBBody>");
			fail();
		} catch (XmlException expected) {
		}
	}
}
