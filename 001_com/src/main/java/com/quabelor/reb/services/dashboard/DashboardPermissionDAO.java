/*
 * Declares an empty dashboard permission DAO class with no members.
 */
package com.quabelor.reb.services.dashboard;

public class DashboardPermissionDAO {

}
