/*
 * Exercises the value semantics of ManagedObject, which holds a name, a CORBA object reference and
 * a corbaloc string. Each test builds instances from a Mockito mock reference and the two corbaloc
 * constants, which differ only in host. It then compares them through the accessors, equals,
 * hashCode and toString. Together the tests pin down that all three fields count for equality and
 * hashing, while toString reflects the name and corbaloc but not the reference.
 */
package com.gallatix.server.commons;

import org.junit.Assert;
import org.junit.Test;
import org.mockito.Mockito;

/**
 * Tests the ManagedObject class.
 *
 */
@SuppressWarnings("nls")
public class ManagedObjectTest
{
    // Private Constants ---------------------------------------------------------------------------------------------------------

    /**
     * A test corbaloc to use for the service.
     */
    private static final String CLOC1 = "corbaloc:iiop:1.2@localhost:6666/Test/Test/Test";

    /**
     * Another test corbaloc to use for the service.
     */
    private static final String CLOC2 = "corbaloc:iiop:1.2@somewhere:6666/Test/Test/Test";

    /**
     * Creates a new instance of the ManagedObjectTest test class.
     *
     */
    public ManagedObjectTest()
    {
    }

    /**
     * Checks the ManagedObject constructor.
     *
     * @throws Exception If an error occurs.
     */
    @Test
    public void checkCtor() throws Exception
    {
        // Mocking the CORBA reference means no ORB has to run; the accessor assertions check that
        // the constructor keeps each argument as given, in the order name, reference, corbaloc.
        org.omg.CORBA.Object oref = Mockito.mock(org.omg.CORBA.Object.class);
        ManagedObject mo = new ManagedObject("OID", oref, CLOC1);

        Assert.assertNotNull(mo);
        Assert.assertEquals("OID", mo.getObjectName());
        Assert.assertEquals(CLOC1, mo.getCorbaloc());
        Assert.assertEquals(oref, mo.getObjectRef());
    }

    /**
     * Checks the ManagedObject equals method.
     *
     * @throws Exception If an error occurs.
     */
    @Test
    public void checkEquals() throws Exception
    {
        org.omg.CORBA.Object oref = Mockito.mock(org.omg.CORBA.Object.class);
        ManagedObject mo1 = new ManagedObject("OID", oref, CLOC1);
        Assert.assertNotNull(mo1);

        // Both instances share the same mock, so the references compare equal; equality is
        // asserted in both directions to check that equals is symmetric.
        ManagedObject mo2 = new ManagedObject("OID", oref, CLOC1);
        Assert.assertNotNull(mo2);

        Assert.assertEquals(mo1, mo2);
        Assert.assertEquals(mo2, mo1);
    }

    /**
     * Checks the ManagedObject equals method.
     *
     * @throws Exception If an error occurs.
     */
    @Test
    public void checkNotEquals() throws Exception
    {
        org.omg.CORBA.Object oref = Mockito.mock(org.omg.CORBA.Object.class);
        Assert.assertNotNull(oref);

        ManagedObject mo1 = new ManagedObject("OID", oref, CLOC1);
        Assert.assertNotNull(mo1);

        // Only the host in the corbaloc differs here; each of the three blocks in this test varies
        // one field while keeping the other two equal, so each field on its own is shown to affect
        // equality.
        ManagedObject mo2 = new ManagedObject("OID", oref, CLOC2);
        Assert.assertNotNull(mo2);

        Assert.assertNotEquals(mo1, mo2);

        mo1 = new ManagedObject("OID1", oref, CLOC1);
        Assert.assertNotNull(mo1);

        mo2 = new ManagedObject("OID2", oref, CLOC1);
        Assert.assertNotNull(mo2);

        Assert.assertNotEquals(mo1, mo2);

        mo1 = new ManagedObject("OID", oref, CLOC1);
        Assert.assertNotNull(mo1);

        // The constructor and equals must accept a null reference without throwing, and the result
        // must still be unequal to an object built with the mock.
        mo2 = new ManagedObject("OID", null, CLOC1);
        Assert.assertNotNull(mo2);

        Assert.assertNotEquals(mo1, mo2);
    }

