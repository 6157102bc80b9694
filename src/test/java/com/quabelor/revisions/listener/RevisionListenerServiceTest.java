/*
 * Checks how RevisionListenerService hands one consumer record to its listeners. Each listener is
 * registered with a predicate on organization id and payload and gets the revision only where that
 * predicate holds. A listener that throws does not stop the others, and the record is acknowledged
 * once whether it was delivered or its payload could not be read. The service is built so that
 * start leaves it DISABLED.
 */
package com.quabelor.revisions.listener;

import static org.junit.Assert.assertEquals;

import com.quabelor.kafka.client.partitioner.OrganizationPartitioner;
import com.quabelor.messaging.schema.XAvroGenericRecord;
import com.quabelor.services.ServiceWithStatus.Status;

import fj.data.Either;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.avro.generic.GenericData;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.errors.SerializationException;
import org.junit.Test;

/**
 * How a revision read from the topic is handed to the registered listeners.
 */
public class RevisionListenerServiceTest {

	/**
	 * JUnit 4 creates a new test-class instance for each test, so every test gets a fresh service,
	 * counter and listener list.
	 */
	private final RevisionListenerService service = new RevisionListenerService(null, new HashMap<>(), false, new OrganizationPartitioner(1), 1);
	private final AtomicInteger acknowledged = new AtomicInteger();
	/**
	 * toRecord returns null; the tests only check that listeners receive this same object,
	 * compared by identity.
	 */
	private final XAvroGenericRecord revision = new XAvroGenericRecord() {
		@Override
		public GenericData.Record toRecord() {
			return null;
		}
	};

	@Test
	public void revisionGoesToEachInterestedListenerEvenWhenOneFails() {
		UUID org = UUID.randomUUID();
		List<String> received = new ArrayList<>();
		service.registerRevisionListener((id, payload) -> received.add("other org"), (id, payload) -> !id.equals(org));
		// Registered between the other two and always throws. The third listener still receiving
		// the revision shows that the failure stays with this listener.
		service.registerRevisionListener((id, payload) -> { throw new IllegalStateException("listener fails"); }, (id, payload) -> true);
		service.registerRevisionListener((id, payload) -> received.add(id + " " + (payload == revision)), (id, payload) -> id.equals(org));

		// The record's key is the organization id and Either.left carries a decoded revision. The
		// acknowledgement callback bumps the counter, so a count of one means exactly one
		// acknowledgement.
		service.onMessage(new ConsumerRecord<>("revisions", 0, 0L, org, Either.left(revision)), acknowledged::incrementAndGet);

		assertEquals(List.of(org + " true"), received);
		assertEquals(1, acknowledged.get());
	}

	@Test
	public void unreadableRevisionIsAcknowledgedAndSkipped() {
		List<UUID> received = new ArrayList<>();
		service.registerRevisionListener((id, payload) -> received.add(id), (id, payload) -> true);

		// Either.right carries a deserialization failure in place of a revision. The listener
		// accepts everything yet is expected to receive nothing, while the record is still
		// acknowledged.
		service.onMessage(new ConsumerRecord<>("revisions", 0, 0L, UUID.randomUUID(), Either.right(new SerializationException("not Avro"))),
				acknowledged::incrementAndGet);

		assertEquals(List.of(), received);
		assertEquals(1, acknowledged.get());
	}

	@Test
	public void disabledServiceStartsNoConsumer() {
		service.start();
		assertEquals(Status.DISABLED, service.getStatus());
		service.stop();
		assertEquals(Status.DISABLED, service.getStatus());
	}
}
