/*
 * Memberless marker interface; PropertyThinDTO implements it to tag its property copies.
 */
package com.quabelor.reb.client.properties;

public interface PropertyDTO {
}
