/*
 * Rewrites an XML configuration in memory so every company entry points at one staging properties
 * file, and returns the result as a byte stream. The constructor stores the path, properties file
 * name and optional company name, then init prepares a non-validating SAX parser with external
 * entities disabled. Each inject call re-parses the file, validates root and children, puts a
 * fresh staging_area first in each company, sets one_db to false and optionally renames companies.
 * The file on disk is only read, never written.
 */
package com.mitebex.apex.datasynchronizer;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.foundation.utility.SAXBuilderUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.DefaultJDOMFactory;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

public class StagingAreaInjector {

	public static final String ROOT_ELEMENT = "alarmpoint-synchronizer";

	public static final String STAGING_ELEMENT = "staging_area";

	public static final String COMPANY_ELEMENT = "company";
	public static final String ONE_DB_ATTRIBUTE_NAME = "one_db";
	public static final String COMPANY_NAME_ATTRIBUTE = "name";

	public static final String PROPERTIES_FILE_NAME = "properties_file";

	private String pathToConfigFile;
	private String propertiesFileName;
	private String companyName;

	private DefaultJDOMFactory docFac;
	private SAXBuilder saxBuilder;
	private File configFile;
	private Document configDocument;

	public StagingAreaInjector(String pathToConfigFile, String propertiesFileName, String companyName)
		throws IOException
	{
		setPathToConfigFile(pathToConfigFile);
		setPropertiesFileName(propertiesFileName);
		setCompanyName(companyName);
		init();
	}

	private void init()
		throws IOException
	{
		docFac = new DefaultJDOMFactory();
		saxBuilder = new SAXBuilder(false);
		SAXBuilderUtil.disableExternalEntities(saxBuilder);
		// Only a handle: the path is not checked until loadConfig parses it, and later
		// setPathToConfigFile calls do not change it.
		configFile = new File(getPathToConfigFile());
	}

	/**
	 * Builds a detached template staging_area element carrying the properties_file attribute;
	 * inject adds clones of it, never the template itself.
	 */
	protected Element generateStagingElement()
	{
		Element stagingElement = docFac.element(STAGING_ELEMENT);
		stagingElement.setAttribute(PROPERTIES_FILE_NAME, getPropertiesFileName());

		return stagingElement;
	}

	/**
	 * Returns the root's live child list, so inject's edits change the parsed document. Names
	 * match ignoring case, one non-company child rejects the whole file, and an empty root yields
	 * an empty list. Because inject neither catches nor declares this exception, it must be
	 * unchecked.
	 */
	protected List<Element> findCompanies(Element rootElement)
		throws AlarmPointInvalidArgumentException
	{
		if (!rootElement.getName().equalsIgnoreCase(ROOT_ELEMENT))	{
			throw new AlarmPointInvalidArgumentException("Invalid root element, expecting " + ROOT_ELEMENT );
		}
		List<Element> companies = rootElement.getChildren();
		/* Make sure all those are companies. */
		for (Element company : companies)	{
			if (!company.getName().equalsIgnoreCase(COMPANY_ELEMENT))	{
				throw new AlarmPointInvalidArgumentException("Invalid config file passed in: " +
						"Only elements of type " + COMPANY_ELEMENT + " should be direct children of " +
						ROOT_ELEMENT + "." );
			}
		}
		return companies;
	}

	/**
	 * Returns the last child named staging_area, matched ignoring case, or null if none; inject
	 * uses it only as a presence test.
	 */
	protected Element findStaging(Element companyElement)
		throws AlarmPointInvalidArgumentException
	{
		Element stagingArea = null;

		if (!companyElement.getName().equalsIgnoreCase(COMPANY_ELEMENT))	{
			throw new AlarmPointInvalidArgumentException("Element passed in is not of type company.");
		}
		List<Element> children = companyElement.getChildren();
		for (Element candidate : children)	{
			if (candidate.getName().equalsIgnoreCase(STAGING_ELEMENT))	{
				stagingArea = candidate;
			}
		}
		return stagingArea;
	}

	public ByteArrayInputStream inject()
		throws IOException, JDOMException
	{
		loadConfig();
		Element rootElement = configDocument.getRootElement();
		Element stagingElement = generateStagingElement();
		Element foundStaging = null;

		List<Element> companies = findCompanies(rootElement);
		for (Element company : companies)	{
			foundStaging = findStaging(company);
			if (foundStaging != null)	{
				company.removeChild(STAGING_ELEMENT);
			}
			// The clone is needed because a JDOM element can have only one parent; index 0 makes
			// it the company's first child.
			company.addContent(0, stagingElement.clone());
			/*
			 * one_db should always be false.
			 */
			Attribute oneDBAttr = company.getAttribute(ONE_DB_ATTRIBUTE_NAME);
			oneDBAttr.setValue("false");

			// A null or empty company name leaves each name attribute as read; otherwise every
			// company gets the same name.
			if (getCompanyName() != null && !getCompanyName().isEmpty())	{
				company.setAttribute(COMPANY_NAME_ATTRIBUTE, getCompanyName());
			}
		}

		return writeConfigToStream();
	}

	/**
	 * Caches the parse in configDocument, which writeConfigToStream reads, so this must run first,
	 * as inject ensures.
	 */
	private Document loadConfig()
		throws JDOMException, IOException
	{
		if (configFile == null)	{
			throw new IOException("Reference to Config File is undefined or null.");
		}
		configDocument = saxBuilder.build(configFile);
		return configDocument;
	}

	/**
	 * Serializes with the default XMLOutputter format in the platform default charset, then wraps
	 * a copy of the bytes, which stays readable after the writer closes.
	 */
	private ByteArrayInputStream writeConfigToStream()
		throws IOException
	{
		try (ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		     OutputStreamWriter writer = new OutputStreamWriter(outStream);)	{
			 XMLOutputter xmlOutputter = new XMLOutputter();
			 xmlOutputter.output(configDocument, writer);

			 return new ByteArrayInputStream(outStream.toByteArray());
		}
	}

	public String getPathToConfigFile() {
		return pathToConfigFile;
	}

	public void setPathToConfigFile(String pathToConfigFile) {
		this.pathToConfigFile = pathToConfigFile;
	}

	public String getPropertiesFileName() {
		return propertiesFileName;
	}

	public void setPropertiesFileName(String propertiesFileName) {
		this.propertiesFileName = propertiesFileName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

}
