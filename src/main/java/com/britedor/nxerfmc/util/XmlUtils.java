/*
 * Converts between a flat XML document rooted at ims_client_config and an ordered list of strings,
 * using tag names from a string-array resource loaded at construction. Reading parses the text
 * with DOM and, for each label in order, stores the text of the matching direct child, so entry i
 * always belongs to labels[i]. Writing overwrites the entry for one label and re-serializes every
 * label in resource order with XmlSerializer.
 */
package com.britedor.nxerfmc.util;

import android.content.Context;
import android.util.Xml;

import com.britedor.nxerfmc.R;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class XmlUtils {
	public XmlUtils(Context context) {
		// The array order fixes list positions for both reading and writing.
		labels = context.getResources().getStringArray(R.array.swconfig_tag);
	}

	private static final String MSG_TAG = "FMCXmlUtils";

	String labels[] = null;

	/**
	 * Returns an empty list when parsing fails or no ims_client_config element exists, otherwise
	 * labels.length entries with "" for a missing or empty tag; e.g. labels {a, b} and
	 * <ims_client_config><a>1</a></ims_client_config> give ["1", ""].
	 */
	public ArrayList<String> ReadStringToXML(String str) {

		Document doc = null;
		ArrayList<String> confArry = new ArrayList<String>();

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource ins = new InputSource();
			ins.setCharacterStream(new StringReader(str));
			doc = db.parse(ins);
		} catch (Exception e) {
			NLog.e("readStringToXML Exception : " + e);
			return confArry;
		}

		// Only the first ims_client_config in document order is used; item(0) is null when there
		// is none.
		Node node = doc.getElementsByTagName("ims_client_config").item(0);

		if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {

			Element element = (Element) node;

			int totalindex = labels.length;

			for (int i = 0; i < totalindex; i++) {

				// Labels are trimmed before matching, and only direct children of the root are
				// searched.
				String dstr = getInnerText(getChildByName(element,
						labels[i].toString().trim()));
				NLog.d("Info : >>" + labels[i].toString().trim() + " = " + dstr);
				// The list holds exactly i entries here, so add(i, ...) appends and keeps index i
				// aligned with labels[i].
				confArry.add(i, dstr);
			}

			return confArry;
		}

		return confArry;
	}

	/**
	 * Mutates the caller's list: the first slot whose label equals tag exactly, untrimmed unlike
	 * reading, gets newdata; an unmatched tag leaves the list unchanged but still serializes it.
	 */
	public String WriteXMLToString(ArrayList<String> confArray, String tag,
			String newdata) {
		int total = confArray.size();
		for (int i = 0; i < total; i++) {
			if (labels[i].toString().equals(tag)) {
				confArray.set(i, newdata);
				break;
			}
		}
		return WriteXML(confArray);
	}

	/**
	 * Needs at least labels.length non-null entries; an empty list from a failed read makes get(i)
	 * throw, which surfaces as the RuntimeException below.
	 */
	private String WriteXML(ArrayList<String> confArray) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "ims_client_config");

			for (int i = 0; i < labels.length; i++) {
				serializer.startTag("", labels[i].toString().trim());
				// Values are trimmed on write while reads keep whitespace, so a round trip can
				// shorten a value.
				String dstr = confArray.get(i).toString().trim();
				serializer.text(dstr);
				serializer.endTag("", labels[i].toString().trim());
			}
			
			serializer.endTag("", "ims_client_config");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Element getChildByName(Element e, String name) {

		NodeList children = e.getChildNodes();

		if (children == null || children.getLength() == 0)
			return null;

		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);

			if (child instanceof Element) {
				if (child.getNodeName().equals(name))
					return (Element) child;
			}
		}

		return null;
	}

	/**
	 * Returns only the first direct text child, so <a>x<b/>y</a> yields "x"; a CDATA-only element
	 * gives "" because CDATA is a different node type.
	 */
	private static String getInnerText(Element e) {
		if (e == null)
			return "";
		NodeList children = e.getChildNodes();

		if (children == null || children.getLength() == 0)
			return "";

		for (int idx = 0; idx < children.getLength(); ++idx) {
			if (children.item(idx).getNodeType() == Node.TEXT_NODE)
				return children.item(idx).getNodeValue();
		}

		return "";
	}

	/**
	 * Replaces the first direct text child, or appends a new one when none exists; further text
	 * children stay.
	 */
	private static void setInnerText(Element e, String val) {
		NodeList children = e.getChildNodes();

		if (children != null && children.getLength() > 0) {
			for (int idx = 0; idx < children.getLength(); ++idx) {
				Node child = children.item(idx);

				if (child.getNodeType() == Node.TEXT_NODE) {
					Node text = (Node) e.getOwnerDocument().createTextNode(val);
					e.replaceChild(text, child);
					return;
				}
			}
		}

		Node text = (Node) e.getOwnerDocument().createTextNode(val);
		e.appendChild(text);
	}

	private static void writeElementTo(Element e, XmlSerializer serializer)
			throws IOException {
		// begin the tag
		serializer.startTag("", e.getNodeName());

		// if there are attributes, loop through attributes and write attr
		if (e.hasAttributes() == true) {

			NamedNodeMap attributes = e.getAttributes();

			for (int i = 0; i < attributes.getLength(); i++) {
				Node attribute = attributes.item(i);
				serializer.attribute("", attribute.getNodeName(),
						attribute.getNodeValue());
			}

			// write out the child nodes
			if (e.hasChildNodes() == true) {
				NodeList nl = e.getChildNodes();

				for (int i = 0; i < nl.getLength(); i++) {
					Node n = nl.item(i);

					// Only element and text children are written; comments, CDATA and processing
					// instructions are dropped.
					if (n.getNodeType() == Node.ELEMENT_NODE)
						writeElementTo((Element) n, serializer);
					else if (n.getNodeType() == Node.TEXT_NODE)
						serializer.text(n.getNodeValue());
				}
			}

			serializer.endTag("", e.getNodeName());
		}
	}

}
