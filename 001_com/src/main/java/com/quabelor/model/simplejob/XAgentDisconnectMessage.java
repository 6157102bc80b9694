/*
 * Same single-UUID shape; Lombok generates accessors, equals, hashCode, toString and a
 * constructor.
 */
package com.quabelor.model.simplejob;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class XAgentDisconnectMessage {

    private UUID defaultOrgId;

}
