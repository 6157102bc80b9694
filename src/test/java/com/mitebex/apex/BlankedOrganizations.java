package com.mitebex.apex;

import com.mitebex.apex.dao.hibernate.OrganizationDAOImpl;

import java.util.Arrays;

/**
 * Where the node's services stop in a test: OrganizationDAOImpl's static initializer decodes its blanked queries
 * and fails, so no bean that takes the organizations (organizationService, organizationDAO) is created.
 */
public final class BlankedOrganizations {

	private BlankedOrganizations() {
	}

	/**
	 * Whether the failure's root is OrganizationDAOImpl's static initializer.
	 */
	public static boolean stoppedAt(Throwable failure) {
		Throwable root = failure;
		while (root.getCause() != null) {
			root = root.getCause();
		}
		return Arrays.stream(root.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(OrganizationDAOImpl.class.getName())
				&& frame.getMethodName().equals("<clinit>"));
	}
}
