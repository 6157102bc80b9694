/*
 * Validates synchronizer configuration XML in two independent ways: against an XML schema supplied
 * by a ConfigurationFileHandler, and against per-company staging rules read with JDOM. The schema
 * path returns an empty string on success or an error text built from the caught exception, and
 * isValidBySchema reduces that string to a boolean. The staging check walks the root's company
 * elements and returns the first error it finds, or null when every company passes. The
 * one-argument schema method takes its handler from the ConfigurationBeanFactory singleton's
 * "xsdFileHandler" bean.
 */
package com.mitebex.apex.datasynchronizer.configuration;

import com.mitebex.apex.AlarmPointObject;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * <code>ConfigurationValidatorImpl</code> is the implementation of <code>ConfigurationValidator</code> that validates the configuration file.
 * 
 */
public class ConfigurationValidatorImpl extends AlarmPointObject implements ConfigurationValidator {

    protected static String COMPANY_NAME_ATTRIBUTE = "name";
    
    // NO Staging Messages
    protected static String NO_PROPERTIES_FILE = "No Properties File supplied.";
    protected static String PROPERTIES_FILE_NOT_FOUND = "Cannot open supplied properties file.";
    protected static String NOT_NO_DB_BUT_NO_STAGING = "One DB option is not used but no staging area is defined.";
    
	public ConfigurationValidatorImpl() {
		super();
	}

	/**
	 * Conformance Test for server rules specific to specific Company Elements. - Cannot have Staging
	 * element with no properties_file attribute. - If no Staging element is defined, one_db
	 * must be true.
	 * @param configString A valid XML configuration file.
	 * @return an error message, or null if the staging information is valid
	 */
	public String checkStagingInfo(String configString) throws Exception {

	    // The builder is created without DTD validation, and both external entity features are
	    // switched off before the configuration string is parsed.
	    SAXBuilder saxBuilder = new SAXBuilder(false);
	    // Do not resolve external entities in the supplied configuration
	    saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    
	    Document configDoc = saxBuilder.build(new StringReader(configString));
	    
	    Element root = configDoc.getRootElement();
	    
	    // Children are visited in document order, children whose name is not "company" in any case
	    // are ignored, and the first failing company ends the method.
	    for(Object child : root.getChildren()) {
	       Element elem = (Element)child;
	       
	       if(elem.getName().equalsIgnoreCase("company")) {
	           
	           String companyName = elem.getAttributeValue(COMPANY_NAME_ATTRIBUTE);
	           String oneDBValue = elem.getAttributeValue("one_db");
	           Element stagingElement = elem.getChild("staging_area");
	           
	           // Each error, apart from the missing properties file case, is prefixed with "name:
	           // "; a company with no name attribute gets the prefix "null: ".
	           StringBuilder msg = new StringBuilder();
	           msg.append(companyName);
	           msg.append(": ");
	           
	           if(stagingElement != null) {
                   // The properties file is checked only when one_db is absent or "false" in any
                   // case; a value such as "yes" skips the check.
                   if((oneDBValue == null) || oneDBValue.equalsIgnoreCase("false")) {
                       String propertiesFileValue = stagingElement.getAttributeValue("properties_file");
                       if(propertiesFileValue == null) {
                           // This message is returned without the company prefix built above.
                           return(NO_PROPERTIES_FILE);
                       }
                       else {
                           if(!propertyFileExist(propertiesFileValue)){
                               msg.append(PROPERTIES_FILE_NOT_FOUND);
                               msg.append("(");
                               msg.append(propertiesFileValue);
                               msg.append(")");
                               return(msg.toString());
                           }
                       }
                   }

	           }
	           else {
	               // With no staging area, a missing one_db passes; only an explicit value other
	               // than "true", for example one_db="false", yields "name: One DB option is not
	               // used but no staging area is defined.".
	               if((oneDBValue != null) && !oneDBValue.equalsIgnoreCase("true")) {
	                       msg.append(NOT_NO_DB_BUT_NO_STAGING);
	                       return(msg.toString());
	               }
	           }
	       }
	    }
	    return null;
	}

    public boolean isValidBySchema(String configString){
    	boolean isValid = true;
    	String result = this.validateBySchema(configString);
    	// Any non-empty text, whether from a parse, schema or IO failure, marks the configuration
    	// invalid.
    	if(result.length() != 0 ) {
    		isValid = false;
    	}
    	return(isValid);
    }

	/**
	 * Checks the input against the schema definition of the alarmpoint-synchronizer-configuration.
	 * 
	 * @param configString the configuration to validate
	 * @param configurationFileHandler handler supplying the schema
	 * @return an empty string if valid, otherwise the error description
	 */
	public String validateBySchema(String configString, ConfigurationFileHandler configurationFileHandler) {
		String result = new String();

		try {

			SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			// The schema is compiled again on every call from the handler's input stream.
			Schema configSchema = schemaFactory.newSchema(new StreamSource(configurationFileHandler.getInputStream()));

			Validator val = configSchema.newValidator();
			
			StringReader reader = new StringReader(configString);		
			InputSource is = new InputSource(reader);
			
			SAXSource ss = new SAXSource(is);

			val.validate(ss);
		}
		catch (SAXException e) {
			// Parse errors carry a position, so the text reads like "(LINE _12_)" followed by the
			// exception's own text.
			if (e instanceof SAXParseException) {
				result += "(LINE _";
				result += ((SAXParseException) e).getLineNumber();
				result += "_)";
			}
			result += e.toString();
		}
		catch (IOException e) {
			// An IO failure replaces the result with the exception text and no line prefix.
			result = e.toString();
		}
		return (result);
	}
	
	public String validateBySchema(String configString) {
		ConfigurationBeanFactory beanFactory = ConfigurationBeanFactory.getInstance();
	    ConfigurationFileHandler xsdFileHandler = (ConfigurationFileHandler)beanFactory.getBean("xsdFileHandler"); 
		return(validateBySchema(configString, xsdFileHandler));
	}
	
    /**
     * A name without "://" is looked up as a classpath resource through this class's loader;
     * otherwise it is opened as a URL, and any exception while opening counts as not found.
     */
    private boolean propertyFileExist(String name) {
        boolean exists = false;
        
        if(name.indexOf("://") < 0) {
            exists = getClass().getClassLoader().getResource(name) != null;
        }
        else {
            try {
                URL url= new URL(name);
                url.openStream();
                exists = true;
            }
            catch (Exception e) {
            }
        }
       
        return(exists);
    }
}
