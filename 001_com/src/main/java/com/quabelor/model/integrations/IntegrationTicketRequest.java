/*
 * Request body holding how many tickets to issue (numTickets) and how long they stay valid
 * (secondsToLive); both default to 0.
 */
package com.quabelor.model.integrations;

public class IntegrationTicketRequest
{
	private long secondsToLive;
	private int numTickets;

	public int getNumTickets()
	{
		return numTickets;
	}

	public void setNumTickets(int numTickets)
	{
		this.numTickets = numTickets;
	}

	public long getSecondsToLive()
	{
		return secondsToLive;
	}

	public void setSecondsToLive(long secondsToLive)
	{
		this.secondsToLive = secondsToLive;
	}
}
