package com.gallatix.server.commons.alerts;

import com.gallatix.commons.alerts.Alert;
import com.gallatix.commons.alerts.AlertType;
import com.gallatix.commons.alerts.Level;
import com.gallatix.commons.i18n.I18nText;

import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingException;

import org.omg.CORBA.UserException;

/**
 * Alert factory used by servers.
 * 
 */
public final class AlertFactory {

	/**
	 * The alert type for Monitor disconnection failure.
	 */
	private static final AlertType MONITOR_DEREG_FAIL = new AlertType(I18nText.markKey("Failed to disconnect from Monitor - {0}"), Level.ERROR);

	/**
	 * The alert type for Monitor registration failure.
	 */
	private static final AlertType MONITOR_REG_FAIL = new AlertType(I18nText.markKey("Failed to register with Monitor - {0}"), Level.ERROR);

	/**
	 * The alert type for Monitor refresh failure.
	 */
	private static final AlertType MONITOR_INV_FAIL = new AlertType(I18nText.markKey("Failed to refresh Monitor - {0}"), Level.ERROR);

	/**
	 * The alert type for Monitor connection failure.
	 */
	private static final AlertType MONITOR_CONN_FAIL = new AlertType(I18nText.markKey("Failed to connect to Monitor 10 times"), Level.ERROR);

	/**
	 * The alert type for naming failure.
	 */
	private static final AlertType NAMING_FAIL = new AlertType(I18nText.markKey("Failed to get Initial Naming Context."), Level.ERROR);

	/**
	 * The alert type for lookup failure.
	 */
	private static final AlertType LOOKUP_FAIL = new AlertType(I18nText.markKey("Failed to lookup {0}."), Level.ERROR);

	/**
	 * The alert type for poa failure.
	 */
	private static final AlertType POA_FAIL = new AlertType(I18nText.markKey("Failed to create working POA {0}."), Level.ERROR);

	/**
	 * The alert type for orb failure.
	 */
	private static final AlertType ORB_FAIL = new AlertType(I18nText.markKey("Failed to create ORB."), Level.ERROR);

	/**
	 * The alert type for service ready.
	 */
	private static final AlertType SERVICE_READY = new AlertType(I18nText.markKey("Service {0} is ready."), Level.INFO);

	/**
	 * The alert type for service end.
	 */
	private static final AlertType SERVICE_ENDS = new AlertType(I18nText.markKey("Service {0} has terminated."), Level.INFO);

	/**
	 * The alert type for no servant to bind.
	 */
	private static final AlertType BIND_NO_SERVANT = new AlertType(I18nText.markKey("There is no servant to bind."), Level.ERROR);

	/**
	 * The alert type for bind failure.
	 */
	private static final AlertType BIND_FAIL = new AlertType(I18nText.markKey("Failed to bind Servant to {0}. {1}"), Level.ERROR);

	/**
	 * The alert type for an invalid COS name.
	 */
	private static final AlertType INVALID_COS_NAME = new AlertType(I18nText.markKey("Invalid COS name {0}."), Level.WARN);

	/**
	 * The alert type for unbind failure.
	 */
	private static final AlertType UNBIND_FAIL = new AlertType(I18nText.markKey("Failed to unbind {0} from Naming Service. {1}"), Level.ERROR);

	/**
	 * The alert type for fail to initialize security.
	 */
	private static final AlertType INIT_SECURITY_FAIL = new AlertType(I18nText.markKey("Failed to install authentication implementation for SAS - {0}"), Level.FATAL);

	/**
	 * The alert type for fail to de-activate.
	 */
	private static final AlertType DEACTIVATE_FAIL = new AlertType(I18nText.markKey("Failed to deactivate servant {0} on POA {1}"), Level.WARN);

	/**
	 * The alert type for fail to activate.
	 */
	private static final AlertType ACTIVATE_FAIL = new AlertType(I18nText.markKey("Failed to activate servant {0} on POA {1}"), Level.ERROR);

	/**
	 * The alert type for fail to activate interface.
	 */
	private static final AlertType ACTIVATE_INTERFACE_FAIL = new AlertType(I18nText.markKey("Failed to activate interface {0} as object {1} on POA {2} - {3}"), Level.ERROR);

