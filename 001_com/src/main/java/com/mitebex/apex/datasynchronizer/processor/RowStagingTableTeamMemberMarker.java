package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.AlarmPointObject;

import java.sql.Connection;
import java.sql.ResultSet;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Marks staging_table team rows with the result of the transaction as part of a method interception.
 */
public class RowStagingTableTeamMemberMarker extends AlarmPointObject implements MethodInterceptor {

	/**
	 * Method interception in which team rows are marked after processing; on failure a warning is cascaded to the members.
	 *
	 * @param invocation The method being intercepted
	 * @return null for processRow, otherwise the result of the invocation
	 * @throws Throwable Exception if the interception of the method fails
	 */
	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		if (invocation.getMethod().getName().equals("processRow")) {
			EnterpriseTeamMembershipTeamSynch object = (EnterpriseTeamMembershipTeamSynch) invocation.getThis();

			ResultSet resultSet = (ResultSet) invocation.getArguments()[0];
			Connection conn = resultSet.getStatement().getConnection();
			try {
				invocation.proceed();
				object.markStagingTeamSuccess(conn);
			} catch (RuntimeException t) {
				object.markStagingTeamSuccess(conn);
				object.cascadeWarningToMember();
			}
			return null;
		}
		return invocation.proceed();
	}
}
