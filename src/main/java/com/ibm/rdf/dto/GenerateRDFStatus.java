package com.ibm.rdf.dto;

import java.util.ArrayList;

/**
 * Outcome of one RDF generation: on success the file the model was written to, otherwise the
 * exception or the alerts that explain the failure.
 */
public class GenerateRDFStatus {

	private boolean success;
	private String rdfFileName;
	private RDFGeneratorException exception;
	private ArrayList<String> alerts;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getRdfFileName() {
		return rdfFileName;
	}

	public void setRdfFileName(String rdfFileName) {
		this.rdfFileName = rdfFileName;
	}

	public RDFGeneratorException getException() {
		return exception;
	}

	public void setException(RDFGeneratorException exception) {
		this.exception = exception;
	}

	public ArrayList<String> getAlerts() {
		return alerts;
	}

	public void setAlerts(ArrayList<String> alerts) {
		this.alerts = alerts;
	}
}
