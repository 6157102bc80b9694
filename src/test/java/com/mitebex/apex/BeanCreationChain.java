package com.mitebex.apex;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.BeanCreationException;

/**
 * The beans whose creation failed in a context's failure, outermost first: where a path through the node's
 * services stops (README: the keystore, blanked strings, licence checks).
 */
public final class BeanCreationChain {

	private BeanCreationChain() {
	}

	public static List<String> of(Throwable failure) {
		List<String> beans = new ArrayList<>();
		for (Throwable cause = failure; cause != null; cause = cause.getCause()) {
			if (cause instanceof BeanCreationException && ((BeanCreationException) cause).getBeanName() != null) {
				beans.add(((BeanCreationException) cause).getBeanName());
			}
		}
		return beans;
	}
}
