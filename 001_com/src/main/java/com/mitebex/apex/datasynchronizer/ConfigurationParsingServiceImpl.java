/*
 * Turns configuration XML into Spring bean definitions by applying an XSLT stylesheet, then loads
 * those definitions into a new application context. transform reads the stylesheet through the
 * "xsltFileHandler" bean of the ConfigurationBeanFactory singleton and collects the output in
 * memory. getContext parses that output and refreshes the context, so callers pass transform's
 * result to it.
 */
package com.mitebex.apex.datasynchronizer;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.datasynchronizer.configuration.ConfigurationBeanFactory;
import com.mitebex.apex.datasynchronizer.configuration.ConfigurationFileHandler;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointCannotApplyXSLTException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.xml.sax.InputSource;

public class ConfigurationParsingServiceImpl extends AlarmPointObject implements ConfigurationParsingService {

	@Override
	public String transform(String configuration) throws AlarmPointCannotApplyXSLTException {
		// Changes the configuration xml to the Spring bean definitions represented in the 
		// configuration.
		StringReader reader = new StringReader(configuration);
		StringWriter writer = new StringWriter();
		// Set up the input parameter
		Source configurationSource = new StreamSource(reader);
		ConfigurationBeanFactory beanFactory = ConfigurationBeanFactory.getInstance();
		// A bean of another type makes this cast throw ClassCastException, which the catches below
		// do not cover.
		ConfigurationFileHandler xsltFileHandler = (ConfigurationFileHandler) beanFactory.getBean("xsltFileHandler");
		// TransformerConfigurationException extends TransformerException, so its catch must come
		// first to keep its own message; IOException comes from opening the stylesheet stream.
		try {
			Source styleSource = new StreamSource(xsltFileHandler.getInputStream());
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Result transformResult = new StreamResult(writer);
			Transformer transformer = tFactory.newTransformer(styleSource);
			transformer.transform(configurationSource, transformResult);
		} catch (TransformerConfigurationException e) {
			throw new AlarmPointCannotApplyXSLTException(LogMessages.INIT_TRANSFORMER_ERROR.toString(), e);
		} catch (TransformerException e) {
			throw new AlarmPointCannotApplyXSLTException(LogMessages.TRANSFORM_ERROR.toString(), e);
		} catch (IOException e) {
			throw new AlarmPointCannotApplyXSLTException(LogMessages.CONFIGURATION_ACCESS_ERROR.toString(), e);
		}
		// The writer holds the whole transformed document, returned only when every step above
		// succeeded.
		return writer.toString();
	}

	@Override
	public ApplicationContext getContext(String definition) {
		StringReader reader = new StringReader(definition);
		GenericApplicationContext ctx = new GenericApplicationContext();
		XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(ctx);
		InputSource inSource = new InputSource(reader);
		// The generated XML is not checked against a DTD or schema, so mistakes show up only while
		// loading or refreshing.
		xmlReader.setValidationMode(XmlBeanDefinitionReader.VALIDATION_NONE);
		xmlReader.loadBeanDefinitions(inSource);
		// Beans cannot be fetched from a GenericApplicationContext until it is refreshed, and it
		// allows only one refresh.
		ctx.refresh();
		return ctx;
	}

}
