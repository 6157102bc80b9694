/*
 * Names the message kinds; TextMessage, for one, reports TEXT through getType.
 */
package com.quabelor.reb.server.message;

public enum MessageType
{
    SUBJECT_AND_BODY,
    TEXT,
    VOICE
}
