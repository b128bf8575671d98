/*
 * Tests the deployed loader bean end to end by starting an embedded EJB container, sending JMS
 * messages to its queue through an in-VM broker, and reading the event the bean logs for each. A
 * handler on the "SMEVENTLOG" logger puts the map from each log record into a shared queue, and
 * send takes the next map from it. All tests share one session, producer and event queue, so each
 * event must be taken before the next message goes out, or a later test reads a stale event.
 */
package ejbs;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.ejb.embeddable.EJBContainer;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.vocabulary.RDF;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sends each kind of message to the deployed bean's queue and reads the event it logs. */
public class ObjectGraphLoaderServiceBeanTest {

	static final String NS = "http://objgraph.ibm.com";
	static final String DOC = "<ObjectGraphs xmlns=\"" + NS + "\"><ObjectGraph id=\"plant\">"
			+ "<Node id=\"pump\" type=\"Pump\"><Attribute name=\"serial\" value=\"P 42\"/>"
			+ "<Link name=\"feeds\" target=\"tank\"/></Node><Node id=\"tank\" type=\"Tank\"/></ObjectGraph></ObjectGraphs>";
	/**
	 * Filled by the logging handler on the bean's thread and drained by the test thread, hence a
	 * thread-safe blocking queue.
	 */
	static final BlockingQueue<Map<?, ?>> events = new LinkedBlockingQueue<Map<?, ?>>();
	// The container resets logging when it starts; holding the logger keeps the handler
	static Logger eventLog;
	static EJBContainer container;
	static Session session;
	static MessageProducer producer;

	@BeforeClass
	public static void deploy() throws Exception {
		container = EJBContainer.createEJBContainer();
		eventLog = Logger.getLogger("SMEVENTLOG");
		eventLog.addHandler(new Handler() {
			public void publish(LogRecord record) {
				// Each record on this logger must carry the event map as its first parameter, or
				// this cast fails.
				events.add((Map<?, ?>) record.getParameters()[0]);
			}
			public void flush() {
			}
			public void close() {
			}
		});
		// With create=false the connection joins the broker already running in this VM, the one
		// the container started, instead of starting its own.
		javax.jms.Connection connection = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		producer = session.createProducer(session.createQueue("ObjectGraphLoaderQueue"));
	}

	@AfterClass
	public static void undeploy() {
		container.close();
	}

	static Map<?, ?> send(Message msg) throws Exception {
		producer.send(msg);
		// Returns null if no event arrives within 30 seconds, which the next assertion reports.
		Map<?, ?> event = events.poll(30, TimeUnit.SECONDS);
		assertNotNull("no event logged", event);
		return event;
	}

	@Test
	public void textMessageIsWrittenAsRdf() throws Exception {
		TextMessage msg = session.createTextMessage(DOC);
		msg.setJMSCorrelationID("corr-1");
		Map<?, ?> event = send(msg);
		assertEquals("true", event.get("success"));
		assertEquals("corr-1", event.get("contextId"));
		Model model = ModelFactory.createDefaultModel();
		model.read(new FileInputStream((String) event.get("generatedRDF")), null);
		Resource pump = model.getResource(NS + "/plant#pump");
		assertTrue(model.contains(pump, RDF.type, model.getResource(NS + "#Pump")));
		assertTrue(model.contains(pump, model.getProperty(NS + "#serial"), "P 42"));
		assertTrue(model.contains(pump, model.getProperty(NS + "#feeds"), model.getResource(NS + "/plant#tank")));
	}

	@Test
	public void mapMessageIsWrittenAsRdf() throws Exception {
		MapMessage msg = session.createMapMessage();
		// The document goes in a string property named "result", not in the map body.
		msg.setStringProperty("result", DOC);
		Map<?, ?> event = send(msg);
		assertEquals("true", event.get("success"));
		assertTrue(new File((String) event.get("generatedRDF")).length() > 0);
	}

	@Test
	public void refusedMessagesLogTheReason() throws Exception {
		Map<?, ?> event = send(session.createBytesMessage());
		assertEquals("false", event.get("success"));
		assertEquals("Only Object graphs serialized as Text JMS Messages are expected", event.get("Alerts"));
		// Lowercasing the element names keeps the XML readable, yet the test expects generation,
		// not parsing, to fail.
		event = send(session.createTextMessage(DOC.replace("Node", "node")));
		assertEquals("false", event.get("success"));
		assertEquals("RDFGeneratorException", event.get("ErrorCode"));
		event = send(session.createTextMessage("not an object graph"));
		assertEquals("false", event.get("success"));
		assertEquals("XmlException", event.get("ErrorCode"));
		// Empty text and empty map messages must also fail; no error code is checked for them.
		event = send(session.createTextMessage());
		assertEquals("false", event.get("success"));
		event = send(session.createMapMessage());
		assertEquals("false", event.get("success"));
	}
}
