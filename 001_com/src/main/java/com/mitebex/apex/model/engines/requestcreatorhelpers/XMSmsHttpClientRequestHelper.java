package com.mitebex.apex.model.engines.requestcreatorhelpers;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.device.LogMessages;
import com.mitebex.apex.model.engines.providers.HttpClientXMSmsServiceProvider;
import com.mitebex.foundation.codec.GSMCharset;
import com.mitebex.foundation.codec.GSMCodec;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.services.deploy.ApplicationMessageUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;

/**
 * Builds HTTP requests for the XMSMS provider.
 */
public class XMSmsHttpClientRequestHelper extends AlarmPointObject {
  private static final FormattedLogging LOGGER = FormattedLogging.getLogger(XMSmsHttpClientRequestHelper.class);
  private static final String TOKEN_PATTERN_STR = "\\$\\(([^\\)]*)\\)";
  private static final Pattern PATTERN = Pattern.compile(TOKEN_PATTERN_STR);
  private static final String CHARSET_UTF8 = "UTF-8";
  private static final String CHARSET_UTF16BE = "UTF-16BE";
  private static final String PROVIDER_DATA_CODING = "providercoding";
  private static final String DATA_CODING = "datacoding";
  private static final String UNICODE_DATA_CODING = "preferunicode";
  private static final int LONG_SMS_LENGTH = 70;
  private static final String ENCODING_PATH = "/request/option/@datacoding";

  private final HttpClientXMSmsServiceProvider provider;
  private final CommonHttpRequestContext context;
  private final CommonParameterMarshaller marshaller;

  /**
   * Basic constructor.
   *
   * @param provider   provider to get tokens from.
   * @param context    the context for the request.
   * @param marshaller the marshaller for the request parameters and content.
   */
  public XMSmsHttpClientRequestHelper(final HttpClientXMSmsServiceProvider provider, final CommonHttpRequestContext context, final CommonParameterMarshaller marshaller) {
    this.provider = provider;
    this.context = context;
    this.marshaller = marshaller;
  }

  /**
   * Creates the XML request body in the correct encoding.
   *
   * @param countryCode the country code.
   * @return the XML request body in the correct encoding.
   */
  public String createRequestBody(final String countryCode, final String webserverUrl) {
    String result = "";
    String requestBody = provider.getContent(countryCode);
    if (!StringUtility.isEmptyString(requestBody)) {
      Matcher matcher = PATTERN.matcher(requestBody);
      Map<String, String> tokenValueMap = new HashMap<>();

      String message = null;
      // Every $(token) in the body is resolved once per match; a repeated key simply overwrites
      // its map entry with the same value.
      while (matcher.find()) {
        String token = matcher.group(0);
        String tokenKey = matcher.group(1);
        String realValue = "";

        if (tokenKey.equalsIgnoreCase("from")) {
          realValue = provider.getFrom(countryCode);
        } else if (tokenKey.equalsIgnoreCase("source_ton")) {
          realValue = String.valueOf(provider.getSourceTON(countryCode));
        } else if (tokenKey.equalsIgnoreCase("username")) {
          realValue = context.getUsername();
        } else if (tokenKey.equalsIgnoreCase("password")) {
          realValue = context.getPassword();
        } else if (tokenKey.equalsIgnoreCase("webserverurl")) {
          realValue = webserverUrl;
        } else {
          // Tokens other than the fixed provider and credential ones are resolved by the
          // marshaller, which receives the whole $(...) text.
          realValue = marshaller.replaceDynamicValues(token);

          // Only the resolved message is kept, because it decides the data coding and is encoded
          // to hex after the loop.
          if (tokenKey.equalsIgnoreCase("message")) {
            message = realValue;
          }
        }

        tokenValueMap.put(tokenKey, realValue);
      }

      try {
        // The coding is read from the datacoding attribute of the unreplaced body, so it can
        // itself be a token such as $(preferunicode).
        DataCodingResult codingResult = getDataCoding(requestBody, countryCode);
        boolean encodeInUnicode = codingResult.useUnicode(message);

        // For an algorithm, the coding token is given a value of UCS2 or 7BIT that matches how the
        // message is encoded below; a fixed coding is instead written straight into the body.
        if (codingResult.isAlgorithm()) {
          tokenValueMap.put(codingResult.codingToken, encodeInUnicode ? "UCS2" : "7BIT");
        } else {
          requestBody = codingResult.updateRequestBody(requestBody);
        }


        getLogger().debug("HTTP-XM-SMS Request original message: " + message);
        // The message token is replaced with hex bytes, not text; an empty or missing message
        // becomes an empty string.
        tokenValueMap.put("message", StringUtility.isEmptyString(message) ? "" : encodeMessage(message, encodeInUnicode));
      } catch (Exception ex) {
        getLogger().error("Failed to encode message as UTF-16BE hexadecimal.", ex);
      }

      result = ApplicationMessageUtil.tokenReplacement(
          requestBody,
          tokenValueMap,
          TOKEN_PATTERN_STR,
          true);
    }
    // The body may contain the password, so it is masked before logging.
    String password = context.getPassword();
    // Every occurrence of the password in the finished body is masked before logging; the returned
    // body is left unchanged.
    String loggedBody = StringUtility.isEmptyString(password) ? result : result.replace(password, "********");
    getLogger().debug("HTTP-XM-SMS Request Body: " + loggedBody);
    return result;
  }

