package com.mitebex.foundation.utility;

import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.mitebex.foundation.log.SuppressExceptionLogging;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * Contains static methods for facilitating working with JMS.
 *
 */
public class JMSUtility {

  /** Value used by {@link #getId(javax.jms.Message)} and
  {@link #getDestinationName(javax.jms.Message)} when a value could not
  be obtained. */
  public static String UNKNOWN = "unknown";


  /**
   * Same as {@link Message#getJMSMessageID()} except, instead of any checked
   * exceptions, {@link #UNKNOWN} is returned on failure.
   *
   * @param message Required param.
   *
   * @return Never null or blank. {@link #UNKNOWN} if there was an exception.
   */
  @SuppressExceptionLogging
  public static String getId(final Message message) {
    if (message == null) {
      throw new FoundationNullArgumentException("message");
    }

    try {
      // Only JMSException is mapped to UNKNOWN; the provider may still return null here.
      return message.getJMSMessageID();
    } catch (JMSException e) {
      return UNKNOWN;
    }
  }

  /**
   * Same as {@link Message#getJMSDestination()} except, instead of any checked
   * exceptions, {@link #UNKNOWN} is returned on failure.
   *
   * @param message Required param.
   *
   * @return Never null or blank. {@link #UNKNOWN} if there was an exception.
   */
  @SuppressExceptionLogging
  public static String getDestinationName(final Message message) {
    if (message == null) {
      throw new FoundationNullArgumentException("message");
    }

    try {
      // A null destination throws NullPointerException, which is not caught here.
      return message.getJMSDestination().toString();
    } catch (JMSException e) {
      return UNKNOWN;
    }
  }

  /**
   * Like {@link javax.jms.Connection#close()} except no exceptions are thrown.
   * This method should only be used if you really don't care if an exception
   * is thrown.
   *
   * @param connection Required param
   */
  @SuppressExceptionLogging
  public static void closeQuietly(final Connection connection) {
    try {
      // A null argument throws NullPointerException; only JMSException is ignored.
      connection.close();
    } catch (JMSException e) {
      // Do nothing
    }
  }

  /**
   * Like {@link Session#close()} except no exceptions are thrown.
   * This method should only be used if you really don't care if an exception
   * is thrown.
   *
   * @param session Required param
   */
  @SuppressExceptionLogging
  public static void closeQuietly(final Session session) {
    try {
      session.close();
    } catch (JMSException e) {
      // Do nothing
    }
  }

  /**
   * Like {@link MessageConsumer#close()} except no exceptions are thrown.
   * This method should only be used if you really don't care if an exception
   * is thrown.
   *
   * @param consumer Required param
   */
  @SuppressExceptionLogging
  public static void closeQuietly(final MessageConsumer consumer) {
    try {
      consumer.close();
    } catch (JMSException e) {
      // Do nothing
    }
  }

  /**
   * Like {@link MessageProducer#close()} except no exceptions are thrown.
   * This method should only be used if you really don't care if an exception
   * is thrown.
   *
   * @param producer Required param
   */
  @SuppressExceptionLogging
  public static void closeQuietly(final MessageProducer producer) {
    try {
      producer.close();
    } catch (JMSException e) {
      // Do nothing
    }
  }

  /**
   * Returns a Map of all of the properties of message.
   *
   * @param message Required param.
   * @return Map that contains the properties of message. Never null.
   * @throws javax.jms.JMSException on exception
   */
  public static Map<String, Object> getProperties(final Message message)
      throws JMSException {
    if (message == null) {
      throw new FoundationNullArgumentException("message");
    }

    final Map<String, Object> properties = new HashMap<String, Object>();
    // The names come from a raw Enumeration; the cast below assumes every property name is a
    // String, as JMS defines them.
    final Enumeration e = message.getPropertyNames();
    while (e.hasMoreElements()) {
      final String propertyName = (String) e.nextElement();
      properties.put(propertyName, message.getObjectProperty(propertyName));
    }

    return properties;
  }

  /**
   * Sets the properties of a message to a given set of properties.
   *
   * The previous properties of message will be lost.
   *
   * @param message Required param.
   * @param properties Required param. The properties to set on the message.
   * @throws javax.jms.JMSException on exception
   */
  public static void setProperties(final Message message,
                                   final Map<String, Object> properties)
      throws JMSException{
    if (message == null) {
      throw new FoundationNullArgumentException("message");
    }

    if (properties == null) {
      throw new FoundationNullArgumentException("properties");
    }

    // Cleared first so that no old property survives; if a later set fails, the message is left
    // with only part of the new map.
    message.clearProperties();
    for (String name : properties.keySet()) {
      message.setObjectProperty(name, properties.get(name));
    }
  }

  /**
   * Copies the properties from source to dest.
   *
   * @param source Required param. The message to get the properties from.
   * @param dest Required param. The message to copy the properties to.
   * @throws javax.jms.JMSException on exception
   */
  public static void cloneProperties(final Message source, final Message dest)
      throws JMSException {
    if (source == null) {
      throw new FoundationNullArgumentException("source");
    }
    if (dest == null) {
      throw new FoundationNullArgumentException("dest");
    }

    // Reads all of source into a map before dest is cleared, so passing the same message as both
    // source and dest keeps its properties.
    setProperties(dest, getProperties(source));
  }
}
