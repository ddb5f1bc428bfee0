/*
 * Checks each static AlertFactory method by building an alert and comparing its source IDs,
 * severity level, raw message pattern and formatted message against fixed expectations. The
 * pattern assertions pin the exact text with its numbered placeholders, and the getMessage
 * assertions show which factory argument ends up in which placeholder. Factory methods that take a
 * source ID set are expected to keep the caller's set. The naming-related ones without that
 * parameter are expected to supply their own set containing NamingService. The tests share only
 * the sourceIds field, which is filled before each test.
 */
package com.gallatix.server.commons.alerts;

import com.gallatix.commons.alerts.Alert;
import com.gallatix.commons.alerts.Level;

import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.omg.PortableInterceptor.InvalidSlot;

/**
 * Tests the AlertFactory class.
 *
 */
@SuppressWarnings("nls")
public class AlertFactoryTest
{
    /** The source IDs to use in the test. */
    private Set<String> sourceIds;

    /**
     * Construct the AlertFactoryTest test class.
     *
     */
    public AlertFactoryTest()
    {
        super();
        // The set is created in the constructor; JUnit 4 builds a fresh test instance for every
        // test method, so each test starts from a new empty set and before() adds its single
        // entry.
        sourceIds = new HashSet<String>();
    }

    /**
     * Sets up the test.
     *
     */
    @Before
    public void before()
    {
        // After this the set holds exactly the one ID test; assertEquals compares it by content
        // with the alert's source IDs, so the factory must hand back a set equal to the one passed
        // in.
        sourceIds.add("test");
    }

