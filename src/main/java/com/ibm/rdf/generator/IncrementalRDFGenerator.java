package com.ibm.rdf.generator;

import com.ibm.objgraph.ObjectGraphsDocument.ObjectGraphs;
import com.ibm.objgraph.ObjectGraphsDocument.ObjectGraphs.ObjectGraph;
import com.ibm.objgraph.ObjectGraphsDocument.ObjectGraphs.ObjectGraph.Node;
import com.ibm.rdf.dto.GenerateRDFStatus;
import com.ibm.rdf.dto.RDFGeneratorException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Resource;

/**
 * Turns the object graphs of one document into a single RDF model and writes it as RDF/XML to a
 * new file. Each node is the resource http://objgraph.ibm.com/<graph id>#<node id>, typed by
 * http://objgraph.ibm.com#<type>; its attributes and links become properties in that namespace.
 */
public class IncrementalRDFGenerator {

	private static final String NS = "http://objgraph.ibm.com";

	public GenerateRDFStatus generateRDF(ObjectGraphs graphs) throws RDFGeneratorException {
		Model model = ModelFactory.createDefaultModel();
		for (ObjectGraph graph : graphs.getObjectGraphArray()) {
			String graphBase = NS + "/" + graph.getId() + "#";
			for (Node node : graph.getNodeArray()) {
				Resource subject = model.createResource(graphBase + node.getId(),
						model.createResource(NS + "#" + node.getType()));
				for (Node.Attribute attribute : node.getAttributeArray())
					subject.addProperty(model.createProperty(NS + "#", attribute.getName()), attribute.getValue());
				// A link names a node of the same graph
				for (Node.Link link : node.getLinkArray())
					subject.addProperty(model.createProperty(NS + "#", link.getName()),
							model.createResource(graphBase + link.getTarget()));
			}
		}
		GenerateRDFStatus status = new GenerateRDFStatus();
		try {
			File rdfFile = File.createTempFile("objgraph", ".rdf");
			try (OutputStream out = new FileOutputStream(rdfFile)) {
				model.write(out, "RDF/XML");
			}
			status.setRdfFileName(rdfFile.getAbsolutePath());
			status.setSuccess(true);
		} catch (IOException ioe) {
			throw new RDFGeneratorException("IOException", ioe.getMessage(), ioe.getLocalizedMessage());
		}
		return status;
	}
}
