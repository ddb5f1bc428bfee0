package com.gallatix.sas.security;

/**
 * IDL local interface security::GssUpProvider.
 */
public interface GssUpProvider extends GssUpProviderOperations, org.omg.CORBA.LocalInterface, org.omg.CORBA.portable.IDLEntity {
}
