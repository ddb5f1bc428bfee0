package com.gallatix.server.commons.dao;

import java.io.File;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.io.FileUtils;

/**
 * Utility method to call the RUNSCRIPT command prior to running unit tests.
 * <p>
 * Has a reference to the sql directory hard coded in
 */
public final class TestHelper
{
    /**
     * Runs the test schema script against the database at the given URL. The script path is
     * relative, so tests must start from the project root.
     */
    public static void prepareDatabase (String url) throws Exception
    {
        Connection con = DriverManager.getConnection(url,
                                                     "username",
                                                     "password");
        try
        {
            CallableStatement cs = con.prepareCall("RUNSCRIPT FROM './src/test/resources/sql/isis.sql'");
            cs.execute();
        }
        finally
        {
            // Closing in finally frees the connection even when the script fails, so a bad script
            // does not leak it into later tests.
            con.close();
        }
    }

    // shuts the database down and removes its directory
    public static void cleanUpDatabase (String url, String directory) throws Exception
    {
        Connection con = DriverManager.getConnection(url,
                                                     "username",
                                                     "password");
        try
        {
            // COMPACT shuts the database down before its files are removed; deleting an open
            // database directory could fail or leave files behind.
            CallableStatement cs = con.prepareCall("SHUTDOWN COMPACT");
            cs.execute();
        }
        finally
        {
            // The directory is deleted even if shutdown threw, and a failed delete only prints a
            // trace, so cleanup never hides the original error.
            File dir = new File(directory);
            try
            {
                FileUtils.deleteDirectory(dir);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            con.close();
        }
    }

    private TestHelper(){}
}
