/*
 * Smallest concrete subclass, letting tests construct the abstract wrapper with a chosen
 * configuration.
 */
package com.gallatix.server.commons.domain;

import com.gallatix.server.commons.configuration.ServerConfiguration;

/**
 * Test class for testing AbstractWrapper
 */
public class MockWrapper extends AbstractWrapper
{
    protected MockWrapper(ServerConfiguration serverConfig)
    {
        super(serverConfig);
    }
}