  /**
   * Creates a list of parameters to pass to notification server.
   *
   * @param countryCode the country code.
   * @return a list of parameters to pass to notification server.
   */
  public List<NameValuePair> createParameters(String countryCode) {
    List<NameValuePair> params = new ArrayList<>();
    if (!StringUtility.isEmptyString(context.getUsername())
        && !StringUtility.isEmptyString(context.getPassword())) {
      params.add(new BasicNameValuePair("user", context.getUsername()));
      params.add(new BasicNameValuePair("password", context.getPassword()));
    }

    // These names can only be missing at this point, since only user and password were added
    // above; the checks fill in the defaults.
    if (doesNotContainName("to", params)) {
      params.add(new BasicNameValuePair("to", "$(pin)"));
    }

    if (doesNotContainName("text", params)) {
      params.add(new BasicNameValuePair("text", "$(message)"));
    }

    if (doesNotContainName("mo", params)) {
      params.add(new BasicNameValuePair("mo", "1"));
    }

    if (doesNotContainName("callback", params)) {
      params.add(new BasicNameValuePair("callback", "3"));
    }

    String from = provider.getFrom(countryCode);
    if (StringUtils.isNotBlank(from)) {
      params.add(new BasicNameValuePair("from", from));
    }

    params.add(new BasicNameValuePair("source_ton", String.valueOf(provider.getSourceTON(countryCode))));

    // valueOf needs an exact enum constant name such as GSM, and throws IllegalArgumentException
    // for any other value.
    DataCoding coding = DataCoding.valueOf(provider.getEncodingType(countryCode));

    if (coding.useUnicode(marshaller.getContent())) {
      params.add(new BasicNameValuePair("unicode", "1"));

      try {
        // The content is replaced by its UTF-16BE hex form before createParamList builds the final
        // parameters from it.
        marshaller.setContent(encodeMessage(marshaller.getContent(), true));
      } catch (Exception ex) {
        getLogger().error("Failed to encode message as UTF-16BE hexadecimal.", ex);
      }
    }

    context.addParameters(params);
    return marshaller.createParamList();
  }

