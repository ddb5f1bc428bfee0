/*
 * Checks FilePersistence, the file-backed ObjectPersistence, against a scratch directory under
 * target. Each key, given as a String or as its UTF-8 bytes, becomes one <key>.oid file. The tests
 * write, read back, delete and list objects by a key fragment. They also check the exact
 * PersistenceException messages and causes for a non-directory path, missing keys, corrupt files
 * and unserializable objects. The directory is wiped before and after every test so that each one
 * starts empty.
 */
package com.gallatix.server.commons.persistence;

import com.gallatix.commons.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.NotSerializableException;
import java.io.StreamCorruptedException;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Unit cases for the object persistence manager.
 */
public class ObjectPersistenceTest
{
    /**
     * The key TestPersistence maps to this file because each key is stored as <key>.oid under
     * DIR_NAME, as the tests below assert.
     */
    private final static String F_NAME = "target/persistence/TestPersistence.oid";
    private final static String DIR_NAME = "target/persistence";

    /**
     * deleteDirectory returns quietly when the directory is absent, so this setup works on a first
     * run and still clears files left by an earlier test.
     */
    @Before
    public void before() throws Exception
    {
        File d = new File(DIR_NAME);
        FileUtils.deleteDirectory(d);
    }

    @After
    public void after() throws Exception
    {
        File d = new File(DIR_NAME);
        FileUtils.deleteDirectory(d);
    }

    @Test
    public void checkCtorFailNotDir() throws Exception
    {
        // A plain file is created at the directory path so the constructor has to refuse it. This
        // relies on before() having removed any directory there.
        File f = new File(DIR_NAME);
        f.createNewFile();
        assertTrue(f.exists());
        assertFalse(f.isDirectory());
        try
        {
            new FilePersistence(DIR_NAME);
            fail();
        }
        catch (PersistenceException e)
        {
            assertEquals("target/persistence is not a directory", e.getMessage());
        }
        finally
        {
            // The stray file is removed in finally so that after(), which expects a directory or
            // nothing at this path, does not run into a plain file.
            f.delete();
        }
    }

    @Test
    public void checkReadWriteObjectOid() throws Exception
    {
        // The constructor is expected to create the directory that before() removed, since F_NAME
        // must exist after the write.
        ObjectPersistence objPersistence = new FilePersistence(DIR_NAME);
        SerialObject so = new SerialObject("TestName", 22);
        // The byte-array key is the UTF-8 encoding of TestPersistence and must land in the same
        // file as the String form would.
        objPersistence.writeObject("TestPersistence".getBytes(Constants.UTF8), so);

        File f = new File(F_NAME);
        assertTrue(f.exists());

        SerialObject so2 = (SerialObject) objPersistence.readObject("TestPersistence".getBytes(
            Constants.UTF8));
        assertNotNull(so2);
        assertEquals(so, so2);
    }

    @Test
    public void checkDeleteObjectOid() throws Exception
    {
        ObjectPersistence objPersistence = new FilePersistence(DIR_NAME);
        SerialObject so = new SerialObject("TestName", 22);
        objPersistence.writeObject("TestPersistence".getBytes(Constants.UTF8), so);

        File f = new File(F_NAME);
        assertTrue(f.exists());

        objPersistence.deleteObject("TestPersistence".getBytes(Constants.UTF8));
        assertFalse(f.exists());
    }

    @Test
    public void checkDeleteNoObject() throws Exception
    {
        ObjectPersistence objPersistence = new FilePersistence(DIR_NAME);

        try
        {
            objPersistence.deleteObject("gobbledegook".getBytes(Constants.UTF8));
            fail();
        }
        catch(PersistenceException e)
        {
            // Deleting a missing key is an error, not a no-op. Its message carries the full path,
            // whereas read errors name only <key>.oid.
            assertEquals("File does not exist: target/persistence/gobbledegook.oid", e.getMessage());
        }
    }

    @Test
    public void checkReadWriteObjectStr() throws Exception
    {
        ObjectPersistence objPersistence = new FilePersistence(DIR_NAME);
        SerialObject so = new SerialObject("TestName", 22);
        objPersistence.writeObject("TestPersistence", so);

        File f = new File(F_NAME);
        assertTrue(f.exists());

        SerialObject so2 = (SerialObject) objPersistence.readObject("TestPersistence");
        assertNotNull(so2);
        assertEquals(so, so2);
    }

