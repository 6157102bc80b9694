/*
 * Answers SMS simple-response queries by passing each one to the injected SimpleResponseDAO, and
 * reads the global configuration through ConfigurationDAO to tell whether the feature is switched
 * on. Both DAOs must be set through their setters before the lookup methods run, as those methods
 * reach the DAOs through the getters without null checks. The class also holds an expiry period
 * that callers can read and replace.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.ConfigurationDAO;
import com.mitebex.apex.dao.SimpleResponseDAO;
import com.mitebex.apex.model.config.ConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterKey;
import com.mitebex.apex.model.config.QualifiedConfigurationParameterMap;
import com.mitebex.apex.services.node.SimpleResponseService;

import java.util.Date;
import java.util.List;

public class SimpleResponseServiceImpl implements SimpleResponseService {
	/**
	 * 259200000 ms is 3 days (3 × 24 × 60 × 60 × 1000).
	 */
	private static final long DEFAULT_EXPIRY_PERIOD_IN_MILLIS = 259200000L;
	private SimpleResponseDAO simpleResponseDAO;
	private ConfigurationDAO configurationDAO;
	/**
	 * Starts at the three-day default until setExpiryPeriodInMillis replaces it; no method here
	 * applies it.
	 */
	private long expiryPeriodInMillis = DEFAULT_EXPIRY_PERIOD_IN_MILLIS;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clearExpiredResponseChoices(Date expiryDate) {
		// The cutoff date comes from the caller, not from expiryPeriodInMillis.
		getSimpleResponseDAO().clearExpiredResponseChoices(expiryDate);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> getNextResponseChoicesForNumber(final String phoneNumber, 
			final long notificationId, final long eventId, final List<String> responseChoices) {
		return getSimpleResponseDAO().getNextResponseChoicesForNumber(phoneNumber, 
				notificationId, eventId, responseChoices);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> getResponseChoicesForNotification(final long notificationId) {
		return getSimpleResponseDAO().getResponseChoicesForNotification(notificationId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getResponseForSimpleResponseChoice(final Integer simpleResponseChoice, final long notificationId) {
		return getSimpleResponseDAO().getResponseForSimpleResponseChoice(simpleResponseChoice, notificationId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getNotificationIdForResponse(final String phoneNumber, final Integer responseChoice) {
		return getSimpleResponseDAO().getNotificationIdForResponse(phoneNumber, responseChoice);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isSimpleResponseEnabled(){
		// Only the parameter key is set on the qualified key, so the lookup below targets the
		// global entry for that key.
		QualifiedConfigurationParameterKey key = new QualifiedConfigurationParameterKey();
		key.setParameterKey(ConfigurationParameterKey.ENABLE_SMS_SIMPLE_RESPONSE);
		QualifiedConfigurationParameterMap QCPMap= getConfigurationDAO().getGlobalConfiguration();
		// Boolean.valueOf yields true only for the text "true" in any letter case; any other
		// value, null included, reads as false.
		return Boolean.valueOf(QCPMap.get(key).getValue());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getLatestNotificationIdByPhoneNumber(final String phoneNumber){
		return getSimpleResponseDAO().getLatestNotificationIdByPhoneNumber(phoneNumber);
	}

	public SimpleResponseDAO getSimpleResponseDAO() {
		return simpleResponseDAO;
	}

	public void setSimpleResponseDAO(SimpleResponseDAO simpleResponseDAO) {
		this.simpleResponseDAO = simpleResponseDAO;
	}

	public ConfigurationDAO getConfigurationDAO() {
		return configurationDAO;
	}

	public void setConfigurationDAO(ConfigurationDAO configurationDAO) {
		this.configurationDAO = configurationDAO;
	}

	@Override
	public long getExpiryPeriodInMillis() {
		return expiryPeriodInMillis;
	}

	public void setExpiryPeriodInMillis(long expiryPeriodInMillis) {
		this.expiryPeriodInMillis = expiryPeriodInMillis;
	}

}
