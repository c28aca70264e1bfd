/*
 * Stand-in for the UAB core's configuration mapper (the core itself cannot be had): reads and
 * writes a UnicosApplication.xml through XPath.
 */
package research.ch.cern.unicos.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.springframework.core.io.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Maps a UnicosApplication.xml. Each parameter element has a {@code <name>} child, so that
 * {@code *[name='X']} selects it; a leaf holds its text in a {@code <value>} child.
 */
public final class XMLConfigMapper
{
	private static final String TECHNICAL_PARAMETERS_XPATH = "/parameters/*[name='TechnicalData']/*[name='PluginsList']";

	private final Resource resource;

	private final Document document;

	private XMLConfigMapper(Resource resource, Document document)
	{
		this.resource = resource;
		this.document = document;
	}

	/**
	 * Reads the configuration file.
	 *
	 * @param resource the UnicosApplication.xml
	 * @return the mapper of the file
	 * @throws IOException if the file cannot be read or parsed
	 */
	public static XMLConfigMapper getXMLConfig(Resource resource) throws IOException
	{
		try (InputStream in = resource.getInputStream())
		{
			return new XMLConfigMapper(resource, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
		}
		catch (ParserConfigurationException | SAXException e)
		{
			throw new IOException("The configuration " + resource.getDescription() + " cannot be parsed: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns the node at the given XPath.
	 *
	 * @param xPath the XPath of the node
	 * @return null when nothing matches, a {@link ListNode} when the element holds named children,
	 *         else a {@link ConfigNode}
	 */
	public Object getNode(String xPath)
	{
		Element element = find(xPath);
		return element == null ? null : nodeOf(element);
	}

	/**
	 * Sets the value of the node at the given XPath.
	 *
	 * @param xPath the XPath of the node
	 * @param value the new value
	 */
	public void setNodeValue(String xPath, String value)
	{
		Element element = find(xPath);
		if (element == null)
		{
			throw new IllegalArgumentException("No node matches " + xPath);
		}
		Element valueElement = child(element, "value");
		if (valueElement == null)
		{
			valueElement = document.createElement("value");
			element.appendChild(valueElement);
		}
		valueElement.setTextContent(value);
	}

	/**
	 * Sets the value of the node at the given XPath.
	 *
	 * @param xPath the XPath of the node
	 * @param value the new value
	 */
	public void setNodeValue(String xPath, Boolean value)
	{
		setNodeValue(xPath, String.valueOf(value));
	}

	/**
	 * Writes the configuration back to its file.
	 *
	 * @throws IOException if the file cannot be written
	 */
	public void saveXML() throws IOException
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			document.setXmlStandalone(true);
			transformer.transform(new DOMSource(document), new StreamResult(resource.getFile()));
		}
		catch (TransformerException e)
		{
			throw new IOException("The configuration " + resource.getDescription() + " cannot be saved: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns the value of a plug-in's technical parameter.
	 *
	 * @param key the names of the plug-in and of the nested parameter, separated by ':'
	 * @return the value
	 */
	public String getTechnicalParameter(String key)
	{
		StringBuilder xPath = new StringBuilder(TECHNICAL_PARAMETERS_XPATH);
		for (String name : key.split(":"))
		{
			xPath.append("/*[name='").append(name).append("']");
		}
		Element element = find(xPath.toString());
		if (element == null)
		{
			throw new IllegalArgumentException("The technical parameter " + key + " does not exist");
		}
		return new ConfigNode(element).getValue();
	}

	private Element find(String xPath)
	{
		try
		{
			return (Element) XPathFactory.newInstance().newXPath().evaluate(xPath, document, XPathConstants.NODE);
		}
		catch (XPathExpressionException e)
		{
			throw new IllegalArgumentException("Invalid XPath " + xPath + ": " + e.getMessage(), e);
		}
	}

	private static ConfigNode nodeOf(Element element)
	{
		return namedChildren(element).isEmpty() ? new ConfigNode(element) : new ListNode(element);
	}

	private static Element child(Element parent, String tagName)
	{
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element && tagName.equals(node.getNodeName()))
			{
				return (Element) node;
			}
		}
		return null;
	}

	private static List<Element> namedChildren(Element parent)
	{
		List<Element> children = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element && child((Element) node, "name") != null)
			{
				children.add((Element) node);
			}
		}
		return children;
	}

	/**
	 * A parameter of the configuration.
	 */
	public static class ConfigNode
	{
		protected final Element element;

		ConfigNode(Element element)
		{
			this.element = element;
		}

		public String getName()
		{
			Element name = child(element, "name");
			return name == null ? element.getNodeName() : name.getTextContent().trim();
		}

		public String getValue()
		{
			Element value = child(element, "value");
			return value == null ? "" : value.getTextContent().trim();
		}
	}

	/**
	 * A parameter that holds named parameters.
	 */
	public static class ListNode extends ConfigNode
	{
		ListNode(Element element)
		{
			super(element);
		}

		public List<ConfigNode> getItems()
		{
			List<ConfigNode> items = new ArrayList<>();
			for (Element item : namedChildren(element))
			{
				items.add(nodeOf(item));
			}
			return items;
		}
	}
}
