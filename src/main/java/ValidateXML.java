import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Validating XML parser
 * 
 * Validates an XML document against its DTD, printing out
 * any errors, warnings or fatal errors.
 * Warnings and validity errors are counted and parsing
 * continues.
 * Fatal errors are reported and parsing stops.
 */
class ValidateXML
{
	/**
   Entry point for command line.
    @param args command line arguments
	 */
	public static void main(String[] args) throws SAXException,ParserConfigurationException
	{
		if (args.length != 1)
		{
			System.err.println ("Usage java ValidateXML xmlfile");
			// Exiting here keeps args[0] from being read when no argument was given.
			System.exit (1);
		}
		ValidateXML vx = new ValidateXML (args[0]);
		vx.validate();
	}

	/** Name of file being parsed */
	private String filename;

	/** The XML reader */
	private XMLReader xmlReader;

	/** True if document is well-formed */
	private boolean wellFormed;

	/** Count of warnings */
	private int warningCount;

	/** Count of errors */
	private int errorCount;

	private ValidateXML(String filename) throws SAXException, ParserConfigurationException
	{
		this.filename = filename;
		
		// Get an XML reader, with validation
		xmlReader = SAXParserFactory.newInstance()
			.newSAXParser()
			.getXMLReader();
		// Without this feature, DTD validity problems are not reported through error(), so
		// errorCount would stay zero.
		xmlReader.setFeature ("http://xml.org/sax/features/validation",true);
		
		// The parse will call our methods to handle events
		xmlReader.setContentHandler (new DefaultHandler()
			{
				public void startDocument()
				{
					System.out.println ("Starting document "+filename);
				}

				public void endDocument()
				{
					System.out.println ("Finished parsing "+filename);
				}
			});

			xmlReader.setErrorHandler (new ErrorHandler()
			{
				public void warning (SAXParseException e)
				{
					System.out.println ("Warning at line "+e.getLineNumber()
						+": "+e.getMessage());
					warningCount++;
				}

				public void error (SAXParseException e)
				{
					System.out.println ("Validity Error at line "+e.getLineNumber()
						+": "+e.getMessage());
					errorCount++;
				}

				public void fatalError (SAXParseException e) throws SAXParseException
				{
					System.out.println ("Fatal Well-Formedness Error at line "
						+e.getLineNumber() + ": "+e.getMessage());
					// Rethrowing stops the parse; validate() catches this as a SAXException and
					// marks the document not well-formed.
					throw (e);
				}
			});
		}

		/** Validate the file */
		private void validate()
		{
			// Counters are reset so each call reports only its own parse.
			wellFormed = true;
			errorCount = 0;
			warningCount = 0;

			try
			{
				// Passing the file as a URL string gives the parser a base location for resolving
				// a relative DTD reference.
				xmlReader.parse (new File(filename).toURI().toString());
			}
			catch (IOException e)
			{
				System.out.println ("IOException: "+e.getMessage());
				// An unreadable file exits with status 1 before any summary is printed.
				System.exit (1);
			}
			catch (SAXException e)
			{
				// The error handler will have already printed the fatal error
				wellFormed = false;
			}

			// Counts from a parse stopped by a fatal error are incomplete, so they are not
			// reported.
			if (!wellFormed)
			{
				System.out.println ("This document (or its DTD) is not well-formed XML");
			}
			else
			{
				if ((warningCount+errorCount)==0)
					System.out.println ("No errors - this document is valid");
				else if (errorCount == 0)
					System.out.println (warningCount+" warnings, no errors - "
						+"this document is valid");
				else
					System.out.println (warningCount+" warnings "+errorCount+" errors - "
						+"this document is well-formed but not valid");
			}
		}
	}
