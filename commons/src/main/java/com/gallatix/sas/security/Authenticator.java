package com.gallatix.sas.security;

/**
 * IDL local interface security::Authenticator.
 */
public interface Authenticator extends AuthenticatorOperations, org.omg.CORBA.LocalInterface, org.omg.CORBA.portable.IDLEntity {
}