	/**
	 * The alert type for fail to activate interface on POA because it was not yet available.
	 */
	private static final AlertType ACTIVATE_NO_POA = new AlertType(I18nText.markKey("Failed to activate interface {0} as object {1} on POA {2} - POA does not exist."), Level.ERROR);

	/**
	 * The set of reference components for naming service cases.
	 */
	private static final Set<String> NAMING_ID = new HashSet<String>();
	static {
		// Every naming-related alert uses this one shared source set as its source identifiers.
		NAMING_ID.add("NamingService");
	}

	/**
	 * Gt a monitor disconnection failure alert.
	 * 
	 * @param sourceIds the source identifiers
	 * @param error the error message
	 * @return the new alert
	 */
	public static Alert getMonitorDisconnFailed(final Set<String> sourceIds, final String error) {
		// The error is passed as the single message argument and fills the {0} slot.
		return new Alert(MONITOR_DEREG_FAIL, sourceIds, new Object[] { error });
	}

	/**
	 * Gt a monitor registration failure alert.
	 * 
	 * @param sourceIds the source identifiers
	 * @param error the error message
	 * @return the new alert
	 */
	public static Alert getMonitorRegisterFailed(final Set<String> sourceIds, final String error) {
		return new Alert(MONITOR_REG_FAIL, sourceIds, new Object[] { error });
	}

	/**
	 * Gt a monitor refresh failure alert.
	 * 
	 * @param sourceIds the source identifiers
	 * @param error the error message
	 * @return the new alert
	 */
	public static Alert getMonitorInvokeFailed(final Set<String> sourceIds, final String error) {
		return new Alert(MONITOR_INV_FAIL, sourceIds, new Object[] { error });
	}

	/**
	 * Gt a monitor connection failure alert.
	 * 
	 * @param sourceIds the source identifiers
	 * @return the new alert
	 */
	public static Alert getMonitorConnFailed(final Set<String> sourceIds) {
		// This message has no placeholders, so no argument array is passed.
		return new Alert(MONITOR_CONN_FAIL, sourceIds);
	}

	/**
	 * Gt a naming failure alert.
	 * 
	 * @return the new alert
	 */
	public static Alert getNamingFail() {
		// This alert always uses the NamingService source, so the caller cannot choose the source.
		return new Alert(NAMING_FAIL, NAMING_ID);
	}

	/**
	 * Gt a poa failure alert.
	 * 
	 * @param sourceIds the source identifiers
	 * @param poaName the poa name
	 * @return the new alert
	 */
	public static Alert getCreatePOAFail(final Set<String> sourceIds, final String poaName) {
		return new Alert(POA_FAIL, sourceIds, new Object[] { poaName });
	}

	/**
	 * Gt an orb failure alert.
	 * 
	 * @param sourceIds the source identifiers
	 * @return the new alert
	 */
	public static Alert getCreateORBFail(final Set<String> sourceIds) {
		return new Alert(ORB_FAIL, sourceIds);
	}

	/**
	 * Gt a service ready alert.
	 * 
	 * @param sourceIds the source identifiers
	 * @param serviceName the service name
	 * @return the new alert
	 */
	public static Alert getServiceReady(final Set<String> sourceIds, final String serviceName) {
		return new Alert(SERVICE_READY, sourceIds, new Object[] { serviceName });
	}

	/**
	 * Gt a service end alert.
	 * 
	 * @param sourceIds the source identifiers
	 * @param serviceName the service name
	 * @return the new alert
	 */
	public static Alert getServiceEnds(final Set<String> sourceIds, final String serviceName) {
		return new Alert(SERVICE_ENDS, sourceIds, new Object[] { serviceName });
	}

	/**
	 * Gt a servant lookup failure alert.
	 * 
	 * @param cosName the COS naming service name
	 * @return the new alert
	 */
	public static Alert getLookupFailed(final String cosName) {
		// Uses the fixed NamingService source rather than sourceIds supplied by the caller.
		return new Alert(LOOKUP_FAIL, NAMING_ID, new Object[] { cosName });
	}

