package com.mitebex.apex.dao.nosql.esclient;

import com.mitebex.apex.dao.nosql.LogMessages;
import com.mitebex.apex.dao.nosql.esclient.core.Bulk;
import com.mitebex.apex.dao.nosql.esclient.core.BulkResult;
import com.mitebex.apex.dao.nosql.esclient.core.Delete;
import com.mitebex.apex.dao.nosql.esclient.core.Index;
import com.mitebex.apex.dao.nosql.esclient.exception.BulkException;
import com.mitebex.foundation.log.LogProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class ESBulkQueue {

    private final static LogProxy                                                                        logProxy                                              = new LogProxy(
                                                                                                                                                                ESBulkQueue.class);

    private final ESClientFactory                                           clientFactory;

    private final Timer                                                     timer;

    private final long                                                      interval;

    private final int maxNumberDocuments;
    
    private final Queue<ESBulkQueueJob>                                                    queue                 = new ConcurrentLinkedQueue<ESBulkQueueJob>();

    private final List<String>                                              failedIds             = new ArrayList<String>();

    /**
     * Constructor to create a new ES export queue with the supplied
     * Elasticsearch Client factory and a polling interval in which the class
     * takes from the queue and export again to Elasticsearch.
     * 
     * Periodically, when the queue is not empty, it will try to
     * export again to elasticsearch.
     * 
     * @param factory
     *            the factory used to obtain Elasticsearch clients.
     * @param interval
     *            Polling interval in milliseconds which determines how
     *            frequently the queue is checked to process bulk operations of
     *            index and delete.
     * @param maxNumbeDocuments
     *            queue size at which a bulk operation is sent immediately.
     */
    public ESBulkQueue(final ESClientFactory factory,final long interval,final int maxNumbeDocuments) {
        this.clientFactory = factory;
        this.interval = interval;
        this.maxNumberDocuments = maxNumbeDocuments;
        timer = new Timer();
    }


    /**
     * Adds a job to the queue.
     * 
     * @param job
     *            the job to add to the queue
     * @throws Exception
     *             to notify the caller of failed bulk indexing
     */
    public void addJob(final ESBulkQueueJob job) throws Exception {

        queue.add(job);
        if(queue.size() >= maxNumberDocuments) {
        	doWork();
        }

        processFailedIds();

    } // addJob

    /**
     * Starts the ES Bulk queue polling
     */
    public void initialScheduleJob() {
    	// two minute delay for the first run
        timer.schedule(new Worker(), TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES));
    }


    /**
     * Stops the bulk polling.
     */
    public void stop() {
        timer.cancel();
    }


    /**
     * Take from the queue and POST to Elasticsearch in a bulk index request.
     * 
     * @throws Exception
     *             to notify the caller of failed bulk indexing
     */
    private void doWork() throws Exception {
        ESBulkQueueJob job;
        final Bulk bulk = new Bulk();
        while ((!queue.isEmpty())) {
            if ((job = queue.remove()) != null) {
                if (job instanceof ESIndexBulkQueueJob) {
                    bulk.addIndex(new Index.Builder(job.getIndexName(), job.getTypeName(),
                            ((ESIndexBulkQueueJob) job).getData()).build());
                }
                if (job instanceof ESDeleteBulkQueueJob) {
                    bulk.addDelete(new Delete.Builder(job.getIndexName(), job.getTypeName(),
                            ((ESDeleteBulkQueueJob) job).getId()).build());
                }
            }
        }

        if (!bulk.isIndexEmpty() || !bulk.isDeleteEmpty()) {
            final BulkResult result = getClientFactory().getESClient().bulk(bulk);
            if (!result.isOk()) {
                throw new BulkException(logProxy.logString(LogMessages.PARTIAL_FAILED_BULK_OPERATION), result.getFailedIds());
            }
        }

    } // doWork


    private ESClientFactory getClientFactory() {
        return clientFactory;
    }


    private synchronized void processBulkException(final BulkException bulkEx) {
        failedIds.addAll(bulkEx.getFailedIds());
    }


    private synchronized void processFailedIds() throws Exception {
    	if (!failedIds.isEmpty()) {
    		List<String> errorIds = new ArrayList<String>(failedIds);
    		failedIds.clear();
    		throw new BulkException(logProxy.logString(LogMessages.PARTIAL_FAILED_BULK_OPERATION), errorIds);
    	}
    }

    public class Worker extends TimerTask {

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            try {
                if (!queue.isEmpty()) {
                    doWork();
                }
            } catch (BulkException bulkEx) {
                processBulkException(bulkEx);
            } catch (Exception ex) {
            	logProxy.logError(LogMessages.FAILED_BULK_OPERATION, ex.getMessage());
            } finally {
                timer.schedule(new Worker(), interval);
            }
        }
    }
}
