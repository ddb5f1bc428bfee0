/*
 * Stores each object by Java serialization in its own file under one directory. The file is named
 * from the key decoded as UTF-8, with '.oid' appended. The constructor checks or creates the
 * directory, and every read, write and delete maps its key through getFile. As a result, a String
 * key and a byte-array key reach the same file when the string's UTF-8 bytes match. I/O and
 * class-lookup failures are logged and rethrown as PersistenceException with the cause attached,
 * and listKeysLike strips the extension to give keys back.
 */
package com.gallatix.server.commons.persistence;

import com.gallatix.commons.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File persistence.<br>
 * Persists serializable objects in a directory as files.<br>
 * The filenames have extension '.oid' added.<br>Byte array keys are UTF-8 - extension '.oid' added.<br>
 *
 */
public class FilePersistence implements ObjectPersistence {
	public static final String DEF_EXT = ".oid";

	private static final Logger LOGGER = LoggerFactory.getLogger(FilePersistence.class);

	/** Persistence directory */
	private File dbDir;
	
	/**
	 * Constructor.
	 * 
	 * @param persistenceDir		- Persistence directory
	 * @throws PersistenceException	- Thrown if database directory doesn't exist and cannot be created.
	 */
	public FilePersistence(String persistenceDir) throws PersistenceException {
	
		// dbDir is assigned only inside createDirs, so this call must run before any other method
		// uses it.
		createDirs(persistenceDir);
	}

	@Override
	public void deleteObject(byte[] oid) throws PersistenceException {		
		File f = getFile(oid);
		try {
			// forceDelete throws when the file does not exist, so deleting an unknown key fails
			// with PersistenceException.
			FileUtils.forceDelete(f);
		}
		catch (IOException e) {
			LOGGER.debug("", e);
			throw new PersistenceException(e.getMessage(), e);
		}
	}

	@Override
	public Object readObject(byte[] oid) throws PersistenceException {	
		File f  = getFile(oid);
		// A missing key is reported as a PersistenceException, never as a null result.
		if(!f.exists()) {
			LOGGER.debug("{} does not exist.", f);
			throw new PersistenceException(f.getName() + " does not exist");
		}
		Object dbObject = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			ObjectInputStream ois = new ObjectInputStream(fis);
			dbObject = ois.readObject();			
		}
		catch (ClassNotFoundException | IOException e) {
			LOGGER.error("Cannot read object from {}.", f.getName(), e);
			throw new PersistenceException("Cannot read object from " + f.getName(), e);
		}
		finally {
			// The file is closed even when no object stream could be built on it.
			if(fis != null)
				try {
					fis.close();
				}
				catch (IOException e) {
					LOGGER.debug("Error closing file", e);
				}
		}
		return dbObject;
	}

	@Override
	public void writeObject(byte[] oid, Object pers) throws PersistenceException {
		File f = getFile(oid);	
		ObjectOutputStream oos = null;
		try {
			// FileOutputStream truncates an existing file, so writing to an existing key replaces
			// its stored object.
			oos = new ObjectOutputStream(new FileOutputStream(f));
			oos.writeObject(pers);
        	oos.flush();
		}
		catch (IOException e) {
			LOGGER.error("Cannot write object to {}.", f.getName(), e);
			throw new PersistenceException("Cannot write object to " + f.getName(), e);
		}
		finally {
			if(oos != null)
				try {
					oos.close();
				}
				catch (Exception e) {
					LOGGER.debug("Error closing file", e);
				}
		}
	}

	@Override
	public void deleteObject(String key) throws PersistenceException {
		deleteObject(key.getBytes(Constants.UTF8));
	}

	@Override
	public Object readObject(String key) throws PersistenceException {
		return readObject(key.getBytes(Constants.UTF8));
	}

	@Override
	public void writeObject(String key, Object pers) throws PersistenceException {
		writeObject(key.getBytes(Constants.UTF8), pers);
	}

	@Override
	public List<String> listKeysLike(final String prefix)  {
		String[] names = dbDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Matching is done on the whole file name, so the prefix "abc" matches both
				// "abc.oid" and "abcd.oid".
				return name.startsWith(prefix);
			}
		});
		List<String> list = new ArrayList<String>();
		// File.list returns null when the directory cannot be read, which yields an empty list
		// here.
		if(names != null)
			for (String name : names)
				list.add(StringUtils.removeEnd(name, DEF_EXT));

		return list;
	}

	private void createDirs(String dbPath) throws PersistenceException {
    	
        dbDir = new File(dbPath);
        if(!dbDir.exists()) {
            // An existing directory is used as it is; only a missing path is created, including
            // any missing parents.
            if (!dbDir.mkdirs()) {
            	LOGGER.error("Failed to create persistencepath {}", dbDir.getAbsolutePath());
                throw new PersistenceException("Failed to create persistencepath " + dbPath);
            }
        }
        else if(!dbDir.isDirectory()) {
        	LOGGER.error("{} is not a directory", dbDir.getAbsolutePath());
        	throw new PersistenceException(dbPath + " is not a directory");
        } 
	}
	
	private File getFile(byte[] oid) {
		// For example, the key "user1" maps to the file user1.oid inside dbDir.
		return new File(dbDir, new String(oid, Constants.UTF8) + DEF_EXT);
	}

}
