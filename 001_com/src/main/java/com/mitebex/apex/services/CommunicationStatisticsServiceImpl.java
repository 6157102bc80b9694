package com.mitebex.apex.services;

import com.mitebex.apex.dao.CommunicationStatisticsDAO;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.statistics.NodeCommunicationStatistics;
import com.mitebex.apex.services.statistics.CommunicationStatisticsService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles communication statistics
 */
public class CommunicationStatisticsServiceImpl implements CommunicationStatisticsService {

    private CommunicationStatisticsDAO communicationStatisticsDAO;

    private static final int MAX_LATENCY_RETURN = 12;

    /**
     * @see com.mitebex.apex.services.statistics.CommunicationStatisticsService#save(com.mitebex.apex.model.statistics.NodeCommunicationStatistics)
     */
    public void save(NodeCommunicationStatistics stats) {
        getCommunicationStatisticsDAO().save(stats);
    }

    /**
     * @see com.mitebex.apex.services.statistics.CommunicationStatisticsService#isAsymmetric(com.mitebex.apex.model.location.Node,
     *      com.mitebex.apex.model.location.Node, java.util.Date,
     *      java.util.Date)
     */
    public boolean isAsymmetric(Node nodeA, Node nodeB, Date startTime, Date endTime) {
        return getCommunicationStatisticsDAO().isAsymmetric(nodeA, nodeB, startTime, endTime);
    }

    /**
     * @see com.mitebex.apex.services.statistics.CommunicationStatisticsService#interruptedTimes(com.mitebex.apex.model.location.Node,
     *      com.mitebex.apex.model.location.Node, java.util.Date,
     *      java.util.Date)
     */
    public long interruptedTimes(Node source, Node destination, Date startTime, Date endTime) {
        return getCommunicationStatisticsDAO().interruptedTimes(source, destination, startTime, endTime);
    }

    /**
     * @see com.mitebex.apex.services.statistics.CommunicationStatisticsService#averageLatencyWithMaxSamples(com.mitebex.apex.model.location.Node,
     *      com.mitebex.apex.model.location.Node, java.util.Date,
     *      java.util.Date, long)
     */
    public List<Double> averageLatencyWithMaxSamples(Node source, Node destination, Date startDate, Date endDate, long reportIntervalInSeconds) {
        List<Double> averageLatency = null;
        // Splits the window into twelve slices; e.g. a 12 hour window gives 3,600,000 ms per
        // slice. If the window is under 12 ms this is 0 and every query window is empty.
        long range = (endDate.getTime() - startDate.getTime()) / MAX_LATENCY_RETURN; // the total milliseconds between start and end date divided by the maximum latency that will be returned
        averageLatency = new ArrayList<Double>(MAX_LATENCY_RETURN + 1);

        // The same two Date objects are reused every loop, so the DAO must not hold on to them
        // between calls.
        Date rangeStart = new Date();
        Date rangeEnd = new Date();
        // Runs thirteen times, so the list holds MAX_LATENCY_RETURN + 1 samples, each slice
        // centred on a point by shifting back half a slice.
        for (int i = 0; i <= MAX_LATENCY_RETURN; i++) {
            rangeStart.setTime(startDate.getTime() + (range * i) - (range / 2));
            rangeEnd.setTime(startDate.getTime() + (range * (i + 1)) - (range / 2));

            Double aver = getCommunicationStatisticsDAO().averageLatency(source, destination, rangeStart, rangeEnd);
            averageLatency.add(aver);
        }

        // Only when a slice is no longer than the report interval can slices fall between reports
        // and read as zero; range > 0 also guards the division in fillSmallSample.
        if (range <= (reportIntervalInSeconds * 1000) && range > 0) {
            averageLatency = fillSmallSample(reportIntervalInSeconds, range, averageLatency);
        }

        return averageLatency;
    }

    /**
     * @see com.mitebex.apex.services.statistics.CommunicationStatisticsService#averageLatency(com.mitebex.apex.model.location.Node,
     *      com.mitebex.apex.model.location.Node, java.util.Date,
     *      java.util.Date)
     */
    public Double averageLatency(Node nodeA, Node nodeB, Date startDate, Date endDate) {
        Double averageLatency = getCommunicationStatisticsDAO().averageLatency(nodeA, nodeB, startDate, endDate);
        return averageLatency;
    }

    /**
     * This fills in the data for a sparse list. The empty data points are all zero, but the series needs to have a point per time unit. this will
     * interpolate and populate the data points with the last point sample
     */
    private List<Double> fillSmallSample(long reportIntervalInSeconds, long range, List<Double> averageLatency) {
        List<Double> result = new ArrayList<Double>(MAX_LATENCY_RETURN + 1);

        // number of samples covered by one report interval
        range = (reportIntervalInSeconds * 1000) / range;
        // allow a margin of two samples
        if (range > 0) {
            range += 2;
        }

        Double lastData = 0.0;
        Double firstData = 0.0;
        int firstDataIndex = 0;
        int lastDataIndex = 0;
        // With no non-zero sample both indexes stay 0 and firstData stays 0.0, so the result stays
        // all zeros.
        for (int i = 0; i < averageLatency.size(); i++) {
            Double data = averageLatency.get(i);
            // Zero marks a missing sample; a null entry from the DAO would throw here on unboxing.
            if (data != 0.0) {
                firstData = data;
                firstDataIndex = i;
                break;
            }
        }

        for (int i = averageLatency.size() - 1; i >= 0; i--) {
            if (averageLatency.get(i) != 0.0) {
                lastDataIndex = i;
                break;
            }
        }

        for (int i = 0; i < averageLatency.size(); i++) {
            Double data = averageLatency.get(i);
            if ((firstDataIndex > range) && (i < firstDataIndex)) {
                // leading gap longer than the report interval: keep the raw value
                result.add(data);
            } else if (((averageLatency.size() - lastDataIndex) > range) && (i > lastDataIndex)) {
                result.add(data);
            } else {
                if (data != 0.0) {
                    lastData = data;
                }
                // Had previous data so display it
                if (data == 0.0) {
                    data = lastData;
                }

                // If this is the first reading of many the display may be 0 so show first reading that is not 0
                if (data == 0.0) {
                    data = firstData;
                }

                result.add(data);
            }
        }

        return result;
    }

    public CommunicationStatisticsDAO getCommunicationStatisticsDAO() {
        return communicationStatisticsDAO;
    }

    public void setCommunicationStatisticsDAO(CommunicationStatisticsDAO communicationStatisticsDAO) {
        this.communicationStatisticsDAO = communicationStatisticsDAO;
    }

}
