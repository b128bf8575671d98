package com.ibm.rdf.dto;

/**
 * Raised when an object graph cannot be turned into RDF. Carries an error code beside the
 * message, and a longer localized message that may give probable causes.
 */
public class RDFGeneratorException extends Exception {

	private String errorCode;
	private String localizedMessage;

	public RDFGeneratorException(String errorCode, String message, String localizedMessage) {
		super(message);
		this.errorCode = errorCode;
		this.localizedMessage = localizedMessage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getLocalizedMessage() {
		return localizedMessage;
	}
}
