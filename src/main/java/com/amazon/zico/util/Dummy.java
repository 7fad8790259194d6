package com.amazon.zico.util;

import javax.inject.Inject;

public final class Dummy {
	/**
	 * This constructor forces the generation of Dagger adapter class.
	 */
	@Inject
	public Dummy() {
	}
}
