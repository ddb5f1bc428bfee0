package com.gallatix.commons.iiop;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.StubDelegate;

import org.omg.CORBA.ORB;

/**
 * Gives the hashCode, equals and toString of object references back to the ORB's own delegate,
 * so that a reference still prints as its IOR once it has been put in a collection. Selected with
 * the system property javax.rmi.CORBA.StubClass.
 */
public class JacorbStubDelegate implements StubDelegate {

	@Override
	public int hashCode(final Stub self) {
		// These three go straight to the ORB delegate of the reference, so stubs hash, compare and
		// print as the ORB decides for their references.
		return self._get_delegate().hashCode(self);
	}

	@Override
	public boolean equals(final Stub self, final Object obj) {
		return self._get_delegate().equals(self, obj);
	}

	@Override
	public String toString(final Stub self) {
		return self._get_delegate().toString(self);
	}

	@Override
	public void connect(final Stub self, final ORB orb) {
		// references made by the ORB are already connected
	}

	@Override
	public void readObject(final Stub self, final ObjectInputStream stream) throws IOException {
		// Refusing both directions keeps a reference from being written to, or rebuilt from, a
		// stream outside the ORB.
		throw new IOException("Object references are not serialized");
	}

	@Override
	public void writeObject(final Stub self, final ObjectOutputStream stream) throws IOException {
		throw new IOException("Object references are not serialized");
	}
}