    @Test
    public void checkDeleteObjectStr() throws Exception
    {
        ObjectPersistence objPersistence = new FilePersistence(DIR_NAME);
        SerialObject so = new SerialObject("TestName", 22);
        objPersistence.writeObject("TestPersistence", so);

        File f = new File(F_NAME);
        assertTrue(f.exists());

        objPersistence.deleteObject("TestPersistence");
        assertFalse(f.exists());
    }

    @Test
    public void checkDeleteNoObjectStr() throws Exception
    {
        ObjectPersistence objPersistence = new FilePersistence(DIR_NAME);
        try
        {
            objPersistence.deleteObject("gobbledegook");
            fail();
        }
        catch(PersistenceException e)
        {
            assertEquals("File does not exist: target/persistence/gobbledegook.oid", e.getMessage());
        }
    }

    @Test
    public void checkList() throws Exception
    {
        ObjectPersistence objPersistence = new FilePersistence(DIR_NAME);
        SerialObject so = new SerialObject("TestName", 22);
        objPersistence.writeObject("TestObject1", so);
        objPersistence.writeObject("TestObject2", so);
        objPersistence.writeObject("TestObject3", so);
        objPersistence.writeObject("BullDroppings", so);

        // Test matches the three TestObject keys but not BullDroppings. The returned entries are
        // bare keys without the .oid suffix.
        List<String> keys = objPersistence.listKeysLike("Test");
        assertFalse(keys.isEmpty());
        assertEquals(3, keys.size());
        assertTrue(keys.contains("TestObject1"));
        assertTrue(keys.contains("TestObject2"));
        assertTrue(keys.contains("TestObject3"));

        List<String> keys2 = objPersistence.listKeysLike("Bull");
        assertFalse(keys2.isEmpty());
        assertEquals(1, keys2.size());
        assertTrue(keys2.contains("BullDroppings"));
        // Once a key is deleted, the next listing must drop it, so listing reflects deletions at
        // once.
        objPersistence.deleteObject("BullDroppings");
        keys = objPersistence.listKeysLike("Bull");
        assertTrue(keys.isEmpty());

        objPersistence.deleteObject("TestObject1");
        objPersistence.deleteObject("TestObject2");
        objPersistence.deleteObject("TestObject3");
        keys = objPersistence.listKeysLike("Test");
        assertTrue(keys.isEmpty());
    }

    @Test
    public void checkReadNoObject() throws Exception
    {
        ObjectPersistence objPersistence = new FilePersistence(DIR_NAME);
        try
        {
            objPersistence.readObject("TestPersistence");
            fail();
        }
        catch (PersistenceException e)
        {
            assertEquals("TestPersistence.oid does not exist", e.getMessage());
        }
    }

    @Test
    public void checkReadBadObject() throws Exception
    {
        // The persistence is built first so that its directory exists before the FileOutputStream
        // opens F_NAME inside it.
        ObjectPersistence objPersistence = new FilePersistence(DIR_NAME);
        FileOutputStream fos = new FileOutputStream(new File(F_NAME));
        // Twenty random bytes will almost never begin with the Java serialization stream header.
        // Reading therefore fails with a StreamCorruptedException, which must come back wrapped as
        // the cause.
        byte[] data = new byte[20];
        Random rand = new Random();
        rand.nextBytes(data);
        fos.write(data);
        fos.close();
        try
        {
            objPersistence.readObject("TestPersistence");
            fail();
        }
        catch(PersistenceException e)
        {
            assertEquals("Cannot read object from TestPersistence.oid", e.getMessage());
            assertTrue(e.getCause() instanceof StreamCorruptedException);
        }
    }

    @Test
    public void checkWriteBadObject() throws Exception
    {
        ObjectPersistence objPersistence = new FilePersistence(DIR_NAME);
        // stub that cannot be serialized
        NotSerialObject nso = new NotSerialObject(null);
        try
        {
            objPersistence.writeObject("TestPersistence", nso);
            fail();
        }
        catch (PersistenceException e)
        {
            assertEquals("Cannot write object to TestPersistence.oid", e.getMessage());
            // The NotSerializableException raised by object serialization must be kept as the
            // cause, and the message names only the file, not its path.
            assertTrue(e.getCause() instanceof NotSerializableException);
        }
    }
}