  /**
   * Sets params on http post. GET can use the query as is.
   *
   * @param method post method.
   * @param params current list of params.
   */
  public void setParameters(HttpPost method, List<NameValuePair> params) {
    // The password parameter is removed from the form entity sent in the POST body.
    params = hidePassword(params);

    try {
      method.setEntity(new UrlEncodedFormEntity(params, CHARSET_UTF8));
    } catch (UnsupportedEncodingException e) {
      getLogger().error("Failed to set HTTP parameters", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Filters out the password parameter.
   *
   * @param params Original parameters
   * @return paramaters excluding the password parameter
   */
  private List<NameValuePair> hidePassword(List<NameValuePair> params) {
    return params.stream()
        .filter(n -> !n.getName().equalsIgnoreCase("password"))
        .collect(Collectors.toList());
  }

  /**
   * Sets the request body on the post method.
   *
   * @param method      post method.
   * @param requestBody request body to set.
   */
  public void setBody(HttpPost method, String requestBody) {
    if (requestBody != null) {
      try {
        method.setEntity(new StringEntity(
            new String(requestBody.getBytes(CHARSET_UTF8)), // convert from String 16bit/character, to sequence of byte that represent the characters in UTF-8
            ContentType.parse(provider.getContentType())));
      } catch (Exception ex) {
        getLogger().error("Failed to add request body to HTTP post method.", ex);
        throw new RuntimeException(ex);
      }
    }
  }


  /**
   * Checks the list of params to see if a param exists already.
   *
   * @param name   name of the param.
   * @param params list of params.
   * @return false if param exists already, otherwise, return true.
   */
  private boolean doesNotContainName(String name, List<NameValuePair> params) {
    for (NameValuePair param : params) {
      if (param.getName().equals(name)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Encodes the message as a hexadecimal string of either its UTF-16BE or its GSM 7-bit bytes.
   *
   * @param message         message to encode.
   * @param encodeInUnicode True if the message should encode in unicode false otherwise.
   * @return hexadecimal string of the UTF-16BE or GSM 7-bit encoded message.
   */
  String encodeMessage(String message, boolean encodeInUnicode) throws UnsupportedEncodingException, CharacterCodingException {
    if (!encodeInUnicode) {
      // Before GSM encoding, characters that cannot be encoded are turned into spaces so the codec
      // is not given them.
      message = filterUnicodeCharacters(message);
    }

    byte[] messageArr =
        encodeInUnicode ? message.getBytes(CHARSET_UTF16BE) : GSMCodec.encode(message);

    StringBuffer messageHex = new StringBuffer();

    // Each byte becomes two uppercase hex digits; for example, "A" in UTF-16BE is 0x00 0x41, which
    // gives "0041".
    for (byte b : messageArr) {
      messageHex.append(String.format("%02X", b));
    }

    return messageHex.toString();
  }

  /**
   * Converts common characters to their GSM equivalents and replaces
   * characters that cannot be GSM encoded with a space.
   *
   * @param text original text.
   * @return text without unicode characters.
   */
  String filterUnicodeCharacters(String text) {
    StringBuilder builder = new StringBuilder();

    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      c = GSMCodec.convertCommonCharacter(c);

      if (GSMCharset.isGsmEncodable(c)) {
        builder.append(c);
      } else {
        builder.append(' ');
      }
    }

    return builder.toString();
  }

  /**
   * Provides the DataCoding algorithm to use when encoding the message.
   *
   * @param body        The request body the data coding is read from.
   * @param countryCode The contry code.  This is used in the call to
   *                    provider.getFinalEncoding(countryCode)
   * @return Data Coding to use; a default coding when the specified one is not valid.
   */
  DataCodingResult getDataCoding(String body, String countryCode) {
    String extracted = extractEncoding(body);
    String codingAlgorithm = getCodingAlgorithm(extracted);

    if (codingAlgorithm != null) {
      DataCoding specified = DataCoding.algorithmFromString(codingAlgorithm);

      // The providercoding token is not in the algorithm set, so it is resolved through the
      // provider's final encoding for the country.
      if (specified == null && codingAlgorithm.equalsIgnoreCase(PROVIDER_DATA_CODING)) {
        specified = DataCoding.valueOf(provider.getFinalEncoding(countryCode));
      }

      // An unknown algorithm token falls back to PREFER_UNICODE, while an unknown fixed value
      // below falls back to UNICODE.
      if (specified == null) {
        specified = DataCoding.PREFER_UNICODE;
        logWarn(LogMessages.OPENMARKET_CONFIG_INVALID_ENCODING, specified.type);
      }

      return new DataCodingResult(specified, codingAlgorithm);
    } else {
      DataCoding specified = DataCoding.fromFixed(extracted);

      if (specified == null) {
        specified = DataCoding.UNICODE;
        logWarn(LogMessages.OPENMARKET_CONFIG_INVALID_ENCODING, specified.type);
      }

      return new DataCodingResult(specified, extracted);
    }
  }

  private String extractEncoding(String requestBody) {
    // getBytes uses the platform default charset. Any parse failure, including a missing or
    // malformed body, gives "", which then falls back to UNICODE.
    try (ByteArrayInputStream bais = new ByteArrayInputStream(requestBody.getBytes())) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Keep external entities and DTDs from being resolved.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setExpandEntityReferences(false);
      DocumentBuilder documentBuilder = factory.newDocumentBuilder();
      Document doc = documentBuilder.parse(bais);
      XPathExpression encodingExp = XPathFactory.newInstance()
          .newXPath()
          .compile(ENCODING_PATH);
      return (String) encodingExp.evaluate(doc, XPathConstants.STRING);
    } catch (Exception ex) {
      logError(LogMessages.OPENMARKET_CONFIG_MISSING_ENCODING_ERROR, ex.getMessage());
      return "";
    }
  }

  /**
   * If the encoding is a data coding algorithm, returns the algorithm.
   *
   * @param coding The entire coding element value.
   * @return Coding algorithm in coding element or null if none is found.
   */
  private String getCodingAlgorithm(String coding) {
    Matcher matcher = PATTERN.matcher(coding);
    // Only a value that is one whole $(...) token counts as an algorithm; for example,
    // "$(preferunicode)" gives "preferunicode" and "UCS2" gives null.
    return matcher.matches() ? matcher.group(1) : null;
  }

  /**
   * Provides counts for the three character types.
   *
   * @param text The text to check for unicode.
   * @return Counts for the three types of character.
   */
  static CharCounts countCharacters(String text) {
    if (StringUtils.isEmpty(text)) {
      return new CharCounts();
    } else {
      LOGGER.debug("HTTP-XM-SMS Request Body Encoding Check: " + text);
      int sevenBitCount = 0;
      int eightBitCount = 0;
      int unicodeCount = 0;

      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);

        // Only letters and general punctuation are counted, so digits, spaces and ASCII symbols
        // change none of the counts.
        if (Character.isLetter(text.codePointAt(i)) ||
            unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
          // ASCII letters count as 7-bit, Latin-1 Supplement letters count as 8-bit, and
          // everything else counts as unicode, including general punctuation such as curly quotes.
          if (unicodeBlock == Character.UnicodeBlock.BASIC_LATIN) {
            sevenBitCount += 1;
          } else if (unicodeBlock == Character.UnicodeBlock.LATIN_1_SUPPLEMENT) {
            eightBitCount += 1;
          } else {
            unicodeCount += 1;
          }
        }
      }

      LOGGER.debug("HTTP-XM-SMS sevenBitCount=" + sevenBitCount
          + " eightBitCount=" + eightBitCount
          + " unicodeCount=" + unicodeCount);

      return new CharCounts(unicodeCount, eightBitCount, sevenBitCount);
    }
  }


  /**
   * Holds the three character counts used for determining encoding.
   */
  static class CharCounts {
    final int unicodeCount;
    final int eightBitCount;
    final int sevenBitCount;

    /**
     * Default constructor.
     */
    CharCounts() {
      this(0, 0, 0);
    }

    /**
     * Full constructor.
     */
    CharCounts(int unicode, int eightBit, int sevenBit) {
      this.unicodeCount = unicode;
      this.eightBitCount = eightBit;
      this.sevenBitCount = sevenBit;
    }

    /**
     * Indicates whether the multi-byte counts are greater than the 7-BIT count.
     *
     * @return True when the multi-byte counts are greater than the 7-BIT count.
     */
    boolean mostlyMultiByte() {
      return unicodeCount + eightBitCount > sevenBitCount;
    }

    /**
     * Indicates whether there are greater than 0 multi-byte counts.
     *
     * @return True when there are greater than 0 multi-byte counts.
     */
    boolean hasMultiByte() {
      return unicodeCount + eightBitCount > 0;
    }
  }

  /**
   * Provides a method for encoding utilities to determine to use unicode for encoding.
   */
  private interface DataCodingGetter {
    /**
     * Indicates whether to use unicode for encoding.
     *
     * @param message The message to be encoded.
     * @return True when unicode should be encoded.
     */
    boolean useUnicode(String message);
  }

  /**
   * Determines if a short SMS is needed, i.e., fewer than 70 characters.
   *
   * @param message The SMS body.
   * @return True when it is a short SMS.
   */
  static boolean isShortMessage(String message) {
    // A null or empty message counts as short; for example, a 69-character message is short and a
    // 70-character one is not.
    return StringUtils.isEmpty(message) || message.length() < LONG_SMS_LENGTH;
  }


  /**
   * Handles selecting a data coding from the message body.
   */
  static class DataCodingResult {
    final DataCoding encoding;
    final String codingToken;

    /**
     * Full constructor.
     *
     * @param encoding    The selected data coding algorithm.
     * @param codingToken The data coding token within the body of the message.
     */
    DataCodingResult(DataCoding encoding, String codingToken) {
      this.encoding = encoding;
      this.codingToken = codingToken;
    }

    /**
     * Indicates whether the data coding replacement needs to occur within the body of the SMS.
     *
     * @return True when the data coding is an algorithm and should be replaced within the body.
     */
    public boolean isAlgorithm() {
      // providercoding is treated as an algorithm even when the provider resolves it to a fixed
      // coding, so the body token is still replaced through the map.
      return PROVIDER_DATA_CODING.equals(codingToken) || encoding.isAlgorithm();
    }

    /**
     * Replaces a fixed data coding within the body for later processing.
     *
     * @param requestBody The body to process.
     * @return An updated request body.
     */
    public String updateRequestBody(String requestBody) {
      // Only values in single quotes are rewritten; a datacoding attribute written with double
      // quotes is left unchanged.
      return requestBody.replaceAll("(" + DATA_CODING + "\\s*=\\s*')([^']*)", "$1" + encoding.type);
    }

    /**
     * Determines if the message should be encoded in unicode.
     *
     * @param message The message.
     * @return True when unicode encoding should be performed.
     */
    public boolean useUnicode(final String message) {
      return encoding.useUnicode(message);
    }
  }

  /**
   * This class represents Most Multi-byte data coding algorithm.
   */
  private static class MostlyMultiByteDataCodingGetter implements DataCodingGetter {

    @Override
    public boolean useUnicode(final String message) {
      // A message shorter than 70 characters always uses unicode; a longer one uses unicode only
      // when multi-byte letters outnumber 7-bit letters.
      return isShortMessage(message) ? true : countCharacters(message).mostlyMultiByte();
    }

  }

  /**
   * This class represents a algorithm for Prefer Unicode data coding.
   */
  private static class PreferUnicodeDataCodingGetter implements DataCodingGetter {

    @Override
    public boolean useUnicode(final String message) {
      // A single Latin-1 or other non-ASCII letter, or a general punctuation character, is enough
      // to choose unicode.
      return countCharacters(message).hasMultiByte();
    }
  }

  /**
   * This class represents Unicode data coding.
   */
  private static class UnicodeDataCodingGetter implements DataCodingGetter {
    @Override
    public boolean useUnicode(final String message) {
      return true;
    }
  }

  /**
   * Provides the acceptable encodings along with the display name.
   */
  public enum DataCoding {
    PREFER_UNICODE(UNICODE_DATA_CODING, true, new PreferUnicodeDataCodingGetter(), "Prefer Unicode"),
    /**
     * The type string doubles as the token name matched in $(...) bodies, so MOSTLY_MULTI_BYTE is
     * selected by $(datacoding).
     */
    MOSTLY_MULTI_BYTE(DATA_CODING, true, new MostlyMultiByteDataCodingGetter(), "Most Multi-bytes"),
    UNICODE("UCS2", false, new UnicodeDataCodingGetter(), "Unicode"),
    GSM("7BIT", false, new DataCodingGetter() {
      @Override
      public boolean useUnicode(final String message) {
        return false;
      }

    }, "GSM");

    /**
     * The encoding type string.
     */
    final String type;

    /**
     * The encoding determination algorithm.
     */
    private final DataCodingGetter getter;

    /**
     * Indicates whether a coding algorithm.
     */
    private final boolean isAlgorithm;

    /**
     * The name displayed for a user.
     */
    private final String formattedName;

    /**
     * The set of algorithms.
     */
    private static EnumSet<DataCoding> VALID_ALGORITHMS = EnumSet.of(MOSTLY_MULTI_BYTE, PREFER_UNICODE);

    /**
     * The set of fixed encoding options.
     */
    private static EnumSet<DataCoding> VALID_FIXED = EnumSet.of(UNICODE, GSM);

    /**
     * Main constructor.
     *
     * @param type          The encoding type.
     * @param isAlgorithm   Indicates whether the encoding is an algorithm.
     * @param getter        The encoding algorithm.
     * @param formattedName The displayed name of the encoding option.
     */
    DataCoding(final String type, boolean isAlgorithm, final DataCodingGetter getter, String formattedName) {
      this.type = type;
      this.getter = getter;
      this.isAlgorithm = isAlgorithm;
      this.formattedName = formattedName;
    }

    /**
     * Indicates whether to use unicode encoding.
     *
     * @param message The message body.
     * @return True when unicode encoding should occur.
     */
    boolean useUnicode(String message) {
      return getter.useUnicode(message);
    }

    /**
     * Indicates whether the encoding is defined as an algorithm.
     *
     * @return True when defined as an algorithm.
     */
    boolean isAlgorithm() {
      return isAlgorithm;
    }

    /**
     * Retrieves an encoding defined as a fixed option.
     *
     * @param encoding The encoding string for the fixed option.
     * @return The data coding defined as a fixed option.
     */
    static DataCoding fromFixed(final String encoding) {
      return fromSet(VALID_FIXED, encoding);
    }

    /**
     * Determines the algorithm from a string value.
     *
     * @param encoding The string encoding of an algorithm.
     * @return The coding algorithm.
     */
    static DataCoding algorithmFromString(final String encoding) {
      return fromSet(VALID_ALGORITHMS, encoding);
    }

    /**
     * Gets the encoding from a set based on the string encoding of the algorithm.
     *
     * @param set      The set of data codings.
     * @param encoding The string encoding.
     * @return The coding if found otherwise null.
     */
    static DataCoding fromSet(final EnumSet<DataCoding> set, final String encoding) {
      for (DataCoding curr : set) {
        // The match ignores case, and a null encoding matches nothing, so the result is null.
        if (curr.type.equalsIgnoreCase(encoding)) {
          return curr;
        }
      }

      return null;
    }

    public String getFormattedName() {
      return formattedName;
    }

    public String getName() {
      return this.name();
    }
  }

}
