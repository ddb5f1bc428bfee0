package com.gallatix.server.commons.persistence;

import java.util.List;

/**
 * Interface for persisting serializable objects in a store, e.g. as files in a directory, or in a database.<br>
 * Keys, returned from listKeysLike(), may be turned into byte arrays, using UTF-8 representation.
 *
 */
public interface ObjectPersistence {
	
	/**
	 * Delete an object.
	 * 
	 * @param oid			- Object identifier.
	 * @throws PersistenceException	- Thrown on error
	 */
	public void deleteObject(byte[] oid) throws PersistenceException;
	
	/**
	 * Delete an object.
	 * 
	 * @param key					- Object key to be deleted.
	 * @throws PersistenceException	- Thrown on error
	 */
	public void deleteObject(String key) throws PersistenceException;

	/**
	 * Read a serialized object from the persistence store.
	 * 
	 * @param oid			- Object identifier.
	 * @return				- The object
	 * @throws PersistenceException	- Thrown on error
	 */
	public Object readObject(byte[] oid) throws PersistenceException;

	/**
	 * Read a serialized object from the persistence store.
	 *
	 * @param key					- The Object key
	 * @return				- The object
	 * @throws PersistenceException	- Thrown on error
	 */
	public Object readObject(String key) throws PersistenceException;
	
	/**
	 * Write a serializable Object to the persistence store.
	 * 
	 * @param oid			- Object identifier.
	 * @param obj			- Object to be persisted
	 * @throws PersistenceException	- Thrown on error
	 */
	public void writeObject(byte[] oid, Object obj) throws PersistenceException;

	/**
	 * Write a serializable Object to the persistence store.
	 * 
	 * @param key					- The Object key
	 * @param obj					- Object to be persisted
	 * @throws PersistenceException	- Thrown on error
	 */
	public void writeObject(String key, Object obj) throws PersistenceException;
	
	/**
	 * List keys like the specified string ('like' is implementation specific, not SQL, i.e. not regex)
	 * 
	 * @param like		- String to search by...
	 * @return			- List of keys that are 'like' the specified parameter.
	 */
	public List<String> listKeysLike(String like);
	
}
