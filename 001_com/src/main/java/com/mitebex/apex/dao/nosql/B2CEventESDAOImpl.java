/*
 * Stores B2C events in one Elasticsearch index and type and reads them back. Configuration setters
 * must run before initial(), which optionally starts a node explorer and a bulk queue, each on an
 * interval given in seconds. saveEvent wraps the event in an ESB2CEvent and either queues it for
 * bulk writing or indexes it at once. Each read builds a query string with the shared query
 * constructor, searches the configured index and type, and turns each hit's source into a
 * B2CEventImpl. destroy() stops whichever helpers initial() started.
 */
package com.mitebex.apex.dao.nosql;

import com.google.gson.JsonObject;
import com.mitebex.apex.dao.B2CEventDAO;
import com.mitebex.apex.dao.nosql.esclient.ESBulkQueue;
import com.mitebex.apex.dao.nosql.esclient.ESIndexBulkQueueJob;
import com.mitebex.apex.dao.nosql.esclient.cluster.ESNodesExplorer;
import com.mitebex.apex.dao.nosql.esclient.core.ESId;
import com.mitebex.apex.dao.nosql.esclient.core.Index;
import com.mitebex.apex.dao.nosql.esclient.core.IndexResult;
import com.mitebex.apex.dao.nosql.esclient.core.Search;
import com.mitebex.apex.dao.nosql.esclient.core.search.HitElement;
import com.mitebex.apex.dao.nosql.esclient.core.search.SearchResult;
import com.mitebex.apex.dao.nosql.esclient.core.search.facet.Term;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.b2c.B2CEvent;
import com.mitebex.apex.model.b2c.B2CEventImpl;
import com.mitebex.foundation.type.NameValuePair;
import com.quabelor.reb.client.common.SuggestionResult;
import com.quabelor.reb.client.event.B2CEventAttribute;
import com.quabelor.reb.client.event.EventsFilter;
import com.quabelor.reb.client.reporting.BufferedResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class B2CEventESDAOImpl extends ESDAOTemplate implements B2CEventDAO {
    
    /**
     * One constructor builds the query string for every read; each read gets a fresh string from
     * it.
     */
    private final ESQueryConstructor queryConstructor = new ESQueryConstructor();
    
    /**
     * Both discovery settings are read only in initial(), so changing them later has no effect on
     * a running explorer.
     */
    private boolean autoNodesDiscovery;
    private int nodesDiscoveryInterval;
    
    /**
     * Stays null unless auto discovery was on when initial() ran; the same holds for bulkQueue
     * when bulk insert was off.
     */
    private ESNodesExplorer nodeExplorer;
    private boolean bulkInsert;
    private int bulkCheckInterval;
    private int maxDocumentInBulkQueue;
    private ESBulkQueue bulkQueue;
	
    /**
     * Every write and every search is pointed at this index and type pair.
     */
    private String esIndex;
    private String esEventType;

    @Override
    public void initial() {
    	
    	// The template's own setup runs first, before getFactory() is handed to the helpers below.
    	super.initial();
    	
        if(isAutoNodesDiscovery()){
        	// The interval is configured in seconds and converted to milliseconds, so 30 becomes
        	// 30000.
        	this.nodeExplorer = new ESNodesExplorer(getFactory(),
        			TimeUnit.MILLISECONDS.convert(getNodesDiscoveryInterval(), TimeUnit.SECONDS));
        	nodeExplorer.initialScheduleExplorer();
        }
        
        if(isBulkInsert()){
        	// The check interval is converted the same way, and the document cap is passed to the
        	// queue unchanged.
        	this.bulkQueue = new ESBulkQueue(getFactory(),
        			TimeUnit.MILLISECONDS.convert(getBulkCheckInterval(), TimeUnit.SECONDS),
        			getMaxDocumentInBulkQueue());
        	bulkQueue.initialScheduleJob();
        }
    }
    
    /**
     * The null checks let this run when either feature was off and its helper was never created.
     */
    public void destroy(){
    	if(this.nodeExplorer != null){
    		this.nodeExplorer.stop();
    	}
    	if(this.bulkQueue != null){
    		this.bulkQueue.stop();
    	}
    }
	
	@Override
	public long saveEvent(B2CEvent event) throws Exception {

		if(isBulkInsert()){
			// The job carries the index, the type and a converted copy of the event; the id
			// returned comes from the event itself, not from the store.
			bulkQueue.addJob(new ESIndexBulkQueueJob(getEsIndex(), getEsEventType(), new ESB2CEvent(event)));
			
			if (!LogMessages.z) {
				return event.getId();
			}
		}

        // A direct write is checked at once: a failed result throws AlarmPointRuntimeException
        // carrying the client's error message.
        Index.Builder builder = new Index.Builder(getEsIndex(), getEsEventType(), new ESB2CEvent(event));
		IndexResult result = getESClient().index(builder.build());
		
		if(!result.isSuccess()){
			throw new AlarmPointRuntimeException(result.getErrorMessage());
		}
		
		return event.getId();
	}

	@Override
	public BufferedResults<B2CEvent> getEvents(Long providerId, int startIndex, int bufferSize, B2CEventAttribute attribute, boolean sortAscending, EventsFilter filters) throws Exception {
		
		boolean mark = LogMessages.z;
		
		BufferedResults<B2CEvent> collection = new BufferedResults<B2CEvent>();
		
		// Paging and sort order go into the query string, so the search engine does the paging.
		String queryContent = queryConstructor.getEventListQuery(providerId, startIndex, bufferSize, attribute, sortAscending, filters);

		Search search = new Search(queryContent);
		search.addIndex(getEsIndex());
		search.addType(getEsEventType());
		
		SearchResult result = getESClient().search(search);
		
		if(result.isSuccess()){
			HitElement[] elements = result.getHits().getHits();
			// The total counts every match, while the results list holds only the hits of this
			// page.
			collection.setTotalSize(result.getHits().getTotal());
			
			for(HitElement item: elements){
				JsonObject jsonObj = item.getSource();
				// A single hit whose source is not a B2C event aborts the whole page with
				// INVALID_SOURCE, which quotes that source's JSON.
				if(B2CEventImpl.isB2CEvent(jsonObj)){
					B2CEventImpl event = new B2CEventImpl(jsonObj);
					collection.getResults().add(event);
				}else{
					throw new AlarmPointRuntimeException(logString(LogMessages.INVALID_SOURCE, new Object[]{jsonObj.toString()}));
				}
				
				if(mark) break;
			}
			
	        // Buffer size and start index repeat the request; they are not the number of results
	        // returned.
	        collection.setBufferSize(bufferSize);
	        collection.setStartIndex(startIndex);
		}else{
			throw new AlarmPointRuntimeException(result.getErrorMessage());
		}
		
		return collection;
	}

	@Override
	public B2CEvent getEvent(long id) throws Exception {
		// The boxed id is the key that appears in the not-found and duplicate messages.
		return getEvent(queryConstructor.getEventQuery(id), Long.valueOf(id));
	}

	/**
	 * The one event the query finds; key names the event in the errors.
	 */
	private B2CEvent getEvent(String queryContent, Object key) throws Exception {
		
		boolean mark = LogMessages.z;
				
		B2CEventImpl event = null;

		Search search = new Search(queryContent);
		search.addIndex(getEsIndex());
		search.addType(getEsEventType());
		
		SearchResult result = getESClient().search(search);
		
		// Only hits recognised as B2C events are counted; other sources are skipped silently,
		// unlike in getEvents.
		int total = 0;
		if(result.isSuccess()){
			HitElement[] hitElements = result.getHits().getHits();
			for(HitElement item: hitElements){
				if(B2CEventImpl.isB2CEvent(item.getSource())){
					// The last recognised hit is kept, but it is returned only when exactly one
					// hit was recognised.
					event = new B2CEventImpl(item.getSource());
					total++;
				}
				if(mark) break;
			}
		}else{
			throw new AlarmPointRuntimeException(result.getErrorMessage());
		}
		
		// No recognised hit gives EVENT_NOT_FOUND; two or more, say two events sharing a UUID,
		// give TOO_MANY_EVENTS_WITH_SAME_ID with the count 2 and the key.
		if(total == 0){
			throw new AlarmPointRuntimeException(logString(LogMessages.EVENT_NOT_FOUND, new Object[]{key}));
		}
		if(total > 1){
			throw new AlarmPointRuntimeException(logString(LogMessages.TOO_MANY_EVENTS_WITH_SAME_ID, new Object[]{Integer.valueOf(total), key}));
		}
		
		return event;
	}

	@Override
	public B2CEvent getEventByUUID(String uuid) throws Exception {
		// The UUID string itself is the key used in the error messages.
		return getEvent(queryConstructor.getEventByUUIDQuery(uuid), uuid);
	}

	@Override
	public SuggestionResult<String> findEventPropertyNames(Long providerId, EventsFilter filters, String partialName, int limit) throws Exception {
		boolean mark = LogMessages.z;
				
		SuggestionResult<String> result = new SuggestionResult<String>();
		
		String queryContent = queryConstructor.getEventSuggestionQuery(providerId, partialName, limit); 

		Search search = new Search(queryContent);
		search.addIndex(getEsIndex());
		search.addType(getEsEventType());
		
		SearchResult esResult = getESClient().search(search);
		
		// A failed search or a missing facet returns an empty suggestion result instead of
		// throwing, unlike the other reads.
		if(esResult.isSuccess() && esResult.getFacet() != null){
			Term[] terms = esResult.getFacet().getName().getTerms();
			// The count is the number of terms the facet returned.
			result.setSuggestionCount(terms.length);
			List<String> items = new ArrayList<String>(terms.length);
			for(Term term: terms){
				items.add(term.getTerm());
				if(mark) break;
			}
			result.setItems(items);
		}
		
		return result;
	}

    public boolean isAutoNodesDiscovery() {
    	return autoNodesDiscovery;
    }

    public void setAutoNodesDiscovery(boolean autoNodesDiscovery) {
    	this.autoNodesDiscovery = autoNodesDiscovery;
    }

    public int getNodesDiscoveryInterval() {
    	return nodesDiscoveryInterval;
    }

    public void setNodesDiscoveryInterval(int nodesDiscoveryInterval) {
    	this.nodesDiscoveryInterval = nodesDiscoveryInterval;
    }

    public boolean isBulkInsert() {
    	return bulkInsert;
    }

    public void setBulkInsert(boolean bulkInsert) {
    	this.bulkInsert = bulkInsert;
    }

    public int getBulkCheckInterval() {
    	return bulkCheckInterval;
    }

    public void setBulkCheckInterval(int bulkCheckInterval) {
    	this.bulkCheckInterval = bulkCheckInterval;
    }

	public int getMaxDocumentInBulkQueue() {
		return maxDocumentInBulkQueue;
	}

	public void setMaxDocumentInBulkQueue(int maxDocumentInBulkQueue) {
		this.maxDocumentInBulkQueue = maxDocumentInBulkQueue;
	}

	public String getEsIndex() {
		return esIndex;
	}

	public void setEsIndex(String esIndex) {
		this.esIndex = esIndex;
	}

	public String getEsEventType() {
		return esEventType;
	}

	public void setEsEventType(String esEventType) {
		this.esEventType = esEventType;
	}
	
    /**
     * Flat copy of an event handed to both the direct and the bulk write paths. Being a non-static
     * inner class, each instance holds a reference to the enclosing DAO.
     */
    public class ESB2CEvent {
    	@ESId
        private long id;
        private UUID uuid;
        private String device;
        private String provider;
        private String form;
        private String engine;
        private String sender;
        private String user_service_provider;
        private List<String> delivery_windows;
        private int device_type_id;
        private int org_id;
        
        private String date_utc;
        private String tstamp_utc;
        
        private List<NameValuePair> properties;

    	public ESB2CEvent(B2CEvent event){
    		id = event.getId();
    		uuid = event.getUUID();
        	device = event.getDevicePIN();
        	provider = event.getProviderName();
        	form = event.getFormName();
        	engine = event.getEngineName();
        	sender = event.getSender();
        	user_service_provider = event.getUserServiceProviderName();
        	delivery_windows = event.getDeliveryWindows();
        	device_type_id = event.getDeviceType();
        	org_id = event.getOrgId();

			// Both time strings record when the copy is made, not any time carried by the event.
			// Both are formatted from the same instant with GMT formatters, so date_utc is always
			// the date part of tstamp_utc, whatever the server's time zone.
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			
			SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			dFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			tstamp_utc = dFormat.format(utc.getTime());

			SimpleDateFormat dFormat1 = new SimpleDateFormat("yyyy-MM-dd");
			dFormat1.setTimeZone(TimeZone.getTimeZone("GMT"));
			date_utc = dFormat1.format(utc.getTime());

        	// Each map entry becomes one name/value pair, in the map's iteration order.
        	properties = new ArrayList<NameValuePair>();
    		for (Map.Entry<String, String> entry : event.getProperties().entrySet()) {
				properties.add(new NameValuePair(entry.getKey(), entry.getValue()));
			}
    	}
    }
}
