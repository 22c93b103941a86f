/*
 * Checks that the parameter-reference processor, given a ReposDLMMethod as delegate, turns each
 * element into a ReposDLMParmReference on the method's inParms or outParms. The element helper
 * drives one element per call in the order reset, setAttribute, setProperty, close, and the close
 * adds the reference once a delegate is set.
 */
package Server.RepositoryServices;

import static org.junit.Assert.*;

import JallaLin.XMLReposEntities.XMLDLMParamRef;

import org.junit.Test;

public class XMLDLMParamRefTest {

	/** Feeds one parameter reference element to the processor as the repository XML reader does. */
	private static void element(XMLDLMParamRef ref, String usage, String isBOArray) throws Exception {
		ref.reset();
		ref.setAttribute("MethodName", "Retrieve");
		ref.setAttribute("DLMParmName", "customer");
		// SeqNo arrives in two pieces that join: 1, then 2 with its trailing newline and spaces
		// trimmed, give seqNo 12.
		ref.setProperty("SeqNo", "1");
		ref.setProperty("SeqNo", "2\n      ");
		ref.setProperty("ParmUsage", usage);
		ref.setProperty("ParmObjType", "Customer\n      ");
		ref.setProperty("ParmVersionReq", "1.0.0");
		ref.setProperty("ParmStatus", "4");
		ref.setProperty("IsBOArray", isBOArray);
		ref.close();
	}

	@Test
	public void parameterReferencesAreAddedToTheirMethod() throws Exception {
		ReposDLMMethod method = new ReposDLMMethod("Retrieve");
		XMLDLMParamRef ref = new XMLDLMParamRef();
		// No delegate is set yet, so this element is dropped.
		element(ref, "1", "Yes");
		assertEquals(0, method.inParms.size());

		ref.setDelegate(method);
		element(ref, "1", "Yes");
		element(ref, "2", "yes");
		// Usage 1 goes to inParms, while 2 and the non-number x go to outParms, x with parmUsage
		// 0. IsBOArray is true for Yes but not for yes.
		element(ref, "x", "Yes");
		assertEquals(1, method.inParms.size());
		assertEquals(2, method.outParms.size());

		ReposDLMParmReference in = (ReposDLMParmReference) method.inParms.get(0);
		assertEquals("customer", in.parmName);
		assertEquals(12, in.seqNo);
		assertEquals("Customer", in.parmObjType);
		assertEquals("1.0.0", in.versionReq);
		assertEquals(4, in.parmStatus);
		assertTrue(in.isBOArray);
		ReposDLMParmReference out = (ReposDLMParmReference) method.outParms.get(0);
		assertEquals(2, out.parmUsage);
		assertFalse(out.isBOArray);
		assertEquals(0, ((ReposDLMParmReference) method.outParms.get(1)).parmUsage);

		// an element with neither SeqNo nor ParmObjType is added too
		ref.reset();
		ref.setAttribute("DLMParmName", "key");
		ref.setProperty("ParmUsage", "1");
		ref.close();
		assertEquals(2, method.inParms.size());
		assertEquals(0, ((ReposDLMParmReference) method.inParms.get(1)).seqNo);
	}
}
