/*
 * Tests a command-line XML validator by starting it in a child JVM whose working directory is a
 * temporary folder, so relative DTD references and the exit status behave as they do for users.
 * Before each test a DTD is written that requires a note with an id attribute and the elements to
 * then body. write adds a DOCTYPE naming that DTD to each XML file, and run stores the child's
 * standard output in out and its error stream in err for the assertions.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs ValidateXML.main in a child JVM, as its users do, and checks
 * what it prints and its exit status.
 */
public class ValidateXMLTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Standard output and error of the last run */
	private String out, err;

	@Before
	public void writeDtd() throws Exception
	{
		write ("note.dtd", "<!ELEMENT note (to,body)>\n"
			+"<!ATTLIST note id CDATA #REQUIRED>\n"
			+"<!ELEMENT to (#PCDATA)>\n<!ELEMENT body (#PCDATA)>\n");
	}

	/** Writes a document that refers to note.dtd relatively */
	private void write (String name, String body) throws Exception
	{
		// Only XML files get the prolog, so the DTD stays a bare list of declarations.
		if (!name.endsWith (".dtd"))
			body = "<?xml version=\"1.0\"?>\n<!DOCTYPE note SYSTEM \"note.dtd\">\n"+body;
		Files.writeString (new File (folder.getRoot(), name).toPath(), body);
	}

	/** Runs the program in the temporary folder and returns its exit status */
	private int run (String... args) throws Exception
	{
		// Four fixed slots for the java binary, -cp, the classpath and the main class come before
		// the program's arguments, so one argument gives an array of length five.
		String[] command = new String[args.length+4];
		command[0] = System.getProperty ("java.home")+"/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty ("java.class.path");
		command[3] = "ValidateXML";
		System.arraycopy (args, 0, command, 4, args.length);
		File errFile = folder.newFile();
		Process p = new ProcessBuilder (command).directory (folder.getRoot())
			.redirectError (errFile).start();
		// Reading stdout to its end before waitFor keeps a full pipe from stalling the child, and
		// stderr goes to a file so it needs no second reader.
		out = new String (p.getInputStream().readAllBytes());
		int status = p.waitFor();
		err = Files.readString (errFile.toPath());
		return status;
	}

	@Test
	public void validDocument() throws Exception
	{
		write ("valid.xml", "<note id=\"1\"><to>A</to><body>B</body></note>\n");
		assertEquals (0, run ("valid.xml"));
		assertEquals ("Starting document valid.xml\nFinished parsing valid.xml\n"
			+"No errors - this document is valid\n", out);
		// '#' and '%' belong to the file's name, not to a URL
		write ("note #1 100%.xml", "<note id=\"1\"><to>A</to><body>B</body></note>\n");
		assertEquals (out, 0, run ("note #1 100%.xml"));
		assertTrue (out, out.endsWith ("No errors - this document is valid\n"));
	}

	@Test
	public void invalidDocumentCountsEachError() throws Exception
	{
		write ("invalid.xml", "<note>\n<body>B</body><to>A</to></note>\n");
		assertEquals (0, run ("invalid.xml"));
		// With limit -1 trailing pieces are kept, so pieces minus one equals the matches: the
		// missing id and body placed before to.
		assertEquals (2, out.split ("Validity Error at line \\d+: ", -1).length-1);
		assertTrue (out, out.contains ("Finished parsing invalid.xml\n"
			+"0 warnings 2 errors - this document is well-formed but not valid\n"));
	}

	@Test
	public void notWellFormedDocumentStops() throws Exception
	{
		write ("broken.xml", "<note id=\"1\"><to>A</body></note>\n");
		assertEquals (0, run ("broken.xml"));
		assertTrue (out, out.contains ("Fatal Well-Formedness Error at line 3: "));
		assertTrue (out, out.endsWith ("This document (or its DTD) is not well-formed XML\n"));
		assertFalse (out, out.contains ("Finished parsing"));
		assertFalse (out, out.contains ("warnings"));
	}

	@Test
	public void wrongArgumentCount() throws Exception
	{
		assertEquals (1, run());
		assertEquals ("Usage java ValidateXML xmlfile\n", err);
		assertEquals ("", out);
	}

	@Test
	public void unreadableFile() throws Exception
	{
		assertEquals (1, run ("missing.xml"));
		assertTrue (out, out.startsWith ("IOException: "));
		// A single line shows that nothing is printed after the IOException message.
		assertEquals (out, 1, out.split ("\n").length);
	}
}
