/*
 * Holds the serial line and modem settings for a GSM device on top of SerialDevice. Three setters
 * throw AlarmPointInvalidArgumentException on out-of-range input before assigning, so a rejected
 * call leaves the previous value in place. All eight settings are handed to the base class's
 * equates list.
 */
package com.mitebex.apex.model.config;

import com.mitebex.apex.ModelLogMessages;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;

import java.io.Serializable;
import java.util.List;

public class GSMSerialDevice extends SerialDevice implements Serializable {

	private static final long serialVersionUID = -5505681961231359147L;

	private Integer baudRate;
	private Integer dataBits;
	private Integer stopBits;
	private Integer parity;
	private Integer flowControl;
	private Integer mode;
	private Integer pollingInterval;
	private String simPin;
	
	public GSMSerialDevice(){
		
	}
	
	/**
	 * Hands the XML text to the SerialDevice constructor; nothing is assigned in this body.
	 */
	public GSMSerialDevice(String xmlString){
		super(xmlString);
	}

	public Integer getBaudRate() {
		return baudRate;
	}


	public void setBaudRate(Integer baudRate) {
		// Null is accepted and clears the rate; any value under 300 throws, so 299 fails and 300
		// is stored.
		if ((baudRate != null) && (baudRate.intValue() < 300)) {

			throw new AlarmPointInvalidArgumentException(logString(ModelLogMessages.INVALID_BAUD));
		}
		this.baudRate = baudRate;
	}


	public Integer getDataBits() {
		return dataBits;
	}


	public void setDataBits(Integer dataBits) {
		this.dataBits = dataBits;
	}


	public Integer getFlowControl() {
		return flowControl;
	}


	public void setFlowControl(Integer flowControl) {
		this.flowControl = flowControl;
	}


	public Integer getMode() {
		return mode;
	}


	public void setMode(Integer mode) {
		this.mode = mode;
	}


	public Integer getParity() {
		return parity;
	}


	public void setParity(Integer parity) {
		this.parity = parity;
	}


	public Integer getPollingInterval() {
		return pollingInterval;
	}


	public void setPollingInterval(Integer pollingInterval) {
		// Null passes; the lower bound is 10, so 9 throws and 10 is stored.
		if ((pollingInterval != null) && (pollingInterval.intValue() < 10)) {

			throw new AlarmPointInvalidArgumentException(logString(ModelLogMessages.INVALID_INTERVAL));
		}
		this.pollingInterval = pollingInterval;
	}


	public String getSimPin() {
		return simPin;
	}


	public void setSimPin(String simPin) {
		// Length is counted in chars: a 25-character PIN is kept, a 26-character one throws, and
		// null is allowed.
		if ((simPin != null) && (simPin.length() > 25)) {
			throw new AlarmPointInvalidArgumentException(logString(ModelLogMessages.INVALID_SIM));

		}
		this.simPin = simPin;
	}


	public Integer getStopBits() {
		return stopBits;
	}


	public void setStopBits(Integer stopBits) {
		this.stopBits = stopBits;
	}

	@Override
	public List<Object> registerMyEquates() {
		// Values are read through the getters in this fixed order; settings that were never set
		// appear as null entries.
		return createEquatesList(new Object[] { getBaudRate(), getDataBits(), getFlowControl(), getMode(),
			getParity(), getPollingInterval(), getSimPin(), getStopBits() });
	}
}
