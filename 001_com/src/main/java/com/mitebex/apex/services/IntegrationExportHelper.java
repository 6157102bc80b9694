/*
 * Builds an XML document that describes one event domain and returns it as a string. The
 * constructor creates a namespace-aware DOM document with a root element, plus an event domain
 * element that is not yet attached. export() then fills the document in a fixed order: the header
 * version elements (which also attach the event domain element to the root), the domain's
 * constants, its response configurations, its event properties and its production script package,
 * each nested under the event domain element. Every collection is copied or sorted before output,
 * so element order comes from comparators and natural ordering rather than from set iteration. The
 * document and event domain element are shared instance state, and each export call appends
 * another full set of elements to them.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainConstant;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.ResponseConfiguration;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.services.view.EventDomainConstantService;
import com.mitebex.foundation.log.VersionInformation;
import com.mitebex.foundation.utility.ExceptionUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class IntegrationExportHelper {

	/**
	 * Used only by generateProperties to look up the constants belonging to the domain.
	 */
	private final EventDomainConstantService eventDomainConstantService;

	/**
	 * Used both to set the output encoding and to turn the written bytes back into a String, so
	 * the two steps always agree.
	 */
	private static final String encoding = decode("");
	/**
	 * The root element is created in this namespace.
	 */
	public static final String NAMESPACE_URI_INTEGRATION = "http://www.vendor.example/1.0/IntegrationImportExport";
	/**
	 * Every element below the root is created in this namespace, so changing it alone would put
	 * the child elements in a different namespace from the root.
	 */
	private static final String NAMESPACE_URI_NON_ROOT = NAMESPACE_URI_INTEGRATION;

	/**
	 * Element, attribute, content and serializer parameter names are all resolved once, at class
	 * load, through decode.
	 */
	private static final String ROOT_ELEMENT_NAME = decode("");
	private static final String ELEMENT_NAME_EVENT_DOMAIN = decode("");
	private static final String ELEMENT_NAME_PROPERTIES = decode("");
	private static final String ELEMENT_NAME_PROPERTY = decode("");
	private static final String ELEMENT_NAME_PROPERTY_NAME = decode("");
	private static final String ELEMENT_NAME_PROPERTY_VALUE = decode("");
	private static final String ELEMENT_NAME_PROPERTY_DESCRIPTION = decode("");
	private static final String ELEMENT_NAME_FILE_FORMAT_VERSION = decode("");
	private static final String ELEMENT_NAME_INTEGRATION_VERSION = decode("");
	private static final String ELEMENT_NAME_EXPORT_SOFTWARE_VERSION = decode("");
	private static final String ELEMENT_NAME_IMPORT_SOFTWARE_VERSION_REQ = decode("");
	private static final String ELEMENT_NAME_RESPONSE_TRACKING = decode("");
	private static final String ELEMENT_NAME_RESPONSE_CONFIGURATION = decode("");
	private static final String ELEMENT_NAME_SHORT_TEXT = decode("");
	private static final String ELEMENT_NAME_FULL_TEXT = decode("");
	private static final String ELEMENT_NAME_PHONE_DIGIT = decode("");
	private static final String ELEMENT_NAME_CONTRIBUTION = decode("");

	private static final String ELEMENT_NAME_EVENT_PROPERTIES = decode("");
	/**
	 * addEventProperty chooses one of these two as the tag of each event property element,
	 * depending on whether the predicate is a list predicate.
	 */
	public static final String ELEMENT_NAME_EVENT_PROPERTY_STRING = "StringProperty";
	public static final String ELEMENT_NAME_EVENT_PROPERTY_LIST = "ListProperty";
	private static final String ELEMENT_NAME_EVENT_PROPERTY_NAME = decode("");
	private static final String ELEMENT_NAME_EVENT_PROPERTY_RANK = decode("");
	private static final String ELEMENT_NAME_EVENT_PROPERTY_IMPORTANT = decode("");
	private static final String ELEMENT_NAME_EVENT_PROPERTY_REQUIRED = decode("");
	private static final String ELEMENT_NAME_EVENT_PROPERTY_VALIDATE = decode("");
	private static final String ELEMENT_NAME_EVENT_PROPERTY_VALIDATE_REG_EXPR = decode("");
	private static final String ELEMENT_NAME_EVENT_PROPERTY_LIST_VALUES = decode("");
	private static final String ELEMENT_NAME_EVENT_PROPERTY_LIST_VALUE = decode("");

	private static final String ELEMENT_NAME_SCRIPT_PACKAGE = decode("");
	private static final String ELEMENT_NAME_SCRIPT_PACKAGE_VERSION = decode("");
	private static final String ELEMENT_NAME_SCRIPT_PACKAGE_REVSION = decode("");
	private static final String ELEMENT_NAME_SCRIPT_PACKAGE_DESCRIPTION = decode("");
	private static final String ELEMENT_NAME_SCRIPT_PACKAGE_NOTES = decode("");
	private static final String ELEMENT_NAME_SCRIPT = decode("");

	private static final String CONTENT_VERSION = decode("");
	private static final String CONTENT_VERSION_REQUIRED = decode("");

	private static final String ATTRIBUTE_NAME_NAME = decode("");
	private static final String ATTRIBUTE_NAME_DESCRIPTION = decode("");
	private static final String ATTRIBUTE_NAME_SCRIPT_PACKAGE_NAME = decode("");
	private static final String ATTRIBUTE_NAME_SCRIPT_NAME = decode("");
	private static final String ATTRIBUTE_NAME_SCRIPT_TYPE = decode("");

	private static final String XSD_FILE_NAME = decode("");

	private static final String SERIALIZER_PARAMETER_NAME = decode("");
	private static final String XSD_ATTRIBUTE_NAME = decode("");

	/**
	 * Set once and read by every generator method.
	 */
	private final EventDomain eventDomainModelObject;

	/**
	 * Kept so that serializeToString can cast it to the Load and Save interface.
	 */
	private final DOMImplementation domImpl;
	private final Document document;
	/**
	 * Created in the constructor but attached to the root only by createDocumentHeader, after the
	 * version elements, so it follows them in the output.
	 */
	private final Element eventDomainElement;

	// Constant strings are stored XOR-encoded with a five-step rolling key.
	private static String decode(String encoded) {
		// Each character is XORed with a key chosen by its position modulo 5. For example, index 7
		// gives 7 % 5 = 2 and so key 60, and index 5 gives 0 and so key 45. Because XOR is its own
		// inverse, applying the same function twice returns the input.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 45;
				break;
			case 1:
				key = 74;
				break;
			case 2:
				key = 60;
				break;
			case 3:
				key = 100;
				break;
			default:
				key = 104;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded constants share one String instance.
		return new String(chars).intern();
	}

	/**
	 * Throws ParserConfigurationException if no DocumentBuilder can be created. Namespace
	 * awareness keeps the namespace URIs passed to createElementNS.
	 */
	public IntegrationExportHelper(EventDomain eventDomainModelObject, EventDomainConstantService eventDomainConstantService) throws ParserConfigurationException {
		this.eventDomainConstantService = eventDomainConstantService;
		this.eventDomainModelObject = eventDomainModelObject;

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setNamespaceAware(true);

		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		domImpl = docBuilder.getDOMImplementation();
		// Passing a null doctype creates a document that has only the root element, in the
		// integration namespace.
		document = domImpl.createDocument(NAMESPACE_URI_INTEGRATION, ROOT_ELEMENT_NAME, null);
		eventDomainElement = document.createElementNS(NAMESPACE_URI_INTEGRATION, ELEMENT_NAME_EVENT_DOMAIN);
	}

	/**
	 * createDocumentHeader must run first, because it attaches eventDomainElement to the root. The
	 * later calls each append one section to that element, so the sections appear in call order.
	 */
	public String export() throws IOException {
		createDocumentHeader();
		generateProperties();

		generateResponseTracking();
		generateEventProperties();
		generateScriptPackage();
		return serializeToString(domImpl, document);
	}

	/**
	 * Sets the schema attribute on the root and appends four version elements in a fixed order. It
	 * then sets the name and description attributes on the event domain element and appends that
	 * element after them.
	 */
	private void createDocumentHeader() {
		// Event domain header
		document.getDocumentElement().setAttribute(XSD_ATTRIBUTE_NAME, XSD_FILE_NAME);

		Element fileFormatVersion = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_FILE_FORMAT_VERSION);
		fileFormatVersion.setTextContent(CONTENT_VERSION);
		document.getDocumentElement().appendChild(fileFormatVersion);

		Element exportSoftwareVersion = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_EXPORT_SOFTWARE_VERSION);
		// Taken from the running software at export time, not from the model.
		exportSoftwareVersion.setTextContent(new VersionInformation().getVersionString());
		document.getDocumentElement().appendChild(exportSoftwareVersion);

		Element importSoftwareVersionReq = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_IMPORT_SOFTWARE_VERSION_REQ);
		importSoftwareVersionReq.setTextContent(CONTENT_VERSION_REQUIRED);
		document.getDocumentElement().appendChild(importSoftwareVersionReq);

		Element integrationVersion = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_INTEGRATION_VERSION);
		// Strip surrounding whitespace from the integration version, if any.
		integrationVersion.setTextContent(eventDomainModelObject.getIntegrationVersion() == null ? null : eventDomainModelObject.getIntegrationVersion().trim());
		// When the version is null, setTextContent(null) adds no text node, so the element is
		// written empty.
		document.getDocumentElement().appendChild(integrationVersion);

		// Event domain information
		final String name = eventDomainModelObject.getName();
		eventDomainElement.setAttribute(ATTRIBUTE_NAME_SCRIPT_NAME, name);

		final String description = eventDomainModelObject.getDescription();
		eventDomainElement.setAttribute(ATTRIBUTE_NAME_DESCRIPTION, description);

		document.getDocumentElement().appendChild(eventDomainElement);
	}

	/**
	 * The container is appended before the lookup, so it is present even when there are no
	 * constants. The list returned by the service is sorted in place by name, not copied.
	 */
	private void generateProperties() {
		Element propertiesElement = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_PROPERTIES);
		eventDomainElement.appendChild(propertiesElement);

		List<EventDomainConstant> eventDomainProperties = eventDomainConstantService.getEventDomainConstantsByEventDomain(eventDomainModelObject);

		Collections.sort(eventDomainProperties, new EventDomainConstantComparator());
		for (EventDomainConstant eventDomainProperty : eventDomainProperties) {
			addEventDomainProperty(propertiesElement, eventDomainProperty.getName(), eventDomainProperty.getDescription(), eventDomainProperty.getValue());
		}
	}

	/**
	 * The set is copied into a list and sorted by ResponseConfiguration's natural ordering, which
	 * gives a repeatable element order. Each configuration becomes one element with four children:
	 * short text, full text, digit and contribution, in that order.
	 */
	private void generateResponseTracking() {
		Element element = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_RESPONSE_TRACKING);
		eventDomainElement.appendChild(element);

		Set<ResponseConfiguration> responseConfigurations = eventDomainModelObject.getResponseConfigurations();
		List<ResponseConfiguration> sortedResponseConfigurations = new ArrayList<ResponseConfiguration>(responseConfigurations);
		Collections.sort(sortedResponseConfigurations);

		for (ResponseConfiguration responseConfiguration : sortedResponseConfigurations) {
			Element responseConfigurationElement = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_RESPONSE_CONFIGURATION);

			Element shortText = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_SHORT_TEXT);
			shortText.setTextContent(responseConfiguration.getShortText());
			responseConfigurationElement.appendChild(shortText);

			Element fullText = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_FULL_TEXT);
			fullText.setTextContent(responseConfiguration.getFullText());
			responseConfigurationElement.appendChild(fullText);

			Element phoneDigit = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_PHONE_DIGIT);
			// A null digit gives an empty element; otherwise the digit's toString() text is
			// written.
			phoneDigit.setTextContent(responseConfiguration.getDigit() == null ? null : responseConfiguration.getDigit().toString());
			responseConfigurationElement.appendChild(phoneDigit);

			Element contribution = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_CONTRIBUTION);
			// The enum constant name is exported, so renaming a constant changes the exported
			// text. The contribution must not be null here, because name() is called on it.
			contribution.setTextContent(responseConfiguration.getContribution().name());
			responseConfigurationElement.appendChild(contribution);
			element.appendChild(responseConfigurationElement);
		}
	}

	/**
	 * Builds one property element with three children (name, description and value, in that order)
	 * and appends it to the given container.
	 */
	private void addEventDomainProperty(Element propertiesElement, final String name, final String description, final String value) {
		Element propertyElement = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_PROPERTY);

		Element propertyNameElement = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_EVENT_PROPERTY_NAME);
		propertyNameElement.setTextContent(name);
		propertyElement.appendChild(propertyNameElement);

		Element propertyDescriptionElement = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_SCRIPT_PACKAGE_DESCRIPTION);
		propertyDescriptionElement.setTextContent(description);
		propertyElement.appendChild(propertyDescriptionElement);

		Element propertyValueElement = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_EVENT_PROPERTY_LIST_VALUE);
		propertyValueElement.setTextContent(value);
		propertyElement.appendChild(propertyValueElement);

		propertiesElement.appendChild(propertyElement);
	}

	private void generateEventProperties() {
		// Copying into a new list means the sort below does not reorder the model's own
		// collection.
		List<Predicate> predicates = new ArrayList<Predicate>(eventDomainModelObject.getPredicates());
		Element eventPropertiesElement = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_EVENT_PROPERTIES);
		eventDomainElement.appendChild(eventPropertiesElement);

		// The predicates are sorted by their natural ordering, and the container was appended
		// before the loop, so it exists even when there are no predicates.
		Collections.sort(predicates);
		for (Predicate predicate : predicates) {
			addEventProperty(eventPropertiesElement, predicate);
		}
	}

	private void addEventProperty(Element eventPropertiesElement, final Predicate predicate) {
		// The tag is chosen by list type. For example, a list predicate with values a and b
		// produces a ListProperty element holding five common children, followed by a list-values
		// container with two value elements.
		final String propertyType = predicate.isListPredicate() ? ELEMENT_NAME_EVENT_PROPERTY_LIST : ELEMENT_NAME_EVENT_PROPERTY_STRING;

		Element eventPropertyElement = document.createElementNS(NAMESPACE_URI_NON_ROOT, propertyType);

		createTextElement(eventPropertyElement, ELEMENT_NAME_EVENT_PROPERTY_NAME, predicate.getName());
		// The rank and the flags are written as plain decimal and boolean text, such as "3" or
		// "true".
		createTextElement(eventPropertyElement, ELEMENT_NAME_EVENT_PROPERTY_RANK, Integer.toString(predicate.getRankingNumber()));
		createTextElement(eventPropertyElement, ELEMENT_NAME_EVENT_PROPERTY_IMPORTANT, Boolean.toString(predicate.isImportant()));
		createTextElement(eventPropertyElement, ELEMENT_NAME_EVENT_PROPERTY_REQUIRED, Boolean.toString(predicate.isRequired()));
		createTextElement(eventPropertyElement, ELEMENT_NAME_EVENT_PROPERTY_VALIDATE, Boolean.toString(predicate.isValidateValues()));

		if (predicate.isListPredicate()) {
			Element listValuesElement = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_EVENT_PROPERTY_LIST_VALUES);
			eventPropertyElement.appendChild(listValuesElement);

			for (String value : predicate.getValues()) {
				createTextElement(listValuesElement, ELEMENT_NAME_EVENT_PROPERTY_LIST_VALUE, value);
			}
		} else {
			// The assertion runs only when assertions are enabled. Otherwise any predicate that is
			// not a list predicate is written here as a text property with its regular expression.
			assert predicate.isTextPredicate();

			createTextElement(eventPropertyElement, ELEMENT_NAME_EVENT_PROPERTY_VALIDATE_REG_EXPR, predicate.getValidateRegularExpression());
		}

		eventPropertiesElement.appendChild(eventPropertyElement);
	}

	/**
	 * Shared helper: creates a child in the non-root namespace, sets its text and appends it. Null
	 * content gives an empty element.
	 */
	private void createTextElement(Element parent, final String tagName, final String content) {
		Element element = document.createElementNS(NAMESPACE_URI_NON_ROOT, tagName);
		element.setTextContent(content);
		parent.appendChild(element);
	}

	private static String serializeToString(final DOMImplementation domImpl, final Document document) throws IOException {
		// This cast requires a DOM implementation that supports Load and Save; without it the cast
		// throws ClassCastException.
		DOMImplementationLS impl = (DOMImplementationLS) domImpl;

		LSSerializer serializer = impl.createLSSerializer();
		// One boolean serializer option is switched on before writing.
		serializer.getDomConfig().setParameter(SERIALIZER_PARAMETER_NAME, Boolean.TRUE);
		LSOutput output = impl.createLSOutput();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			output.setEncoding(encoding);
			output.setByteStream(stream);
			serializer.write(document, output);

			// The bytes are decoded with the same encoding used to write them. An unknown encoding
			// name raises UnsupportedEncodingException, which is an IOException.
			return new String(stream.toString(encoding));
		} finally {
			// The stream is closed in finally whether writing succeeds or fails.
			ExceptionUtility.close(stream);
		}
	}

	/**
	 * Writes the production script package version. The package element, with its name attribute,
	 * is appended to the event domain before its children are added. The children are version,
	 * revision, description and notes, followed by the sorted scripts. The package version must
	 * not be null, because getVersion() is called on it.
	 */
	private void generateScriptPackage() {
		ScriptPackageVersion packageVersion = eventDomainModelObject.getProductionScriptPackageVersion();

		Element scriptPackage = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_SCRIPT_PACKAGE);

		String scriptPackageName = eventDomainModelObject.getScriptPackageName();
		scriptPackage.setAttribute(ATTRIBUTE_NAME_SCRIPT_NAME, scriptPackageName);

		eventDomainElement.appendChild(scriptPackage);

		Element scriptPackageVersion = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_SCRIPT_PACKAGE_VERSION);
		scriptPackageVersion.setTextContent(packageVersion.getVersion());
		scriptPackage.appendChild(scriptPackageVersion);

		Element scriptPackageRevision = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_SCRIPT_PACKAGE_REVSION);
		// The long revision is written as decimal text.
		scriptPackageRevision.setTextContent(Long.toString(packageVersion.getRevision()));
		scriptPackage.appendChild(scriptPackageRevision);

		Element description = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_SCRIPT_PACKAGE_DESCRIPTION);
		description.setTextContent(packageVersion.getScriptPackage().getDescription());
		scriptPackage.appendChild(description);

		Element notes = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_SCRIPT_PACKAGE_NOTES);
		notes.setTextContent(packageVersion.getNotes());
		scriptPackage.appendChild(notes);

		Set<Script> scripts = packageVersion.getScripts();
		List<Script> scriptsSorted = new ArrayList<Script>();
		scriptsSorted.addAll(scripts);
		// Scripts are copied out of the set and ordered by ScriptComparator, which gives a
		// repeatable order.
		Collections.sort(scriptsSorted, new ScriptComparator());

		for (final Script script : scriptsSorted) {
			Element scriptElement = document.createElementNS(NAMESPACE_URI_NON_ROOT, ELEMENT_NAME_SCRIPT);

			final String name = script.getName();
			scriptElement.setAttribute(ATTRIBUTE_NAME_SCRIPT_NAME, name);

			final String type = script.getType().toString();
			scriptElement.setAttribute(ATTRIBUTE_NAME_SCRIPT_TYPE, type);

			final String code = script.getCode();
			// A CDATA section keeps characters such as < and & in the code unescaped.
			scriptElement.appendChild(document.createCDATASection(code));

			scriptPackage.appendChild(scriptElement);
		}
	}

	/**
	 * Puts nulls first, then orders by type ordinal, then by name. For example, types with
	 * ordinals 0 and 2 give 0 - 2 = -2, so the first sorts earlier; two scripts of the same type
	 * named "alpha" and "beta" compare negative. Ordinals are small and non-negative, so the
	 * subtraction cannot overflow.
	 */
	private static class ScriptComparator implements Comparator<Script>, Serializable {
		public int compare(Script s1, Script s2) {
			if (s1 == null && s2 == null) {
				return 0; // Equal
			} else if (s1 == null) {
				return -1;
			} else if (s2 == null) {
				return 1;
			} else {
				// Comparing with != works for enum constants because each constant is a single
				// instance.
				if (s1.getType() != s2.getType()) {
					return s1.getType().ordinal() - s2.getType().ordinal();
				} else {
					// Same type: order by name
					return s1.getName().compareTo(s2.getName());
				}
			}
		}
	}

	/**
	 * Orders constants by name alone, using case-sensitive String.compareTo, and a null name
	 * throws NullPointerException. Collections.sort is stable, so constants with equal names keep
	 * the order the service returned them in.
	 */
	private static class EventDomainConstantComparator implements Comparator<EventDomainConstant>, Serializable {
		public int compare(EventDomainConstant edc1, EventDomainConstant edc2) {
			return edc1.getName().compareTo(edc2.getName());
		}
	}
}
