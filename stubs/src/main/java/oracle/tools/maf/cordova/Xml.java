// Part of the stand-in for the mobile runtime, which cannot be had: reads its XML files.
package oracle.tools.maf.cordova;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class Xml {
	static Element parse(InputStream in) throws IOException, SAXException, ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
	}

	/**
	 * The child elements of that name.
	 */
	static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals(name)) {
				children.add((Element) nodes.item(i));
			}
		}
		return children;
	}

	/**
	 * The text of the first child element of that name; null when there is none.
	 */
	static String childText(Element parent, String name) {
		List<Element> children = children(parent, name);
		return children.isEmpty() ? null : children.get(0).getTextContent().trim();
	}
}
