package com.gallatix.sas.sasPolicy;

/**
 * IDL struct sasPolicy::SASPolicyValues: the CSIv2 association options a target requires and
 * supports, and whether its security contexts are stateful.
 */
public final class SASPolicyValues implements org.omg.CORBA.portable.IDLEntity {

	/**
	 * The fields are public, as in the IDL struct mapping; SASPolicyValuesHelper reads and writes
	 * them in the order declared here, so a new field must be added in both places in the same
	 * position.
	 */
	private static final long serialVersionUID = 1L;

	/** Association options the target requires. */
	public short targetRequires;

	/** Association options the target supports. */
	public short targetSupports;

	/** True if the security contexts are stateful. */
	public boolean stateful;

	/**
	 * Construct an empty {@link SASPolicyValues}.
	 */
	public SASPolicyValues() {
	}

	/**
	 * Construct the {@link SASPolicyValues}.
	 * 
	 * @param targetRequires
	 *            association options the target requires
	 * @param targetSupports
	 *            association options the target supports
	 * @param stateful
	 *            true if the security contexts are stateful
	 */
	public SASPolicyValues(final short targetRequires, final short targetSupports, final boolean stateful) {
		this.targetRequires = targetRequires;
		this.targetSupports = targetSupports;
		this.stateful = stateful;
	}
}
