package com.mitebex.apex.model.engines.requestcreatorhelpers;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 *  This interface collects methods required by methods which
 *  are common to all of the HTTP based notification engines.
 *  Implementations of these methods may differ for each engine.
 */
public interface CommonParameterMarshaller {
  /**
   * Subclasses to implement how each engine replaces dynamic values
   * such as $(SomeToken) within the mesage
   *
   * @param toParse String contents which may contain a dynamic value
   *              such as $({token})
   * @return a String which contains any dynamic regions replaced with real values.
   */
  public String replaceDynamicValues(String toParse);


  /**
   * Returns name value pairs to be used in the HTTP request.
   *
   * @return name value pairs to be used in the HTTP request.
   */
  public List<NameValuePair> createParamList();

  /**
   * Returns the content of the message.
   * @return content of the message.
   */
  public String getContent();

  /**
   * Sets the content of the message.
   * @param content the content of the message.
   */
  public void setContent(String content);
}
