/*
 * Loads an XML store configuration from the classpath, validates it against a schema that is also
 * read from the classpath, and turns it into a map from store name to per-connection-context
 * Properties. getConnectionProperties parses and validates the whole document first, then walks
 * every store element and hands each one to populateConnectionProperties. That helper copies the
 * store's sla value and the connection's property name/value pairs into one Properties object per
 * connection type.
 */
package com.vmware.vdb.store.impl;

import com.vmware.vdb.common.constraint.NotNullConstraint;
import com.vmware.vdb.common.sla.StoreConnectionContext;
import com.vmware.vdb.store.ConfigProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class FileConfigProvider implements ConfigProvider {

	private static final String CONFIG_FILE = "vdb.cfg.xml";
	/**
	 * Local schema copy, loaded from the classpath, used to validate the
	 * config file.
	 */
	private static final String CONFIG_VALIDATION_FILE = "vdb.cfg.xsd";

	private final String configFileName;

	public FileConfigProvider() {
		this.configFileName = CONFIG_FILE;
	}

	public FileConfigProvider(String configFileName) {
		// A null or empty name falls back to the default config file name rather than failing.
		if (configFileName == null || configFileName.isEmpty())
			this.configFileName = CONFIG_FILE;
		else
			this.configFileName = configFileName;
	}

	@Override
	public Map<String, Map<StoreConnectionContext, Properties>> getConnectionProperties() {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(true);

		// The schema stream is passed to the factory as the schemaSource attribute and is closed
		// by the try-with-resources below once parsing has finished.
		final InputStream validatingIs = getClass().getClassLoader().getResourceAsStream(CONFIG_VALIDATION_FILE);

		// set feature to schema supplied in schemaSource
		factory.setAttribute("http://java.sun.com/xml/jaxp/properties/" + "schemaLanguage",
				"http://www.w3.org/2001/XMLSchema");
		factory.setAttribute("http://java.sun.com/xml/jaxp/properties/" + "schemaSource", validatingIs);

		Document doc = null;
		try (validatingIs) {
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			// set error handler to throw exception on parser errors
			docBuilder.setErrorHandler(new DefaultHandler() {
				@Override
				public void error(SAXParseException exception) throws SAXException {
					throw exception;
				}

				@Override
				public void fatalError(SAXParseException exception) throws SAXException {
					throw exception;
				}
			});

			final InputStream is = getClass().getClassLoader().getResourceAsStream(configFileName);
			try (is) {
				doc = docBuilder.parse(is);
			}
		} catch (SAXException e) {
			// Each checked parsing or I/O failure is rethrown unchecked, so callers never receive
			// a partial map.
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}

		Map<String, Map<StoreConnectionContext, Properties>> result = new HashMap<String, Map<StoreConnectionContext, Properties>>();

		// Store elements are matched at any depth in the document, in document order.
		final NodeList storeElements = doc.getElementsByTagName("store");

		for (int i = 0; i < storeElements.getLength(); i++) {
			Element storeElement = (Element) storeElements.item(i);
			String storeName = storeElement.getAttribute("name");
			new NotNullConstraint("storeName", storeName).enforce();
			Map<StoreConnectionContext, Properties> connectionProperties = populateConnectionProperties(storeElement);
			// If two stores share a name, the later one replaces the earlier entry.
			result.put(storeName, connectionProperties);
		}

		return result;
	}

	private Map<StoreConnectionContext, Properties> populateConnectionProperties(Element e) {
		Map<StoreConnectionContext, Properties> connProperties = new HashMap<StoreConnectionContext, Properties>();
        // The store's sla is read from its first sla element and added to every connection's properties.
        final NodeList slaNodes = e.getElementsByTagName("sla");
        // Only the first sla element is used; if a store has none, item(0) is null and reading its
        // attribute throws NullPointerException.
        final Element slaElement = (Element) slaNodes.item(0);
        final String slaRawValue = slaElement.getAttribute("value");
		// Connection elements are collected from anywhere under the store element, not only its
		// direct children.
		final NodeList connections = e.getElementsByTagName("connection");
		for (int i = 0; i < connections.getLength(); i++) {
			Element conn = (Element) connections.item(i);
			final String connectionType = conn.getAttribute("type");
			new NotNullConstraint("connectionType", connectionType).enforce();

			final NodeList properties = conn.getElementsByTagName("properties");

			// Only the connection's first properties element is read; any later ones are ignored.
			final NodeList propertyList = ((Element) (properties.item(0))).getElementsByTagName("property");

			final Properties p = new Properties();
            // sla is stored before the listed properties, so a property named "sla" overwrites it.
            p.put("sla", slaRawValue);
			for (int j = 0; j < propertyList.getLength(); j++) {
				final Element cp = (Element) propertyList.item(j);
				String name = cp.getAttribute("name");
				new NotNullConstraint("name", name).enforce();
				String value = cp.getAttribute("value");
				new NotNullConstraint("value", value).enforce();
				p.put(name, value);
			}

			// The type text must be accepted by StoreConnectionContext.valueOf; a repeated type
			// replaces the earlier connection's properties.
			connProperties.put(StoreConnectionContext.valueOf(connectionType), p);
		}
		return connProperties;
	}
}
