/*
 * Lists the two install types, apiServer and xMod, with no further data.
 */
package com.mitebex.apex.services.utils;

public enum InstallType {

    apiServer, xMod;
}