    /**
     * Tests the getMonitorDisconnFailed method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkMonitorDisconnectAlert() throws Exception
    {
        // The detail string fills placeholder {0}, so the pattern ending in - {0} becomes one
        // ending in - test error; getMessage is called with null in every test here, and the
        // formatted text is still expected in full.
        Alert alert = AlertFactory.getMonitorDisconnFailed(sourceIds, "test error");
        Assert.assertNotNull(alert);
        Assert.assertEquals(sourceIds, alert.getSourceIds());
        Assert.assertEquals(Level.ERROR, alert.getLevel());
        Assert.assertEquals("Failed to disconnect from Monitor - {0}", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Failed to disconnect from Monitor - test error", alert.getMessage(null));
    }

    /**
     * Tests the getMonitorRegisterFailed method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkMonitorRegisterFailed() throws Exception
    {
        Alert alert = AlertFactory.getMonitorRegisterFailed(sourceIds, "test error");
        Assert.assertNotNull(alert);
        Assert.assertEquals(sourceIds, alert.getSourceIds());
        Assert.assertEquals(Level.ERROR, alert.getLevel());
        Assert.assertEquals("Failed to register with Monitor - {0}", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Failed to register with Monitor - test error", alert.getMessage(null));
    }

    /**
     * Tests the getMonitorInvokeFailed method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkMonitorInvokeFailed() throws Exception
    {
        Alert alert = AlertFactory.getMonitorInvokeFailed(sourceIds, "test error");
        Assert.assertNotNull(alert);
        Assert.assertEquals(sourceIds, alert.getSourceIds());
        Assert.assertEquals(Level.ERROR, alert.getLevel());
        Assert.assertEquals("Failed to refresh Monitor - {0}", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Failed to refresh Monitor - test error", alert.getMessage(null));
    }

    /**
     * Tests the getMonitorConnFailed method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkMonitorConnFailed() throws Exception
    {
        // This factory takes no detail argument and its pattern is fixed text with no placeholder,
        // so the pattern and the formatted message are expected to be identical.
        Alert alert = AlertFactory.getMonitorConnFailed(sourceIds);
        Assert.assertNotNull(alert);
        Assert.assertEquals(sourceIds, alert.getSourceIds());
        Assert.assertEquals(Level.ERROR, alert.getLevel());
        Assert.assertEquals("Failed to connect to Monitor 10 times", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Failed to connect to Monitor 10 times", alert.getMessage(null));
    }

    /**
     * Tests the getNamingFail method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkNamingFailed() throws Exception
    {
        // No source IDs are passed, so the test uses contains rather than equality: the factory is
        // expected to supply a set that includes NamingService, and further entries would not fail
        // the check.
        Alert alert = AlertFactory.getNamingFail();
        Assert.assertNotNull(alert);
        Assert.assertTrue(alert.getSourceIds().contains("NamingService"));
        Assert.assertEquals(Level.ERROR, alert.getLevel());
        Assert.assertEquals("Failed to get Initial Naming Context.", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Failed to get Initial Naming Context.", alert.getMessage(null));
    }

    /**
     * Tests the getLookupFailed method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkLookupFailed() throws Exception
    {
        // The looked-up name fills {0}, giving Failed to lookup test. with the trailing full stop
        // kept from the pattern.
        Alert alert = AlertFactory.getLookupFailed("test");
        Assert.assertNotNull(alert);
        Assert.assertTrue(alert.getSourceIds().contains("NamingService"));
        Assert.assertEquals(Level.ERROR, alert.getLevel());
        Assert.assertEquals("Failed to lookup {0}.", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Failed to lookup test.", alert.getMessage(null));
    }

    /**
     * Tests the getCreatePOAFail method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkCreatePOAFail() throws Exception
    {
        // The POA name fills {0}; this factory and getCreateORBFail keep the caller's source IDs,
        // unlike the naming alerts that build their own set.
        Alert alert = AlertFactory.getCreatePOAFail(sourceIds, "test");
        Assert.assertNotNull(alert);
        Assert.assertEquals(sourceIds, alert.getSourceIds());
        Assert.assertEquals(Level.ERROR, alert.getLevel());
        Assert.assertEquals("Failed to create working POA {0}.", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Failed to create working POA test.", alert.getMessage(null));
    }

    /**
     * Tests the getCreateORBFail method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkCreateORBFail() throws Exception
    {
        Alert alert = AlertFactory.getCreateORBFail(sourceIds);
        Assert.assertNotNull(alert);
        Assert.assertEquals(sourceIds, alert.getSourceIds());
        Assert.assertEquals(Level.ERROR, alert.getLevel());
        Assert.assertEquals("Failed to create ORB.", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Failed to create ORB.", alert.getMessage(null));
    }

    /**
     * Tests the getServiceReady.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkServiceReady() throws Exception
    {
        Alert alert = AlertFactory.getServiceReady(sourceIds, "test");
        Assert.assertNotNull(alert);
        Assert.assertEquals(sourceIds, alert.getSourceIds());
        // Ready and terminated notices are expected at INFO, unlike the ERROR level of the failure
        // alerts in this file; the service name fills {0} in both patterns.
        Assert.assertEquals(Level.INFO, alert.getLevel());
        Assert.assertEquals("Service {0} is ready.", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Service test is ready.", alert.getMessage(null));
    }

    /**
     * Tests the getServiceEnds.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkServiceEnds() throws Exception
    {
        Alert alert = AlertFactory.getServiceEnds(sourceIds, "test");
        Assert.assertNotNull(alert);
        Assert.assertEquals(sourceIds, alert.getSourceIds());
        Assert.assertEquals(Level.INFO, alert.getLevel());
        Assert.assertEquals("Service {0} has terminated.", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Service test has terminated.", alert.getMessage(null));
    }

    /**
     * Tests the getBindNoServant method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkBindNoServant() throws Exception
    {
        Alert alert = AlertFactory.getBindNoServant();
        Assert.assertNotNull(alert);
        Assert.assertTrue(alert.getSourceIds().contains("NamingService"));
        Assert.assertEquals(Level.ERROR, alert.getLevel());
        Assert.assertEquals("There is no servant to bind.", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("There is no servant to bind.", alert.getMessage(null));
    }

    /**
     * Tests the getBindServantFailed method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkBindServantFailed() throws Exception
    {
        // Only the NamingException's message text, test error message, is expected in {1}, not the
        // exception's full string form, after the binding name in {0}.
        Alert alert = AlertFactory.getBindServantFailed("context/name", new NamingException("test error message"));
        Assert.assertNotNull(alert);
        Assert.assertTrue(alert.getSourceIds().contains("NamingService"));
        Assert.assertEquals(Level.ERROR, alert.getLevel());
        Assert.assertEquals("Failed to bind Servant to {0}. {1}", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Failed to bind Servant to context/name. test error message", alert.getMessage(null));
    }

    /**
     * Tests the getUnbindServantFailed method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkUnbindServantFailed() throws Exception
    {
        // The unbind pattern puts the name in {0} and the exception message in {1}, in the same
        // way as the bind case above, but with the name placed mid-sentence.
        Alert alert = AlertFactory.getUnbindServantFailed("context/name", new NamingException("test error message"));
        Assert.assertNotNull(alert);
        Assert.assertTrue(alert.getSourceIds().contains("NamingService"));
        Assert.assertEquals(Level.ERROR, alert.getLevel());
        Assert.assertEquals("Failed to unbind {0} from Naming Service. {1}", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Failed to unbind context/name from Naming Service. test error message", alert.getMessage(null));
    }

    /**
     * Tests the getInvalidCosName method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkInvalidCosName() throws Exception
    {
        // The name is passed through verbatim, including the | and // characters, and this is the
        // only naming alert in the file expected at WARN.
        Alert alert = AlertFactory.getInvalidCosName("context|//name");
        Assert.assertNotNull(alert);
        Assert.assertTrue(alert.getSourceIds().contains("NamingService"));
        Assert.assertEquals(Level.WARN, alert.getLevel());
        Assert.assertEquals("Invalid COS name {0}.", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Invalid COS name context|//name.", alert.getMessage(null));
    }

    /**
     * Tests the getInitializeSecurityFail method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkInitializeSecurityFail() throws Exception
    {
        // JacORB's generated CORBA exceptions carry their reason alone as the message.
        Alert alert = AlertFactory.getInitializeSecurityFail(sourceIds, new InvalidSlot("test error message"));
        Assert.assertNotNull(alert);
        Assert.assertEquals(sourceIds, alert.getSourceIds());
        // This is the only alert in the file expected at FATAL; the caller's source IDs are kept
        // and {0} receives the exception's message.
        Assert.assertEquals(Level.FATAL, alert.getLevel());
        Assert.assertEquals("Failed to install authentication implementation for SAS - {0}", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Failed to install authentication implementation for SAS - test error message", alert.getMessage(null));
    }

    /**
     * Tests the getDeactivationFailed method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkDeactivationFailed() throws Exception
    {
        Alert alert = AlertFactory.getDeactivationFailed(sourceIds, "ImplName", "POAName");
        Assert.assertNotNull(alert);
        Assert.assertEquals(sourceIds, alert.getSourceIds());
        // Deactivation failure is expected at WARN while the matching activation failure below is
        // ERROR; both take the servant name then the POA name, mapped to {0} and {1} in that
        // order.
        Assert.assertEquals(Level.WARN, alert.getLevel());
        Assert.assertEquals("Failed to deactivate servant {0} on POA {1}", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Failed to deactivate servant ImplName on POA POAName", alert.getMessage(null));
    }

    /**
     * Tests the getActivationFail method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkActivationFail() throws Exception
    {
        Alert alert = AlertFactory.getActivationFail(sourceIds, "ImplName", "POAName");
        Assert.assertNotNull(alert);
        Assert.assertEquals(sourceIds, alert.getSourceIds());
        Assert.assertEquals(Level.ERROR, alert.getLevel());
        Assert.assertEquals("Failed to activate servant {0} on POA {1}", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Failed to activate servant ImplName on POA POAName", alert.getMessage(null));
    }

    /**
     * Tests the getInterfaceActivationFailed method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkInterfaceActivationFailed() throws Exception
    {
        // Arguments arrive as servant, POA, interface, detail, but the pattern names the interface
        // first: InterfaceName goes to {0}, ImplName to {1}, POAName to {2} and test error to {3}.
        // A swap of arguments inside the factory would be caught only by the formatted message
        // check, not the pattern check.
        Alert alert = AlertFactory.getInterfaceActivationFailed(sourceIds, "ImplName", "POAName", "InterfaceName", "test error");
        Assert.assertNotNull(alert);
        Assert.assertEquals(sourceIds, alert.getSourceIds());
        Assert.assertEquals(Level.ERROR, alert.getLevel());
        Assert.assertEquals("Failed to activate interface {0} as object {1} on POA {2} - {3}", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Failed to activate interface InterfaceName as object ImplName on POA POAName - test error", alert.getMessage(null));
    }

    /**
     * Tests the getNoPoaAvailable method.
     *
     * @throws Exception if a problem occurs.
     */
    @Test
    public void checkNoPoaAvailable() throws Exception
    {
        // This uses the same argument order and placeholder mapping as the interface activation
        // case, but has no detail argument: the reason is fixed text at the end of the pattern, so
        // only {0} to {2} are filled.
        Alert alert = AlertFactory.getNoPoaAvailable(sourceIds, "ImplName", "POAName", "InterfaceName");
        Assert.assertNotNull(alert);
        Assert.assertEquals(sourceIds, alert.getSourceIds());
        Assert.assertEquals(Level.ERROR, alert.getLevel());
        Assert.assertEquals("Failed to activate interface {0} as object {1} on POA {2} - POA does not exist.", alert.getAlertType().getMessagePattern());
        Assert.assertEquals("Failed to activate interface InterfaceName as object ImplName on POA POAName - POA does not exist.", alert.getMessage(null));
    }
}
