package ejbs;

import com.ibm.frameworks.industrial.solmgr.SMEventLogger;
import com.ibm.objgraph.ObjectGraphsDocument;
import com.ibm.rdf.dto.GenerateRDFStatus;
import com.ibm.rdf.dto.RDFGeneratorException;
import com.ibm.rdf.generator.IncrementalRDFGenerator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

import org.apache.xmlbeans.XmlException;

/**
 * Message-driven bean that turns an object-graph XML message into an RDF model and logs exactly
 * one event per message, whether generation succeeds or not.
 */
public class ObjectGraphLoaderServiceBean implements MessageDrivenBean,
		MessageListener {

    /**
     * This class implements the listener for the Object Graph Generator client request queue. It extracts the object graph as a string from
     * the message, parses the message and generates the transformed RDF model corresponding to the object graphs.
     * 
     * Upon successful completion or failure of generation, an event is logged.
     * 
     * Messages to the request queue can be of following types :
     *      jms TextMessage (the object graph is the message text)
     *      jms MapMessage (the object graph is the 'result' property)
     */

    private static final String COPYRIGHT = "(C) Copyright IBM Corporation 2007, 2008.";
	//logger object
	private static Logger logger=Logger.getLogger("ejbs.ObjectGraphLoaderServiceBean");
	// the time last used in an event id, shared by all bean instances
	private static final AtomicLong lastEventTime = new AtomicLong();
	
	private MessageDrivenContext fMessageDrivenCtx;   

	public MessageDrivenContext getMessageDrivenContext() {
		return fMessageDrivenCtx;
	}
	/**
	 * @see javax.ejb.MessageDrivenBean#setMessageDrivenContext(MessageDrivenContext)
	 */
	public void setMessageDrivenContext(MessageDrivenContext aContext) {
		fMessageDrivenCtx = aContext;
	}

	public void ejbCreate() {
	}

	/**
	 * Every failure inside the outer try ends up as an RDFGeneratorException stored in status, so
	 * onMessage returns normally and the event below is always logged.
	 */
	public void onMessage(Message msg) {
		String corrId = null;
		// mark the status of generation
		GenerateRDFStatus status = new GenerateRDFStatus();
		
		// Initially mark the message as valid
		boolean goodMessage = true;
		String stringMessage=null;
    	try {
    	// The inner try converts the checked JMS, encoding and XML exceptions into
    	// RDFGeneratorException, so the outer catch handles every failure the same way.
    	try {
			// Check if the message is a text message
    		if (msg instanceof TextMessage) {	
    			TextMessage textMessage = (TextMessage)msg;
    			
    			// For debug purpose only
	        	System.out.println(" \nMessage :  " + textMessage.getText());	
	        	System.out.println("Correlation ID : " + textMessage.getJMSCorrelationID());

	        	// Grab the correlation id from the message
	        	corrId = textMessage.getJMSCorrelationID();
	        	
	        	// Get the text of the message to parse for object graphs.
	        	stringMessage = textMessage.getText();

	        	} else if (msg instanceof MapMessage) {
	        		System.out.println("mapMessage");
	        		MapMessage mapMessage = (MapMessage)msg;

	        		// For debug purpose only
	        		System.out.println("Correlation ID : "+mapMessage.getJMSCorrelationID() );

	        		// Grab the correlation id from the message
	        		corrId = mapMessage.getJMSCorrelationID();
	        		
	        		//Grab the result with  property id and get text of the message to parse into objectgraphs document
	        		stringMessage = mapMessage.getStringProperty("result");
	        	} else {
	        		ArrayList<String> alerts = new ArrayList<String>();
	        		alerts.add("Only Object graphs serialized as Text JMS Messages are expected");
	        		status.setAlerts(alerts);
	        		// Marking the message invalid skips parsing; the event then reports the alert rather than an
	        		// exception.
	        		goodMessage = false;
	                }
	             // If message is valid generate the RDF model for the corresponding object graphs
	        	System.out.println("parsing message");
	        	if (goodMessage) {
	        		// A text message with no body, or a map message without 'result', has no graph to parse.
	        		if (stringMessage == null) {
	        			throw new RDFGeneratorException("RDFGeneratorException","Message holds no object graph","The object graph is missing: the message has no text or no 'result' property");
	        		}
	                ObjectGraphsDocument ogDoc = ObjectGraphsDocument.Factory.parse(new ByteArrayInputStream(stringMessage.getBytes("UTF-8")));
	                // A schema failure is thrown straight to the outer catch, not through the
	                // inner catches.
	                if (!ogDoc.validate()) {
	                	System.out.println("invalid xml");
	                    throw new RDFGeneratorException("RDFGeneratorException","ObjectGraph schema validation failed","ObjectGraph schema validation failed. Probable causes : case sensitive, unwanted characters, improper formatting, etc");	         
	                }
	                IncrementalRDFGenerator generator = new IncrementalRDFGenerator();
	        		// This replaces the status created above, so alerts and exceptions set earlier
	        		// are not carried over.
	        		status = generator.generateRDF(ogDoc.getObjectGraphs());
	            }   	         	 			  		
			} catch (JMSException jmse) {
    			logger.warning(jmse.getMessage());
        		throw new RDFGeneratorException("JMSException",jmse.getMessage(),jmse.getLocalizedMessage());
        	} catch (UnsupportedEncodingException use) {
        		logger.warning(use.getMessage());
        		throw new RDFGeneratorException("UnsupportedEncodingException",use.getMessage(),use.getLocalizedMessage());       		
        	} catch (XmlException xe) {
        		logger.warning(xe.getMessage());
        		throw new RDFGeneratorException("XmlException",xe.getMessage(),xe.getLocalizedMessage());
        	} catch (IOException ioe) {
        		logger.warning(ioe.getMessage());
        		throw new RDFGeneratorException("IOException",ioe.getMessage(),ioe.getLocalizedMessage());
        	}
        	} catch (RDFGeneratorException ge) {
    			status.setException(ge);
    			logger.warning(ge.getErrorCode()+"\n"+ge.getMessage()+"\n"+ge.getLocalizedMessage());        		
        	}
        		
        	String eventId = "SampleEvent";
        	

        	HashMap<String, Object> eventData = new HashMap<String, Object>();
        	// Each event takes a later millisecond than the one before, so ids stay unique
        	long time = lastEventTime.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
        	
        	// The id is the prefix plus epoch milliseconds, e.g. time 1000 gives
        	// "SampleEvent1000".
        	eventId = eventId + time;
        	eventData.put("eventid", eventId);
        	eventData.put("eventsource", "ObjectGraphLoaderService");
        	eventData.put("actorid", "rdfGenerator");
        	eventData.put("actortype", "IncrementalRDFGenerator");
        	// corrId stays null when the message type is rejected or reading it failed first.
        	eventData.put("contextId", corrId);
        	// This reads the clock again, so it can differ slightly from the time used in eventId.
        	eventData.put("eventtimestamp", new Timestamp(System.currentTimeMillis()));
        	eventData.put("eventExtn", "TestComponentEvent");
        	eventData.put("eventstate", status.isSuccess()+""); //boolean stored as String
           // If rdf model is successfully created,
        	//record the rdf model filename in the log
        	eventData.put("success", status.isSuccess()+"");
        	if(status.isSuccess())
        		eventData.put("generatedRDF", status.getRdfFileName()+"");
           // If model could not be generated, report type of exception and the corresponding error message.
        	else {
        		// The exception details and the alerts are both reported when both are present.
        		if (status.getException() != null) {
        			RDFGeneratorException e = status.getException();	
        			eventData.put("Exception", "An RDFGeneratorException has been thrown");
        			eventData.put("ErrorCode", e.getErrorCode()+"");
        			eventData.put("Message", e.getMessage()+ "");
        			eventData.put("LocalizedMessage", e.getLocalizedMessage()+ "");   
        		}            		   			
        		if (status.getAlerts() != null) {
        			ArrayList<String> alerts = status.getAlerts();
        			// All alerts are kept under the same key, one per line.
        			for (int i = 0; i < alerts.size(); i++) 
        				eventData.put("Alerts", (i == 0 ? "" : eventData.get("Alerts") + "\n") + alerts.get(i)+ "");
        		} 
        	}

        	
        	//log the message
            SMEventLogger.logInfo("SMEVENTLOG", eventData);
    	}
	
	
	public void ejbRemove() {
	}
}
