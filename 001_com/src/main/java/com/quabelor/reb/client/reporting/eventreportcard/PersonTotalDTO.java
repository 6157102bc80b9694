/*
 * Holds per-person delivery counts for an event report card and, at construction, turns them into
 * percentage strings of their combined total. The four counts are stored as given and total is
 * their sum. Three percentages are computed directly and the failure share is derived from them.
 * The no-argument constructor leaves every count at zero and every percentage at "0".
 */
package com.quabelor.reb.client.reporting.eventreportcard;

public class PersonTotalDTO extends AbstractEventReportCardDTO
{
	private static final long serialVersionUID = 3548784309025675286L;
	
	private long twoWaySuccess;
	private long oneWaySuccess;
	private long failure;
	private long pending;
	private long total;

	/**
	 * The "0" defaults are what the getters return when the total is zero or when the no-argument
	 * constructor is used.
	 */
	private String twoWaySuccessPercentage = "0";
	private String oneWaySuccessPercentage = "0";
	private String pendingPercentage = "0";
	private String failurePercentage = "0";

	public PersonTotalDTO()
	{
	}

	public PersonTotalDTO(long respondedCount, long deliveredCount, long pendingCount, long failureCount)
	{
		twoWaySuccess = respondedCount;
		oneWaySuccess = deliveredCount;
		pending = pendingCount;
		failure = failureCount;
		total = respondedCount + deliveredCount + pendingCount + failureCount;

		// A zero total skips the division entirely, so no NaN or infinity reaches the percentage
		// strings.
		if(total != 0)
		{
			float twoWayPct = roundToOneDecimalPoint((twoWaySuccess * 100.0f)/total);
			twoWaySuccessPercentage = String.valueOf(twoWayPct);

			float oneWayPct = roundToOneDecimalPoint((oneWaySuccess * 100.0f)/total);
			oneWaySuccessPercentage = String.valueOf(oneWayPct);

			float pendingPct = roundToOneDecimalPoint((pendingCount * 100.0f)/total);
			pendingPercentage = String.valueOf(pendingPct);
		
			//Failure will be calculated.
			float failurePct = roundToOneDecimalPoint(100.0f - twoWayPct - oneWayPct - pendingPct);
			// Failure is whatever remains of 100 after the three rounded shares, so the four
			// strings add up to about 100; counts 5, 3, 1, 1 give a total of 10, shares of 50, 30
			// and 10, and failure 100 - 50 - 30 - 10 = 10.
			failurePercentage = String.valueOf(failurePct);
		}
	}
	
	public String toString()
	{
		StringBuilder result = new StringBuilder("\nPersonTotalDTO: \n");
		result.append("twoWaySuccess: ").append(twoWaySuccess).append("\n");
		result.append("oneWaySuccess: ").append(oneWaySuccess).append("\n");
		result.append("failure: ").append(failure).append("\n");
		result.append("pending: ").append(pending).append("\n");
		result.append("total: ").append(total).append("\n");
		result.append("twoWaySuccessPercentage: ").append(twoWaySuccessPercentage).append("\n");
		result.append("oneWaySuccessPercentage: ").append(oneWaySuccessPercentage).append("\n");
		result.append("pendingPercentage: ").append(pendingPercentage).append("\n");
		result.append("failurePercentage: ").append(failurePercentage).append("\n");

		return result.toString();
	}

	public long getTwoWaySuccess()
	{
		return twoWaySuccess;
	}

	public long getOneWaySuccess()
	{
		return oneWaySuccess;
	}

	public long getFailure()
	{
		return failure;
	}

	public long getTotal()
	{
		return total;
	}

	public String getTwoWaySuccessPercentage()
	{
		return twoWaySuccessPercentage;
	}

	public String getOneWaySuccessPercentage()
	{
		return oneWaySuccessPercentage;
	}

	public String getFailurePercentage()
	{
		return failurePercentage;
	}

	public long getPending()
	{
		return pending;
	}

	public String getPendingPercentage()
	{
		return pendingPercentage;
	}
}
