package com.gallatix.commons;

/**
 * A plain object to synchronize on.
 */
public class Mutex {
}