	/**
	 * Gt a null servant bind alert.
	 * 
	 * @return the new alert
	 */
	public static Alert getBindNoServant() {
		return new Alert(BIND_NO_SERVANT, NAMING_ID);
	}

	/**
	 * Gt a servant bind failure alert.
	 * 
	 * @param cosName the COS naming service name
	 * @param e the NamingException
	 * @return the new alert
	 */
	public static Alert getBindServantFailed(final String cosName, final NamingException e) {
		// e must not be null; its message fills the {1} slot after the name.
		return new Alert(BIND_FAIL, NAMING_ID, new Object[] { cosName, e.getMessage() });
	}

	/**
	 * Gt a servant unbind failure alert.
	 * 
	 * @param cosName the COS naming service name
	 * @param e the NamingException occurred
	 * @return the new alert
	 */
	public static Alert getUnbindServantFailed(final String cosName, final NamingException e) {
		return new Alert(UNBIND_FAIL, NAMING_ID, new Object[] { cosName, e.getMessage() });
	}

	/**
	 * Gt an invalid COS name alert.
	 * 
	 * @param cosName the invalid name
	 * @return the new alert
	 */
	public static Alert getInvalidCosName(final String cosName) {
		return new Alert(INVALID_COS_NAME, NAMING_ID, new Object[] { cosName });
	}

	/**
	 * Gt a initialization fail alert.
	 * 
	 * @param sourceIds the source identifiers
	 * @param e the UserException that occurred
	 * @return the new alert
	 */
	public static Alert getInitializeSecurityFail(final Set<String> sourceIds, final UserException e) {
		// This alert carries FATAL level, the only one in the factory at that level.
		return new Alert(INIT_SECURITY_FAIL, sourceIds, new Object[] { e.getLocalizedMessage() });
	}

	/**
	 * Gt a de-activation fail alert.
	 * 
	 * @param sourceIds the source identifiers
	 * @param objectName the name of the object to bind
	 * @param poaName the poa name
	 * @return the new alert
	 */
	public static Alert getDeactivationFailed(final Set<String> sourceIds, final String objectName, final String poaName) {
		// A failed deactivation is reported as WARN, while a failed activation is reported as
		// ERROR.
		return new Alert(DEACTIVATE_FAIL, sourceIds, new Object[] { objectName, poaName });
	}

	/**
	 * Gt an activation fail alert.
	 * 
	 * @param sourceIds the source identifiers
	 * @param objectName the name of the object to bind
	 * @param poaName the poa name
	 * @return the new alert
	 */
	public static Alert getActivationFail(final Set<String> sourceIds, final String objectName, final String poaName) {
		return new Alert(ACTIVATE_FAIL, sourceIds, new Object[] { objectName, poaName });
	}

	/**
	 * Gt an interface activation fail alert.
	 * 
	 * @param sourceIds the source identifiers
	 * @param objectName the name of the object to bind
	 * @param poaName the poa name
	 * @param interfId the interface ID
	 * @param error the error message
	 * @return the new alert
	 */
	public static Alert getInterfaceActivationFailed(final Set<String> sourceIds, final String objectName, final String poaName, final String interfId, final String error) {
		// The argument order differs from the parameter order: interfId is placed first because
		// the text starts with the interface.
		return new Alert(ACTIVATE_INTERFACE_FAIL, sourceIds, new Object[] { interfId, objectName, poaName, error });
	}

	/**
	 * Gt an interface activation fail alert because an non-existing POA.
	 * 
	 * @param sourceIds the source identifiers
	 * @param objectName the name of the object to bind
	 * @param poaName the poa name
	 * @param interfId the interface ID
	 * @return the new alert
	 */
	public static Alert getNoPoaAvailable(final Set<String> sourceIds, final String objectName, final String poaName, final String interfId) {
		// Same argument order as the interface activation alert, without the trailing error text.
		return new Alert(ACTIVATE_NO_POA, sourceIds, new Object[] { interfId, objectName, poaName });
	}

	/**
	 * Constructs the {@link AlertFactory}.
	 * <p>
	 * Disable constructor.
	 * </p>
	 */
	private AlertFactory() {
		super();
	}

}