    /**
     * Checks the ManagedObject hash code.
     *
     * @throws Exception If an error occurs.
     */
    @Test
    public void checkHash() throws Exception
    {
        org.omg.CORBA.Object oref = Mockito.mock(org.omg.CORBA.Object.class);
        ManagedObject mo1 = new ManagedObject("OID", oref, CLOC1);
        Assert.assertNotNull(mo1);

        ManagedObject mo2 = new ManagedObject("OID", oref, CLOC1);
        Assert.assertNotNull(mo2);

        // Equal objects must give equal hash codes, as the hashCode contract requires for use as
        // keys in hash-based collections.
        Assert.assertEquals(mo1.hashCode(), mo2.hashCode());
    }

    /**
     * Checks the ManagedObject hash code.
     *
     * @throws Exception If an error occurs.
     */
    @Test
    public void checkHashNotEquals() throws Exception
    {
        org.omg.CORBA.Object oref = Mockito.mock(org.omg.CORBA.Object.class);
        ManagedObject mo1 = new ManagedObject("OID", oref, CLOC1);
        Assert.assertNotNull(mo1);

        ManagedObject mo2 = new ManagedObject("OID", oref, CLOC2);
        Assert.assertNotNull(mo2);

        // The hashCode contract does not require unequal hashes; this asserts that each field,
        // including a null reference at the end, changes the hash for these particular values.
        Assert.assertNotEquals(mo1.hashCode(), mo2.hashCode());

        mo1 = new ManagedObject("OID1", oref, CLOC1);
        Assert.assertNotNull(mo1);

        mo2 = new ManagedObject("OID2", oref, CLOC1);
        Assert.assertNotNull(mo2);

        Assert.assertNotEquals(mo1.hashCode(), mo2.hashCode());

        mo1 = new ManagedObject("OID", oref, CLOC1);
        Assert.assertNotNull(mo1);

        mo2 = new ManagedObject("OID", null, CLOC1);
        Assert.assertNotNull(mo2);

        Assert.assertNotEquals(mo1.hashCode(), mo2.hashCode());
    }

    /**
     * Checks the ManagedObject to string.
     *
     * @throws Exception If an error occurs.
     */
    @Test
    public void checkToString() throws Exception
    {
        org.omg.CORBA.Object oref = Mockito.mock(org.omg.CORBA.Object.class);
        ManagedObject mo1 = new ManagedObject("OID", oref, CLOC1);
        Assert.assertNotNull(mo1);

        ManagedObject mo2 = new ManagedObject("OID", oref, CLOC1);
        Assert.assertNotNull(mo2);

        Assert.assertEquals(mo1.toString(), mo2.toString());
    }

    /**
     * Checks the ManagedObject to string.
     *
     * @throws Exception If an error occurs.
     */
    @Test
    public void checkToStringNotEquals() throws Exception
    {
        org.omg.CORBA.Object oref = Mockito.mock(org.omg.CORBA.Object.class);
        ManagedObject mo1 = new ManagedObject("OID", oref, CLOC1);
        Assert.assertNotNull(mo1);

        ManagedObject mo2 = new ManagedObject("OID", oref, CLOC2);
        Assert.assertNotNull(mo2);

        Assert.assertNotEquals(mo1.toString(), mo2.toString());

        mo1 = new ManagedObject("OID1", oref, CLOC1);
        Assert.assertNotNull(mo1);

        mo2 = new ManagedObject("OID2", oref, CLOC1);
        Assert.assertNotNull(mo2);

        Assert.assertNotEquals(mo1.toString(), mo2.toString());

        mo1 = new ManagedObject("OID", oref, CLOC1);
        Assert.assertNotNull(mo1);

        mo2 = new ManagedObject("OID", null, CLOC1);
        Assert.assertNotNull(mo2);

        // Unlike equals and hashCode, toString is expected to match here, so the reference must
        // not appear in the string form; adding it would break this assertion.
        Assert.assertEquals(mo1.toString(), mo2.toString());
    }
}
